/*
 * Hosts the all-feed list inside a child fragment. On attach it requires its activity to implement
 * an empty callback interface. It then inflates a plain container layout. Once view state is
 * restored, it asks NavigationUtils to place the all-feed fragment into the feed_container slot
 * through the child fragment manager.
 */
package com.alralor.people.celebwatch.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alralor.people.celebwatch.R;
import com.alralor.people.celebwatch.utils.NavigationUtils;

/**
 * Create a conatainer fragment for AllFeedFragment
 */
public class AllFeedContainerFragment extends Fragment {

    /**
     * Android needs a public no-argument constructor so it can recreate the fragment.
     */
    public AllFeedContainerFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time with a ClassCastException that names both the activity and the
        // required interface.
        if (!(activity instanceof HostActivityCallbacks)) {
            throw new ClassCastException(activity.toString()
                    + " must implement " + HostActivityCallbacks.class.getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.container_fragment, container, false);
        return root;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The child fragment manager is used so the feed fragment lives inside this container's
        // own view.
        NavigationUtils.displayAllFeedFragment(getChildFragmentManager(), R.id.feed_container);
    }

    /**
     * The interface that must be implemented by the host Activity of this Fragment.
     */
    public interface HostActivityCallbacks {
    }

}
