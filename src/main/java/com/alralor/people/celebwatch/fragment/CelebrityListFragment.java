/*
 * Two-tab screen of celebrities: an "all" tab with a name filter, and a "followed" tab of followed
 * and suggested celebrities. Each tab's list view is swapped into a single placeholder.
 * refreshList loads every celebrity from CelebrityService and derives the followed and suggested
 * subsets from that load. refreshUI then creates or updates the two list views. The button
 * listeners keep m_showAllCelebrities, the buttons' selected state and the placeholder's child in
 * step. A follow broadcast updates the matching celebrity and reloads. onViewCreated must register
 * the listeners and call refreshList before clicking a tab, because the click handlers add the
 * list views that refreshUI creates.
 */
package com.alralor.people.celebwatch.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alralor.people.celebwatch.R;
import com.alralor.people.celebwatch.model.Celebrity;
import com.alralor.people.celebwatch.model.CelebrityListFilter;
import com.alralor.people.celebwatch.service.CelebrityService;
import com.alralor.people.celebwatch.utils.CelebrityFollowBroadcastManager;
import com.alralor.people.celebwatch.utils.CelebrityFollowedReceiver;
import com.alralor.people.celebwatch.view.CelebrityFavoriteListView;
import com.alralor.people.celebwatch.view.CelebrityListView;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;

public class CelebrityListFragment extends Fragment {

  public static final int CELEBRITY_LOADER_ID = 1;

  /**
   * True while the all tab is shown. It decides which tab the next view creation restores.
   */
  private boolean m_showAllCelebrities = false;
  /**
   * Set on every follow broadcast. Only the public accessors read or reset it.
   */
  private boolean m_followedCelebsDirty;
  /**
   * The followed tab is auto-selected on the first view creation of this instance. Later view
   * creations show the tab that was shown before.
   */
  private boolean m_isFirstLoad = true;

  /**
   * Loaded from the service by refreshList. The followed and suggested lists below are subsets
   * derived from it.
   */
  private List<Celebrity> m_allCelebs;
  private List<Celebrity> m_followedCelebs;
  /**
   * Holds celebrities that are suggested but not followed, so it never overlaps m_followedCelebs.
   */
  private List<Celebrity> m_suggestedCelebs;

  /**
   * Built once by refreshUI and kept across view creations. onDestroyView detaches them so they
   * can be added to the next placeholder.
   */
  private CelebrityListView m_allCelebrityListView;
  private CelebrityFavoriteListView m_favoriteListView;

  private ViewGroup m_listPlaceHolder;
  private EditText m_filterTextView;
  private Button m_showAllCelebritiesButton;
  private Button m_showFollowedCelebritiesButton;
  private Button m_btnClear;

  private TextView m_noFavoritesMessage;

  private CelebrityListFilter m_celebrityListFilter;

  private ProgressDialog m_progressDialog;

  private CelebrityFollowedReceiver m_celebrityFollowedReceiver;

  public CelebrityListFragment() {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View celebrityView = inflater.inflate(R.layout.celebrity_list, container, false);
    return celebrityView;
  }

  @Override
  public void onViewCreated(View view,
    Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    m_filterTextView = (EditText) view.findViewById(R.id.txt_filter_celebs);
    m_showAllCelebritiesButton = (Button) view.findViewById(R.id.btn_all_celebs);
    m_showFollowedCelebritiesButton = (Button) view.findViewById(R.id.btn_followed_celebs);
    m_listPlaceHolder = (ViewGroup) view.findViewById(R.id.layout_list_placeholder);
    m_btnClear = (Button) view.findViewById(R.id.btn_clear);

    // A new dialog is made for each view creation, tied to the current activity.
    m_progressDialog = new ProgressDialog(getActivity());

    // This also registers the follow receiver, which onDestroyView unregisters, so each view
    // creation has exactly one registration.
    registerListeners();

    // onViewCreated runs on the UI thread, where runOnUiThread runs its action at once. So both
    // list views exist before the tab click below adds one to the placeholder.
    refreshList();

    // The first view creation always opens the followed tab. Later ones restore the tab that was
    // shown last.
    if (m_isFirstLoad) {
      m_showFollowedCelebritiesButton.performClick();
      m_isFirstLoad = false;
    } else if (m_showAllCelebrities) {
      // The flag is cleared first because the all-tab handler does nothing while the flag is true.
      // Without this, the new placeholder would stay empty.
      m_showAllCelebrities = false;
      m_showAllCelebritiesButton.performClick();
    } else {
      m_showFollowedCelebritiesButton.performClick();
    }
  }

  private void registerListeners() {
    m_showAllCelebritiesButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View aView) {
        // A repeat click on the active all tab is a no-op. The followed handler has no guard and
        // always rebuilds.
        if (!m_showAllCelebrities) {
          m_showAllCelebrities = true;

          m_showFollowedCelebritiesButton.setSelected(false);
          m_showAllCelebritiesButton.setSelected(true);

          // The placeholder holds exactly one list at a time.
          m_listPlaceHolder.removeAllViews();
          m_listPlaceHolder.addView(m_allCelebrityListView);
        }
      }
    });

    m_showFollowedCelebritiesButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View aView) {
        m_showAllCelebrities = false;

        m_showFollowedCelebritiesButton.setSelected(true);
        m_showAllCelebritiesButton.setSelected(false);

        m_listPlaceHolder.removeAllViews();
        m_listPlaceHolder.addView(m_favoriteListView);
      }
    });

    m_btnClear.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View aView) {
        m_filterTextView.setText("");
        hideKeyboard();
      }
    });

    m_filterTextView.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence aCharSequence, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence aCharSequence, int start, int before, int count) {
        // The name filter is applied to the all list on every change. The followed button stays
        // disabled while any text is present. For example, typing "a" on the followed tab switches
        // to the all tab and disables the followed button; clearing the text enables it again.
        m_allCelebrityListView.setNameFilter(aCharSequence);
        m_showFollowedCelebritiesButton.setEnabled(aCharSequence.length() == 0);
        if (!m_showAllCelebrities && aCharSequence.length() > 0) {
          m_showAllCelebritiesButton.performClick();
        }
      }

      @Override
      public void afterTextChanged(Editable aEditable) {
      }
    });

    m_filterTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View aView, boolean isFocussed) {
        if (isFocussed) {
          // When the field regains focus with text left in it, the all tab is shown again, because
          // the name filter only affects that list.
          if (!m_showAllCelebrities && m_filterTextView.getText().length() > 0) {
            m_showAllCelebritiesButton.performClick();
          }
        } else {
          // Losing focus enables the followed button even if filter text remains.
          m_showFollowedCelebritiesButton.setEnabled(true);
          hideKeyboard();
        }
      }
    });

    m_filterTextView.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View aView, int keyCode, KeyEvent aKeyEvent) {
        // If the event is a key-down event on the "enter" button
        if ((keyCode == KeyEvent.KEYCODE_ENTER) && (aKeyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
          return true;
        }

        return false;
      }
    });

    m_celebrityFollowedReceiver = new CelebrityFollowedReceiver() {
      @Override
      public void onCelebrityIsFollowedUpdate(Intent aIntent) {
        // The followed flag of the matching celebrity in m_allCelebs is updated in memory. A
        // missing followed extra counts as unfollowed, and an id with no match changes nothing.
        m_followedCelebsDirty = true;

        final String celebrity_id = aIntent.getStringExtra("CELEBRITY_ID");
        Object celeb = CollectionUtils.find(m_allCelebs, new Predicate() {
          @Override
          public boolean evaluate(Object object) {
            return ((Celebrity)object).getCelebrityId().equals(celebrity_id);
          }
        });

        if (celeb != null && celeb instanceof Celebrity) {
          ((Celebrity)celeb).setFollowed(aIntent.getBooleanExtra("CELEBRITY_IS_FOLLOWED", false));
        }

        // The subsets are recomputed before refreshList reloads from the service. So if that
        // reload fails, the lists still reflect the in-memory change.
        calculateFollowedAndSuggestedCelebs();

        refreshList();
      }
    };

    CelebrityFollowBroadcastManager.getInstance(getActivity()).registerForBroadcasts(m_celebrityFollowedReceiver);
  }

  public void hideKeyboard() {
    // Uses the filter field's window token, so it needs both the activity and the view to be
    // present.
    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(m_filterTextView.getWindowToken(), 0);
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    CelebrityFollowBroadcastManager.getInstance(getActivity()).unRegisterForBroadcasts(m_celebrityFollowedReceiver);

    // The list views are reused by the next view creation, so detach them from this placeholder.
    m_listPlaceHolder.removeAllViews();
  }

  /**
   * Both branches run on the UI thread. A new indeterminate, non-cancelable dialog is shown only
   * when show is true and none is showing. In every other case the current dialog is cancelled.
   */
  private void showLoading(final boolean show) {
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (show && m_progressDialog != null && !m_progressDialog.isShowing()) {
          m_progressDialog = ProgressDialog.show(getActivity(), "", "Loading Celebs...", true, false);
        } else if (m_progressDialog != null) {
          m_progressDialog.cancel();
        }
      }
    });
  }

   /**
    * A failed load is only logged. refreshUI still runs with the lists from the previous load,
    * which are null before the first successful one.
    */
   public void refreshList() {
     CelebrityService service = new CelebrityService();

     try {
       m_allCelebs = service.getCelebrities(false);
       this.calculateFollowedAndSuggestedCelebs();
     } catch (SQLException e) {
       Log.e("CelebrityListFragment.CelebrityListFragment.refreshList", "Failed to get all Celbs.", e);
     } catch (IOException e) {
       Log.e("CelebrityListFragment.CelebrityListFragment.refreshList", "Failed to get all Celbs.", e);
     }

     refreshUI();
   }

  private void refreshUI() {
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {

        // The all list is created on the first call and only given new data afterwards. Its scroll
        // listener hides the keyboard whenever scrolling starts.
        if (m_allCelebrityListView == null) {
          m_allCelebrityListView = new CelebrityListView(CelebrityListFragment.this.getActivity(), m_allCelebs);
          m_allCelebrityListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView aAbsListView, int scrollState) {
              if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                hideKeyboard();
              }
            }

            @Override
            public void onScroll(AbsListView aAbsListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
          });
        }
        else {
          m_allCelebrityListView.setCelebrityList(m_allCelebs);
        }

        if (m_favoriteListView == null) {
          m_favoriteListView = new CelebrityFavoriteListView(CelebrityListFragment.this.getActivity(), m_suggestedCelebs, m_followedCelebs);
        }
        else {
          m_favoriteListView.setCelebrityLists(m_suggestedCelebs, m_followedCelebs);
        }

        // Both lists end up VISIBLE whatever their earlier state. Which one is on screen is
        // decided by the placeholder's child, not by visibility.
        m_allCelebrityListView.setVisibility(View.GONE);
        m_allCelebrityListView.setVisibility(View.VISIBLE);
        m_favoriteListView.setVisibility(View.GONE);
        m_favoriteListView.setVisibility(View.VISIBLE);
      }
    });
  }

  private void calculateFollowedAndSuggestedCelebs() {
    // Each subset is a new list built from m_allCelebs. For example, A (followed), B (suggested)
    // and C (suggested and followed) give followed [A, C] and suggested [B].
    m_followedCelebs = (List<Celebrity>) CollectionUtils.select(m_allCelebs, new Predicate() {
      @Override
      public boolean evaluate(Object object) {
        return ((Celebrity)object).isFollowed();
      }
    });
    
    m_suggestedCelebs = (List<Celebrity>) CollectionUtils.select(m_allCelebs, new Predicate() {
      @Override
      public boolean evaluate(Object object) {
        return ((Celebrity) object).isSuggested() && !((Celebrity) object).isFollowed();
      }
    });
  }

  /**
   * Never reset inside this fragment. Only outside callers clear it, through the setter.
   */
  public boolean isFollowedCelebsDirty() {
    return m_followedCelebsDirty;
  }

  public void setFollowedCelebsDirty(boolean aFollowedCelebsDirty) {
    m_followedCelebsDirty = aFollowedCelebsDirty;
  }

  /**
   * Needs the view to have been created, because the button is only found in onViewCreated.
   */
  public void showAllCelebsTab() {
    m_showAllCelebritiesButton.performClick();
  }
}
