/*
 * Shows the trial-lesson web page in a WebViewLayout that is inflated in onCreateView, stored in
 * the base class's type 0 slot, and loaded only when the base class reports the fragment's first
 * visible moment. A DispenseRunnable built alongside it lists AUDITION_COURSE_RELOAD as its only
 * message id and reloads the same URL when that message arrives. onDestroy releases the web view
 * and clears the runnable before the base class resets its visibility flags.
 */
package com.cyvivo.msyk.ui.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peldetro.base.mod.DispenseRunnable;
import com.cyvivo.msyk.R;
import com.cyvivo.msyk.global.HandlerConfig;
import com.cyvivo.msyk.global.HttpConfig;
import com.cyvivo.msyk.ui.WebViewLayout;

import java.util.ArrayList;

public class AuditionCourseFragment extends HandleBackFragment {

    private DispenseRunnable mDispenseRunnable;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_audition_course, container, false);
        webViewLayout = rootView.findViewById(R.id.wvl_attempt);
        setWebViewLayout(0, webViewLayout);
        mDispenseRunnable = new DispenseRunnable() {
            @Override
            protected ArrayList<Integer> initMsgIds() {
                ArrayList<Integer> msgIds = new ArrayList<>();
                msgIds.add(HandlerConfig.AUDITION_COURSE_RELOAD);
                return msgIds;
            }

            @Override
            protected void runByMessage(Message msg) {
                // 108: reload the trial lesson page
                if (msg.what == HandlerConfig.AUDITION_COURSE_RELOAD) {
                    AuditionCourseFragment.this.load();
                }
            }
        };
        return rootView;
    }

    @Override
    public boolean onBackPressed() {
        // Returns true before the page answers, so the press always counts as handled; the JS
        // reply later chooses between page history and the exit prompt.
        return executeWebViewBack(webViewLayout);
    }

    @Override
    protected void onFragmentFirstVisible() {
        load();
    }

    private void load() {
        webViewLayout.loadUrl(HttpConfig.ATTEMPT_URL);
    }

    @Override
    public void onDestroy() {
        webViewLayout.release();
        mDispenseRunnable.clearMemory();
        super.onDestroy();
    }
}
