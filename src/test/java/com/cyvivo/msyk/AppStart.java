package com.cyvivo.msyk;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: the backend stand-in, then the app from its manifest's launcher, a user
 * who allows the permissions, and each screen reached printed with its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppRun.server();
        Activity screen = AppRun.launch();
        System.out.println("screen: " + screen.getClass().getSimpleName() + " " + AppRun.texts(screen));
        AppRun.answerPermissions(screen, true);
        screen = AppRun.next();
        System.out.println("screen: " + screen.getClass().getSimpleName() + " " + AppRun.texts(screen));
    }
}
