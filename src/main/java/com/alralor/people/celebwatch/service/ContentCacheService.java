/*
 * Records which content-filter queries have already been cached, as rows in a database table.
 * Lookups match a row on start, rows, two flags, celebrity id and channel, and test an absent
 * celebrity or channel as a NULL column. The DAO is created lazily once per instance and shared by
 * every method. Filters that force a refresh or carry content ids are never treated as cached.
 */
package com.alralor.people.celebwatch.service;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;
import com.alralor.people.celebwatch.database.ContentFilterDbo;
import com.alralor.people.celebwatch.logic.utils.Log;
import com.alralor.people.celebwatch.model.ContentFilter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ContentCacheService {
	/**
	 * Filled on first use by getContentFilterDao, so read it through that getter.
	 */
	Dao<ContentFilterDbo, Integer> contentFilterDao = null;

	public Dao<ContentFilterDbo, Integer> getContentFilterDao() throws SQLException
	{
		if (contentFilterDao == null) {
			contentFilterDao = ServiceFactory.getDao(ContentFilterDbo.class);
		}
		return contentFilterDao;
	}
	
	public boolean isContentCached(ContentFilter aContentFilter) throws SQLException
	{
		// A forced refresh or an id list reports not cached without running the query.
		return isCachableFilter(aContentFilter) && lookupContentFilter(aContentFilter) != null;
	}
	
	public ContentFilterDbo lookupContentFilter(ContentFilter aContentFilter) throws SQLException
	{
		ContentFilterDbo dbo = null;
		// A null filter returns null without querying.
		if (aContentFilter != null) {
			Where<ContentFilterDbo, Integer> filterClause = 
					getContentFilterDao().queryBuilder().where();
			// check the other params
			filterClause.eq("start", aContentFilter.getStart());
			filterClause.and().eq("rows", aContentFilter.getRows());
			filterClause.and().eq("showPeopleContentOnly", aContentFilter.isShowPeopleContentOnly());
			filterClause.and().eq("showTwitterContent", aContentFilter.isShowTwitterContent());
			
			// this one can be null
			if (aContentFilter.getCelebrity() != null) {
				filterClause.and().eq("celebrity_id", aContentFilter.getCelebrity().getCelebrityId());
			}
			else {
				// SQL equality never matches NULL, so rows saved without a celebrity need IS NULL.
				filterClause.and().isNull("celebrity_id");
			}
			
			// as can this one
			if (aContentFilter.getChannel() != null) {
				filterClause.and().eq("channel", aContentFilter.getChannel());
			}
			else {
				filterClause.and().isNull("channel");
			}
			
			List<ContentFilterDbo> contentFilterDbos = filterClause.query();
			Log.d("ContentCacheService.lookupContentFilter", 
					String.format("found %d saved filters for query %s", contentFilterDbos.size(), filterClause.getStatement()));
			if (contentFilterDbos.size() > 0) {
				// When several rows match, only the first is returned.
				dbo = contentFilterDbos.get(0);
			}
		}
		
		return dbo;
	}
	
	public void cacheContent(ContentFilter aContentFilter) throws SQLException
	{
		// A forced refresh is still recorded even though isCachableFilter rejects it.
		if (isCachableFilter(aContentFilter) || 
				aContentFilter.isForceRefresh()) {
			// reuse the id of an existing matching filter so it gets updated instead of duplicated
			ContentFilterDbo existingFilter = lookupContentFilter(aContentFilter);
			if (existingFilter != null) {
				aContentFilter.getContentFilterDbo().setId(existingFilter.getId());
			}
			getContentFilterDao().createOrUpdate(aContentFilter.getContentFilterDbo());
		}
	}
	
	private boolean isCachableFilter(ContentFilter aContentFilter) {
		// A single content id makes a filter uncachable, and so does an empty-or-null check
		// failing.
		return !aContentFilter.isForceRefresh() && (aContentFilter.getContentIds() == null || aContentFilter.getContentIds().size() <= 0);
	}
	
	public void clearContentCache() throws SQLException
	{
		// Removes every cached filter row.
		getContentFilterDao().deleteBuilder().delete();
	}
	
	public void clearCacheForFilter(ContentFilter aContentFilter) throws SQLException
	{
		if (isCachableFilter(aContentFilter)) {
			ContentFilterDbo existing;
			List<ContentFilterDbo> contentFilterDbos = new ArrayList<ContentFilterDbo>();
			ContentFilter lookupFilter = aContentFilter;
			// find all the filters for the filter that match when you go forward to the end of the cached datasets
			do {
				existing = lookupContentFilter(lookupFilter);
				if (existing != null ) {
					contentFilterDbos.add(existing);
					ContentFilter currentFilter = new ContentFilter();
					currentFilter.setContentFilterDbo(existing);
					// Each match seeds the next lookup through moveToNextPage, so the walk stops
					// at the first page with no saved row.
					currentFilter.moveToNextPage(currentFilter.getRows());
					lookupFilter = currentFilter;
				}
			} while (existing != null);
			
			if (contentFilterDbos.size() > 0) {
				// Rows are deleted only after the walk, in one call.
				getContentFilterDao().delete(contentFilterDbos);
			}
		}
	}
}
