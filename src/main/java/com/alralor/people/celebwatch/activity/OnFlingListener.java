/*
 * Callback that reports a fling on a view and which of four directions it took.
 */
package com.alralor.people.celebwatch.activity;

import android.view.View;

public interface OnFlingListener {
    enum FlingDirection {
        Left,
        Right,
        Up,
        Down
    }

    void onFling(View view, FlingDirection flingDirection);
}
