/*
 * Checks NoDoubleClickListener. onClick passes a click on to onNoDoubleClick unless the same view
 * was clicked within the last second. A blocked click shows an overlay toast dialog, which the
 * main looper hides again after a few seconds.
 */
package com.peldetro.base.app;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.peldetro.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** NoDoubleClickListener and the overlay toast (DialogToastUtil) it shows. */
@RunWith(RobolectricTestRunner.class)
public class NoDoubleClickListenerTest {

    @Test
    public void aSecondClickWithinOneSecondIsBlockedWithTheOverlayToast() throws Exception {
        View a = new View(RuntimeEnvironment.getApplication());
        View b = new View(RuntimeEnvironment.getApplication());
        List<View> clicks = new ArrayList<>();
        NoDoubleClickListener listener = new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                clicks.add(v);
            }
        };
        listener.onClick(a);
        assertNull(ShadowDialog.getLatestDialog());
        listener.onClick(b); // each view keeps its own time
        listener.onClick(a);
        // Of the clicks a, b, a, only the first two got through; the third repeats a within the
        // second.
        assertEquals(2, clicks.size());

        Dialog toast = ShadowDialog.getLatestDialog();
        assertTrue(toast.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.do_not_click_fast),
                ((TextView) toast.findViewById(R.id.toast)).getText().toString());
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, toast.getWindow().getAttributes().type);
        // 3100 ms of looper time is enough for the overlay toast to dismiss itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertFalse(toast.isShowing());

        // idleFor does not move the clock the listener reads, so a real sleep of over a second
        // must pass before a repeat click on a gets through.
        Thread.sleep(1100);
        listener.onClick(a);
        assertEquals(3, clicks.size());
        assertEquals(a, clicks.get(2));
    }
}
