/*
 * Builds a chooser of installed apps that accept plain-text sends, then fires a share intent to
 * the chosen app with a subject and body built for that app and the content item. The constructor
 * queries the package manager once and sorts the results. share shows them in a dialog, while the
 * shareWith methods pick an app from the label map without a dialog. Once an app is picked, its
 * lowercased label is stored, and it drives every later step: the subject and body templates, the
 * HTML handling, the download links and the tracking name. A media id set by sharePhotoGallery is
 * spliced into the shared URL.
 */
package com.alralor.people.celebwatch.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.text.Html;
import android.widget.Toast;

import com.alralor.people.celebwatch.R;
import com.alralor.people.celebwatch.model.Content;
import com.alralor.people.celebwatch.model.ContentType;
import com.alralor.people.celebwatch.model.PhotoGallery;
import com.alralor.people.celebwatch.model.SocialPost;
import com.alralor.sdk.util.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class ShareHelper
{
  /**
   * Lowercased app labels are tested against these tokens with contains, so "face" matches any
   * label that holds that text anywhere.
   */
  public static final String FACEBOOK_TOKEN = "face";
  public static final String TWITER_TOKEN = "twi";
  public static final String SMS_TOKEN = "mess";
  public static final String MAIL_TOKEN = "mail";

  /**
   * Unlike the tokens above, these three are compared with equals against the whole lowercased
   * label, in appendDownloadAppLinks only.
   */
  public static final String EMAIL_TOKEN = "email";
  public static final String GMAIL_TOKEN = "gmail";
  public static final String YAHOO_MAIL_TOKEN = "y! mail";

  /**
   * Filled by setSubjectAndBody for each share. Both may still hold HTML entities until
   * startShareIntent or appendDownloadAppLinks unescapes them.
   */
  String mSubject;
  String mBody;

  Context mContext;
  Content mContent;

  /**
   * Lowercased label of the app picked last. It stays empty until a share starts, and every
   * template branch reads it.
   */
  String mSelectedAppname = "";
  private List<ResolveInfo> mActivities;
  /**
   * Keyed by lowercased label and holding only apps whose label matched the social, SMS or mail
   * tokens. A later app with the same label replaces the earlier one.
   */
  private Map<String, ResolveInfo> mAppInfoByName;
  /**
   * Once sharePhotoGallery stores it, it stays set for every later share from this instance.
   */
  private String mediaId;
  
  public ShareHelper(final Context context, final Content content)
  {
    mContext = context;
    mContent = content;
    init();
  }

  /**
   * When the network is unreachable, only the error is shown and no dialog opens. The context must
   * be an Activity, because the adapter receives it cast to one.
   */
  public void share()
  {
    if (!NetworkUtils.isNetworkReachable(mContext))
    {
      ErrorHelper.showOfflineError(mContext);
    }
    else
    {
      TrackingHelper.getStateTracker().setLastViewTrackedPageName(TrackingHelper.getPageNameForContextAndContent(mContext, mContent));
      AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
      builder.setTitle("Share with...");
      // The dialog lists mActivities in the order sortActivities produced, so a clicked position
      // maps straight to its entry.
      final ShareIntentListAdapter adapter = new ShareIntentListAdapter((Activity)mContext, R.layout.share_adapter_item, mActivities.toArray());
      builder.setAdapter(adapter, new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(final DialogInterface dialog, final int which)
        {
          ResolveInfo info = (ResolveInfo)adapter.getItem(which);
          startShareIntent(info);
        }

      });
      AlertDialog dialog = builder.create();
      dialog.show();
    }
  }

  private void init()
  {
    // The map must exist before sortActivities runs, because that method fills it.
    mAppInfoByName = new HashMap<String, ResolveInfo>();
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("text/plain");
    List<ResolveInfo> activities = mContext.getPackageManager().queryIntentActivities(shareIntent, 0);
    mActivities = sortActivities(activities);
  };

  private void startShareIntent(final ResolveInfo info)
  {
    // The label has to be stored first, because setSubjectAndBody and its helpers choose their
    // templates from it.
    mSelectedAppname = getApplicationLabel(info).toLowerCase();
    setSubjectAndBody();
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
    shareIntent.setType("text/plain");
    shareIntent.putExtra(Intent.EXTRA_SUBJECT, StringEscapeUtils.unescapeHtml4(mSubject));
    // Mail bodies were already finished by appendDownloadAppLinks, so they pass on unchanged;
    // every other body has its HTML entities unescaped here. The subject is unescaped in all
    // cases.
    if (!mSelectedAppname.contains(MAIL_TOKEN))
    {
      shareIntent.putExtra(Intent.EXTRA_TEXT, StringEscapeUtils.unescapeHtml4(mBody));
    }
    else
    {
      shareIntent.putExtra(Intent.EXTRA_TEXT, mBody);
    }
    mContext.startActivity(shareIntent);

    // The tracking name is the lowercased label with a prefix, e.g. the label "Notes" is tracked
    // as "share-notes".
    TrackingHelper.trackSharing(mContext, mContent, "share-" + mSelectedAppname);
  }

  /**
   * Splits the apps into three buckets and joins them: labels with "twi" or "face" first, then
   * labels with "mess" or "mail", then the rest, each bucket keeping the query order. For example,
   * labels "Notes", "Team Mail" and "Facebook" come out as Facebook, Team Mail, Notes. The first
   * test wins, so a label holding both "face" and "mail" lands in the first bucket.
   */
  protected List<ResolveInfo> sortActivities(final List<ResolveInfo> activities)
  {
    List<ResolveInfo> sortedList = new ArrayList<ResolveInfo>();
    List<ResolveInfo> sortedMailList = new ArrayList<ResolveInfo>();
    List<ResolveInfo> sortedOtherList = new ArrayList<ResolveInfo>();
    for (ResolveInfo info : activities)
    {
      String selAppname = getApplicationLabel(info).toLowerCase();
      if (selAppname.contains(TWITER_TOKEN) || selAppname.contains(FACEBOOK_TOKEN))
      {
        sortedList.add(info);
        mAppInfoByName.put(selAppname, info);
      }
      else if (selAppname.contains(SMS_TOKEN) || selAppname.contains(MAIL_TOKEN))
      {
        mAppInfoByName.put(selAppname, info);
        sortedMailList.add(info);
      }
      else
      {
        sortedOtherList.add(info);
      }
    }
    sortedList.addAll(sortedMailList);
    sortedList.addAll(sortedOtherList);
    return sortedList;
  }

  /**
   * Prefers the activity's own label resource, resolved against the owning app's resources. When
   * labelRes is 0 it falls back to the app's label instead. It returns null when the entry has no
   * activityInfo.
   */
  protected String getApplicationLabel(final ResolveInfo info)
  {
    String label = null;
    if (info.activityInfo != null)
    {
      Resources resources = null;

      try
      {
        resources = mContext.getPackageManager().getResourcesForApplication(info.activityInfo.applicationInfo);
      }
      catch (PackageManager.NameNotFoundException e)
      {
        /* resources stays null */
      }

      if (info.activityInfo.labelRes != 0)
      {
        label = resources.getString(info.activityInfo.labelRes);
      }
      else
      {
        label = info.activityInfo.applicationInfo.loadLabel(mContext.getPackageManager()).toString();
      }
    }
    return label;

  }

  /**
   * Picks the tag that fills the templates: "tweet" for social posts, "gallery" for a gallery with
   * more than one media item, and the content type string otherwise. A one-item gallery therefore
   * uses its type string.
   */
  protected void setSubjectAndBody()
  {
    String tag = null;
    if (mContent.getContentType() == ContentType.SocialPost)
    {
      tag = "tweet";
    }
    else if (mContent instanceof PhotoGallery && mContent.getMedias().size() > 1)
    {
      tag = "gallery";
    }
    else
    {
      tag = mContent.getContentTypeString();
    }
    setShareSubject(tag);
    setShareBody(tag);
  }

  /**
   * A "tweet" tag takes the tweet template whatever app was picked. Otherwise the label is tested
   * against the tokens in a fixed order, so a label holding both "twi" and "mail" gets the Twitter
   * subject.
   */
  protected void setShareSubject(final String tag)
  {
    if ("tweet".equalsIgnoreCase(tag))
    {
      mSubject = String.format(mContext.getResources().getString(R.string.share_tweet_subject), tag);
    }
    else if (mSelectedAppname.contains(TWITER_TOKEN))
    {
      mSubject = String.format(mContext.getResources().getString(R.string.share_article_by_twitter_subject), tag);
    }
    else if (mSelectedAppname.contains(FACEBOOK_TOKEN))
    {
      mSubject = String.format(mContext.getResources().getString(R.string.share_article_by_facebook_subject), tag);
    }
    else if (mSelectedAppname.contains(SMS_TOKEN))
    {
      mSubject = String.format(mContext.getResources().getString(R.string.share_article_by_sms_subject), tag);
    }
    else if (mSelectedAppname.contains(MAIL_TOKEN))
    {
      mSubject = String.format(mContext.getResources().getString(R.string.share_article_by_email_subject), tag);
    }
    else
    {
      mSubject = String.format(mContext.getResources().getString(R.string.share_article_by_other_subject), tag);
    }
  }

  protected void setShareBody(final String tag)
  {
    String headline;
    // Social posts share no headline. Other content prefers the tout headline and falls back to
    // the plain headline when the tout headline is null or empty.
    if (mContent instanceof SocialPost)
    {
      headline = "";
    }
    else
    {
      headline = mContent.getToutHeadline();
      if (StringUtils.isEmpty(headline))
      {
        headline = mContent.getHeadline();
      }
    }
    String url = mContent.getSourceUrl();

    // Inserts the media id before the last comma: "a/b,c" with id "7" gives "a/b_7,c"; without a
    // comma it goes at the end: "a/b" gives "a/b_7".
    if (mediaId != null && !mediaId.isEmpty())
    {
      int lastIndexOf = url.contains(",") ? url.lastIndexOf(",") : url.length();
      url = url.substring(0, lastIndexOf) + "_" + mediaId + url.substring(lastIndexOf);
    }

    // Template arguments differ by branch. The tweet and Facebook bodies take only the URL, the
    // Twitter body takes headline then URL, and the rest take tag, headline and URL in that order.
    if ("tweet".equalsIgnoreCase(tag))
    {
      mBody = String.format(mContext.getResources().getString(R.string.share_tweet_body), url);
    }
    else
    {
      if (mSelectedAppname.contains(TWITER_TOKEN))
      {
        mBody = String.format(mContext.getResources().getString(R.string.share_article_by_twitter_body), headline, url);
      }
      else if (mSelectedAppname.contains(FACEBOOK_TOKEN))
      {
        mBody = String.format(mContext.getResources().getString(R.string.share_article_by_facebook_body), url);
      }
      else if (mSelectedAppname.contains(SMS_TOKEN))
      {
        mBody = String.format(mContext.getResources().getString(R.string.share_article_by_sms_body), tag, headline, url);
      }
      else if (mSelectedAppname.contains(MAIL_TOKEN))
      {
        // This branch returns early, so the HTML rendering below is not applied a second time to
        // the text with the links appended.
        mBody = Html.fromHtml(String.format(mContext.getResources().getString(R.string.share_article_by_email_body), tag, headline, url)).toString();
        appendDownloadAppLinks();
        return;
      }
      else
      {
        mBody = String.format(mContext.getResources().getString(R.string.share_article_by_other_body), tag, headline, url);
      }
      // Renders the HTML template to plain text. Mail apps had the template rendered before the
      // download links were appended.
      mBody = Html.fromHtml(mBody).toString();
    }
  }

  /**
   * Appends store links to a mail body. Only labels that are exactly "email" or "y! mail" get HTML
   * anchors; any other mail label, e.g. "team mail", gets a plain "label at link" sentence. In
   * both forms, the second link is the Google href string followed by this app's package name.
   */
  protected void appendDownloadAppLinks()
  {
    String packageName = mContext.getPackageName();
    String downloadLinks;
    if (mSelectedAppname.equals(EMAIL_TOKEN) || mSelectedAppname.equals(YAHOO_MAIL_TOKEN))
    {
      downloadLinks = String.format("%s <a href=\"%s\">%s</a> or <a href=\"%s%s\">%s</a>", mContext.getResources().getString(R.string.share_links_to_download_app_frag_1),
          mContext.getResources().getString(R.string.share_link_itune_href), mContext.getResources().getString(R.string.share_link_itune_label), mContext.getResources()
              .getString(R.string.share_link_google_href), packageName, mContext.getResources().getString(R.string.share_link_google_label));
    }
    else
    {
      downloadLinks = String.format("%s %s at %s or on %s at %s%s", mContext.getResources().getString(R.string.share_links_to_download_app_frag_1), mContext.getResources().getString(
          R.string.share_link_itune_label), mContext.getResources().getString(R.string.share_link_itune_href), mContext.getResources().getString(R.string.share_link_google_label),
          mContext.getResources().getString(R.string.share_link_google_href), packageName);
    }
    mBody += "\n\n" + downloadLinks;
    // Only an exact "gmail" label renders the HTML to plain text. Other labels only have their
    // entities unescaped, so the anchors built for "email" and "y! mail" stay as markup in the
    // body.
    if (mSelectedAppname.equals(GMAIL_TOKEN))
    {
      mBody = Html.fromHtml(mBody).toString();
    }
    else
    {
      mBody = StringEscapeUtils.unescapeHtml4(mBody);
    }
  }

  /**
   * Looks up the exact label "facebook", so an app whose label merely contains "face" is not found
   * here. A missing entry shows a toast and nothing is shared.
   */
  public void shareWithFacebook()
  {
    ResolveInfo info = mAppInfoByName.get("facebook");
    if (info == null)
    {
      Toast.makeText(mContext, "App not installed", Toast.LENGTH_SHORT).show();
      return;
    }
    startShareIntent(info);
  }

  /**
   * Same lookup as above, for the exact label "twitter".
   */
  public void shareWithTwitter()
  {
    ResolveInfo info = mAppInfoByName.get("twitter");
    if (info == null)
    {
      Toast.makeText(mContext, "App not installed", Toast.LENGTH_SHORT).show();
      return;
    }
    startShareIntent(info);
  }

  /**
   * Takes any stored label that contains "mail". When several labels match, the last one in the
   * HashMap's iteration order wins, and that order is not fixed.
   */
  public void shareWithEmail()
  {
    ResolveInfo info = null;
    Set<String> keySet = mAppInfoByName.keySet();
    for (String key : keySet)
    {
      if (key.contains(MAIL_TOKEN))
      {
        info = mAppInfoByName.get(key);
      }
    }

    if (info == null)
    {
      Toast.makeText(mContext, "App not installed", Toast.LENGTH_SHORT).show();
      return;
    }
    startShareIntent(info);
  }

  /**
   * Stores the id for setShareBody to splice into the URL, then opens the normal chooser dialog.
   */
  public void sharePhotoGallery(final String currentId)
  {
    mediaId = currentId;
    share();
  }

}
