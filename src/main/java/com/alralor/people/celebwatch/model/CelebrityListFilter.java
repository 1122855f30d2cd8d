/*
 * Holds the two settings of a celebrity list query, a name search term and a show-all flag, as
 * plain mutable state that starts with no term and false.
 */
package com.alralor.people.celebwatch.model;

public class CelebrityListFilter {
    private boolean m_showAllCelebrities = false;
    private String m_nameSearchTerm = null;

    public CelebrityListFilter() {
    }

    /**
     * Takes the search term first, then the flag.
     */
    public CelebrityListFilter(String aNameSearchTerm, boolean aShowAllCelebrities) {
        m_nameSearchTerm = aNameSearchTerm;
        m_showAllCelebrities = aShowAllCelebrities;
    }

    public String getNameSearchTerm() {
        return m_nameSearchTerm;
    }

    public void setNameSearchTerm(String aNameSearchTerm) {
        m_nameSearchTerm = aNameSearchTerm;
    }

    public boolean isShowAllCelebrities() {
        return m_showAllCelebrities;
    }

    public void setShowAllCelebrities(boolean aShowAllCelebrities) {
        m_showAllCelebrities = aShowAllCelebrities;
    }
}
