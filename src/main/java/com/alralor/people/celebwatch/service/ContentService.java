/*
 * Keeps a local ORMLite database of celebrity content in step with a remote search service and
 * reads it back as typed content objects. fetchContentForFilter uses the cache record for a filter
 * to decide whether its stored rows are older than an hour. If so, it pulls fresh items and saves
 * or deletes each one inside a single savepoint, then reads the page back through
 * getContentsForFilter. Reads first collect content id and type pairs; loadContentForQuery turns
 * them into a map and loadContent expands it into NewsArticle, PhotoGallery, Video, SocialPost or
 * YouTubePost objects. The fields mContentFilter and currentAttempt are shared across calls, so an
 * empty read can start a new fetch for the last filter seen.
 */
package com.alralor.people.celebwatch.service;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.DatabaseConnection;
import com.alralor.people.celebwatch.database.ContentDbo;
import com.alralor.people.celebwatch.database.ContentFilterDbo;
import com.alralor.people.celebwatch.database.ContentMediaDbo;
import com.alralor.people.celebwatch.database.NewsArticleDbo;
import com.alralor.people.celebwatch.database.PhotoGalleryDbo;
import com.alralor.people.celebwatch.database.SocialPostDbo;
import com.alralor.people.celebwatch.database.VideoDbo;
import com.alralor.people.celebwatch.logic.utils.Log;
import com.alralor.people.celebwatch.model.Celebrity;
import com.alralor.people.celebwatch.model.CelebrityContent;
import com.alralor.people.celebwatch.model.Content;
import com.alralor.people.celebwatch.model.ContentFilter;
import com.alralor.people.celebwatch.model.ContentLike;
import com.alralor.people.celebwatch.model.ContentType;
import com.alralor.people.celebwatch.model.FollowedCelebrity;
import com.alralor.people.celebwatch.model.Media;
import com.alralor.people.celebwatch.model.NewsArticle;
import com.alralor.people.celebwatch.model.PhotoGallery;
import com.alralor.people.celebwatch.model.SocialPost;
import com.alralor.people.celebwatch.model.Video;
import com.alralor.people.celebwatch.model.YouTubePost;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Transformer;

public class ContentService {
	/**
	 * Answers whether a filter was cached and when it was last updated, and stores the filter
	 * after each fetch.
	 */
	ContentCacheService m_contentCacheService = new ContentCacheService();

	/**
	 * Set by both fetchContentForFilter and getContentsForFilter; loadContentForQuery fetches this
	 * filter again when a read finds no rows.
	 */
	private ContentFilter mContentFilter;

	private static final int MAX_RETRY_ATTEMPTS = 3;
	/**
	 * Kept per instance, so calls from several threads on one service share one counter.
	 */
	private int currentAttempt = 0;

	/*
	Fetch Content that fulfill the conditions defined in aContentFilter from spotlight and save it in the CelebWatch database
	 */
	public List<Content> fetchContentForFilter(ContentFilter aContentFilter) throws SQLException, IOException {

		// Stored before any work so that an empty read further down refetches this same filter.
		mContentFilter = aContentFilter;
		// Stored rows updated after this moment are served without contacting the search service;
		// for example, an update at 10:20 checked at 11:05 (threshold 10:05) is not before it, so
		// no fetch happens.
		Calendar anHourAgo = Calendar.getInstance();
		anHourAgo.add(Calendar.HOUR, -1);

		// The cached filter row is looked up only when one exists; when none does, the condition
		// below stops at !contentCached and never reads the null contentFilterDbo.
		boolean contentCached = m_contentCacheService.isContentCached(aContentFilter);
		ContentFilterDbo contentFilterDbo = null;
		if(contentCached) {
			contentFilterDbo = m_contentCacheService.lookupContentFilter(aContentFilter);
		}

		// Taken before the refresh decision and released in the outer finally, whether or not a
		// fetch runs and even if it throws.
		DatabaseConnection readWriteConnection = ServiceFactory.getConnectionSource().getReadWriteConnection();
		try {

		// Fetch when forced, when nothing is cached, when the cached filter has no update time, or
		// when that time is over an hour old.
		if(aContentFilter.isForceRefresh() || !contentCached || contentFilterDbo.getLastUpdated() == null || contentFilterDbo.getLastUpdated().before(anHourAgo.getTime())) {
			Log.d("ContentService.fetchContentForFilter", "Loading Content from spotlight...");
			CelebrityService celebrityService = new CelebrityService();


			SolrService solrService = new SolrService();

			ContentSolrRequest solrFilter = new ContentSolrRequest(aContentFilter);

			// With no single celebrity chosen and followed-celebrity mode on, the request is
			// limited to the celebrities returned by getCelebrities(true).
			if(aContentFilter.getCelebrity() == null && aContentFilter.isShowPeopleContentForFollowedCelebrities()) {
				solrFilter.setCelebritiesFilter(celebrityService.getCelebrities(true));
			}

			List<Content> contents = solrService.fetchContentForFilter(solrFilter);

			boolean commited = false;

			Savepoint savepoint = null;
			try {
				// Auto-commit is turned off and a savepoint set, so the saves and deletes of this
				// batch are committed together; if any of them throws, commited stays false and
				// the finally block rolls back to the savepoint.
				readWriteConnection.setAutoCommit(false);
				savepoint = readWriteConnection.setSavePoint("SaveContent");
				for (Content c : contents) {
					// Visible items are upserted and hidden ones are removed from the local store.
					if (!c.isHiddenFromApp()) {
						saveContent(c);
					} else if(c.isHiddenFromApp()) {
						deleteContent(c);
					}
				}
				readWriteConnection.commit(savepoint);
				commited = true;

				// Only the first page or a forced refresh with at least one item moves
				// modifiedUntil to the first item's modification time; getContentsForFilter then
				// reads only rows modified at or before it. An empty result leaves both fields
				// unchanged.
				if(aContentFilter.getStart() == 0 || aContentFilter.isForceRefresh()) {
					if (contents.size() > 0) {
						aContentFilter.setModifiedUntil(contents.get(0).getModifiedAt());
						aContentFilter.setLastUpdated(new Date());
					}
				}

				// The filter is cached even when nothing came back, carrying whatever lastUpdated
				// it already had.
				m_contentCacheService.cacheContent(aContentFilter);
			} finally {
				readWriteConnection.setAutoCommit(true);
				// Rollback happens only when a savepoint was created and the commit did not
				// finish.
				if(savepoint != null) {
					if(!commited) {
						readWriteConnection.rollback(savepoint);
					}
				}
			}
		}

		// The result always comes from the local database, so a skipped or failed-to-return fetch
		// still yields whatever is stored.
		List<Content> contentList = getContentsForFilter(aContentFilter);
		return contentList;
		} finally {
			ServiceFactory.getConnectionSource().releaseConnection(readWriteConnection);
		}
	}

	/**
	 * Builds a query over the content table that selects only id and type, sorts newest first by
	 * modifiedAt, pages by start and rows, and narrows by the filter. filterCriteriaApplied
	 * records whether a condition already exists, so and() is inserted only between conditions.
	 */
	public List<Content> getContentsForFilter(ContentFilter aFilter) throws SQLException {

		mContentFilter = aFilter;
		List<Content> contentList;
		String query = "";
		Dao<ContentDbo, String> contentDAO = ServiceFactory.getDao(ContentDbo.class);
		QueryBuilder<ContentDbo, String> queryBuilder = contentDAO.queryBuilder().selectColumns("content_id", "content_type_id");

		// Rows of zero or less means no paging; start 20 with rows 10 gives offset 20 and limit
		// 10, which are items 21 to 30.
		if(aFilter.getRows() > 0) {
			queryBuilder = queryBuilder.offset((long) aFilter.getStart()).limit((long) aFilter.getRows());
		}

		queryBuilder = queryBuilder.orderBy("modifiedAt", false);

		boolean filterCriteriaApplied = false;

		if(aFilter == null) {
			query = queryBuilder.prepareStatementString();
		} else {
			Where<ContentDbo, String> where = queryBuilder.where();

			// A null or epoch-zero modifiedUntil adds no upper time bound.
			if(aFilter.getModifiedUntil() != null && !aFilter.getModifiedUntil().equals(new Date(0))) {
				where = where.le("modifiedAt", aFilter.getModifiedUntil());
				filterCriteriaApplied = true;
			}

			if(aFilter.isSingleCelebrity()) {
				// Only the PHOTOS, VIDEOS and NEWS channels add a type condition; any other
				// channel value leaves the type open.
				if(aFilter.isChannelFilterApplied() && ("PHOTOS".equals(aFilter.getChannel()) || "VIDEOS".equals(aFilter.getChannel()) || "NEWS".equals(aFilter.getChannel()))) {
					if(filterCriteriaApplied) {
						where = where.and();
					}
					String channel = aFilter.getChannel();

					if("PHOTOS".equals(channel)) {
						where = where.eq("content_type_id", ContentType.PhotoGallery);
					} else if("VIDEOS".equals(channel)) {
						where = where.eq("content_type_id", ContentType.Video);
					} else  if("NEWS".equals(channel)) {
						where = where.eq("content_type_id", ContentType.Article);
					}
					filterCriteriaApplied = true;
				}

				// A subquery of the content ids linked to this celebrity, so single-celebrity mode
				// needs getCelebrity to be non-null.
				Dao<CelebrityContent, Integer> celebrityContentDao = ServiceFactory.getDao(CelebrityContent.class);
				QueryBuilder<CelebrityContent, Integer> celebrityContentQueryBuilder = celebrityContentDao.queryBuilder();
				celebrityContentQueryBuilder.selectColumns("content_id");
				celebrityContentQueryBuilder.where().eq("celebrity_id", aFilter.getCelebrity().getCelebrityId());

				if(filterCriteriaApplied) {
					where = where.and();
				}
				where = where.in("content_id", celebrityContentQueryBuilder);
				filterCriteriaApplied = true;

				// Appended straight after and(), because the content_id condition just above
				// always precedes it.
				if (aFilter.isShowTwitterContent() ) {
					where = where.and().eq("source", "twitter");
				}
			} else if(aFilter.isShowPeopleContentForFollowedCelebrities()) {
				// Two nested subqueries: followed celebrity ids, then the content ids linked to
				// them. Twitter-sourced items are excluded in this mode.
				Dao<FollowedCelebrity, Integer> followedCelebrityDao = ServiceFactory.getDao(FollowedCelebrity.class);
				QueryBuilder<FollowedCelebrity, Integer> followedCelebrityQueryBuilder = followedCelebrityDao.queryBuilder();
				followedCelebrityQueryBuilder.selectColumns("celebrity_id");

				Dao<CelebrityContent, Integer> celebrityContentDao = ServiceFactory.getDao(CelebrityContent.class);
				QueryBuilder<CelebrityContent, Integer> celebrityContentQueryBuilder = celebrityContentDao.queryBuilder();
				celebrityContentQueryBuilder.selectColumns("content_id");
				celebrityContentQueryBuilder.where().in("celebrity_id", followedCelebrityQueryBuilder);

				if(filterCriteriaApplied) {
					where = where.and();
				}
				where = where.in("content_id", celebrityContentQueryBuilder).and().ne("source", "twitter");

				filterCriteriaApplied = true;
			}
			// Adds source = people on top of any earlier celebrity, channel or time conditions.
			if(aFilter.isShowPeopleContentOnly()) {
				if (filterCriteriaApplied) {
					where = where.and();
				}
				where = where.eq("source", "people");
			}
			query = where.prepare().getStatement();
			Log.d("ContentService.getContentsForFilter", "query = " + query);
		}

		// The prepared statement text is run as a raw query rather than through the DAO's object
		// mapping.
		contentList = loadContentForQuery(contentDAO, query);

		return contentList;
	}

	/*
	Update or insert the passed content into the CelebWatch Database.
	 */
	public void saveContent(Content aContent) throws SQLException {
		Dao<ContentDbo, String> contentDAO = ServiceFactory.getDao(ContentDbo.class);
		Dao<CelebrityContent, Integer> celebrityContentDao = ServiceFactory.getDao(CelebrityContent.class);
		Dao<Celebrity, String> celebrityDao = ServiceFactory.getDao(Celebrity.class);
		Dao<NewsArticleDbo, String> newsArticleDao = ServiceFactory.getDao(NewsArticleDbo.class);
		Dao<PhotoGalleryDbo, String> photoGalleryDao = ServiceFactory.getDao(PhotoGalleryDbo.class);
		Dao<ContentMediaDbo, Integer> contentMediaDao = ServiceFactory.getDao(ContentMediaDbo.class);
		Dao<Media, Integer> mediaDao = ServiceFactory.getDao(Media.class);
		Dao<VideoDbo, String> videoDao = ServiceFactory.getDao(VideoDbo.class);
		Dao<SocialPostDbo, String> socialPostDao = ServiceFactory.getDao(SocialPostDbo.class);

		// The content row is written first; the link rows below are built from this same
		// ContentDbo.
		contentDAO.createOrUpdate(aContent.getContentDbo());
		// All celebrity and media links for this id are deleted and rebuilt from the object, so
		// links no longer listed on the content disappear.
		DeleteBuilder<CelebrityContent, Integer> deleteBuilder = celebrityContentDao.deleteBuilder();
		deleteBuilder.where().eq("content_id", aContent.getContentId());
		celebrityContentDao.delete(deleteBuilder.prepare());

		DeleteBuilder<ContentMediaDbo, Integer> contentMediasDeleteBuilder = contentMediaDao.deleteBuilder();
		contentMediasDeleteBuilder.where().eq("content_id", aContent.getContentId());
		contentMediaDao.delete(contentMediasDeleteBuilder.prepare());

		// Each media row is upserted, then a new link row joins it to the content.
		for(Media m : aContent.getMedias()) {
			mediaDao.createOrUpdate(m);
			contentMediaDao.create(new ContentMediaDbo(aContent.getContentDbo(), m));
		}


		for(Celebrity celebrity : aContent.getCelebrities()) {
			// Celebrities with a null or empty id get neither a row nor a link.
			if(celebrity.getCelebrityId() != null && celebrity.getCelebrityId().length() > 0) {
				// An already stored celebrity row is kept as it is, not overwritten.
				celebrityDao.createIfNotExists(celebrity);
				HashMap<String, Object> queryConditions = new HashMap<>();
				queryConditions.put("celebrity_id", celebrity.getCelebrityId());
				queryConditions.put("content_id",  aContent.getContentId());
				// Since old links were just deleted, this check only stops a celebrity listed
				// twice on the content from getting two link rows.
				List<CelebrityContent> existingEntries = celebrityContentDao.queryForFieldValues(queryConditions);
				if(existingEntries == null || existingEntries.size() == 0) {
					celebrityContentDao.create(new CelebrityContent(celebrity, aContent.getContentDbo()));
				}
			}
		}

		// Writes the type-specific row, saving its own media first; YouTubePost and SocialPost
		// both go to the social post table, and any other type gets only the common rows.
		if(aContent instanceof NewsArticle) {
			newsArticleDao.createOrUpdate(((NewsArticle) aContent).getNewsArticleDbo());
		} else if(aContent instanceof PhotoGallery) {
			PhotoGallery photoGallery = (PhotoGallery)aContent;
			if(photoGallery.getTitlePhoto() != null) {
				mediaDao.createOrUpdate(photoGallery.getTitlePhoto());
			}
			photoGalleryDao.createOrUpdate(photoGallery.getPhotoGalleryDbo());
		} else if(aContent instanceof Video) {
			Video video = (Video)aContent;
			if(video.getVideo() != null) {
				mediaDao.createOrUpdate(video.getVideo());
			}
			videoDao.createOrUpdate(((Video) aContent).getVideoDbo());
		} else if(aContent instanceof YouTubePost || aContent instanceof SocialPost) {
			SocialPost socialPost = (SocialPost)aContent;
			if(socialPost.getMedia() != null) {
				mediaDao.createOrUpdate(socialPost.getMedia());
			}
			socialPostDao.createOrUpdate(socialPost.getSocialPostDbo());
		}
	}

	/**
	 * Expects each raw row to be [content_id, content_type_id] in that column order, as every
	 * caller selects it.
	 */
	private List<Content> loadContentForQuery(Dao<ContentDbo, String> aDao, String aQuery) throws SQLException {
		GenericRawResults<String[]> rawResults = aDao.queryRaw(aQuery);
		Hashtable<String, ContentType> contentTypeMap = new Hashtable<>();
		rawResults.iterator();

		for (String[] result : rawResults) {
			// The type column is parsed with ContentType.valueOf, so a stored value that is not an
			// enum constant name throws IllegalArgumentException; a repeated id keeps its last
			// type.
			contentTypeMap.put(result[0], ContentType.valueOf(result[1]));
		}

		// nothing stored locally yet: try to load the content for the last filter again
		if (contentTypeMap.isEmpty()) {
			// An empty local result starts another fetch for mContentFilter, the last filter given
			// to fetchContentForFilter or getContentsForFilter, even when the caller is
			// getContent. That fetch reads back through here, so currentAttempt counts the
			// nesting: it goes 0, 1, 2, 3, 4, so at most four nested fetches run before the check
			// fails. This call then returns from its own map.
			// A service that was given no filter yet has nothing to fetch.
			if (mContentFilter != null && currentAttempt <= MAX_RETRY_ATTEMPTS) {
				try {
					currentAttempt++;
					fetchContentForFilter(mContentFilter);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reset on every return, so the next top-level read starts counting from zero.
		currentAttempt = 0;
		return loadContent(contentTypeMap);
	}

	/**
	 * For each type present among the map values, queries that type's table with all ids in the
	 * map and converts the rows. The result is grouped as articles, galleries, videos, then social
	 * posts, not in modifiedAt order. An id with no row in its type table yields nothing, and an
	 * empty map yields an empty list without querying.
	 */
	private List<Content> loadContent(Hashtable<String, ContentType> aContentTypeMap) throws SQLException {
		List<String> ids = new ArrayList<>(aContentTypeMap.keySet());
		List<Content> items = new ArrayList<>();

		if (aContentTypeMap.containsValue(ContentType.Article)) {
			Dao<NewsArticleDbo, String> newsArticleDao = ServiceFactory.getDao(NewsArticleDbo.class);
			List<NewsArticleDbo> newsArticleDbos = newsArticleDao.queryBuilder().where().in("content_id", ids).query();
			CollectionUtils.collect(newsArticleDbos, new Transformer() {
				@Override
				public Object transform(Object input) {
					NewsArticleDbo newsArticleDbo = (NewsArticleDbo) input;
					return new NewsArticle(newsArticleDbo);
				}
			}, items);
		}

		if (aContentTypeMap.containsValue(ContentType.PhotoGallery)) {
			Dao<PhotoGalleryDbo, String> photoGalleryDboDao = ServiceFactory.getDao(PhotoGalleryDbo.class);
			List<PhotoGalleryDbo> photoGalleryDbos = photoGalleryDboDao.queryBuilder().where().in("content_id", ids).query();
			CollectionUtils.collect(photoGalleryDbos, new Transformer() {
				@Override
				public Object transform(Object input) {
					PhotoGalleryDbo photoGalleryDbo = (PhotoGalleryDbo) input;
					return new PhotoGallery(photoGalleryDbo);
				}
			}, items);
		}

		if (aContentTypeMap.containsValue(ContentType.Video)) {
			Dao<VideoDbo, String> videoDboDao = ServiceFactory.getDao(VideoDbo.class);
			List<VideoDbo> videoDbos = videoDboDao.queryBuilder().where().in("content_id", ids).query();
			CollectionUtils.collect(videoDbos, new Transformer() {
				@Override
				public Object transform(Object input) {
					VideoDbo videoDbo = (VideoDbo) input;
					return new Video(videoDbo);
				}
			}, items);
		}

		if(aContentTypeMap.containsValue(ContentType.SocialPost)) {
			Dao<SocialPostDbo, String> socialPostDboDao = ServiceFactory.getDao(SocialPostDbo.class);
			List<SocialPostDbo> socialPostDbos = socialPostDboDao.queryBuilder().where().in("content_id", ids).query();
			CollectionUtils.collect(socialPostDbos, new Transformer() {
				@Override
				public Object transform(Object input) {
					SocialPostDbo socialPostDbo = (SocialPostDbo)input;
					// A source of youtube, in any letter case, becomes a YouTubePost; every other
					// source becomes a plain SocialPost.
					return "youtube".equalsIgnoreCase(socialPostDbo.getContent().getSource()) ?
							new YouTubePost(socialPostDbo) : new SocialPost(socialPostDbo);
				}
			}, items);
		}

		return items;
	}

	/*
	Get Content that has aContent_id.
	 */
	public Content getContent(String aContent_id) throws SQLException {
		Dao<ContentDbo, String> contentDAO = (ServiceFactory.getDao(ContentDbo.class));
		QueryBuilder<ContentDbo, String> queryBuilder = contentDAO.queryBuilder().selectColumns("content_id", "content_type_id");
		queryBuilder.where().eq("content_id", aContent_id);
		List<Content> items = loadContentForQuery(contentDAO, queryBuilder.prepareStatementString());
		// Zero matches, or more than one, give null.
		return items == null || items.size() != 1 ? null : items.get(0);
	}

	/*
	Caches the Celebrity / Content mapping.
	 */
	public void MapCelebrityContent(Celebrity aCelebrity, Content aContent) throws SQLException {
		// Unlike saveContent, no lookup for an existing link with the same celebrity and content
		// is made before writing.
		CelebrityContent celebrityContent = new CelebrityContent();
		celebrityContent.setCelebrity(aCelebrity);
		celebrityContent.setContent(aContent.getContentDbo());

		Dao<CelebrityContent, Integer> celebritycontentdao = ServiceFactory.getDao(CelebrityContent.class);
		celebritycontentdao.createOrUpdate(celebrityContent);

	}

	/**
	 * Collects the ids to keep: the newest followedCelebItemsToKeep items for each followed
	 * celebrity, plus the newest mainTimeLineItemsToKeep items overall; every other content item
	 * is deleted. With 2 followed celebrities, 5 each and 20 for the timeline, at most 30 ids
	 * survive, and fewer when the sets overlap.
	 */
	public void purgeOldContentItems(int followedCelebItemsToKeep, int mainTimeLineItemsToKeep) throws SQLException, IOException {
		Set<String> contentIds = new HashSet<>();

		Dao<ContentDbo, String> contentDao = ServiceFactory.getDao(ContentDbo.class);
		QueryBuilder<ContentDbo, String> queryBuilder = contentDao.queryBuilder().selectColumns("content_id");
		// Limit and order are set once on this builder and reused for each celebrity's query.
		queryBuilder = queryBuilder.limit((long) followedCelebItemsToKeep);
		queryBuilder = queryBuilder.orderBy("modifiedAt", false);
		Where<ContentDbo, String> where = queryBuilder.where();

		CelebrityService celebrityService = new CelebrityService();
		List<Celebrity>followedCelebrities = celebrityService.getCelebrities(true);
		String query;
		for(Celebrity followedCelebrity : followedCelebrities) {
			Dao<CelebrityContent, Integer> celebrityContentDao = ServiceFactory.getDao(CelebrityContent.class);
			QueryBuilder<CelebrityContent, Integer> celebrityContentQueryBuilder = celebrityContentDao.queryBuilder();
			celebrityContentQueryBuilder.selectColumns("content_id");
			celebrityContentQueryBuilder.where().eq("celebrity_id", followedCelebrity.getCelebrityId());

			// a fresh where clause per celebrity
			where = queryBuilder.where().in("content_id", celebrityContentQueryBuilder);
			query = where.prepare().getStatement();
			GenericRawResults<String[]> rawResults = contentDao.queryRaw(query);

			for(String[] row : rawResults) {
				contentIds.add(row[0]);
			}
		}

		// The newest items across all content, from offset 0.
		query = contentDao.queryBuilder().selectColumns("content_id").orderBy("modifiedAt", false).offset(Long.valueOf(0)).limit(Long.valueOf(mainTimeLineItemsToKeep)).prepare().getStatement();
		GenericRawResults<String[]> rawResults = contentDao.queryRaw(query);
		for(String[] row : rawResults) {
			contentIds.add(row[0]);
		}

		Log.d("ContentService.purgeOldContentItems","contentIds = " + contentIds);


		// Lists every stored id outside the keep set.
		query = contentDao.queryBuilder().selectColumns("content_id").where().not().in("content_id", contentIds).prepare().getStatement();
		rawResults = contentDao.queryRaw(query);
		for(String[] row : rawResults) {
			// Reloads the full typed object so deleteContent can reach its type row and media; an
			// id whose typed row cannot be loaded gives null and is skipped.
			Content staleContent = getContent(row[0]);
			if(staleContent != null) {
				deleteContent(staleContent);
			}
		}
	}

	public void deleteContent(Content aContent) throws SQLException {
		Dao<ContentDbo, String> contentDAO = ServiceFactory.getDao(ContentDbo.class);
		Dao<CelebrityContent, Integer> celebrityContentDao = ServiceFactory.getDao(CelebrityContent.class);
		ServiceFactory.getDao(Celebrity.class);
		Dao<NewsArticleDbo, String> newsArticleDao = ServiceFactory.getDao(NewsArticleDbo.class);
		Dao<PhotoGalleryDbo, String> photoGalleryDao = ServiceFactory.getDao(PhotoGalleryDbo.class);
		Dao<ContentMediaDbo, Integer> contentMediaDao = ServiceFactory.getDao(ContentMediaDbo.class);
		Dao<Media, Integer> mediaDao = ServiceFactory.getDao(Media.class);
		Dao<VideoDbo, String> videoDao = ServiceFactory.getDao(VideoDbo.class);
		Dao<SocialPostDbo, String> socialPostDao = ServiceFactory.getDao(SocialPostDbo.class);

		// Deletes the Media rows themselves, not only the links to them.
		mediaDao.delete(aContent.getMedias());

		if(aContent instanceof NewsArticle) {
			newsArticleDao.delete(((NewsArticle) aContent).getNewsArticleDbo());
		} else if(aContent instanceof PhotoGallery) {
			PhotoGallery photoGallery = (PhotoGallery)aContent;
			photoGalleryDao.delete(photoGallery.getPhotoGalleryDbo());
		} else if(aContent instanceof Video) {
			Video video = (Video)aContent;
			if(video.getVideo() != null) {
				mediaDao.delete(video.getVideo());
			}
			videoDao.delete(((Video) aContent).getVideoDbo());
		} else if(aContent instanceof YouTubePost || aContent instanceof SocialPost) {
			SocialPost socialPost = (SocialPost)aContent;
			if(socialPost.getMedia() != null) {
				mediaDao.delete(socialPost.getMedia());
			}
			socialPostDao.delete(socialPost.getSocialPostDbo());
		}

		// Link rows are removed by content id before the content row itself.
		DeleteBuilder<CelebrityContent, Integer> deleteBuilder = celebrityContentDao.deleteBuilder();
		deleteBuilder.where().eq("content_id", aContent.getContentId());
		celebrityContentDao.delete(deleteBuilder.prepare());

		DeleteBuilder<ContentMediaDbo, Integer> contentMediasDeleteBuilder = contentMediaDao.deleteBuilder();
		contentMediasDeleteBuilder.where().eq("content_id", aContent.getContentId());
		contentMediaDao.delete(contentMediasDeleteBuilder.prepare());

		// The content row goes last, after every row built from it.
		contentDAO.delete(aContent.getContentDbo());
	}

	public void saveContentLike(ContentLike aLike) throws SQLException {
		Dao<ContentLike, Integer> contentLikeDao = ServiceFactory.getDao(ContentLike.class);
		// update writes only to a row that already exists under the like's id; it does not insert
		// one.
		contentLikeDao.update(aLike);
	}

	public ContentLike getContentLike(String contentId) throws SQLException {
		Dao<ContentLike, Integer> contentLikeDao = ServiceFactory.getDao(ContentLike.class);
		// Several likes for one id return only the first; none returns null.
		List<ContentLike> contentLikes = contentLikeDao.queryForEq("content_id", contentId);
		return (contentLikes.size() > 0 ? contentLikes.get(0) : null);
	}

}
