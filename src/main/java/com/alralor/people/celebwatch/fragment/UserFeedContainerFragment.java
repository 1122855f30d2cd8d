/*
 * Hosts the user feed as a child fragment: it inflates a container layout and, whenever its view
 * state is restored, asks NavigationUtils to show the user feed inside the feed_container view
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

public class UserFeedContainerFragment extends Fragment {

    public interface HostActivityCallbacks {}

    public void onAttach (Activity activity) {
        super.onAttach(activity);

        // Fails attachment at once with ClassCastException when the host activity does not
        // implement the marker interface.
        if(!(activity instanceof HostActivityCallbacks)) {
            throw new ClassCastException(activity.toString()
                    + " must implement " + HostActivityCallbacks.class.getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup)inflater.inflate(R.layout.container_fragment, container, false);
        return root;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        NavigationUtils.displayUserFeedFragment(getChildFragmentManager(), R.id.feed_container);
    }
}
