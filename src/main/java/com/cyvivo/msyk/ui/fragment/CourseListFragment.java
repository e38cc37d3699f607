/*
 * Shows the lesson center web page in a WebViewLayout held in the base class's type 2 slot. It
 * loads LESSON_CENTER_URL only on the first visible moment the base class detects and releases the
 * layout in onDestroy. Back presses go to the page's JS through executeWebViewBack, which always
 * reports them as handled.
 */
package com.cyvivo.msyk.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvivo.msyk.R;
import com.cyvivo.msyk.global.HttpConfig;
import com.cyvivo.msyk.ui.WebViewLayout;

public class CourseListFragment extends HandleBackFragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_course_list, container, false);
        webViewLayout = rootView.findViewById(R.id.wvl_center);
        setWebViewLayout(2, webViewLayout);
        return rootView;
    }

    @Override
    public boolean onBackPressed() {
        return executeWebViewBack(webViewLayout);
    }

    @Override
    protected void onFragmentFirstVisible() {
        webViewLayout.loadUrl(HttpConfig.LESSON_CENTER_URL);
    }

    @Override
    public void onDestroy() {
        webViewLayout.release();
        super.onDestroy();
    }
}
