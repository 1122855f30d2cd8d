/*
 * Builds a Solr query for bio content items sorted by sort_order ascending. setCelebrityFilter
 * adds an AND condition on one celebrity's id.
 */
package com.alralor.people.celebwatch.service;

import com.alralor.people.celebwatch.model.Celebrity;

public class BioSolrRequest extends SolrRequest
{

    public BioSolrRequest()
    {
        appendCondition("doc_type", "ContentItem", null);
        appendCondition("content_type", "bio", " AND ");
        addSort("sort_order", TISolrSortOrder.TISolrSortOrderAscending);
    }
    
    public void setCelebrityFilter(Celebrity aCelebrity)
    {
        appendCondition("celebrities", aCelebrity.getCelebrityId(), " AND ");
    }

}
