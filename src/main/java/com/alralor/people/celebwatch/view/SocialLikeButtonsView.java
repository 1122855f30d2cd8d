/*
 * Wires five reaction buttons (love, sad, wow, funny, angry) inside a given view to the like
 * record of the current content. init must run before setContent or showLikeCounts, because it
 * creates the content service and looks up the buttons those methods use. setContent loads the
 * stored like record and, when the network and a community service are available, asks for fresh
 * counts that replace the stored counts, are shown and are saved back. A click on a reaction the
 * user has not yet given sets its flag, adds one to its count, sends the like, saves the record
 * and redraws all five buttons.
 */
package com.alralor.people.celebwatch.view;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.alralor.people.celebwatch.R;
import com.alralor.people.celebwatch.model.Content;
import com.alralor.people.celebwatch.model.ContentLike;
import com.alralor.people.celebwatch.service.ContentService;
import com.alralor.people.celebwatch.service.ServiceFactory;
import com.alralor.people.celebwatch.utils.CommunityHelper;
import com.alralor.people.celebwatch.utils.ErrorHelper;
import com.alralor.people.celebwatch.utils.TrackingHelper;
import com.alralor.sdk.community.CommunityService;
import com.alralor.sdk.community.model.CommunityException;
import com.alralor.sdk.community.model.CommunityLike;
import com.alralor.sdk.community.model.CommunityLikeFlavorCounts;
import com.alralor.sdk.concurrent.Task;
import com.alralor.sdk.util.NetworkUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;

public class SocialLikeButtonsView
{
    /**
     * Used for network checks, offline error messages, tracking and obtaining the community
     * service.
     */
    Context m_context;

    /**
     * Obtained once in init; it stays null if CommunityHelper throws, and then submitLike sends
     * nothing. setContent reads counts through ServiceFactory instead, so reading and sending may
     * use different service objects.
     */
    private CommunityService m_communityService;
    private ContentService m_contentService;

    public Content getContent()
    {
        return m_content;
    }

    /**
     * Set only by setContent; while it is null, a click changes nothing and only shows the offline
     * error when the network is down.
     */
    private Content m_content;



    private SocialLikeToolBarButton m_likeLoveToolButton;
    private SocialLikeToolBarButton m_likeSadToolButton;
    private SocialLikeToolBarButton m_likeWowToolButton;
    private SocialLikeToolBarButton m_likeFunnyToolButton;
    private SocialLikeToolBarButton m_likeAngryToolButton;

    /**
     * Null until init finishes; then holds the buttons in the order angry, funny, wow, sad, love.
     */
    private ArrayList<SocialLikeToolBarButton> m_likeToolBarButtons;


    public SocialLikeButtonsView(Context aContext)
    {
        m_context = aContext;
    }

    /**
     * aLikeView must contain all five button ids, because each button is used right after its
     * lookup. Each button gets a tag equal to its flavor name, and the click listener matches on
     * that tag.
     */
    public void init(View aLikeView)
    {
        try
        {
            // A failure here is only logged; the field stays null and likes are then never sent.
            m_communityService = CommunityHelper.getService(m_context);
        } catch (CommunityException e)
        {
            Log.e("SocialToolbarView.SocialToolbarView.Initialize", "Failed ot init Community Service", e);
        }

        m_contentService = new ContentService();

        // One listener serves all five buttons; the view's tag selects which reaction it acts on.
        View.OnClickListener onLikeObjectClick = new View.OnClickListener()
        {

            @Override
            public void onClick(View aView)
            {
                // When this fails, the else branch checks the network again, so with content
                // missing but the network up nothing at all happens.
                if ( getContent() != null && NetworkUtils.isNetworkReachable(m_context) == true )
                {
                    ContentLike likes = getContent().getContentLike();

                    // localOnly ends up true when the tapped reaction is already given: nothing is
                    // sent, saved or redrawn, and a second tap never removes a like. Example: love
                    // already liked with count 7 falls through every branch, so the count stays 7.
                    boolean localOnly = false;

                    // Each branch checks only its own flag, so a user can hold several reactions
                    // at once. Example: love not liked with count 3 becomes liked with count 4.
                    if ( (aView.getTag().equals("love")) && (!likes.isLikeLove()) )
                    {
                        likes.setLikeLove(true);
                        likes.setLoveCount(likes.getLoveCount() + 1);
                    }
                    else
                        if ( (aView.getTag().equals("sad")) && (!likes.isLikeSad()) )
                        {
                            likes.setLikeSad(true);
                            likes.setSadCount(likes.getSadCount() + 1);
                        }
                        else
                            if ( (aView.getTag().equals("wow")) && (!likes.isLikeWow()) )
                            {
                                likes.setLikeWow(true);
                                likes.setWowCount(likes.getWowCount() + 1);
                            }
                            else
                                if ( (aView.getTag().equals("funny")) && (!likes.isLikeFunny()) )
                                {
                                    likes.setLikeFunny(true);
                                    likes.setFunnyCount(likes.getFunnyCount() + 1);
                                }
                                else
                                {
                                    if ( (aView.getTag().equals("angry")) && (!likes.isLikeAngry()) )
                                    {
                                        likes.setLikeAngry(true);
                                        likes.setAngryCount(likes.getAngryCount() + 1);
                                    }
                                    else
                                        localOnly = true;
                                }

                    // The like is sent first, then saved locally, then redrawn; a save failure is
                    // only logged and the raised count is still shown.
                    if ( localOnly == false )
                    {
                        // The flavor is found by comparing the clicked view with the stored
                        // buttons, not by reading its tag.
                        submitLike(flavorForView(aView));

                        try
                        {
                            m_contentService.saveContentLike(likes);
                        } catch (SQLException e)
                        {
                            Log.e("SocialToolbarView.SocialToolbarView.onClick", String.format("Failed to Save content likes %s", getContent().getContentId()),
                                    e);
                        }

                        showLikeCounts(likes);
                    }
                } else
                    if ( NetworkUtils.isNetworkReachable(m_context) == false )
                        ErrorHelper.showOfflineError(m_context);

            }
        };

        setLikeLoveToolButton((SocialLikeToolBarButton) aLikeView.findViewById(R.id.btn_like_love));
        getLikeLoveToolButton().setTag("love");
        getLikeLoveToolButton().setOnClickListener(onLikeObjectClick);
        setLikeSadToolButton((SocialLikeToolBarButton) aLikeView.findViewById(R.id.btn_like_sad));
        getLikeSadToolButton().setTag("sad");
        getLikeSadToolButton().setOnClickListener(onLikeObjectClick);
        setLikeWowToolButton((SocialLikeToolBarButton) aLikeView.findViewById(R.id.btn_like_wow));
        getLikeWowToolButton().setTag("wow");
        getLikeWowToolButton().setOnClickListener(onLikeObjectClick);
        setLikeFunnyToolButton((SocialLikeToolBarButton) aLikeView.findViewById(R.id.btn_like_funny));
        getLikeFunnyToolButton().setTag("funny");
        getLikeFunnyToolButton().setOnClickListener(onLikeObjectClick);
        setLikeAngryToolButton((SocialLikeToolBarButton) aLikeView.findViewById(R.id.btn_like_angry));
        getLikeAngryToolButton().setTag("angry");
        getLikeAngryToolButton().setOnClickListener(onLikeObjectClick);

        // This list is built only after all five buttons are found, so its order is fixed by the
        // array below.
        m_likeToolBarButtons = new ArrayList<>(5);
        Collections.addAll(m_likeToolBarButtons, new SocialLikeToolBarButton[] { getLikeAngryToolButton(), getLikeFunnyToolButton(), getLikeWowToolButton(), getLikeSadToolButton(), getLikeLoveToolButton() });

    }

    public SocialLikeToolBarButton getLikeLoveToolButton()
    {
        return m_likeLoveToolButton;
    }

    public void setLikeLoveToolButton(SocialLikeToolBarButton aLikeLoveToolButton)
    {
        m_likeLoveToolButton = aLikeLoveToolButton;
    }

    public SocialLikeToolBarButton getLikeSadToolButton()
    {
        return m_likeSadToolButton;
    }

    public void setLikeSadToolButton(SocialLikeToolBarButton aLikeSadToolButton)
    {
        m_likeSadToolButton = aLikeSadToolButton;
    }

    public SocialLikeToolBarButton getLikeWowToolButton()
    {
        return m_likeWowToolButton;
    }

    public void setLikeWowToolButton(SocialLikeToolBarButton aLikeWowToolButton)
    {
        m_likeWowToolButton = aLikeWowToolButton;
    }

    public SocialLikeToolBarButton getLikeFunnyToolButton()
    {
        return m_likeFunnyToolButton;
    }

    public void setLikeFunnyToolButton(SocialLikeToolBarButton aLikeFunnyToolButton)
    {
        m_likeFunnyToolButton = aLikeFunnyToolButton;
    }

    public SocialLikeToolBarButton getLikeAngryToolButton()
    {
        return m_likeAngryToolButton;
    }

    public void setLikeAngryToolButton(SocialLikeToolBarButton aLikeAngryToolButton)
    {
        m_likeAngryToolButton = aLikeAngryToolButton;
    }

    /**
     * Loads the stored ContentLike and attaches it to aContent. When offline, or without a community
     * service, it shows the stored counts if there are any. When online, server counts replace them, are shown and are saved
     * again.
     */
    public void setContent(Content aContent)
    {
        // Stored before the load so that a count response arriving later compares against this
        // content.
        m_content = aContent;

        ContentLike likes = null;

        try
        {
            // On SQLException likes stays null and aContent keeps whatever like record it had, so
            // the offline path below shows nothing.
            likes = m_contentService.getContentLike(aContent.getContentId());

            aContent.setContentLike(likes);

        } catch (SQLException e1)
        {
            Log.e("SocialLikeButtonsView.SocialLikeButtonsView.setContent",
                    String.format("Failed to get content like %s", aContent.getContentId()), e1);
        }

        // Either condition alone leads to the stored counts.
        if ( NetworkUtils.isNetworkReachable(m_context) == false || ServiceFactory.getCommunityService() == null )
        {
            Log.d("SocialToolbarView.setContent", "*** Showing saved like counts ***");

            if ( likes != null )
                showLikeCounts(likes);
        } else
        {
            CommunityService _communityService = ServiceFactory.getCommunityService();

            // The callback captures aContent, while getContent() is read again only when the
            // response arrives.
            _communityService.getLikeCounts(aContent, new Task.Callback<CommunityLikeFlavorCounts>()
            {
                public void onTaskSuccess(CommunityLikeFlavorCounts successObj)
                {
                    // The current content is read when the response arrives; if a later setContent
                    // call replaced it with another content, these counts are dropped.
                    if ( getContent() != null && getContent().getContentId().equals( aContent.getContentId() ) )
                    {
                        ContentLike likes = getContent().getContentLike();

                        // The counts come under the flavor names the buttons send. Only the counts
                        // are replaced; the user's own like flags stay as stored.
                        likes.setLoveCount(successObj.getLove());
                        likes.setSadCount(successObj.getSad());
                        likes.setFunnyCount(successObj.getFunny());
                        likes.setWowCount(successObj.getWow());
                        likes.setAngryCount(successObj.getAngry());
                        // Marks the record as holding server counts before it is saved.
                        likes.setCountsFetched(true);

                        Log.d("SocialToolbarView.setContent", "*** Showing fetched like counts ***");

                        // Shown before saving, so a failed save does not keep the new counts off
                        // the screen.
                        showLikeCounts(likes);

                        try
                        {
                            m_contentService.saveContentLike(likes);
                        } catch (SQLException e)
                        {
                            Log.e("SocialToolbarView.SocialToolbarView.onTaskSuccess",
                                    String.format("Failed to save content like for content: %s", getContent().getContentId()), e);
                        }
                    }
                }

                public void onTaskProgress(Integer progress)
                {
                    // Task Progress
                }

                // On failure, whatever was loaded from storage for aContent is shown instead, unless
                // a later setContent call replaced it with another content.
                public void onTaskFailure(Task.Error failureError, boolean cancelled)
                {
                    Log.e("SocialToolbarView.SocialToolbarView.onTaskFailure",
                            String.format("Failed to fetch like counts %s", aContent.getContentId()));

                    // This is the record attached by the load at the start of setContent.
                    ContentLike likes = aContent.getContentLike();

                    if ( getContent() != null && getContent().getContentId().equals( aContent.getContentId() ) )
                        showLikeCounts(likes);
                }
            });

        }
    }

    /**
     * Writes each count as a decimal string and mirrors each user flag in the button's selected
     * state. Example: love count 12 with isLikeLove true shows "12" on a selected love button.
     */
    public void showLikeCounts(ContentLike aContentLike)
    {
        getLikeLoveToolButton().setText("" + aContentLike.getLoveCount());
        getLikeSadToolButton().setText("" + aContentLike.getSadCount());
        getLikeFunnyToolButton().setText("" + aContentLike.getFunnyCount());
        getLikeWowToolButton().setText("" + aContentLike.getWowCount());
        getLikeAngryToolButton().setText("" + aContentLike.getAngryCount());

        getLikeLoveToolButton().setSelected(aContentLike.isLikeLove());
        getLikeSadToolButton().setSelected(aContentLike.isLikeSad());
        getLikeFunnyToolButton().setSelected(aContentLike.isLikeFunny());
        getLikeWowToolButton().setSelected(aContentLike.isLikeWow());
        getLikeAngryToolButton().setSelected(aContentLike.isLikeAngry());
    }

    /**
     * The network is checked again here. A null flavor, missing content or missing community
     * service sends nothing and shows no error.
     */
    private void submitLike(final String aFlavor)
    {
        if ( NetworkUtils.isNetworkReachable(m_context) == true )
        {
            if ( (aFlavor != null) && (m_content != null) && (m_communityService != null) )
            {
                // The label is used only for tracking; the plain flavor name goes to the community
                // service.
                String flavorLabel = getFlavorLabel(aFlavor);
                // The result goes to ToolbarCreateLikeCallback, which only logs failures, so the
                // count the click already raised stays as it is.
                m_communityService.createLike(m_content, aFlavor, new ToolbarCreateLikeCallback());
                TrackingHelper.trackLikeForFlavor(m_context, flavorLabel, m_content);
            }
        } else
        {
            ErrorHelper.showOfflineError(m_context);
        }
    }

    /**
     * Maps a flavor to its tracking label: "funny" becomes "ec-lol", the other four get the prefix
     * "ec-", and any other value "x" gives "ec-x".
     */
    private String getFlavorLabel(String aFlavor)
    {
        return ("love".equals(aFlavor) ? "ec-love" : ("sad".equals(aFlavor) ? "ec-sad" : ("angry".equals(aFlavor) ? "ec-angry" : ("funny".equals(aFlavor) ? "ec-lol" : ("wow"
                .equals(aFlavor) ? "ec-wow" : "ec-" + aFlavor)))));
    }

    /**
     * Compares with equals against each stored button; any other view gives null, which makes
     * submitLike send nothing.
     */
    private String flavorForView(final View aView)
    {
        return aView.equals(getLikeLoveToolButton()) ? "love" : aView.equals(getLikeSadToolButton()) ? "sad" : aView.equals(getLikeWowToolButton()) ? "wow" : aView
                .equals(getLikeFunnyToolButton()) ? "funny" : aView.equals(getLikeAngryToolButton()) ? "angry" : null;
    }

    public ArrayList<SocialLikeToolBarButton> getLikeToolBarButtons()
    {
        // Returns the list itself, which is null before init.
        return m_likeToolBarButtons;
    }

    /**
     * Success needs no action here; a failure is only logged with the error's user message.
     */
    private class ToolbarCreateLikeCallback extends Task.Callback<CommunityLike>
    {
        public void onTaskProgress(Integer progress)
        {
            // Task Progress
        }

        public void onTaskFailure(Task.Error failureError, boolean cancelled)
        {
            Log.e("SocialLikeButtonsView$ToolbarCreateLikeCallback.SocialLikeButtonsView$ToolbarCreateLikeCallback.onTaskFailure",
                    String.format("Community Error: %s", failureError.getUserMessage()));
        }

        public void onTaskSuccess(CommunityLike successObj)
        {

        }
    }
}
