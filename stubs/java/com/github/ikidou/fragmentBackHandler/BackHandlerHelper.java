// Stand-in for the FragmentBackHandler library (not the real one): offers the back key to the
// activity's shown fragments (isVisible() and getUserVisibleHint(), e.g. a ViewPager's current page)
// that implement FragmentBackHandler, and says whether one of them used it.
package com.github.ikidou.fragmentBackHandler;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public class BackHandlerHelper {
    private BackHandlerHelper() {
    }

    public static boolean handleBackPress(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragmentBackHandler && fragment.isVisible() && fragment.getUserVisibleHint()
                    && ((FragmentBackHandler) fragment).onBackPressed()) {
                return true;
            }
        }
        return false;
    }
}
