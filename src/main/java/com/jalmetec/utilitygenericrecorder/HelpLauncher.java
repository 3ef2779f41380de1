/*
 * Wraps HelpViewFlipperActivity.launch so callers only choose a help layout and, where needed, a
 * message. The section screens take the layout from the caller and pass a fixed message. The
 * ask-to screens fix both the layout and a title read from string resources. Every method except
 * showHelp goes through showHelpWithText, and both launch calls pass false for all four boolean
 * arguments.
 */
package com.jalmetec.utilitygenericrecorder;

import android.app.Activity;
import android.content.Context;

public class HelpLauncher {

    // ── 1. Generic ────────────────────────────────────────────────────────────
    /**
     * Opens HelpViewFlipperActivity for the given layout with no extra section
     * text.
     */
    public static void showHelp(Context context, int layoutResId) {
        // Passes null for both the message and the text file name, so the screen gets no section
        // text.
        HelpViewFlipperActivity.launch(context, layoutResId, false, false, false, false, null, null);
    }

    // ── 2. Section-specific screens ───────────────────────────────────────────
    public static void showCloudFolderHelp(Context context, int layoutResId) {
        // Each section method differs only in the fixed prefix of its message. The layout comes
        // from the caller, and the text file argument is always null.
        showHelpWithText(context, layoutResId,
                "Cloud Folder.  Press Back to return.  Swipe up and down, or Click to listen to the different Help sections",
                null);
    }

    public static void showBasicHelp(Context context, int layoutResId) {
        showHelpWithText(context, layoutResId,
                "Press Back to return.  Swipe up and down, or Click to listen to the different Help sections",
                null);
    }

    public static void showFaqHelp(Context context, int layoutResId) {
        showHelpWithText(context, layoutResId,
                "FAQ Frequently Asked Questions.  Press Back to return.  Swipe up and down, or Click to listen to the different Help sections",
                null);
    }

    public static void showPhoneCallRecorderHelp(Context context, int layoutResId) {
        showHelpWithText(context, layoutResId,
                "Phone Call Recorder.  Press Back to return.  Swipe up and down, or Click to listen to the different Help sections",
                null);
    }

    public static void showWhatsNewHelp(Context context, int layoutResId) {
        showHelpWithText(context, layoutResId,
                "What's New.  Press Back to return.  Swipe up and down, or Click to listen to the different Help sections",
                null);
    }

    public static void showBlindUsersHelp(Context context, int layoutResId) {
        showHelpWithText(context, layoutResId,
                "Help for Blind Users.  Press Back to return.  Swipe up and down, or Click to listen to the different Help sections",
                null);
    }

    // ── 3. With text ──────────────────────────────────────────────────────────
    public static void showHelpWithText(
            Context context, int layoutResId, String message, String textFileName) {
        // The only place besides showHelp that calls launch. Any message and textFileName are
        // passed through unchanged, including null.
        HelpViewFlipperActivity.launch(context, layoutResId, false, false, false, false, message, textFileName);
    }

    // ── 4. Ask-to screens ─────────────────────────────────────────────────────
    public static void showAsktoEmailFeedback(Context context) {
        // These ask-to methods need only a Context, because their layout and title are fixed
        // resource pairs. Each layout keeps the title resource with the matching name.
        showHelpWithText(context,
                R.layout.activity_help_view_flipper_askto_emailfeedback1,
                context.getString(R.string.title_askto_emailfeedback1),
                null);
    }

    public static void showAsktoOnExitEmailFeedback(Context context) {
        showHelpWithText(context,
                R.layout.activity_help_view_flipper_askto_onexit_emailfeedback1,
                context.getString(R.string.title_askto_onexit_emailfeedback1),
                null);
    }

    public static void showAsktoRate(Context context) {
        showHelpWithText(context,
                R.layout.activity_help_view_flipper_askto_rate1,
                context.getString(R.string.title_askto_rate1),
                null);
    }

    public static void showAsktoReminderToRate(Context context) {
        showHelpWithText(context,
                R.layout.activity_help_view_flipper_askto_remindertorate_surveybefore_rate1,
                context.getString(R.string.title_askto_remindertorate_surveybefore_rate1),
                null);
    }

    public static void showAsktoSurvey4to1Stars(Context context) {
        showHelpWithText(context,
                R.layout.activity_help_view_flipper_askto_survey4to1stars_emailfeedback1,
                context.getString(R.string.title_askto_survey4to1stars_emailfeedback1),
                null);
    }

    public static void showAsktoSurveyBeforeRate(Context context) {
        showHelpWithText(context,
                R.layout.activity_help_view_flipper_askto_surveybefore_rate1,
                context.getString(R.string.title_askto_surveybefore_rate1),
                null);
    }

    public static void showAsktoCallRecordPlayStop(Context context) {
        // When the context is not an Activity, such as a service, the title is prefixed with the
        // app name and a comma. For example, it becomes "<app name>, <title>", so the screen still
        // shows which app raised it.
        String msg = (context instanceof Activity)
                ? context.getString(R.string.title_askto_callrecordplaystop_emailfeedback1)
                : context.getString(R.string.app_name) + ", "
                  + context.getString(R.string.title_askto_callrecordplaystop_emailfeedback1);
        showHelpWithText(context,
                R.layout.activity_help_view_flipper_askto_callrecordplaystop_emailfeedback1,
                msg, null);
    }

}
