/*
 * Builds Solr queries for celebrity documents by adding conditions, sorts and field lists to the
 * SolrRequest it extends. Each filter method calls appendCondition again rather than resetting
 * earlier conditions, so filters accumulate in call order.
 */
package com.alralor.people.celebwatch.service;

import android.annotation.SuppressLint;

import com.alralor.people.celebwatch.model.Celebrity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class CelebritySolrRequest extends SolrRequest
{
    private boolean m_isSuggested;
    private Date m_modifiedFrom;
    private Date m_modifiedTo;


    public CelebritySolrRequest(List<Celebrity> aCelebrityList)
    {

        appendCondition("doc_type", "Celebrity", null);
        if (aCelebrityList != null && aCelebrityList.size() > 0)
        {
            setCelebritiesFilter(aCelebrityList);
        }
        addSort("modified_at", TISolrSortOrder.TISolrSortOrderDescending);

    }

    public CelebritySolrRequest()
    {

        appendCondition("doc_type", "Celebrity", null);
        addFields("source", "doc_type", "source_url", "disqus_comments_enabled", "relationships", "image_low", "image_full",
                "funfact", "celebrity_id", "name", "snapshot", "handle_twitter", "handle_youtube", "handle_instagram", "handle_tumblr",
                "birth_place", "birth_date", "suggested_profile", "image_med", "image_large", "suggested_profile", "chatter_index");

    }

    /**
     * Appends AND, then a parenthesised group with one celebrity_id condition per entry, so the
     * ids form a single alternative within the AND chain; a null or empty list adds nothing.
     */
    public void setCelebritiesFilter(List<Celebrity> followedCelebrities)
    {
        if (followedCelebrities != null && followedCelebrities.size() > 0)
        {
            appendCondition(" AND ");
            appendCondition("(");
            int followedCelebritiesSize = followedCelebrities.size();
            for (int i = 0; i < followedCelebritiesSize; i++)
            {
                // The first entry gets an empty separator and each later entry gets OR, so no
                // leading OR appears inside the parentheses.
                appendCondition("celebrity_id", followedCelebrities.get(i).getCelebrityId(), i > 0 ? " OR " : "");
            }
            appendCondition(")");
        }

    }

    @SuppressLint("SimpleDateFormat")
	public void appendDateFilter()
    {
        StringBuilder sb = new StringBuilder();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'",
        		Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        // With both bounds null, an empty string is appended. Otherwise an open bound becomes *,
        // so a since-only filter reads modified_at:[<since> TO *], with dates written in UTC
        // followed by a literal Z.
        if (m_modifiedFrom != null || m_modifiedTo != null)
        {
            sb.append(" AND ");
            sb.append(String.format("modified_at:[%s%s%s]", m_modifiedFrom != null ? df.format(m_modifiedFrom) : "*", " TO ",
                    m_modifiedTo != null ? df.format(m_modifiedTo) : "*"));
        }
        appendCondition(sb.toString());
    }
    
    /**
     * Clears the lower bound and appends a new range clause; calling this after
     * setModifiedSinceFilter adds a second clause rather than widening the first.
     */
    public void setModifiedUntilFilter(Date until){
        m_modifiedFrom = null;
        m_modifiedTo = until;
        appendDateFilter();
    }
    
    public void setModifiedSinceFilter(Date since){
        m_modifiedFrom = since;
        m_modifiedTo = null;
        appendDateFilter();
    }

    public boolean isSuggested()
    {
        return m_isSuggested;
    }

    /**
     * Only true appends the suggested_profile condition; passing false afterwards records the flag
     * but leaves any condition already appended.
     */
    public void setSuggested(boolean aSuggested)
    {
        if(aSuggested)
        {
            appendCondition("suggested_profile", "true", " AND ");
        }
        m_isSuggested = aSuggested;
    }
}
