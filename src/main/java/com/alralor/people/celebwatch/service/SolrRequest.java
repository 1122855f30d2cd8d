/*
 * Collects the parts of a Solr query: a clause string, a field list, sort clauses and paging
 * values. SolrService reads these parts when it builds its request. Clauses are appended in call
 * order through appendCondition, and an operator goes between clauses only once the query is
 * non-empty. getFieldsFilter and getSortString comma-join their lists and give null when a list is
 * empty, while buildQueryParams joins the query with start and rows. resetQueryParams returns the
 * query, fields, sort and paging to their starting values so the request can be reused.
 */
package com.alralor.people.celebwatch.service;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SolrRequest {
    public final static String kTISolrQueryPrefix = "";
    /**
     * Each operator carries its own surrounding spaces, so appendCondition can put it straight
     * between two clauses, as in name:"a" AND age:[1 TO 5].
     */
    public final static String SOLR_AND = " AND ";
    public final static String SOLR_OR = " OR ";
    public final static String SOLR_NOT = " NOT ";
    public final static String SOLR_TO = " TO ";
    public final static String SOLR_AND_NOT = " AND NOT ";

    URL mBaseURL;
    String mQueryParameters;
    private String mQuery = "";
    private List<String> mFields = new ArrayList<String>();
    private List<String> mSort = new ArrayList<String>();
    /**
     * A page is 100 rows from offset 0 by default, and resetQueryParams restores the same values.
     */
    private int mRows = 100;
    private int mStart;
    private TISolrResponseType mResponseType = TISolrResponseType.TISolrResponseTypeJSON;

    void resetQueryParams() {
        mQueryParameters = null;
        mFields = new ArrayList<String>();
        mQuery = "";
        mSort = new ArrayList<String>();

        mStart = 0;
        mRows = 100;
    }

    /**
     * Gives "field asc" or "field desc". Any order other than ascending, null included, yields
     * desc, so addSort("modified_at", Descending) stores "modified_at desc".
     */
    static String sortStringWithField(String field, TISolrSortOrder order) {
        return String.format("%s %s", field, (order == TISolrSortOrder.TISolrSortOrderAscending) ? "asc" : "desc");
    }

    public void addSort(String field, TISolrSortOrder order) {
        mSort.add(sortStringWithField(field, order));
    }

    /**
     * Both overloads append to the same list in call order and keep duplicates.
     */
    public void addFields(String... fields) {
        Collections.addAll(mFields, fields);

    }

    public void addFields(List<String> fields) {
        mFields.addAll(fields);
    }

    /**
     * After the prefix, the query (when non-empty), start and rows are joined by &, and the final
     * & is dropped. A query doc_type:"Hero" with default paging contributes
     * doc_type:"Hero"&start=0&rows=100. The rows part always ends with &, so there is always an &
     * to remove.
     */
    public String buildQueryParams() {
        StringBuilder dynamicQueryParams = new StringBuilder(kTISolrQueryPrefix);

        if (mQuery.length() > 0) {
            dynamicQueryParams.append(mQuery);
            dynamicQueryParams.append("&");
        }

        dynamicQueryParams.append(String.format("start=%d", mStart ));
        dynamicQueryParams.append("&");
        dynamicQueryParams.append(String.format("rows=%d", mRows ));
        dynamicQueryParams.append("&");
        switch (mResponseType) {
            default:
                break;
        }

        if (!mFields.isEmpty()) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < mFields.size(); i++) {
                if (i > 0) {
                    stringBuilder.append(",");
                }
                stringBuilder.append(mFields.get(i));
            }
            dynamicQueryParams.append("&");
        }

        if (!mSort.isEmpty()) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < mSort.size(); i++) {
                if (i > 0) {
                    stringBuilder.append(",");
                }
                stringBuilder.append(mSort.get(i));
            }
            dynamicQueryParams.append("&");
        }

        // Remove the trailing &
        dynamicQueryParams.deleteCharAt(dynamicQueryParams.length() - 1);

        return dynamicQueryParams.toString();
    }

    /**
     * Comma-joins the fields in insertion order, so title and id give "title,id". It returns null
     * rather than an empty string when no field was added, and SolrService checks for that before
     * sending fl.
     */
    public String getFieldsFilter() {
        String filter = null;
        if (!mFields.isEmpty()) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < mFields.size(); i++) {
                if (i > 0) {
                    stringBuilder.append(",");
                }
                stringBuilder.append(mFields.get(i));
            }
            filter = stringBuilder.toString();
        }

        return filter;
    }

    /**
     * Joins sort clauses the same way, for example "modified_at desc,created_at asc", and gives
     * null when none were added.
     */
    public String getSortString() {
        String joinedSort = null;

        if (!mSort.isEmpty()) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < mSort.size(); i++) {
                if (i > 0) {
                    stringBuilder.append(",");
                }
                stringBuilder.append(mSort.get(i));
            }
            joinedSort = stringBuilder.toString();
        }

        return joinedSort;
    }

    /**
     * Adds key:condition and quotes the condition unless it starts with [, which leaves range
     * syntax unquoted. On an empty query, ("doc_type", "Hero", null) gives doc_type:"Hero". A
     * following ("age", "[1 TO 5]", SOLR_AND) then extends it to doc_type:"Hero" AND age:[1 TO 5].
     * A null condition throws NullPointerException.
     */
    public void appendCondition(String key, String condition, String operator) {
        StringBuilder addition = new StringBuilder();

        // The operator is skipped for the first clause, so the query never begins with AND or OR.
        if (operator != null && operator.length() > 0 && mQuery.length() > 0) {
            addition.append(operator);
        }

        addition.append(String.format("%s:%s", key, condition.startsWith("[") ? String.format("%s", condition) : String.format("\"%s\"", condition)));
        appendCondition(addition.toString());
    }

    /**
     * Here the condition goes in verbatim after key:, so the caller must supply any quotes or
     * brackets.
     */
    public void appendCondition(String key, String condition, String operator, boolean withQuotes) {
        StringBuilder addition = new StringBuilder();

        if (operator != null && operator.length() > 0 && mQuery.length() > 0) {
            addition.append(operator);
        }

        addition.append(String.format("%s:%s", key, condition));
        appendCondition(addition.toString());
    }

    /**
     * Concatenates with no separator, so any operator must already be part of conditions.
     */
    void appendCondition(String conditions) {
        if (mQuery.length() > 0) {
            mQuery += conditions;
        } else {
            mQuery = conditions;
        }
    }

    public enum TISolrResponseType {
        TISolrResponseTypeJSON,
        TISolrResponseTypeXML
    }

    public enum TISolrSortOrder {
        TISolrSortOrderAscending,
        TISolrSortOrderDescending
    }

    public int getRows() {
        return mRows;
    }

    public void setRows(int rows) {
        this.mRows = rows;
    }

    public int getStart() {
        return mStart;
    }

    public void setStart(int start) {
        this.mStart = start;
    }
}
