/*
 * Robolectric tests of the help screens. They cover the start-up help that MainActivity opens once
 * per process, each help topic started through HelpLauncher with pages that advance by themselves
 * and can be swiped, the feedback and rating buttons, and the animated overview's overlay and back
 * handling. Each test first starts screens, then pulls their intents from the application or host
 * queue and builds the matching activity from them in order.
 */
package com.jalmetec.utilitygenericrecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewFlipper;

import com.jalmetec.mp3.audio.recorder.HelpAnimationActivity;
import com.jalmetec.mp3.audio.recorder.MainActivity;
import com.jalmetec.utilitygeneral3.AppRater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HelpScreensTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets a fresh host whose
     * started-activity queue it reads.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    /** The next activity started of the given class, skipping others. */
    private static Intent nextStarted(Class<?> activity) {
        Intent intent;
        // Reads the application's queue and drops intents for other classes. Returns null once the
        // queue runs out.
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && !activity.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    private HelpViewFlipperActivity openStartedHelp() {
        // Reads the host's own queue, so topics come back in the order they were started.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(HelpViewFlipperActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(HelpViewFlipperActivity.class, intent).setup().get();
    }

    @Test
    public void startupHelpShowsOnceFromTheProgramsStartThenTheAnimatedOverview() {
        // Each start of the app is a new process.
        ReflectionHelpers.setStaticField(AppStartHelp.class, "helpShown", false);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent help = nextStarted(HelpViewFlipperActivity.class);
        // The start-up help receives its first page layout in the input_key1_int extra; 0 is read
        // if the extra is absent.
        assertEquals(R.layout.activity_help_view_flipper_appstart_appstart1, help.getIntExtra("input_key1_int", 0));
        HelpViewFlipperActivity pages = Robolectric.buildActivity(HelpViewFlipperActivity.class, help).setup().get();
        assertTrue(((ViewFlipper) pages.findViewById(R.id.view_flipper)).getChildCount() > 1);

        // The first return to the main screen after the start-up help opens the animated overview.
        // The return after that opens neither screen.
        main.pause().resume();
        assertNotNull(nextStarted(HelpAnimationActivity.class));
        main.pause().resume();
        assertNull(nextStarted(HelpViewFlipperActivity.class));
        assertNull(nextStarted(HelpAnimationActivity.class));
    }

    @Test
    public void eachHelpTopicOpensItsPagesAndMovesThroughThem() {
        // Thirteen topics are started: three named ones, the eight basic ones from the array, then
        // the FAQ and blind-users help. The loop below opens them in that same order.
        HelpLauncher.showWhatsNewHelp(host, R.layout.activity_help_view_flipper_helpwhatsnew);
        HelpLauncher.showPhoneCallRecorderHelp(host, R.layout.activity_help_view_flipper_helpphonecallrecorder);
        HelpLauncher.showCloudFolderHelp(host, R.layout.activity_help_view_flipper_helpcloud);
        for (int topic : new int[]{R.layout.activity_help_view_flipper_helpgaming, R.layout.activity_help_view_flipper_helpcosplay,
                R.layout.activity_help_view_flipper_helpbatteryoptimizers, R.layout.activity_help_view_flipper_helpstereorecording,
                R.layout.activity_help_view_flipper_helpeffects, R.layout.activity_help_view_flipper_helpoverview,
                R.layout.activity_help_view_flipper_helpcontrols, R.layout.activity_help_view_flipper_helpfolder}) {
            HelpLauncher.showBasicHelp(host, topic);
        }
        HelpLauncher.showFaqHelp(host, R.layout.activity_help_view_flipper_helpfaq);
        HelpLauncher.showBlindUsersHelp(host, R.layout.activity_help_view_flipper_helpblind);

        // The count 13 matches the topics started above. The assert after the loop checks that
        // none are left over.
        for (int topic = 0; topic < 13; topic++) {
            HelpViewFlipperActivity help = openStartedHelp();
            ViewFlipper flipper = help.findViewById(R.id.view_flipper);
            int pages = flipper.getChildCount();
            assertTrue(pages > 1);
            assertEquals(0, flipper.getDisplayedChild());
            // The pages move on by themselves...
            for (int page = 1; page < pages; page++) {
                // After each 1500 ms of main-looper time the flipper must be on the next page,
                // through to the last one.
                ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
                assertEquals(page, flipper.getDisplayedChild());
            }
            // ...and a swipe to the right goes back a page and stops them.
            help.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
            // A move from x 10 to x 300 at the same y is a swipe to the right. After it the
            // flipper sits one page before the last. With five pages, that is index 3, and the
            // further idle shows it no longer advances.
            help.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 100, 0));
            ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
            assertEquals(pages - 2, flipper.getDisplayedChild());
        }
        // An empty queue here shows that every started topic was opened and none was started
        // twice.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void feedbackGoesByEmailAndRatingOpensTheStoreAndStopsTheAsking() {
        HelpLauncher.showAsktoEmailFeedback(host);
        HelpViewFlipperActivity feedback = openStartedHelp();
        feedback.findViewById(R.id.imageButton_HelpViewFlipperEmailFeedback).performClick();
        Intent chooser = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The single recipient must be the email_feedback_address string resource, wrapped in a
        // chooser rather than sent directly.
        assertArrayEquals(new String[]{feedback.getString(R.string.email_feedback_address)},
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        HelpLauncher.showAsktoRate(host);
        HelpViewFlipperActivity rate = openStartedHelp();
        AppRater.init(rate);
        assertFalse(AppRater.isRated(rate));
        rate.findViewById(R.id.imageButton_HelpViewFlipperRate).performClick();
        // The rate button opens a market URI for this package, and after that isRated reports
        // true.
        assertEquals("market://details?id=" + rate.getPackageName(), shadowOf(rate).getNextStartedActivity().getDataString());
        assertTrue(AppRater.isRated(rate));
    }

    @Test
    public void animatedHelpRunsAnAnimationUntilClickedOrBack() {
        HelpAnimationActivity.start(host, null, true);
        Intent intent = shadowOf(host).getNextStartedActivity();
        HelpAnimationActivity animations = Robolectric.buildActivity(HelpAnimationActivity.class, intent).setup().get();
        // A single overlay view shows each animation as an AnimationDrawable background; it is
        // visible and running while an animation plays.
        View overlay = animations.findViewById(R.id.imageButton_overlay);
        // Opened with the overview running over the buttons.
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertTrue(((AnimationDrawable) overlay.getBackground()).isRunning());

        overlay.performClick();
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        assertFalse(((AnimationDrawable) overlay.getBackground()).isRunning());

        // Tapping an animation button makes the overlay visible again and starts its animation.
        animations.findViewById(R.id.imageButton_Anim23).performClick();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertTrue(((AnimationDrawable) overlay.getBackground()).isRunning());

        // The first Back stops the animation and stays; the next one leaves.
        animations.onBackPressed();
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        assertFalse(animations.isFinishing());
        // The second back, with no animation running, finishes the activity.
        animations.onBackPressed();
        assertTrue(animations.isFinishing());
    }
}
