/*
 * Sends analytics hits for the app's screens and user actions through the shared ADMS_Measurement
 * instance. configureAppMeasurement must run first: it sets the report suite, tracking server,
 * SSL, offline tracking, the channel and the visitor ID. Each public track method first calls
 * clearVars, which wipes the per-hit variables and re-applies defaults taken from StateTracker
 * (network type, subscriber data) and the visitor ID. It then sets its own props and eVars and
 * sends either a page view (trackAppState) or an action (trackEvents). Page views store their page
 * name in StateTracker, and later action hits send it as prop14. GalleryState carries the selected
 * gallery item into the gallery page name.
 */
package com.alralor.people.celebwatch.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.alralor.people.celebwatch.activity.ArticleDetailActivity;
import com.alralor.people.celebwatch.activity.CelebrityDetailActivity;
import com.alralor.people.celebwatch.activity.PhotoGalleryDetailActivity;
import com.alralor.people.celebwatch.activity.SocialPostDetailActivity;
import com.alralor.people.celebwatch.model.Content;
import com.alralor.people.celebwatch.model.Media;
import com.alralor.people.celebwatch.model.PhotoGallery;
import com.alralor.people.celebwatch.model.SocialPost;
import com.alralor.people.celebwatch.model.dto.CelebWatchConfiguration;
import com.alralor.sdk.util.AppConfiguration;

import java.util.Hashtable;

import org.apache.commons.lang3.StringEscapeUtils;

public class TrackingHelper {
	
	private static final String LOG_TAG = TrackingHelper.class.getSimpleName();

	/**
	 * Both stay "undefined" until configureAppMeasurement copies them from the configuration.
	 */
	private static String TRACKING_RSID = "undefined";
	private static String TRACKING_SERVER = "undefined";
	
	public static final String MARKET_PLAYSTORE = "google play";
	
	private static final String TRACKING_CHANNEL_NAME = "pe app";
	private static final String TRACKING_PLATFORM = "android";
	/**
	 * Evaluates to "pe app android" and is set as the channel on every hit.
	 */
	private static final String TRACKING_CHANNEL = TRACKING_CHANNEL_NAME + " " + TRACKING_PLATFORM;

	public static final String SOCIAL_TYPE_TWITTER = "twitter";
	public static final String SITE_CHANNEL_ARTICLE_DETAIL = "articledetail";
	public static final String SITE_CHANNEL_COMMENTS = "comments";
	public static final String SITE_CHANNEL_REGISTRATION = "registration";
	public static final String SITE_CHANNEL_HOME = "home";
	public static final String SITE_CHANNEL_CELEB = "celeb";
	public static final String SITE_CHANNEL_GALLERY = "gallery";
	public static final String SITE_CHANNEL_CELEBLIST = "celeblist";
	public static final String SITE_CHANNEL_YOUR_CELEBS = "your celebs";
	public static final String SITE_CHANNEL_PEOPLE_NEWS = "people news";
	public static final String SITE_CHANNEL_SOCIAL = "social";
	public static final String SITE_CHANNEL_BIO = "bio";
	public static final String SITE_CHANNEL_SETTINGS = "settings";
	
	/**
	 * Takes the place of a missing or empty segment in page names and headlines, so the
	 * pipe-separated layout keeps its segment count.
	 */
	private static final String NULL_TOKEN = "(null)";
	
	/**
	 * The one tracker used by every static method here; getStateTracker hands it out so callers
	 * can update the state that clearVars sends.
	 */
	private static StateTracker stateTracker = new StateTracker();
	
	private static Hashtable<String , Object> contextData = new Hashtable<String, Object>();
	
	/**
	 * Holds state that outlives a single hit. Every field except stateData is static, so all
	 * instances share it and a setter called on any instance changes what clearVars and the
	 * page-name code read.
	 */
	public static class StateTracker {
		public static final String STATE_LANDSCAPE_MODE_KEY = "landScapeMode";
		/**
		 * Starts as "offline" and is sent as prop4 (and, through eVar4, copied) by every clearVars
		 * until setNetworkStateType changes it.
		 */
		private static String sNetworkStateType = "offline";
		/**
		 * Subscriber type and ID are only sent once the ID is non-null; the type may still be null
		 * at that point.
		 */
		private static String sLucieSubscriberType = null;
		private static String sLucieSubscriberId = null;
		/**
		 * Written by each page-view helper and read back as prop14 by action hits, and by
		 * getPageNameForContextAndContent for gallery screens or null content. It is null before
		 * the first page view.
		 */
		private static String sLastViewTrackedPageName = null;
		private static String sLastSharedAppName = null;
		private static GalleryState sGalleryState = new GalleryState();
		
		protected Hashtable<String, Object> stateData = new Hashtable<String, Object>();
		
		public StateTracker() {
			this.stateData = new Hashtable<String, Object>();
			// The tracker starts in portrait mode.
			this.setPortraitMode();
		}
		
		public void setLandscapeMode() {
			this.stateData.put(STATE_LANDSCAPE_MODE_KEY, true);
		}
		
		public void setPortraitMode() {
			this.stateData.put(STATE_LANDSCAPE_MODE_KEY, false);
		}
		
		public void setNetworkStateType(String stateType) {
			sNetworkStateType = stateType;
		}
		
		public static String getNetworkStateType() {
			return sNetworkStateType;
		}
		
		public String getLucieSubscriberType() {
			return sLucieSubscriberType;
		}

		/**
		 * Writes the static field, so the value is shared by all StateTracker instances.
		 */
		public void setLucieSubsciberType(final String lucieSubsciberType) {
			TrackingHelper.StateTracker.sLucieSubscriberType = lucieSubsciberType;
		}
		
		public String getLucieSubscriberId() {
			return sLucieSubscriberId;
		}

		public void setLucieSubscriberId(final String lucieSubscriberId) {
			TrackingHelper.StateTracker.sLucieSubscriberId = lucieSubscriberId;
		}

		public String getLastViewTrackedPageName() {
			return sLastViewTrackedPageName;
		}

		public void setLastViewTrackedPageName(String lastViewTrackedPageName) {
			sLastViewTrackedPageName = lastViewTrackedPageName;
		}
		
		/**
		 * Private, but the enclosing TrackingHelper can still call it because it is a nested
		 * class.
		 */
		private GalleryState getGalleryState() {
			return sGalleryState;
		}

	}
	
	/**
	 * The gallery item chosen last. trackGalleryItemSelection fills it through init,
	 * clearGalleryState resets it, and getGalleryTitleWithItemSequence reads it.
	 */
	public static class GalleryState {
		
		private PhotoGallery mPhotoGallery = null;
		private Media mMedia = null;
		private int mMediaIndex = 0;
		
		public void init(final PhotoGallery photoGallery, final Media media, int mediaIndex) {
			mPhotoGallery = photoGallery;
			mMedia = media;
			mMediaIndex = mediaIndex;
		}

		public PhotoGallery getPhotoGallery() {
			return mPhotoGallery;
		}

		public void setPhotoGallery(PhotoGallery photoGallery) {
			this.mPhotoGallery = photoGallery;
		}

		public Media getMedia() {
			return mMedia;
		}

		public void setMedia(Media media) {
			this.mMedia = media;
		}

		public int getMediaIndex() {
			return mMediaIndex;
		}

		public void setMediaIndex(int mediaIndex) {
			this.mMediaIndex = mediaIndex;
		}
		
	}

	/**
	 * Must run before any track call, because clearVars and the no-argument sharedInstance() calls
	 * work on the instance set up here. celebConfig must not be null.
	 */
	public static void configureAppMeasurement(final Context context, final CelebWatchConfiguration celebConfig) {
	
		TRACKING_SERVER = celebConfig.getOmnitureTrackingServer();
		TRACKING_RSID = celebConfig.getOmnitureAccount();
		
		// instantiate ADMS_Measurement module
    	ADMS_Measurement s = ADMS_Measurement.sharedInstance(context);  // Obtain a reference to the s object.
		
    	// Report suite and server come from the configuration fields just read.
    	s.configureMeasurement(TRACKING_RSID, TRACKING_SERVER);     //Provide the report suite ID and collection/ tracking server information.
    	
    	// set the VisitorID
    	mVisitorId = AppConfiguration.getEncryptedDeviceId(context);
    	
    	// Runs after mVisitorId is assigned, so eVar3 carries the device ID and not the initial
    	// empty string.
    	clearVars(context);  
    	
		// Hits are sent over SSL, debug logging is switched on, and offline tracking queues hits
		// while there is no connection.
		s.setSSL(true);
		s.setDebugLogging(true);
		s.setOfflineTrackingEnabled(true);
			
		// Default the channel variable to append it to all tracking data.
		s.setChannel(TRACKING_CHANNEL);
	    	
		// Set default visitor ID
		s.setVisitorID(mVisitorId);

	}

	/**
	 * Lifecycle pass-throughs to the measurement library. stopActivity uses the no-argument
	 * instance, so startActivity or configureAppMeasurement must already have run.
	 */
	public static void startActivity(Activity activity) {
		ADMS_Measurement instance = ADMS_Measurement.sharedInstance(activity);
		instance.startActivity(activity);
	}
	
	public static void stopActivity() {
		ADMS_Measurement instance = ADMS_Measurement.sharedInstance();
		instance.stopActivity();
	}

	/**
	 * Resets to no gallery, no media and index 0. The view-tracking methods call this before
	 * clearVars, so a later page does not reuse an old selection.
	 */
	public static void clearGalleryState() {
		final GalleryState galleryState = stateTracker.getGalleryState();
		galleryState.setPhotoGallery(null);
		galleryState.setMedia(null);
		galleryState.setMediaIndex(0);
	}

	/**
	 * Wipes the per-hit variables on the shared instance, then re-applies the defaults every hit
	 * needs. The "D=cN" values tell the collection server to copy propN into the eVar, so eVar4
	 * and eVar12 mirror prop4 and prop12.
	 */
	public static void clearVars(Context context) {
		final ADMS_Measurement s = ADMS_Measurement.sharedInstance(context);
		s.clearVars();
		
		s.setProp(4, stateTracker.getNetworkStateType());
		s.setProp(10, TRACKING_PLATFORM);
		s.setProp(12, MARKET_PLAYSTORE);
		s.setProp(18, "portrait");
		
		s.setEvar(3, mVisitorId);
		s.setEvar(4, "D=c4"); // Internet connection
		s.setEvar(12, "D=c12"); // Android Market ID
		
		// Subscriber props and eVars are added only when a subscriber ID is known, so hits from
		// signed-out users leave prop23, prop29, eVar23 and eVar29 unset.
		if(stateTracker.getLucieSubscriberId() != null)
		{
			s.setProp(23, stateTracker.getLucieSubscriberType());	
			s.setProp(29, stateTracker.getLucieSubscriberId());
			
			s.setEvar(23, "D=c23");
			s.setEvar(29, "D=c29"); 
		}

	}

	/**
	 * Builds "pe app|<channel>[|<pagination>]" in lower case. An empty channel becomes "(null)"
	 * and an empty pagination drops its segment. Example: ("home", "celeblist") gives "pe
	 * app|home|celeblist". A null argument throws at equals. prop16 gets the channel as passed,
	 * not lowercased.
	 */
	protected static void myTrackAppState(final String siteChannel, final String pagination) {
		final String paginationText = pagination.equals("") ? "" : "|" + pagination.toLowerCase();
		final String pageName = String.format("%s|%s%s", TRACKING_CHANNEL_NAME, siteChannel.equals("") ? NULL_TOKEN : siteChannel.toLowerCase(), paginationText);
        final ADMS_Measurement s = ADMS_Measurement.sharedInstance();
        
        s.setProp(16, siteChannel);
		s.setEvents("event1");
		
        s.trackAppState(pageName);
        
    	// Stored so later action hits can send the page as prop14.
    	stateTracker.setLastViewTrackedPageName(pageName);
	}
	
	/**
	 * Builds the same page name as myTrackAppState, and also puts prop11 into both prop11 and
	 * prop24.
	 */
	protected static void myTrackAppStateWithProp11(final String siteChannel, final String pagination, final String prop11) {
		final String paginationText = pagination.equals("") ? "" : "|" + pagination.toLowerCase();
		final String pageName = String.format("%s|%s%s", TRACKING_CHANNEL_NAME, siteChannel.equals("") ? NULL_TOKEN : siteChannel.toLowerCase(), paginationText);
		final ADMS_Measurement s = ADMS_Measurement.sharedInstance();
		
		s.setProp(11, prop11);
		s.setProp(24, prop11);
		s.setProp(16, siteChannel);
		
		s.setEvents("event1");
	    
		s.trackAppState(pageName);
		
    	stateTracker.setLastViewTrackedPageName(pageName);
	}
	
	/**
	 * Builds the same page name as myTrackAppState, and also copies the full page name into
	 * prop28.
	 */
	protected static void trackAppStateWithPagination(final String siteChannel, final String pagination) {
		final String paginationText = pagination.equals("") ? "" : "|" + pagination.toLowerCase();
		final String pageName = String.format("%s|%s%s", TRACKING_CHANNEL_NAME, siteChannel.equals("") ? NULL_TOKEN : siteChannel.toLowerCase(), paginationText);
        final ADMS_Measurement s = ADMS_Measurement.sharedInstance();
        
        s.setProp(16, siteChannel);
        s.setProp(28, pageName);
        
		s.setEvents("event1");
		
        s.trackAppState(pageName);
        
    	stateTracker.setLastViewTrackedPageName(pageName);
	}
	
	/*----- Registration Areas -----*/
	public static void trackRegistrationTeaserView(Context context) {
	    // Sends page "pe app|registration|teaser"; the two methods below differ only in the
	    // pagination segment.
	    clearVars(context); // new tracking, new object.
		
		trackAppStateWithPagination(SITE_CHANNEL_REGISTRATION, "teaser");
	}
	public static void trackRegistrationSubscriberView(Context context) {
	    clearVars(context); // new tracking, new object.
		
		trackAppStateWithPagination(SITE_CHANNEL_REGISTRATION, "subscriber signin");
	}
	
	public static void trackRegistrationFollowView(Context context) {
	    clearVars(context); // new tracking, new object.
		
		trackAppStateWithPagination(SITE_CHANNEL_REGISTRATION, "follow");
	}
	
	/*----- CelebrityList Areas -----*/
	
	public static void trackCelebrityListView(Context context)  {
	
        //Clear any previous data and instantiate a new object
        clearGalleryState();
        // Results in page "pe app|home|celeblist".
        clearVars(context);
	        
        //Update trackActionName, trackApp State is prepended by the channel name
		myTrackAppState(SITE_CHANNEL_HOME, SITE_CHANNEL_CELEBLIST);
	}
	
	/**
	 * The page name is built after the first clearVars because it depends only on the context, the
	 * content and the stored last page. event9 and event11 are sent together, and the final
	 * clearVars keeps prop9, prop14 and eVar21 off the next hit.
	 */
	public static void trackCommentPosting(final Context context, final Content content)   {
		
		clearVars(context);
		String pageName = getPageNameForContextAndContent(context, content);
		
		final ADMS_Measurement s = ADMS_Measurement.sharedInstance();
		
		s.setProp(9, SITE_CHANNEL_COMMENTS);
		s.setProp(14, pageName);
		s.setEvar(21, SITE_CHANNEL_COMMENTS);
		
		s.trackEvents("event9,event11");
		
		clearVars(context);
		
	}
	
	/**
	 * Sends scAdd when following and scRemove when unfollowing, with the celebrity as the product.
	 * celeb_name must not be null.
	 */
	public static void trackFollowCelebrity(Context context, final String celeb_name, final boolean isFollowing) 
	{
        clearGalleryState();
        clearVars(context);
		
		final ADMS_Measurement s = ADMS_Measurement.sharedInstance();
		
		s.setProp(14, stateTracker.getLastViewTrackedPageName());
		
		String evtActionName = (isFollowing ? "scAdd" : "scRemove");
		
		// Example: "ABC" becomes ";abc", which leaves the segment before the semicolon empty.
		final String product = ";" + celeb_name.toLowerCase();
		s.setProducts(product);

		s.trackEvents(evtActionName);
		
		clearVars(context);
		
	}
	
	public static void trackNotificationToggle(Context context, final boolean enableNotification) 
	{
		clearVars(context);
		
		final ADMS_Measurement s = ADMS_Measurement.sharedInstance();
		
		s.setProp(14, stateTracker.getLastViewTrackedPageName());
		
		// The toggle state picks the event name: true sends "alerts-on", false sends "alerts-off".
		String evtActionName = (enableNotification ? "alerts-on" : "alerts-off");
	
		s.trackEvents(evtActionName);
		
		clearVars(context);
	
	}

	public static void trackLogout(Context context)
	{

		clearVars(context);
		
		final ADMS_Measurement s = ADMS_Measurement.sharedInstance();
		
		s.setProp(14, stateTracker.getLastViewTrackedPageName());
		
		String evtActionName = "logout";
	
		s.trackEvents(evtActionName);
		
		clearVars(context);
		
	}
	
	/**
	 * The count is part of the event name; for example, 3 gives "loadmore3".
	 */
	public static void trackLoadMore(Context context, final int moreCount) 
	{
		clearVars(context);
		
		final ADMS_Measurement s = ADMS_Measurement.sharedInstance();
		
		s.setProp(14, stateTracker.getLastViewTrackedPageName());
		String evtActionName = "loadmore" + moreCount;
	
		s.trackEvents(evtActionName);
		
		clearVars(context);
		
	}
	
	/*----- Gallery Areas -----*/
	/**
	 * pageName =  <Sub Channel> | <Tout Headline> | <Media Title> | <Media Sequence>
	 */
	public static void trackGalleryItemSelection(final Context context, final PhotoGallery photoGallery, final Media media, final int itemSequence) {
		
		// The gallery state is filled before the title is built, because
		// getGalleryTitleWithItemSequence reads it. Example: subchannel "Style", headline "Looks",
		// media "Red Dress", index 2 gives "pe app|gallery|style|looks|red dress|2".
		clearVars(context);
		
		stateTracker.getGalleryState().init(photoGallery, media, itemSequence);
		
		String pageName = getGalleryTitleWithItemSequence();
		
		trackAppStateWithPagination(SITE_CHANNEL_GALLERY, pageName);
	}
	
	/**
	 * Needs a gallery and media set through init; after clearGalleryState the gallery is null and
	 * this throws NullPointerException.
	 */
	public static String getGalleryTitleWithItemSequence() {
		final GalleryState galleryState = stateTracker.getGalleryState();
		final PhotoGallery photoGallery = galleryState.getPhotoGallery();
		final Media media = galleryState.getMedia();
		final int itemSequence = galleryState.getMediaIndex();
		
		final String masterSubChannel = (photoGallery.getSubChannel() != null) ? photoGallery.getSubChannel() : NULL_TOKEN;
		final String galleryTitle = (photoGallery.getToutHeadline() != null) ? photoGallery.getToutHeadline() : NULL_TOKEN;
		// The media title is not checked; a null title is formatted as "null", not "(null)".
		final String mediaTitle = media.getTitle();
		
		return String.format("%s|%s|%s|%d", masterSubChannel, galleryTitle, mediaTitle, itemSequence);
	}
	
	/*----- News Areas -----*/
	
	public static void trackNewsTimeLineView(final Context context) {
		
		//Clear any previous data and instantiate a new object
        clearGalleryState();
        // Results in page "pe app|home|people news".
        clearVars(context);
        
        //Update actionName, trackApp State is prepended by the channel name
        myTrackAppState(SITE_CHANNEL_HOME, SITE_CHANNEL_PEOPLE_NEWS);
	}
	
	/*----- Your Celeb Areas----*/
	
	public static void trackYourCelebTimeLineView(final Context context) {

		//Clear any previous data and instantiate a new object
        clearGalleryState();
        // Results in page "pe app|home|your celebs".
        clearVars(context);
        
        //Update actionName, trackApp State is prepended by the channel name
        myTrackAppState(SITE_CHANNEL_HOME, SITE_CHANNEL_YOUR_CELEBS);
	}
	
	/*----- Article Details -----*/
	public static void trackArticleDetailView(Context context, final String masterSubChannel, final String tout)  {
        //Clear any previous data and instantiate a new object
        clearGalleryState();
        // Example: subchannel "TV" and tout "Big Story" give page "pe app|articledetail|tv|big
        // story", with "tv" in prop11 and prop24. An empty or null value becomes "(null)" in both
        // places.
        clearVars(context);
        
        //Update actionName, trackApp State is prepended by the channel name
        myTrackAppStateWithProp11(SITE_CHANNEL_ARTICLE_DETAIL, String.format("%s|%s",
        		!TextUtils.isEmpty(masterSubChannel) ? masterSubChannel.toLowerCase() : NULL_TOKEN,
				!TextUtils.isEmpty(tout) ? tout.toLowerCase() : NULL_TOKEN), 
				(!TextUtils.isEmpty(masterSubChannel) ? masterSubChannel.toLowerCase() : NULL_TOKEN));	 
	}
	
	/*----- Social Post Details -----*/
	public static void trackSocialPostDetailView(Context context, final String post) {
        //Clear any previous data and instantiate a new object
        clearGalleryState();
        // Results in "pe app|social|twitter|<post>" in lower case. A null post is formatted as
        // "null".
        clearVars(context);
        
        //Update actionName, trackApp State is prepended by the channel name
        myTrackAppState(SITE_CHANNEL_SOCIAL, String.format("%s|%s",
                        SOCIAL_TYPE_TWITTER,
                        post));

    }
	
	/**
	 * Appends the network name to the action; for example, "share" becomes "share-twitter", sent
	 * in prop9 and eVar21 with event9 and the last page in prop14.
	 */
	public static void trackSocialPostTwitter(Context context, final String actionName) {
		
		clearGalleryState();
        clearVars(context);
		
        final ADMS_Measurement s = ADMS_Measurement.sharedInstance();
        
        //Update actionName
        //Update pageName (prop14)
        //prop9,evar21 = trackAction
        
        String trackActionName = actionName;
        
        trackActionName += "-" + SOCIAL_TYPE_TWITTER;
        
        s.setProp(9, trackActionName);
		s.setProp(14, stateTracker.getLastViewTrackedPageName());
		s.setEvar(21, trackActionName);
		s.trackEvents("event9");
		clearVars(context);
	}
	
    /*----- Celeb Areas -----*/
    public static void trackCelebrityBioView(final Context context, final String celebrity) {
		//Clear any previous data and instantiate a new object
        clearGalleryState();
        // Results in "pe app|celeb|<celebrity>" in lower case.
        clearVars(context);
        
        //Update actionName, trackApp State is prepended by the channel name
        myTrackAppState(SITE_CHANNEL_CELEB, String.format("%s", celebrity));
    }
	
	public static void trackCelebrityDetailView(Context context, final String celebrity) {
		//Clear any previous data and instantiate a new object
        clearGalleryState();
        // Adds a fixed "article" segment: "pe app|celeb|<celebrity>|article".
        clearVars(context);
		
		//Update actionName, trackApp State is prepended by the channel name
        myTrackAppState(SITE_CHANNEL_CELEB, String.format("%s|%s", celebrity, "article"));
    }
	
	public static void trackCelebrityProfileContentWithChannelId(Context context, final String channelId, final String celebrityName) {
		//Clear any previous data and instantiate a new object
        clearGalleryState();
        // The page is "pe app|celeb|<name>|<channelId>" in lower case.
        clearVars(context);
		
		//Update actionName, trackApp State is prepended by the channel name
        myTrackAppState(SITE_CHANNEL_CELEB, String.format("%s|%s", celebrityName, channelId));
	}
	
	
	/*----- Video Areas -----*/
	public static void trackVideoLoaded(Context context, final String headline) {
		//Clear any previous data and instantiate a new object
        clearGalleryState();
        // Example: "Red Carpet" gives eVar20 "video: red carpet"; an empty or null headline gives
        // "video: (null)". event6 marks a video start.
        clearVars(context);
        
        final ADMS_Measurement s = ADMS_Measurement.sharedInstance();
        
        String formattedHeadline = TextUtils.isEmpty(headline) ? NULL_TOKEN : headline.toLowerCase();
        formattedHeadline = String.format("video: %s", formattedHeadline);
		s.setEvar(20, formattedHeadline);
		s.trackEvents("event6"); // video start
		
		clearVars(context);
	}
	
	/**
	 * Same eVar20 format as trackVideoLoaded, but sends event7 and leaves the gallery state as it
	 * is.
	 */
	public static void trackVideoPlayFinish(Context context, final String headline){
		clearVars(context);
		
		final ADMS_Measurement s = ADMS_Measurement.sharedInstance();
        
        String formattedHeadline = TextUtils.isEmpty(headline) ? NULL_TOKEN : headline.toLowerCase();
        formattedHeadline = String.format("video: %s", formattedHeadline);
		s.setEvar(20, formattedHeadline);
		s.trackEvents("event7"); // video finish
		
		clearVars(context);
	}
	
	/*----- Share Areas -----*/
	public static void trackLikeForFlavor(Context context, final String likeName, final Content content) {
		
		final ADMS_Measurement s = ADMS_Measurement.sharedInstance();
		
		// The page name is read before clearVars, and clearVars does not change the stored last
		// page, so the order gives the same name.
		final String pageName = getPageNameForContextAndContent(context, content);
		
		final String likeAction = likeName;
		clearVars(context);
		s.setProp(9, likeAction);
		s.setEvar(21, likeAction);
		s.setProp(14, pageName);
		s.trackEvents("event9");
		clearVars(context);
	}
	
	/*----- Content Share-----*/
	/* Formats the title based on the Content Type */
	public static String getTitle(Content content)  {
		String title;
		if (content == null) {
			title = "";
		} else if (content instanceof SocialPost) {
            title = content.getSourceUrl();
        } 
		else {
	        title = content.getToutHeadline();
			if (TextUtils.isEmpty(title)) {
				title = content.getHeadline();
			}
		}
		
		// HTML entities are decoded, so "A &amp; B" becomes "A & B". A null title passes through
		// as null, which the caller replaces.
		title = StringEscapeUtils.unescapeHtml4(title);
		
		return title;
	}
	
	/**
	 * Checks the activity type in a fixed order and falls back to "people news" for any other
	 * context.
	 */
	public static String getSiteChannelForActivity(final Context context) {
    	String siteChannel = SITE_CHANNEL_PEOPLE_NEWS;
    	
        if (context instanceof PhotoGalleryDetailActivity) {
        	siteChannel = SITE_CHANNEL_GALLERY;
        } else if (context instanceof ArticleDetailActivity) {
        	siteChannel = SITE_CHANNEL_ARTICLE_DETAIL;
        } else if (context instanceof CelebrityDetailActivity) {
        	siteChannel = SITE_CHANNEL_CELEB;
        } else if (context instanceof SocialPostDetailActivity) {
        	siteChannel = SITE_CHANNEL_SOCIAL;
        }
        
        return siteChannel;
	}
	
	/**
	 * Sends the share flavor in prop9 and eVar21 with event9. No clearVars follows, so these
	 * values stay on the shared instance until the next track call clears them.
	 */
	public static void trackSharing(Context context, final Content content, final String shareFlavor)
	{	
		clearVars(context);
		
		final ADMS_Measurement s = ADMS_Measurement.sharedInstance();
		
		String pageNameText = getPageNameForContextAndContent(context, content);
		
		s.setProp(9, shareFlavor);
		s.setProp(14, pageNameText);
		s.setEvar(21, shareFlavor); 
		s.trackEvents("event9");
	}

	/**
	 * With a gallery activity or null content this returns the last tracked page name, which is
	 * null before any page view. Otherwise the name is built and then lowercased as a whole.
	 * Example: ArticleDetailActivity, channel "News", subchannel "TV", title "A &amp; B" gives "pe
	 * app|articledetail|news|tv|a & b".
	 */
	public static String getPageNameForContextAndContent(Context context,
			final Content content) {
		
		String pageNameText = "";
		if (!(context instanceof PhotoGalleryDetailActivity) && (content != null)){
			
			String subchannel = null;
			// Social posts always use "tweet" as the subchannel.
			if(content instanceof SocialPost)
			{
				subchannel = "tweet";
			}	else {
					String channel = content.getChannel();
					String contentSubChannel = (content == null) ? null : content.getSubChannel();
					if ((channel != null) && (contentSubChannel != null)) {
						// A channel equal to its subchannel (ignoring case) is written once; for
						// example, "News" with "news" gives "News", not "News|news". With no
						// channel the subchannel stays null, so the segment becomes "(null)".
						if (channel.equalsIgnoreCase(contentSubChannel)) {
							subchannel = channel;
						} else {
							subchannel = channel + "|" + contentSubChannel;
						}
					}
					else if ((channel != null) && (contentSubChannel == null)) {
						subchannel = channel;
					}
			}		
			
			String title = getTitle(content);
			
			title = (title == null) ? NULL_TOKEN : title;

			final String paginationText = String.format("|%s|%s", !TextUtils.isEmpty(subchannel) ? subchannel : NULL_TOKEN, title);
			
			final String siteChannel = getSiteChannelForActivity(context);
			// Lowercased after assembly, so the title and subchannel are lowercased as well.
			pageNameText = String.format("%s|%s%s", TRACKING_CHANNEL_NAME, siteChannel, paginationText).toLowerCase();
		} else {
			pageNameText = stateTracker.getLastViewTrackedPageName();
		}
		return pageNameText;
	}
	
	/*----- App Setting View -----*/
	
	public static void trackAppSettings(Context context)
	{
		// Clears first, so vars from earlier hits are not sent with this one. The empty
		// pagination gives "pe app|settings".
		clearVars(context);
		myTrackAppState(SITE_CHANNEL_SETTINGS, "");
	}

	/**
	 * Stays empty until configureAppMeasurement stores the device ID; clearVars sends it as eVar3
	 * on every hit.
	 */
	private static String mVisitorId = "";	
	
	/**
	 * Callers update network and subscriber data through this object, and the next clearVars sends
	 * the new values.
	 */
	public static StateTracker getStateTracker() {
		return stateTracker;
	}
	
}
