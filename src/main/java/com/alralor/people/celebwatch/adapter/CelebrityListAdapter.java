/*
 * Backs a two-group expandable list of celebrities, both groups loaded from CelebrityService by
 * refreshDataSet. Group 0 holds followed celebrities and group 1 the rest. The followed group
 * shows at most five entries with a load-more row in the fifth slot until that row is tapped, and
 * a single placeholder with id "-1" when it is empty. Tapping a row's add/remove button changes
 * follow state, reloads the opposite group and marks the tapped slot as a confirmation row; a
 * 1.5-second TimerTask then drops the marker and reloads the tapped group. Search, community sync
 * and bookmark merging replace the group lists and call notifyDataSetChanged.
 */
package com.alralor.people.celebwatch.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.alralor.people.celebwatch.R;
import com.alralor.people.celebwatch.activity.CelebritySelectionActivity;
import com.alralor.people.celebwatch.activity.reg.GetFollowedCelebsCallback;
import com.alralor.people.celebwatch.logic.utils.IUserPreferences;
import com.alralor.people.celebwatch.model.Celebrity;
import com.alralor.people.celebwatch.model.dto.CelebViewHolder;
import com.alralor.people.celebwatch.service.CelebrityService;
import com.alralor.people.celebwatch.service.ServiceFactory;
import com.alralor.people.celebwatch.utils.CommunityHelper;
import com.alralor.people.celebwatch.utils.NavigationUtils;
import com.alralor.sdk.community.CommunityService;
import com.alralor.sdk.community.model.CommunityException;
import com.alralor.sdk.concurrent.Task;
import com.alralor.sdk.util.NetworkUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;

/**
 * Group contents are swapped wholesale with List.set on mCelebrityGroups, while
 * mPartialFollowedCelebrities and mAllFollowedCelebrities keep the two followed views so load-more
 * and search can switch between them.
 */
public class CelebrityListAdapter extends BaseExpandableListAdapter {
    public static final String TAG = CelebrityListAdapter.class.getSimpleName();
    /**
     * Row kinds are stored in CelebViewHolder.rowType, and getChildView reads them from a recycled
     * view to decide whether it can be reused or a fresh layout must be inflated.
     */
    public static final int CELEB_ROW = 1;
    public static final int CONFIRMATION_ROW = 2;
    public static final int EMPTY_FOLLOWED_LIST_ROW = 3;
    public static final int LOAD_MORE_ROW = 4;
    /**
     * Fixed indexes into mCelebrityGroups and into the confirmation-row map; getGroupCount always
     * reports two groups.
     */
    public static final int FOLLOWED_CELEBS_GROUP_POSITION = 0;
    public static final int UNFOLLOWED_CELEBS_GROUP_POSITION = 1;
    public static final int TOTAL_GROUPS_COUNT = 2;
    private CelebrityService mCelebrityService;
    /**
     * Index 0 is the followed list and index 1 the unfollowed list. It stays null until
     * refreshDataSet runs init, and only getChildrenCount guards that case.
     */
    private List<List<Celebrity>> mCelebrityGroups;
    private LayoutInflater mInflater;
    private Context mContext;
    private List<Celebrity> mUnFollowedCelebrities;
    /**
     * The first five followed celebrities, shown while isShowingAllFollowedCelebs is false.
     */
    private List<Celebrity> mPartialFollowedCelebrities;
    private List<Celebrity> mAllFollowedCelebrities;
    /**
     * Maps a group position to the child positions currently drawn as a confirmation message. A
     * position can appear more than once if the same slot is marked again before its timer ends.
     */
    private Map<Integer, List<Integer>> mConfirmRowsByGroupPosition;
    private String mConfirmationCelebId;
    /**
     * The group whose confirmation is pending, or -1 when none is; removeConfirmationIfExists uses
     * it to reload that group early.
     */
    private int mConfirmationGroupPosition = -1;
    /**
     * Set once the load-more row is tapped. init does not reset it, so later reloads keep the full
     * followed list.
     */
    private boolean isShowingAllFollowedCelebs;
    /**
     * Every timer started by setConfirmationRowType, kept so cancelAllTimers can stop them.
     */
    private List<TimerTask> mAllTimers;

    public CelebrityListAdapter(Context ctxt) {
        mContext = ctxt;
        // The constructor only prepares inflation; no data exists until refreshDataSet is called.
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Rebuilds every list and the confirmation state from the service, then redraws. It must run
     * before the list first asks for groups or children.
     */
    public void refreshDataSet() {
        init();
        notifyDataSetChanged();
    }

    private void init() {
        mCelebrityService = new CelebrityService();

        List<Celebrity> celebrities = new ArrayList<Celebrity>();
        // A load failure is only logged and leaves celebrities empty, which yields a followed
        // group containing just the placeholder.
        try {
            celebrities = mCelebrityService.getCelebrities(false);
        } catch (SQLException | IOException e) {
            e.printStackTrace();
        }

        mPartialFollowedCelebrities = new ArrayList<>();
        mAllFollowedCelebrities = new ArrayList<>();
        mUnFollowedCelebrities = new ArrayList<>();

        int count = 0;
        for (Celebrity celeb : celebrities) {
            if (celeb.isFollowed()) {
                // count starts at 0 and is checked with <= 4, so the partial list takes the first
                // five followed celebrities; for example, seven followed give five partial entries
                // and seven in mAllFollowedCelebrities.
                if (count <= 4) {
                    mPartialFollowedCelebrities.add(celeb);
                    count++;
                }
                mAllFollowedCelebrities.add(celeb);
            } else {
                mUnFollowedCelebrities.add(celeb);
            }
        }
        mCelebrityGroups = new ArrayList<List<Celebrity>>();

        // With nothing followed, the group gets one placeholder with id "-1" so it still has a
        // child on which to draw the empty-list message.
        if (mPartialFollowedCelebrities.isEmpty()) {
            List<Celebrity> emptyList = new ArrayList<>();
            Celebrity placeHolderCeleb = new Celebrity("-1", "PlaceHolderCeleb");
            emptyList.add(placeHolderCeleb);
            mCelebrityGroups.add(FOLLOWED_CELEBS_GROUP_POSITION, emptyList);
        } else {
            mCelebrityGroups.add(FOLLOWED_CELEBS_GROUP_POSITION, mPartialFollowedCelebrities);
        }
        mCelebrityGroups.add(UNFOLLOWED_CELEBS_GROUP_POSITION, mUnFollowedCelebrities);

        // Confirmation markers from before the reload are discarded along with their positions.
        mAllTimers = new ArrayList<>();
        mConfirmRowsByGroupPosition = new HashMap<>();
    }

    @Override
    public int getGroupCount() {
        return TOTAL_GROUPS_COUNT;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Reported as empty until init has built the groups.
        if (mCelebrityGroups == null) {
            return 0;
        }
        if (groupPosition < 0 || groupPosition >= TOTAL_GROUPS_COUNT) {
            return 0;
        }
        List<Celebrity> celebs = mCelebrityGroups.get(groupPosition);
        return celebs == null ? 0 : celebs.size();
    }

    @Override
    public List<Celebrity> getGroup(int groupPosition) {
        // Out-of-range positions return null instead of throwing.
        if (groupPosition >= 0 && groupPosition < TOTAL_GROUPS_COUNT) {
            return mCelebrityGroups.get(groupPosition);
        }
        return null;
    }

    @Override
    public Celebrity getChild(int groupPosition, int childPosition) {
        // No range check here; positions are expected to come from getChildrenCount.
        return mCelebrityGroups.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every id is 0 and hasStableIds is false, so the list cannot match rows across data
        // changes by id.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Header views are reused as they come; only the text differs between the two groups.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.celeb_group_header, null);
        }
        TextView groupHeader = (TextView) convertView.findViewById(R.id.tvGroupHeader);
        if (groupPosition == FOLLOWED_CELEBS_GROUP_POSITION) {
            groupHeader.setText(mContext.getString(R.string.in_my_feed_label));
        } else {
            groupHeader.setText(mContext.getString(R.string.add_to_feed_label));
        }
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Celebrity celebData = getChild(groupPosition, childPosition);

        // The row's celebrity is reloaded from the service by its celebrity id so the row shows
        // current stored state. On SQLException the entry from the group list is kept.
        try {
            celebData = mCelebrityService.getCelebrity(celebData.getCelebrityId());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        CelebViewHolder viewHolder;

        // Checked before the load-more case. When the placeholder is the only child, a fresh row
        // is inflated on each bind and its empty-list item is made visible.
        if (groupPosition == FOLLOWED_CELEBS_GROUP_POSITION && mCelebrityGroups.get(FOLLOWED_CELEBS_GROUP_POSITION).size() == 1 && mCelebrityGroups.get(FOLLOWED_CELEBS_GROUP_POSITION).get(0).getId().equals("-1")) {

            convertView = newCelebRow(parent);

            viewHolder = (CelebViewHolder) convertView.getTag();
            viewHolder.emptyFollowedListItem.setVisibility(View.VISIBLE);
            viewHolder.rowType = EMPTY_FOLLOWED_LIST_ROW;
        } else if (groupPosition == FOLLOWED_CELEBS_GROUP_POSITION && childPosition == 4 && !isShowingAllFollowedCelebs) {
            // A recycled view is reused only if it is already a load-more row.
            if (convertView == null || ((CelebViewHolder) convertView.getTag()).rowType != LOAD_MORE_ROW) {
                convertView = newLoadMoreRow(parent);
            }
            // The listener is reattached on every bind. Tapping sets the flag and swaps group 0 to
            // the full followed list, so later reloads keep it full.
            convertView.findViewById(R.id.ivLoadMoreCelebs).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    isShowingAllFollowedCelebs = true;
                    mCelebrityGroups.set(FOLLOWED_CELEBS_GROUP_POSITION, mAllFollowedCelebrities);
                    notifyDataSetChanged();
                }
            });
        } else if (convertView != null && isConfirmationRow(groupPosition, childPosition)) {
            // Any non-celebrity row, including an earlier confirmation row, is replaced by a fresh
            // celebrity layout.
            if (((CelebViewHolder) convertView.getTag()).rowType != CELEB_ROW) {
                convertView = newCelebRow(parent);
            }
            viewHolder = (CelebViewHolder) convertView.getTag();
            viewHolder.actionConfirmationMessage.setVisibility(View.VISIBLE);
            // Tagging the holder CONFIRMATION_ROW makes the next bind of this view inflate a new
            // row instead of reusing one that still shows the message.
            viewHolder.rowType = CONFIRMATION_ROW;
            // In the followed group the marker means the celebrity was just unfollowed; in the
            // other group it means the celebrity was just followed.
            if (groupPosition == FOLLOWED_CELEBS_GROUP_POSITION) {
                viewHolder.actionConfirmationMessage.setText("REMOVED FROM MY FEED");
            } else {
                viewHolder.actionConfirmationMessage.setText("ADDED TO MY FEED");
                viewHolder.actionConfirmationMessage.setTextColor(mContext.getResources().getColor(R.color.aqua_blue));
            }
        } else {
            // Only plain celebrity rows are reused, so no leftover empty-list, load-more or
            // confirmation overlay appears.
            if (convertView == null || ((CelebViewHolder) convertView.getTag()).rowType != CELEB_ROW) {
                convertView = newCelebRow(parent);
            }
            viewHolder = (CelebViewHolder) convertView.getTag();
            bindCelebView(celebData, viewHolder, groupPosition, childPosition);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Does nothing when the service returned null, leaving a recycled row's old content in place.
     */
    private void bindCelebView(final Celebrity celebData, CelebViewHolder viewHolder, final int groupPosition, final int childPosition) {
        if (celebData != null) {
            try {
                // A missing medium image or URL raises NullPointerException, which is logged so
                // the rest of the row still binds.
                Picasso.with(mContext).load(celebData.getImage_med().getUrl())
                .into(viewHolder.celebProfilePic);
            } catch (NullPointerException npe) {
                Log.e(TAG, "Picasso load: NPE:" + celebData.getName());
            }
            try {
                String celebName = celebData.getName();
                // The name is rendered as HTML-styled text, and a null name shows as empty.
                viewHolder.celebName.setText(celebName != null ? Html.fromHtml(celebName) : "");
            } catch (NullPointerException npe) {
                Log.e(TAG, "Picasso load: NPE:" + celebData.getName());
            }
            // A check icon marks followed celebrities and a plus icon unfollowed ones.
            if (celebData.isFollowed()) {
                viewHolder.addRemoveButton.setBackgroundResource(R.drawable.check_img);
            } else {
                viewHolder.addRemoveButton.setBackgroundResource(R.drawable.add_img);
            }
            viewHolder.celebProfilePic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NavigationUtils.startCelebrityDetailActivity(mContext, celebData);
                }
            });
            // groupPosition, childPosition and celebData are captured at bind time, so the handler
            // may need to re-find the row if the data moved since.
            viewHolder.addRemoveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int row = childPosition;
                        // Any pending confirmation is ended first. When one existed, its group was
                        // just reloaded, and the tapped celebrity is looked up again by id.
                        if (removeConfirmationIfExists()) {
                            // The reload may have moved the tapped celebrity up in its group.
                            List<Celebrity> group = mCelebrityGroups.get(groupPosition);
                            // If the id is not found, row keeps the bound child position.
                            for (int i = 0; i < group.size(); i++) {
                                if (group.get(i).getId().equals(celebData.getId())) {
                                    row = i;
                                    break;
                                }
                            }
                        }

                        IUserPreferences userPreferences = ServiceFactory.getUserPreferences();

                        // Both branches mark the tapped slot before changing follow state, so the
                        // slot shows the confirmation until its timer reloads this group.
                        if (celebData.isFollowed()) {
                            // If selected celebrity is already followed
                            // and user clicks on check - CELEBRITY has to be MOVED from current group TO "unfollow" group
                            setConfirmationRowType(groupPosition, row);

                            // Authenticated users toggle through CommunityHelper; others change
                            // follow state through mCelebrityService directly.
                            if (userPreferences.isAuthenticated()) {
                                CommunityHelper.toggleCelebrityFollowed(mContext, celebData);
                            } else {
                                mCelebrityService.unFollowCelebrity(celebData);
                            }
                            // Only the unfollowed group is reloaded now; the followed group keeps
                            // the celebrity's slot so the confirmation can be drawn there.
                            mCelebrityGroups.set(UNFOLLOWED_CELEBS_GROUP_POSITION, mCelebrityService.getUnFollowedCelebrities());
                        } else {
                            // If selected celebrity is not followed
                            // and user clicks on +  add - CELEBRITY has to be MOVED back to TOP GROUP (followed groups)
                            setConfirmationRowType(groupPosition, row);

                            if (userPreferences.isAuthenticated()) {
                                CommunityHelper.toggleCelebrityFollowed(mContext, celebData);
                            } else {
                                mCelebrityService.followCelebrity(celebData);
                            }

                            // getCelebrities(true) supplies group 0 here, as in every other
                            // followed-group reload, and the result is cut to five unless the full
                            // list is showing.
                            List<Celebrity> celebrities = mCelebrityService.getCelebrities(true);
                            // Example: six followed while the partial view is shown gives the
                            // first five; five or fewer are used as they are.
                            if (celebrities.size() > 4 && !isShowingAllFollowedCelebs) {
                                celebrities = createPartialList(celebrities);
                            }
                            mCelebrityGroups.set(FOLLOWED_CELEBS_GROUP_POSITION, celebrities);
                        }
                        // keep track of what is the latest action
                        mConfirmationGroupPosition = groupPosition;
                        mConfirmationCelebId = celebData.getId();
                        notifyDataSetChanged();
                        // Raises the refresh-needed preference after any follow change; it is set
                        // here, never cleared.
                        if (!userPreferences.isRefreshNeeded()) {
                            userPreferences.setRefreshNeeded(true);
                        }
                    } catch (SQLException | IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Returns true when a confirmation was pending. That group is reloaded at once so the
     * just-moved celebrity leaves it, its markers are cleared, and the pending state resets to -1.
     */
    public boolean removeConfirmationIfExists() {
        if (mConfirmationGroupPosition != -1) {
            try {
                switch (mConfirmationGroupPosition) {
                    case FOLLOWED_CELEBS_GROUP_POSITION:
                        List<Celebrity> celebrities = mCelebrityService.getCelebrities(true);
                        // Cut to the first five unless the full followed list is showing.
                        if (celebrities.size() > 4 && !isShowingAllFollowedCelebs) {
                            celebrities = createPartialList(celebrities);
                        }
                        mCelebrityGroups.set(FOLLOWED_CELEBS_GROUP_POSITION, celebrities);
                        break;
                    case UNFOLLOWED_CELEBS_GROUP_POSITION:
                        mCelebrityGroups.set(UNFOLLOWED_CELEBS_GROUP_POSITION, mCelebrityService.getUnFollowedCelebrities());
                        break;
                }
            } catch (SQLException | IOException e) {
                e.printStackTrace();
            }
            // Cleared even if the reload failed, so the slot draws as a normal row again.
            List<Integer> confirmRows = mConfirmRowsByGroupPosition.get(mConfirmationGroupPosition);
            if (confirmRows != null) {
                confirmRows.clear();
            }
            mConfirmationGroupPosition = -1;
            mConfirmationCelebId = null;
            return true;
        }
        return false;
    }

    /**
     * Needs at least five entries, which every caller ensures by checking size > 4. It also stores
     * the full and partial lists in the fields so load-more can switch to the full one; for eight
     * followed it returns the first five and keeps all eight.
     */
    private List<Celebrity> createPartialList(List<Celebrity> celebrities) {
        List<Celebrity> partialList = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            partialList.add(celebrities.get(i));
        }

        mAllFollowedCelebrities = celebrities;
        mPartialFollowedCelebrities = partialList;
        return partialList;
    }

    /**
     * Keeps each celebrity from getAllCelebrities whose name contains the search text, ignoring
     * case, and redistributes the matches the same way init does. An empty search string matches
     * every named celebrity.
     */
    public void showSearchResults(final String searchString) {
        try {
            List<Celebrity> searchList = new ArrayList<Celebrity>();
            // The raw Predicate receives Object, hence the type check; celebrities without a name
            // never match. Matches are added to searchList.
            CollectionUtils.select(mCelebrityService.getAllCelebrities(), new Predicate() {
                @Override
                public boolean evaluate(Object object) {
                    if (object instanceof Celebrity) {
                        Celebrity celeb = (Celebrity) object;
                        if (celeb.getName() != null) {
                            return celeb.getName().toLowerCase().contains(
                                    searchString.toLowerCase());
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }

            }, searchList);

            int count = 0;
            // The lists are cleared in place, so any group still holding one of these same list
            // objects changes along with them.
            mPartialFollowedCelebrities.clear();
            mAllFollowedCelebrities.clear();
            mUnFollowedCelebrities.clear();

            for (Celebrity celeb : searchList) {
                if (celeb.isFollowed()) {
                    if (count <= 4) {
                        mPartialFollowedCelebrities.add(celeb);
                        count++;
                    }
                    mAllFollowedCelebrities.add(celeb);

                } else {
                    mUnFollowedCelebrities.add(celeb);
                }
            }
            // The followed group follows the load-more state; when nothing followed matches, it is
            // left empty rather than given a placeholder.
            mCelebrityGroups.set(FOLLOWED_CELEBS_GROUP_POSITION, isShowingAllFollowedCelebs ? mAllFollowedCelebrities : mPartialFollowedCelebrities);
            mCelebrityGroups.set(UNFOLLOWED_CELEBS_GROUP_POSITION, mUnFollowedCelebrities);
            notifyDataSetChanged();
        } catch (SQLException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries one confirmation's group and child position and returns them after the sleep, so the
     * callback knows which marker to drop.
     */
    class TimerTask extends Task<List<Integer>> {
        private final ArrayList<Integer> positions = new ArrayList<>();

        public TimerTask(Integer groupPosition, Integer childPosition) {
            positions.add(groupPosition);
            positions.add(childPosition);
        }

        @Override
        protected List<Integer> run() throws Exception {
            // 1500 ms is how long the confirmation message stays before its group is reloaded.
            Thread.sleep(1500);
            return positions;
        }
    }

    /**
     * Adds the marker, then starts a timer whose completion goes to timerTaskCallback. Each call
     * starts its own timer, even for a slot that is already marked.
     */
    private void setConfirmationRowType(int groupPosition, int childPosition) {
        List<Integer> group = mConfirmRowsByGroupPosition.get(groupPosition);
        if (group == null) {
            group = new ArrayList<>();
            mConfirmRowsByGroupPosition.put(groupPosition, group);
        }
        group.add(childPosition);

        TimerTask timerTask = new TimerTask(groupPosition, childPosition);
        timerTask.registerOnCompleteCallback(timerTaskCallback);
        timerTask.start();

        mAllTimers.add(timerTask);
    }

    /**
     * Matching is by value: contains on a List<Integer> autoboxes the position.
     */
    private boolean isConfirmationRow(int groupPosition, int childPosition) {
        List<Integer> group = mConfirmRowsByGroupPosition.get(groupPosition);
        return group != null && group.contains(childPosition);
    }

    private View newCelebRow(ViewGroup parent) {
        // Inflating against the parent with attachToRoot false applies the parent's layout params
        // without adding the view. The holder caches the child views and is stored as the tag that
        // getChildView reads.
        View rowView = mInflater.inflate(R.layout.celebrity_list_item, parent, false);
        final CelebViewHolder celebHolder = new CelebViewHolder();
        CelebViewHolder.cacheViewFromCelebListRow(rowView, celebHolder);
        celebHolder.rowType = CELEB_ROW;
        rowView.setTag(celebHolder);
        return rowView;
    }

    /**
     * Same pattern as newCelebRow with the load-more layout, tagged LOAD_MORE_ROW so getChildView
     * can reuse it.
     */
    private View newLoadMoreRow(ViewGroup parent) {
        View rowView = mInflater.inflate(R.layout.load_more_celebs_list_item, parent, false);
        final CelebViewHolder celebHolder = new CelebViewHolder();
        CelebViewHolder.cacheViewFromCelebListRow(rowView, celebHolder);
        celebHolder.rowType = LOAD_MORE_ROW;
        rowView.setTag(celebHolder);
        return rowView;
    }

    /**
     * Runs when a TimerTask finishes: it drops that slot's marker and reloads the slot's group so
     * the moved celebrity disappears from it.
     */
    private Task.Callback<List<Integer>> timerTaskCallback = new Task.Callback<List<Integer>>() {

        @Override
        public void onTaskProgress(Integer progress) {
        }

        @Override
        public void onTaskSuccess(List<Integer> successObj) {
            try {
                // refresh data sets
                Integer groupPosition = successObj.get(0);
                // The position is an Integer, so List.remove(Object) is the overload chosen. The
                // entry equal to the child position is removed, not the element at that index.
                // A marker already dropped by a later tap leaves the data sets to that tap.
                List<Integer> confirmRows = mConfirmRowsByGroupPosition.get(groupPosition);
                if (confirmRows == null || !confirmRows.remove(successObj.get(1))) {
                    return;
                }
                // Unlike the reload in removeConfirmationIfExists, an empty followed result gets
                // the placeholder here, so the empty-list row appears after the last unfollow.
                switch (groupPosition) {
                    case FOLLOWED_CELEBS_GROUP_POSITION:
                        List<Celebrity> celebrities = mCelebrityService.getCelebrities(true);
                        // With more than four followed and the partial view shown, only the first
                        // five are kept; for example, nine become five.
                        if (celebrities.size() > 4 && !isShowingAllFollowedCelebs) {
                            celebrities = createPartialList(celebrities);
                        } else if (celebrities.size() == 0) {
                            celebrities.add(new Celebrity("-1", "PlaceHolderCeleb"));
                        }
                        mCelebrityGroups.set(FOLLOWED_CELEBS_GROUP_POSITION, celebrities);
                        break;
                    case UNFOLLOWED_CELEBS_GROUP_POSITION:
                        mCelebrityGroups.set(UNFOLLOWED_CELEBS_GROUP_POSITION, mCelebrityService.getUnFollowedCelebrities());
                        break;
                }
                notifyDataSetChanged();
            } catch (SQLException | IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTaskFailure(Task.Error failureError, boolean isCanceledException) {
        }
    };

    /**
     * Runs only when the network is reachable. It pushes the follow state of each entry in group
     * 0, skipping the placeholder, then merges bookmarks. While the partial list is shown, at most
     * five entries are pushed.
     */
    public void syncCommunityResources() {
        if (NetworkUtils.isNetworkReachable(mContext)) {
            List<Celebrity> celebs = mCelebrityGroups.get(FOLLOWED_CELEBS_GROUP_POSITION);
            for (Celebrity celeb: celebs) {
                if ("-1".equals(celeb.getId())) {
                    continue;
                }
                // sync local changes with community
                CommunityHelper.updateCommunityResource(mContext, celeb, celeb.isFollowed());
            }

            // fetch followed celebrities from the community bookmarks
            getCommunityBookmarks();
        }
    }

    /**
     * Needs a stored token, and without one nothing is fetched. The bookmark result reaches the
     * merge callback below through GetFollowedCelebsCallback.
     */
    public void getCommunityBookmarks() {
        String lucieToken = ServiceFactory.getUserPreferences().getLucieToken();
        if (lucieToken != null) {
            Log.d(TAG, String.format("getting bookmarks..."));
            try {
                CommunityService service = CommunityHelper.getService(mContext);
                service.getBookmarks(new GetFollowedCelebsCallback(new CelebrityListMergeFollowedCallback(), mContext));
            } catch (CommunityException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, String.format("User not logged in, can't fetch community bookmarks."));
        }

    }

    /**
     * Rebuilds both groups from the local store once bookmarks arrive; the list passed to
     * onTaskSuccess is not read here.
     */
    public class CelebrityListMergeFollowedCallback extends Task.Callback<List<Celebrity>> {

        @Override
        public void onTaskProgress(Integer progress) {}

        @Override
        public void onTaskSuccess(List<Celebrity> successObj) {
            try {
                List<Celebrity> celebrities = mCelebrityService.getCelebrities(true);
                // When nothing is followed on first login, the suggested celebrities are used and
                // published as community bookmarks; otherwise the placeholder stands in.
                if (celebrities.size() == 0) {
                    if (ServiceFactory.getUserPreferences().isFirstLogIn()) {
                        celebrities = mCelebrityService.retrieveSuggestedCelebrities();

                        for (Celebrity celeb : celebrities) {
                            // retrieveSuggestedCelebrities followed each one locally; a toggle
                            // here would unfollow it, so only the community bookmark is added
                            CommunityHelper.updateCommunityResource(mContext, celeb, true);
                        }
                        ServiceFactory.getUserPreferences().setRefreshNeeded(true);
                        // The tip call below casts the context, so this path requires the adapter
                        // to be built with a CelebritySelectionActivity.
                        ServiceFactory.getUserPreferences().setFirstLogIn(false);
                        ((CelebritySelectionActivity) mContext).showFirstRunTip();
                    } else {
                        celebrities.add(new Celebrity("-1", "PlaceHolderCeleb"));
                    }
                }
                // The same five-entry cut as the other followed reloads.
                if (celebrities.size() > 4 && !isShowingAllFollowedCelebs) {
                    celebrities = createPartialList(celebrities);
                }
                mCelebrityGroups.set(FOLLOWED_CELEBS_GROUP_POSITION, celebrities);

                // The unfollowed group is derived by filtering the full list on isFollowed rather
                // than by calling getUnFollowedCelebrities.
                List<Celebrity> allCelebs = mCelebrityService.getCelebrities(false);
                List<Celebrity> unFollowedCelebs = new ArrayList<Celebrity>();
                for(Celebrity celeb: allCelebs) {
                    if(!celeb.isFollowed()) {
                        unFollowedCelebs.add(celeb);
                    }
                }
                mCelebrityGroups.set(UNFOLLOWED_CELEBS_GROUP_POSITION, unFollowedCelebs);
                notifyDataSetChanged();
            } catch (SQLException | IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTaskFailure(Task.Error failureError, boolean isCanceledException) {}
    }

    /**
     * Styles a pinned header for the given group position: position 0 gets the in-feed title and
     * any other position the add title.
     */
    public void configurePinnedHeader(View v, int position, int alpha) {
        TextView header = (TextView) v.findViewById(R.id.tvGroupHeader);
        String title = "";
        if (position == FOLLOWED_CELEBS_GROUP_POSITION) {
            title = mContext.getString(R.string.in_my_feed_label);
        } else {
            title = mContext.getString(R.string.add_to_feed_label);
        }
        header.setText(title);
        int backgroundColor = mContext.getResources().getColor(R.color.grey_9);
        int textColor = mContext.getResources().getColor(R.color.grey_10);
        // At 255 the resource colours are used as they are. Any other alpha replaces their alpha
        // channel and keeps red, green and blue; for example, 128 gives roughly half opacity.
        if (alpha == 255) {
            header.setBackgroundColor(backgroundColor);
            header.setTextColor(textColor);
        } else {
            header.setBackgroundColor(Color.argb(alpha, Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor)));
            header.setTextColor(Color.argb(alpha, Color.red(textColor), Color.green(textColor), Color.blue(textColor)));
        }
    }

    /**
     * Calls cancel(true) on each timer started since the last init.
     */
    public void cancelAllTimers() {
        for (TimerTask task : mAllTimers) {
            task.cancel(true);
        }
    }
}
