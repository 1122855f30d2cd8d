/*
 * Builds a Solr query for content items by appending conditions to the inherited SolrRequest. Both
 * constructors first limit results to ContentItem documents that are not bios. The list
 * constructor then narrows to given content IDs. The filter constructor adds celebrity, source,
 * channel, paging, date and ID conditions, and sorts newest first. Each setter appends further
 * terms, so call order is term order.
 */
package com.alralor.people.celebwatch.service;

import com.alralor.people.celebwatch.model.Celebrity;
import com.alralor.people.celebwatch.model.Content;
import com.alralor.people.celebwatch.model.ContentFilter;
import com.alralor.people.celebwatch.model.ContentType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ContentSolrRequest extends SolrRequest {

    /**
     * Bounds read only by appendDateFilter; a null end is written as * so the range is open on
     * that side.
     */
    private Date m_modifiedFrom;
    private Date m_modifiedTo;

    /**
     * A null or empty list adds no ID condition, so the request then covers every non-bio content
     * item.
     */
    public ContentSolrRequest(List<Content> alreadyLoadedContent) {

        appendCondition("doc_type", "ContentItem", null);
        appendCondition("content_type", "bio", " AND NOT ");

        if (alreadyLoadedContent != null && alreadyLoadedContent.size() > 0) {
            setContentsFilter(alreadyLoadedContent);
        }
    }

    public ContentSolrRequest(ContentFilter contentFilter) {
        appendCondition("doc_type", "ContentItem", null);
        appendCondition("content_type", "bio", " AND NOT ");
        appendCondition("modified_at", "[* TO NOW]", " AND ", false);
        // With a celebrity, showTwitterContent narrows the query to the twitter source; without it
        // no source condition is added.
        if (contentFilter.getCelebrity() != null) {
            setCelebrityFilter(contentFilter.getCelebrity());
            if (contentFilter.isShowTwitterContent()) {
                setSourceFilter("twitter");
            }
        } else {

            if (!contentFilter.isShowPeopleContentOnly()) {
                // Every source but Twitter, as the stored feed for followed celebrities keeps.
                appendCondition("source", "twitter", " AND NOT ");
            } else {
                setSourceFilter("people");
            }
        }

        String channel = contentFilter.getChannel();
        // Only PHOTOS, VIDEOS and NEWS map to a content type; any other channel adds no condition.
        if (channel != null) {
            if ("PHOTOS".equals(channel)) {
                setContentTypeFilter(ContentType.PhotoGallery);
            } else if ("VIDEOS".equals(channel)) {
                setContentTypeFilter(ContentType.Video);
            } else if ("NEWS".equals(channel)) {
                setContentTypeFilter(ContentType.Article);
            }
        }

        setStart(contentFilter.getStart());
        setRows(contentFilter.getRows());

        // If the start is greater then zero, then we are pulling older results, so we filter by newest results from the last
        // result loaded's modified time. Naturally, any future results will be of lesser time, so we need to readjust
        // our initial result set to be upper constrained with the last data we queried to avoid duplicates
        if (contentFilter.getStart() > 0 && !new Date(0).equals(contentFilter.getModifiedUntil())) {
            // The epoch, new Date(0), counts as unset and is skipped; a null modifiedUntil passes
            // the test, and appendDateFilter then appends nothing.
            setModifiedUntilFilter(contentFilter.getModifiedUntil());
        }

        // Specify the list of IDs if we want to filter by only certain ones
        if (contentFilter.getContentIds() != null)
            setContentIdsFilter(contentFilter.getContentIds());

        addSort("modified_at", SolrRequest.TISolrSortOrder.TISolrSortOrderDescending);

    }

    /**
     * SocialPost is not reached from the channel names the filter constructor handles; other enum
     * values add nothing.
     */
    public void setContentTypeFilter(ContentType aContentType) {
        switch (aContentType) {
            case Article:
                appendCondition("content_type", "article", " AND ");
                break;
            case SocialPost:
                appendCondition("content_type", "post", " AND ");
                break;
            case Video:
                appendCondition("content_type", "video", " AND ");
                break;
            case PhotoGallery:
                appendCondition("content_type", "gallery", " AND ");
                break;
            default:
                break;
        }
    }

    public void setSourceFilter(String source) {
        appendCondition("source", source, " AND ");
    }

    public void setChannelFilter(String channel) {
        appendCondition("channel", channel, " AND ");
    }


    public void setCelebrityFilter(Celebrity aCelebrity) {
        appendCondition("celebrities", aCelebrity.getCelebrityId(), " AND ");
    }

    /**
     * Appends one parenthesised OR group. For three celebrities: ' AND ', '(', the first id with
     * an empty joiner, two more with ' OR ', then ')'. A null or empty list returns first, so no
     * empty '()' is written.
     */
    public void setCelebritiesFilter(List<Celebrity> followedCelebrities) {

        if (followedCelebrities == null || followedCelebrities.size() <= 0)
            return;

        appendCondition(" AND ");
        appendCondition("(");

        final int followedCelebritiesSize = followedCelebrities.size();
        for (int i = 0; i < followedCelebritiesSize; i++) {
            appendCondition("celebrities", followedCelebrities.get(i).getCelebrityId(), i > 0 ? " OR " : "");
        }
        appendCondition(")");
    }


    /**
     * Items with a null ID are dropped; if none remain, setContentIdsFilter adds nothing. The list
     * itself must be non-null.
     */
    public void setContentsFilter(List<Content> contents) {
        List<String> contentIds = new ArrayList<>();
        for (Content content : contents) {
            String contentId = content.getContentId();
            if (contentId != null)
                contentIds.add(contentId);
        }
        setContentIdsFilter(contentIds);
    }

    public void setContentIdsFilter(List<String> contentIds) {

        if (contentIds == null || contentIds.size() <= 0)
            return;

        appendCondition(" AND ");
        appendCondition("(");

        final int contentIdsSize = contentIds.size();
        for (int i = 0; i < contentIdsSize; i++) {
            appendCondition("content_id", contentIds.get(i), i > 0 ? " OR " : "");
        }
        appendCondition(")");
    }

    /**
     * Dates are formatted in UTC with a literal Z, so with only the upper bound set this appends '
     * AND modified_at:[* TO yyyy-MM-ddTHH:mm:ssZ]'. With both bounds null an empty string is
     * appended.
     */
    public void appendDateFilter() {
        // we need to add the modified at date range
        StringBuilder sb = new StringBuilder();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        if (m_modifiedFrom != null || m_modifiedTo != null) {
            sb.append(" AND ");
            sb.append(String.format("modified_at:[%s%s%s]",
                    m_modifiedFrom != null ? df.format(m_modifiedFrom) : "*",
                    " TO ",
                    m_modifiedTo != null ? df.format(m_modifiedTo) : "*"));
        }
        appendCondition(sb.toString());
    }

    /**
     * Each call appends its own clause, so using this and setModifiedSinceFilter adds two
     * one-sided ranges that are ANDed, not one combined range.
     */
    public void setModifiedUntilFilter(Date until) {
        m_modifiedFrom = null;
        m_modifiedTo = until;
        appendDateFilter();
    }

    public void setModifiedSinceFilter(Date since) {
        m_modifiedFrom = since;
        m_modifiedTo = null;
        appendDateFilter();
    }
}
