/*
 * Shows the registration step where the user picks celebrities to follow. On resume, while the
 * adapter holds no celebrities, fetchCelebs checks the network, shows a progress dialog and runs
 * FetchSuggestedCelebritiesTask; its result is marked followed and handed to the inner adapter.
 * The adapter lays out four fixed rows, then one row per celebrity, then a Continue row. Checkbox
 * clicks toggle a celebrity's follow state through CommunityHelper, while the Continue button and
 * the menu item both end registration. The progress dialog and the image cache created in onCreate
 * are released in onDestroy.
 */
package com.alralor.people.celebwatch.activity.reg;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alralor.people.celebwatch.R;
import com.alralor.people.celebwatch.model.Celebrity;
import com.alralor.people.celebwatch.service.CelebrityService;
import com.alralor.people.celebwatch.service.FetchSuggestedCelebritiesTask;
import com.alralor.people.celebwatch.utils.CommunityHelper;
import com.alralor.people.celebwatch.utils.ErrorHelper;
import com.alralor.people.celebwatch.utils.TrackingHelper;
import com.alralor.people.celebwatch.widget.ImageView;
import com.alralor.sdk.concurrent.Task;
import com.alralor.sdk.net.ImageCache;
import com.alralor.sdk.net.ImageCacheBinding;
import com.alralor.sdk.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class RegistrationFollowActivity extends RegistrationBaseActivity implements View.OnClickListener {

    private ListView                   mListView;
    private RegistrationFollowAdapter  mAdapter;
    private ProgressDialog             mProgressDialog;
    /**
     * Image cache named after this class, shared by every thumbnail row through
     * m_imageCacheBinding and recycled in onDestroy.
     */
    private ImageCache                 m_imageCache;
    private ImageCacheBinding          m_imageCacheBinding;

    // ///////////////////////////////////////////////
    //
    // LIFECYLE
    //
    // ///////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup content
        setContentView(R.layout.reg_follow);
        mListView = (ListView) findViewById(R.id.follow_list_view);
        mAdapter = new RegistrationFollowAdapter();
        mListView.setAdapter(mAdapter);

        // Setup progressdialog
        mProgressDialog = new ProgressDialog(this);

        // Setup image-caching
        m_imageCache = new ImageCache(this, this.getClass().getName());
        m_imageCacheBinding = new ImageCacheBinding(this, m_imageCache);

        TrackingHelper.trackRegistrationFollowView(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches only while the list is empty, so choices already made stay when the screen
        // returns.
        if (mAdapter.getCelebrities().isEmpty()) {
            fetchCelebs();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu has only this one item, which is why onOptionsItemSelected treats any selection
        // as skipping the step.
        menu.add("Skip This Step");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // finishRegistration opens the splash screen and broadcasts the clear-history action,
        // which finishes every open registration activity, this one included.
        finishRegistration();
        return true;
    }

    // ///////////////////////////////////////////////
    //
    // LOGIC
    //
    // ///////////////////////////////////////////////

    public void fetchCelebs() {
        // Offline, nothing is fetched and only the offline error is shown; the list keeps what it
        // had, and onResume tries again next time while it is still empty.
        if (NetworkUtils.isNetworkReachable(this)) {
            // The message is set before showing because setLoading only shows the dialog and never
            // sets its text.
            mProgressDialog.setMessage(getResources().getString(R.string.loading_suggested_celebrities));
            setLoading(true);

            new CelebrityService();
            FetchSuggestedCelebritiesTask fetchTask = new FetchSuggestedCelebritiesTask();
            fetchTask.registerOnCompleteCallback(new Task.Callback<List<Celebrity>>() {

                @Override
                public void onTaskSuccess(List<Celebrity> ret) {
                    // set all default followed to true
                    for (Celebrity celeb : ret) {
                        // Every suggested celebrity starts out checked, since getView reads
                        // isFollowed to set each checkbox.
                        celeb.setFollowed(true);
                    }
                    // setCelebrities also calls notifyDataSetChanged, so the rows are rebuilt from
                    // the new data.
                    mAdapter.setCelebrities(ret);
                    setLoading(false);
                }

                @Override
                public void onTaskFailure(Task.Error failureError,
                        boolean cancelled) {
                    // A failed or cancelled fetch only hides the dialog; the list stays empty, so
                    // the next onResume fetches again.
                    setLoading(false);
                }

                @Override
                public void onTaskProgress(Integer progress) {

                }
            });
            fetchTask.start();
        } else {
            ErrorHelper.showOfflineError(this);
        }
    }

    public ListView getListView() {
        return mListView;
    }

    /**
     * Shows or hides the dialog only when its state differs, so repeated calls with the same flag
     * are harmless, as in onDestroy when nothing is loading.
     */
    public void setLoading(boolean flag) {
        if (flag && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        } else if (!flag && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    // ///////////////////////////////////////////////
    //
    // LIST ADAPTER
    //
    // ///////////////////////////////////////////////

    public class RegistrationFollowAdapter extends BaseAdapter {
        public static final int    CONSTANT_ITEMID_OFFSET          = 5000;
        /**
         * View types returned by getItemViewType. ListView recycles a row only into another row of
         * the same type, so getView can assume a non-null convertView already has the layout for
         * its own type. Values must stay within 0 to ITEM_TYPE_COUNT - 1.
         */
        public static final int    TYPE_APP_DESCRIPTION            = 0;
        public static final int    TYPE_ALL_PEOPLE_NEWS            = 1;
        public static final int    TYPE_EMPTY_SPACE                = 2;
        public static final int    TYPE_FOLLOW_CELEBS              = 3;
        public static final int    TYPE_CELEB                      = 4;
        public static final int    TYPE_CONTINUE_BUTTON            = 5;
        public static final int    ITEM_TYPE_COUNT                 = 6;
        /**
         * Height in pixels of the spacer row built for IDX_EMPTY_SPACE.
         */
        public static final int    SECTION_GUTTER                  = 20;

        /**
         * Positions of the fixed rows at the top; celebrity rows begin at position 4, which is why
         * the methods below subtract 4 from a position.
         */
        public static final int    IDX_APP_DESCRIPTION             = 0;
        public static final int    IDX_ALL_PEOPLE_NEWS             = 1;
        public static final int    IDX_EMPTY_SPACE                 = 2;
        public static final int    IDX_FOLLOW_CELEBS               = 3;
        public static final int    IDX_CONTINUE_BUTTON             = 4;

        private List<Celebrity> mCelebrities                    = new ArrayList<Celebrity>();

        // ///////////////////////////////////////////////
        //
        // Adapter methods
        //
        // ///////////////////////////////////////////////

        @Override
        public int getCount() { // Number of elements in the table
            int ct = mCelebrities.size() + 4; // 4 items are fixed
            // Example: with 3 celebrities the count is 3 + 4 + 1 = 8. Positions 0 to 3 are fixed
            // rows, 4 to 6 are celebrities, and 7 is the row getItemViewType gives
            // TYPE_CONTINUE_BUTTON. With no celebrities the count is 4, so only the fixed rows
            // appear.
            if (mCelebrities.size() > 0) {
                ct++; // Add'l section header
            }
            return ct;
        }

        @Override
        public Object getItem(int position) {
            Resources res = getResources();
            Object item;
            
            switch (position) {
                case IDX_APP_DESCRIPTION:
                    item = res.getString(R.string.reg_follow_app_description);
                    break;
                case IDX_ALL_PEOPLE_NEWS:
                    item = res.getString(R.string.reg_follow_all_people_news);
                    break;
                case IDX_EMPTY_SPACE:
                    item = "";
                    break;
                case IDX_FOLLOW_CELEBS:
                    item = res.getString(R.string.reg_follow_select_celebs);
                    break;
                default:
                    // Positions past the last celebrity, such as the Continue row, return an empty
                    // string instead of a Celebrity, so callers must check the type.
                    int index = position - 4;
                    if (index < mCelebrities.size()) {
                        item = mCelebrities.get(index);
                    } else {
                        item = "";
                    }
            }
            
            return item;
        }

        @Override
        public int getViewTypeCount() {
            return ITEM_TYPE_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            int viewType;
            
            switch (position) {
                case IDX_APP_DESCRIPTION:
                    viewType = TYPE_APP_DESCRIPTION;
                    break;
                case IDX_ALL_PEOPLE_NEWS:
                    viewType = TYPE_ALL_PEOPLE_NEWS;
                    break;
                case IDX_EMPTY_SPACE:
                    viewType = TYPE_EMPTY_SPACE;
                    break;
                case IDX_FOLLOW_CELEBS:
                    viewType = TYPE_FOLLOW_CELEBS;
                    break;
               default:
                   int index = position - 4;
                   // A position past the fixed rows is a celebrity row while it falls inside the
                   // list; the one after the last celebrity is the Continue row.
                   viewType = (mCelebrities.size() > 0 && index < mCelebrities.size()) ? TYPE_CELEB : TYPE_CONTINUE_BUTTON;
            }
            
            return viewType;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {

            // The inflater comes from the enclosing activity because the adapter holds no Context
            // of its own.
            LayoutInflater inflater = (LayoutInflater)
                    RegistrationFollowActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
            switch (position) {
                case IDX_APP_DESCRIPTION:
                    // Row views are built only when ListView has none to recycle; because recycled
                    // views match the row's view type, the text is set on every call, reused or
                    // not.
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.reg_follow_listitem_s1r1, viewGroup, false);
                    }
                    TextView textView = (TextView) convertView.findViewById(R.id.text_view);
                    textView.setText(R.string.reg_follow_app_description);
                    break;
                    
                case IDX_ALL_PEOPLE_NEWS:
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.reg_follow_listitem_s1r2, viewGroup, false);
                    }
                    textView = (TextView) convertView.findViewById(R.id.text_view);
                    textView.setText(R.string.reg_follow_all_people_news);
                    break;
                    
                case IDX_EMPTY_SPACE:
                    if (convertView == null) {
                        // The spacer is a plain transparent view sized in code rather than
                        // inflated: full width and SECTION_GUTTER pixels tall.
                        convertView = new View(RegistrationFollowActivity.this);
                        convertView.setBackgroundResource(android.R.color.transparent);
                        convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, SECTION_GUTTER));
                    }
                    break;
                    
                case IDX_FOLLOW_CELEBS:
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.reg_follow_listitem_s2r1, viewGroup, false);

                    }
                    textView = (TextView) convertView.findViewById(R.id.text_view);
                    textView.setText(R.string.reg_follow_select_celebs);
                    break;

                default:
                    int index = position - 4;
                    // The size check keeps the index in range; since index = position - 4,
                    // position 6 with 3 celebrities gives index 2, the last one.
                    if (mCelebrities.size() > 0 && index < mCelebrities.size()) { // Show celeb
                        if (convertView == null) {
                            convertView = inflater.inflate(R.layout.reg_follow_listitem_celeb, viewGroup, false);
                        }

                        mCelebrities.get(index).getCelebrityId();
                        Celebrity celeb = mCelebrities.get(index);
                        if (celeb != null) {
                            // Every field is set on each call, because a recycled row still shows
                            // the celebrity it last displayed.
                            ImageView imgThumb = (ImageView) convertView.findViewById(R.id.img_thumbnail);
                            imgThumb.setImageCacheBinding(m_imageCacheBinding);
                            if (celeb.getImage_low() != null) {
                                imgThumb.setImageUrl(celeb.getImage_low().getUrl());
                            }

                            TextView tvName = (TextView) convertView.findViewById(R.id.text_view);
                            // The name is parsed as HTML, so entities and markup in it are
                            // rendered rather than shown literally.
                            tvName.setText(Html.fromHtml(celeb.getName()));

                            CheckBox cb = (CheckBox) convertView.findViewById(R.id.checkbox);
                            Log.d("RegistrationFollowActivity$RegistrationFollowAdapter",
                                String.format("celeb is %s is followed? %b", celeb.getName(), celeb.isFollowed()));
                            cb.setChecked(celeb.isFollowed());
                            cb.setOnClickListener(RegistrationFollowActivity.this);
                            // The tag carries the list index so onClick can find which celebrity
                            // this checkbox belongs to; it is reset on every bind because rows are
                            // recycled.
                            cb.setTag(index);
                        }
                    } else { // Show "Continue" button
                        if (convertView == null) {
                            // The click listener is attached only when the row is first inflated;
                            // a recycled Continue row keeps it.
                            convertView = inflater.inflate(R.layout.reg_follow_listitem_continue, viewGroup, false);
                            Button btnContinue = (Button) convertView.findViewById(R.id.btn_continue);
                            btnContinue.setOnClickListener(RegistrationFollowActivity.this);
                        }
                    }
            }
            return convertView;
        }
        
        public List<Celebrity> getCelebrities() {
            return mCelebrities;
        }

        /**
         * Keeps the caller's list itself rather than a copy, and refreshes the rows.
         */
        public void setCelebrities(List<Celebrity> celebrities ) {
            mCelebrities = celebrities;
            notifyDataSetChanged();
        }

        /**
         * Replaces each current celebrity whose id matches one in successObj (case ignored) with
         * the new object, appended at the end. For example, [A, B, C] updated with B' becomes [A,
         * C, B']. The loop walks a copy because removing from the list being iterated would throw
         * ConcurrentModificationException.
         */
        public void updateCelebrities(List<Celebrity> successObj) {
            // Create copy of current set of followed celebs, then iterate 
            // through them and update the set with the newly followed/unfollowed celebs.
            List<Celebrity> tmp = new ArrayList<Celebrity>(mCelebrities);
            for (Celebrity newCeleb : successObj) {
                for(Celebrity celeb : tmp) {
                    if (newCeleb.getCelebrityId().equalsIgnoreCase(celeb.getCelebrityId())) {
                        // Replace celeb with updated celeb in followed celebs set
                        mCelebrities.remove(celeb);
                        mCelebrities.add(newCeleb);
                    }
                }
            }
        }
    }

    // ///////////////////////////////////////////////
    //
    // CLICKS
    //
    // ///////////////////////////////////////////////

    @Override
    public void onClick(View view) {

        // Only the celebrity checkboxes and the Continue button register this activity as their
        // listener, so any view that is not a checkbox is treated as Continue.
        if (view instanceof CheckBox) {
            // The tag was set in getView to the celebrity's list index.
            int index = (Integer) view.getTag();
            Celebrity celeb = mAdapter.getCelebrities().get(index);
            CheckBox cb = (CheckBox)view;
            
            // CommunityHelper performs the follow toggle for this celebrity; this method changes
            // neither the checkbox nor the list itself.
            CommunityHelper.toggleCelebrityFollowed(this, celeb);
        } else {
            // They clicked the continue button
            finishRegistration();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses a still-showing dialog before the activity's window goes away.
        setLoading(false);
        super.onDestroy();
        // Clean up the memory cache created for this activity
        m_imageCacheBinding.unbindAll();
        m_imageCache.recycleBitmaps();
    }

}
