/*
 * Shows a paged help or prompt screen in a ViewFlipper, with the layout chosen by an int resource
 * id passed in the launch Intent. launch builds an explicit Intent with a fixed action and
 * int-encoded flags, and onCreate reads them back through readLaunchExtras, finishing when they
 * don't match, before it sets the layout and wires the buttons. onResume restarts at page 0, and
 * showPage then queues a 1.5-second auto-advance on a Handler, so pages step forward until the
 * last one. Horizontal swipes move between pages and stop auto-advance through a static flag
 * shared by every instance. onPause cancels the pending advance and drops the flipper and handler
 * references, which are rebuilt on demand.
 */
package com.jalmetec.utilitygenericrecorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.jalmetec.utilitygeneral3.AppRater;
import com.jalmetec.utilitygeneral3.AudioGain;
import com.jalmetec.utilitygeneral3.PrefsListenerHelper;
import com.jalmetec.utilitygeneral3.ToastHelper;

public class HelpViewFlipperActivity extends Activity
{

    /**
     * Holds a layout resource id. It is passed straight to setContentView and compared with layout
     * ids in setupButtons, and it stays 0 when the extra is absent.
     */
    private int pageType = 0;
    /**
     * When true, showPage finishes the activity instead of displaying the last page, but only
     * while auto-advance is not suspended.
     */
    private boolean finishOnLastPage =false;
    /**
     * When true, both Back and swipes are ignored, so only the layout's own buttons can move on or
     * close the screen.
     */
    private boolean navigationLocked =false;
    private String title=null;
    private String toastMessage=null;
    private boolean closeWhenDone=false;

    /**
     * Static, so one value is shared by every instance of this activity. A page-changing swipe
     * sets it and onResume clears it.
     */
    private static boolean autoAdvanceSuspended=false;


    /**
     * Width in pixels, used only to size the swipe threshold in onTouchEvent.
     */
    private int screenWidth =0;
    /**
     * X position recorded at ACTION_DOWN and compared with the ACTION_UP position to detect a
     * swipe.
     */
    private float touchDownX=0;

    /**
     * Cached lazily and cleared in onPause, so every use first goes through ensureViewFlipper and
     * then checks for null.
     */
    private ViewFlipper viewFlipper =null;
    /**
     * Created in onResume or on demand in scheduleAutoAdvance, and null between onPause and the
     * next use.
     */
    private Handler autoAdvanceHandler = null;

    private void suspendAutoAdvance()
    {
        autoAdvanceSuspended =true;
    }

    private void resumeAutoAdvance()
    {
        autoAdvanceSuspended =false;
    }

    private void rateApp()
    {
        AppRater.rateApp(this, true);
    }

    @Override
    public void onBackPressed()
    {
        if (navigationLocked)
        {
            return; // disable Back button
        }

        super.onBackPressed();
    }

    private void onAutoAdvance()
    {
    }

    private void scheduleAutoAdvance()
    {
        // Cancelling first keeps at most one pending advance. Without it, each showPage call would
        // queue another post and several pages could be skipped at once.
        cancelAutoAdvance();
        // The handler is null after onPause. A no-argument Handler binds to the calling thread's
        // Looper, the UI thread here.
        if (autoAdvanceHandler == null)
        {
            autoAdvanceHandler = new Handler();
        }

        if (autoAdvanceHandler != null)
        {
            // Each page stays visible for 1500 ms before the next advance.
            autoAdvanceHandler.postDelayed(autoAdvanceTask, 1500);
        }
    }

    /**
     * Each run advances one page, and showNextPage reaches showPage, which reschedules this task,
     * so the chain repeats by itself. It stops when showNextPage returns false at the last page,
     * or when a swipe has set the suspended flag and no page change happens.
     */
    private final Runnable autoAdvanceTask = new Runnable()
    {
        @Override
        public void run()
        {
            onAutoAdvance();
            if (!autoAdvanceSuspended)
            {
                showNextPage();
            }
        }
    };

    /** Return true if we changed the page. */
    private boolean showNextPage()
    {
        ensureViewFlipper();

        if (viewFlipper ==null)
        {
            return false;
        }

        // Advances only from a valid index that isn't the last. With 4 children, index 2 moves to
        // 3, while index 3 returns false and queues nothing.
        int numViews = viewFlipper.getChildCount();
        int currentView = viewFlipper.getDisplayedChild();

        if ((currentView < numViews -  1) && (currentView >= 0))
        {
            // Animations are set before showPage so that setDisplayedChild plays the right-to-left
            // transition.
            this.viewFlipper.setInAnimation(this, R.anim.in_from_right);
            this.viewFlipper.setOutAnimation(this, R.anim.out_to_left);
            showPage(currentView+1);
            return true;
        }
        else
        {
            return false;
        }
    }

    /** Return true if we changed the page. */
    private boolean showPreviousPage()
    {
        boolean pageChanged = false;

        ensureViewFlipper();

        if (viewFlipper ==null)
        {
            return false;
        }

        int numViews = viewFlipper.getChildCount();
        int currentView = viewFlipper.getDisplayedChild();
        // Mirrors showNextPage: index 0 or an out-of-range index returns false, and any other
        // index moves back one page with the left-to-right animations.
        if ((currentView > 0) && (currentView < numViews))
        {
            pageChanged = true;

            this.viewFlipper.setInAnimation(this, R.anim.in_from_left);
            this.viewFlipper.setOutAnimation(this, R.anim.out_to_right);
            showPage(currentView-1);
        }
        return pageChanged;
    }

    private void cancelAutoAdvance()
    {
        if (autoAdvanceHandler != null)
        {
            // The same final Runnable instance is posted and removed, so removeCallbacks matches
            // the pending task.
            autoAdvanceHandler.removeCallbacks(autoAdvanceTask);
        }
    }

    private void ensureViewFlipper()
    {
        if (this.viewFlipper ==null)
        {
            // findViewById returns null before setContentView or when the layout lacks the id,
            // which is why callers test for null.
            this.viewFlipper =(ViewFlipper)findViewById(R.id.view_flipper);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Only the width is used afterwards, for the swipe threshold.
        Point pt = PrefsListenerHelper.getDisplaySize(this);
        this.screenWidth =pt.x;
        int screenHeight = pt.y;

        Intent launchIntent = getIntent();
        if (launchIntent == null) {
            finish();
            return;
        }

        // Any Intent whose action differs from the one launch sets closes the screen before a
        // layout is loaded.
        if (!readLaunchExtras(launchIntent))
        {
            finish();
            return;
        }

        if ( title != null)
        {
            this.setTitle(title);
        }

        // Orientation follows the force-landscape preference and is otherwise locked to portrait.
        if (PreferenceUtils.getForceLandscape(this))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        //Set layout.
        setContentView(this.pageType);

        setupButtons();

        if (toastMessage != null)
        {
            // The long toast is posted with a 1000 ms delay after the layout is set.
            ToastHelper.showDelayedToast(this, toastMessage, Toast.LENGTH_LONG,1000);
        }

    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Cancelling here stops the queued task from turning pages while the screen is paused.
        // Nulling the references makes onResume look them up again.
        cancelAutoAdvance();

        this.viewFlipper =null;
        this.autoAdvanceHandler=null;
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        ensureViewFlipper();

        this.autoAdvanceHandler = new Handler();

        // Returning to the screen clears any earlier swipe suspension, so auto-advance runs again.
        resumeAutoAdvance();

        // Every resume, including the return from a launched rate or store screen, starts again at
        // page 0. With one child and finishOnLastPage set, page 0 counts as the last page, so the
        // activity finishes at once.
        showPage(0);

    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (navigationLocked)
        {
            // Returning false leaves the event unconsumed while navigation is locked.
            return false;
        }

        switch(event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                this.touchDownX=event.getX();
                break;
            case MotionEvent.ACTION_UP:
            {
                float touchUpX=event.getX();
                // A swipe must travel more than 2% of the screen width. On a 1080-pixel-wide
                // screen that is 21.6 px, and a smaller move is ignored.
                if ((touchUpX - this.touchDownX) > (0.02f*this.screenWidth))
                {
                    //Swipe to the right.
                    if (showPreviousPage())
                    {
                        // Auto-advance is suspended only when a page really changed, so a
                        // rightward swipe on page 0 leaves it running.
                        suspendAutoAdvance();
                    }
                }
                else if ((this.touchDownX-touchUpX) > (0.02f*this.screenWidth))
                {
                    //Swipe to the left.
                    if (showNextPage())
                    {
                        // The flag is set only after showNextPage has already called showPage. A
                        // first swipe onto the last page with finishOnLastPage set therefore still
                        // finishes the activity.
                        suspendAutoAdvance();
                    }
                }
            }
            break;
        }
        return false;
    }

    private void setupButtons()
    {
        // Listeners are wired only for these layouts. Each one must contain every button id below,
        // because each findViewById result is dereferenced directly.
        if (this.pageType==R.layout.activity_help_view_flipper_askto_callrecordplaystop_emailfeedback1 ||
            this.pageType==R.layout.activity_help_view_flipper_askto_onexit_emailfeedback1 ||
            this.pageType==R.layout.activity_help_view_flipper_askto_emailfeedback1 ||
            this.pageType==R.layout.activity_help_view_flipper_askto_survey4to1stars_emailfeedback1 ||
            this.pageType==R.layout.activity_help_view_flipper_askto_rate1 ||
            this.pageType==R.layout.activity_help_view_flipper_askto_surveybefore_rate1 ||
            this.pageType==R.layout.activity_help_view_flipper_askto_remindertorate_surveybefore_rate1 ||
            this.pageType==R.layout.activity_help_view_flipper_askto_remindertodonate1)
        {
            //Email feedback.
            findViewById(R.id.imageButton_HelpViewFlipperEmailFeedback).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    com.jalmetec.utilitygeneral3.AudioGain.sendFeedback(HelpViewFlipperActivity.this);
                }
            });

            findViewById(R.id.imageButton_HelpViewFlipperHelpForEmailFeedback).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    HelpLauncher.showAsktoEmailFeedback(HelpViewFlipperActivity.this);
                    // For the two survey-before-rate layouts, opening the follow-up screen also
                    // closes this one.
                    if (pageType==R.layout.activity_help_view_flipper_askto_surveybefore_rate1 ||
                        pageType==R.layout.activity_help_view_flipper_askto_remindertorate_surveybefore_rate1)
                    {
                        HelpViewFlipperActivity.this.finish();
                    }
                }
            });

            findViewById(R.id.imageButton_HelpViewFlipperHelpForSurvey4to1EmailFeedback).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    HelpLauncher.showAsktoSurvey4to1Stars(HelpViewFlipperActivity.this);
                    // The prompt is marked answered as soon as the survey screen is opened.
                    AppRater.markPromptAnswered(HelpViewFlipperActivity.this);
                    if (pageType==R.layout.activity_help_view_flipper_askto_surveybefore_rate1 ||
                        pageType==R.layout.activity_help_view_flipper_askto_remindertorate_surveybefore_rate1)
                    {
                        HelpViewFlipperActivity.this.finish();
                    }
                }
            });

            findViewById(R.id.imageButton_HelpViewFlipperRate).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    rateApp();
                }
            });

            findViewById(R.id.imageButton_HelpViewFlipperHelpForRate).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    HelpLauncher.showAsktoRate(HelpViewFlipperActivity.this);
                    if (pageType==R.layout.activity_help_view_flipper_askto_surveybefore_rate1 ||
                        pageType==R.layout.activity_help_view_flipper_askto_remindertorate_surveybefore_rate1)
                    {
                        HelpViewFlipperActivity.this.finish();
                    }
                }
            });

            findViewById(R.id.imageButton_HelpViewFlipperResetCallRecorder).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    UtilityChoosePhoneCallResetTypesActivity.launch(HelpViewFlipperActivity.this);
                }
            });

            findViewById(R.id.imageButton_HelpViewFlipperResetCallRecorderDontShowAgain).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Records the call-record help as shown, then closes the screen.
                    CallRecordHelpPrefs.setCallRecordHelpShown(HelpViewFlipperActivity.this, true);
                    HelpViewFlipperActivity.this.finish();
                }
            });

            findViewById(R.id.imageButton_HelpViewFlipperReminderToRateSurveyBeforeRateDontShowAgain).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Marks the prompt answered and sets the reminder's don't-show-again
                    // preference before closing.
                    AppRater.markPromptAnswered(HelpViewFlipperActivity.this);
                    RateReminderPrefs.setDontShowAgain(HelpViewFlipperActivity.this, true);
                    HelpViewFlipperActivity.this.finish();
                }
            });

            findViewById(R.id.imageButton_HelpViewFlipperReminderToDonateDontShowAgain).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    HelpViewFlipperActivity.this.finish();
                }
            });

            findViewById(R.id.imageButton_HelpViewFlipperDonate).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    UtilityStoreShoppingCartActivity.openDonateScreen(HelpViewFlipperActivity.this);
                }
            });

            findViewById(R.id.imageButton_HelpViewFlipperStore).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    UtilityStoreShoppingCartActivity.openShoppingCart(HelpViewFlipperActivity.this);
                }
            });

            findViewById(R.id.imageButton_HelpViewFlipperBack).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    HelpViewFlipperActivity.this.finish();
                }
            });
        }

    }

    /**
     * Fills the Intent with the action and class that readLaunchExtras requires. Booleans are
     * stored as 1 or 0 ints, and because the reader's default is 0, a missing extra reads as
     * false. A null context or Intent leaves the Intent untouched.
     */
    private static void putLaunchExtras(
        Context _this,
        Intent shortcutIntent,
        int helpViewFlipperPageType,
        boolean isvalidFlag,
        boolean finishOnLastPage,
        boolean navigationLocked,
        boolean closeWhenDone,
        String title,
        String toastMessage)

    {
        if ((_this == null) || (shortcutIntent == null))
        {
            return;
        }

        shortcutIntent.setAction("com.jalmetec.utilitygenericrecorder.HelpViewFlipperActivity.ACTION");
        shortcutIntent.setClassName(_this.getPackageName(), HelpViewFlipperActivity.class.getName());
        shortcutIntent.putExtra("input_key1_int", helpViewFlipperPageType);
        shortcutIntent.putExtra("input_key2_boolean",isvalidFlag?1:0);
        shortcutIntent.putExtra("input_key3_boolean",finishOnLastPage?1:0);
        shortcutIntent.putExtra("input_key4_boolean",navigationLocked?1:0);
        shortcutIntent.putExtra("input_key5_String",title);
        shortcutIntent.putExtra("input_key6_String",toastMessage);
        shortcutIntent.putExtra("input_key7_boolean",closeWhenDone?1:0);

    }

    private boolean readLaunchExtras(Intent launchIntent)
    {
        if (launchIntent == null)
        {
            return false;
        }

        String action = launchIntent.getAction();
        if (action == null)
        {
            return false;
        }

        if (!action.equals("com.jalmetec.utilitygenericrecorder.HelpViewFlipperActivity.ACTION"))
        {
            return false;
        }

        int help_viewflipper_pagetype = launchIntent.getIntExtra("input_key1_int", 0);
        launchIntent.getIntExtra("input_key2_boolean",0);
        int finishOnLastPage = launchIntent.getIntExtra("input_key3_boolean", 0);
        int navigationLocked = launchIntent.getIntExtra("input_key4_boolean", 0);

        String title = launchIntent.getStringExtra("input_key5_String");
        String toastMessage = launchIntent.getStringExtra("input_key6_String");
        int closeWhenDone = launchIntent.getIntExtra("input_key7_boolean",0);

        // Fields are assigned only after every extra has been read, and only for an Intent whose
        // action matched.
        this.pageType = help_viewflipper_pagetype;
        this.finishOnLastPage = (finishOnLastPage != 0);
        this.navigationLocked = (navigationLocked != 0);
        this.title = title;
        this.toastMessage = toastMessage;
        this.closeWhenDone = (closeWhenDone != 0);

        return true;
    }

    public static void launch(
        Context _this,
        int helpViewFlipperPageType,
        boolean isvalidFlag,
        boolean finishOnLastPage,
        boolean navigationLocked,
        boolean closeWhenDone,
        String title,
        String toastMessage)

    {
        // Uses the application context only to build the component; the caller's context starts
        // the activity.
        Intent shortcutIntent = new Intent(_this.getApplicationContext(), HelpViewFlipperActivity.class);
        putLaunchExtras(_this, shortcutIntent,
            helpViewFlipperPageType,
            isvalidFlag,
            finishOnLastPage,
            navigationLocked,
            closeWhenDone,
            title,
            toastMessage);

        if (!(_this instanceof Activity))
        {
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            // setFlags replaces any flags already on the Intent.
            shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        _this.startActivity(shortcutIntent);

    }

    private void showPage(int pageIndex)
    {
        ensureViewFlipper();

        if (this.viewFlipper ==null)
        {
            return;
        }

        // With 4 children, index 3 is the last page.
        boolean isLastPage = (pageIndex == this.viewFlipper.getChildCount()-1);
        boolean closeWhenDone = this.closeWhenDone;

        // The activity closes instead of showing the last page when that page is reached by
        // auto-advance, by a resume on a single-page layout, or by a swipe made before any
        // suspension.
        if (isLastPage && !autoAdvanceSuspended && this.finishOnLastPage)
        {
            finish();
            return;
        }

        ProgressBar progressbar = (ProgressBar)findViewById(R.id.progressbar_helpviewflipper);
        int viewcount = this.viewFlipper.getChildCount();
        // The progress bar must exist in every layout. It is hidden when there is one page or
        // none.
        if (viewcount <= 1)
        {
            progressbar.setVisibility(View.GONE);
        }
        else
        {
            // Progress is the share of pages reached so far: with 4 pages, index 1 gives 2 * 100 /
            // 4 = 50.
            progressbar.setProgress((int)((pageIndex + 1) * 100.0f / viewcount));
            progressbar.setVisibility(View.VISIBLE);
        }

        this.viewFlipper.setDisplayedChild(pageIndex);
        // Scheduling after each displayed page restarts the 1.5-second timer, whether the page was
        // reached by swipe or by auto-advance.
        scheduleAutoAdvance();
    }
}
