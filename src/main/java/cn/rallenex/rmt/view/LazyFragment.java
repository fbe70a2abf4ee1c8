/*
 * Calls onVisible each time the fragment is both resumed and hinted as visible to the user. That
 * state is reached either by a resume while the hint is set or by the hint turning true while
 * resumed. The first such call is preceded once by onFirstVisible, guarded by visibleOnce.
 */
package cn.rallenex.rmt.view;

import android.support.v4.app.Fragment;

/**
 * 对用户可见时回调onVisible，第一次可见时先回调onFirstVisible
 */
public abstract class LazyFragment extends Fragment {

    private boolean visibleOnce = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A hint set before resume is not dispatched here; onResume picks it up instead.
        if (isVisibleToUser && isResumed()) {
            dispatchVisible();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            dispatchVisible();
        }
    }

    private void dispatchVisible() {
        if (!visibleOnce) {
            visibleOnce = true;
            onFirstVisible();
        }
        onVisible();
    }

    public void onFirstVisible() {
    }

    public void onVisible() {
    }
}
