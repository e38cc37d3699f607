/*
 * Hands out one shared instance of each of the four tab fragments and creates each one on its
 * first request. The factory itself is a lazily created singleton. Every getter uses the same
 * sequence: check, lock on FragmentFactory.class, check again. Once a fragment exists, every later
 * call returns that same object.
 */
package com.cyvivo.msyk.ui.fragment;

public class FragmentFactory {

    private static FragmentFactory mInstance;

    public static FragmentFactory getInstance() {
        // The second null check inside the lock keeps two threads that both saw null from each
        // creating a factory.
        if (mInstance == null) {
            synchronized (FragmentFactory.class) {
                if (mInstance == null) {
                    mInstance = new FragmentFactory();
                }
            }
        }
        return mInstance;
    }

    private AuditionCourseFragment mAuditionCourseFragment;
    private CourseSystemFragment mCourseSystemFragment;
    private CourseListFragment mCourseListFragment;
    private UserFragment mUserFragment;

    /**
     * The returned fragment is reused across its own destroy and recreate cycles.
     * HandleBackFragment resets its first-visible flag in onDestroy, so a reused instance loads
     * its page again when it is next shown.
     */
    public AuditionCourseFragment getAuditionCourseFragment() {
        if (mAuditionCourseFragment == null) {
            synchronized (FragmentFactory.class) {
                if (mAuditionCourseFragment == null) {
                    mAuditionCourseFragment = new AuditionCourseFragment();
                }
            }
        }
        return mAuditionCourseFragment;
    }

    public CourseSystemFragment getCourseSystemFragment() {
        if (mCourseSystemFragment == null) {
            synchronized (FragmentFactory.class) {
                if (mCourseSystemFragment == null) {
                    mCourseSystemFragment = new CourseSystemFragment();
                }
            }
        }
        return mCourseSystemFragment;
    }

    public CourseListFragment getCourseListFragment() {
        if (mCourseListFragment == null) {
            synchronized (FragmentFactory.class) {
                if (mCourseListFragment == null) {
                    mCourseListFragment = new CourseListFragment();
                }
            }
        }
        return mCourseListFragment;
    }

    public UserFragment getUserFragment() {
        if (mUserFragment == null) {
            synchronized (FragmentFactory.class) {
                if (mUserFragment == null) {
                    mUserFragment = new UserFragment();
                }
            }
        }
        return mUserFragment;
    }
}
