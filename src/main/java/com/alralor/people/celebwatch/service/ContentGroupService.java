package com.alralor.people.celebwatch.service;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.alralor.people.celebwatch.database.ContentGroupContentDbo;
import com.alralor.people.celebwatch.logic.utils.Log;
import com.alralor.people.celebwatch.model.Content;
import com.alralor.people.celebwatch.model.ContentGroup;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Syncs content groups and their content links from the server into the local database.
 */
public class ContentGroupService {

	/**
	 * Fetch a list of all the content groups from the server, including any content that they are associated with and save to the database
	 * @return the saved content groups
	 * @throws IOException 
	 * @throws SQLException 
	 */
	public List<ContentGroup> fetchContentGroups() throws IOException, SQLException {
		SolrService solrService = new SolrService();
		ContentService contentService = new ContentService();
		
		List<ContentGroup> contentGroups = solrService.fetchContentGroups();
		// compile an array of all the content we need to fetch and fetch it all
		List<Content> contentList = new ArrayList<Content>();
		for (ContentGroup contentGroup : contentGroups) {
			for (Content content : contentGroup.getContents()) {
				contentList.add(content);
			}
		}
		
		// This skips the content request when no group holds any content. Content that appears in
		// several groups is added once for each group.
		if (contentList.size() > 0) {
			List<Content> fetchedContents = solrService.fetchContentForFilter(new ContentSolrRequest(contentList));
			// Saved in one transaction, so the feeds' saves of the same items do not interleave.
			TransactionManager.callInTransaction(ServiceFactory.getConnectionSource(), new Callable<Void>() {
				public Void call() throws Exception {
					for (Content content : fetchedContents) {
						contentService.saveContent(content);
					}
					return null;
				}
			});
		}
		
		// create or update the content groups
		deleteAllContentGroups();
		for (ContentGroup contentGroup : contentGroups) {
			saveContentGroup(contentGroup);
			Log.d("ContentGroupService", String.format("SAVED CONTENT GROUP: %s", contentGroup));
		}
		
		// The result is read back from the database in sequence order, not taken from the server
		// list.
		return getAllContentGroups();
	}
	
	public void saveContentGroup(ContentGroup aContentGroup) throws SQLException
	{
		Dao<ContentGroup, String> contentGroupDao = ServiceFactory.getDao(ContentGroup.class);
		Dao<ContentGroupContentDbo, Integer> contentGroupContentDao = ServiceFactory.getDao(ContentGroupContentDbo.class);
		
		contentGroupDao.createOrUpdate(aContentGroup);
		// Deleting this group's link rows before re-adding them makes its contents replace the old
		// set instead of adding to it.
		DeleteBuilder<ContentGroupContentDbo, Integer> contentGroupContentDboDeleteBuilder = contentGroupContentDao.deleteBuilder();
		contentGroupContentDboDeleteBuilder.where().eq("content_group_id", aContentGroup.getGroupId());
		contentGroupContentDao.delete(contentGroupContentDboDeleteBuilder.prepare());
		for (Content content : aContentGroup.getContents()) {
			contentGroupContentDao.create(new ContentGroupContentDbo(content.getContentDbo(), aContentGroup));
		}
	}
	
	/**
	 * returns all of the currently saved content groups from the database
	 * @return the saved content groups ordered by sequence
	 * @throws SQLException
	 * @throws IOException
	 */
	public List<ContentGroup> getAllContentGroups() throws SQLException, IOException
	{
		Dao<ContentGroup, Integer> contentGroupIntegerDao = ServiceFactory.getDao(ContentGroup.class);
		List<ContentGroup> contentGroups = contentGroupIntegerDao.queryBuilder().orderBy("sequence", true).query();
		Log.d("ContentGroupService", String.format("returning all content groups: %s", contentGroups));
		return contentGroups;
	}
	
	public void deleteAllContentGroups() throws SQLException, IOException
	{
		Dao<ContentGroup, String> contentGroupDao = ServiceFactory.getDao(ContentGroup.class);
		Dao<ContentGroupContentDbo, Integer> contentGroupContentDao = ServiceFactory.getDao(ContentGroupContentDbo.class);
		
		// Link rows are deleted before the groups, so no link is left pointing at a removed group.
		contentGroupContentDao.deleteBuilder().delete();
		contentGroupDao.deleteBuilder().delete();
	}
}
