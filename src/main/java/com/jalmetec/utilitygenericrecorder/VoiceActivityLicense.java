/*
 * Decides whether voice activity detect can be used and which status text and button drawable to
 * show for it. Any one of four conditions makes it usable: a voice activity detect purchase, any
 * donation purchase, TalkBack being on, or a running trial. When none holds, checkFreeTrial saves
 * a level of 0 through ResetCounter and shows two toasts, unless messages are suppressed.
 * getStatusText, isPurchasedOrFree and getButtonStyle test the four conditions in the same order,
 * so they agree.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.widget.Toast;

import com.jalmetec.utilitygeneral3.AccessibilityChecker;
import com.jalmetec.utilitygeneral3.ToastMaker;
import com.jalmetec.utilitygeneral3.TrialPeriodChecker;

public class VoiceActivityLicense
{
    public static void checkFreeTrial(Context context,boolean isRecordIgnored)
    {
        // With TalkBack on the saved level is kept, whatever the purchase state.
        if(AccessibilityChecker.isTalkBackOn(context))
        {
            return;
        }

        // 0 is the level this method saves when access is lost, so a stored 0 leaves nothing to
        // undo.
        int savedResetCount = ResetCounter.loadLevel(context);
        if(savedResetCount == 0) return;


        if( PurchaseStore.isVoiceActivityDetectPurchased(context))
        {
            return;
        }
        if( PurchaseStore.isAnyDonatePurchased(context))
        {
            return;
        }
        if(TrialPeriodChecker.isWithinTrialPeriod(context))
        {
            return;
        }

        // This is reached only when the level is nonzero and no purchase, donation, TalkBack or
        // trial applies.
        ResetCounter.saveLevel(context, 0);

        // The toasts are left out when the user asked for fewer messages.
        if(TrialChecker.isMessageSuppressed(context) == false)
        {
            // Both messages start with the app name on a line of its own.
            String freetrialstartedstr   = context.getString(R.string.app_name) + "\n";
            freetrialstartedstr  += context.getString(R.string.toast_freetrialover_voiceactivitydetect_1);

            String freetrialstartedstr2 = context.getString(R.string.app_name) + "\n";
            freetrialstartedstr2  += context.getString(R.string.toast_freetrialover_voiceactivitydetect_2);

            ToastMaker.show(context, freetrialstartedstr, Toast.LENGTH_SHORT,1000, null);
            ToastMaker.show(context, freetrialstartedstr2, Toast.LENGTH_SHORT,0, null);
        }
    }


    /**
     * A purchase outranks a donation, a donation outranks TalkBack, and TalkBack outranks the
     * trial. For example, a trial user with TalkBack on sees "Status: Free (TalkBack)".
     */
    public static String getStatusText(Context context)
    {
        String result = "";

        if(PurchaseStore.isVoiceActivityDetectPurchased(context))
        {
            result += "Status: Purchased";
        }
        else if(PurchaseStore.isAnyDonatePurchased(context))
        {
            result += "Status: Unlocked";
        }
        else if(AccessibilityChecker.isTalkBackOn(context))
        {
            result += "Status: Free (TalkBack)";
        }
        else if(TrialPeriodChecker.isWithinTrialPeriod(context))
        {
            result += "Status: Free Trial";
        }
        else
        {
            result += "Purchase Voice Activity Detect";
        }

        return result;
    }

    /**
     * Returns false only when none of the four conditions holds, which is the case in which
     * checkFreeTrial zeroes a nonzero level.
     */
    public static boolean isPurchasedOrFree(Context context)
    {
        boolean result = false;

        if(PurchaseStore.isVoiceActivityDetectPurchased(context))
        {
            result = true;
        }
        else if(PurchaseStore.isAnyDonatePurchased(context))
        {
            result = true;
        }
        else if(AccessibilityChecker.isTalkBackOn(context))
        {
            result = true;
        }
        else if(TrialPeriodChecker.isWithinTrialPeriod(context))
        {
            result = true;
        }

        return result;
    }
    /**
     * Returns the plain button drawable when any of the four conditions holds, and the
     * store-button drawable otherwise.
     */
    public static int getButtonStyle(Context context)
    {
        if(PurchaseStore.isVoiceActivityDetectPurchased(context))
        {
            return R.drawable.roundedview_forbutton;
        }
        else if(PurchaseStore.isAnyDonatePurchased(context))
        {
            return R.drawable.roundedview_forbutton;
        }
        else if(AccessibilityChecker.isTalkBackOn(context))
        {
            return R.drawable.roundedview_forbutton;
        }

        else if(TrialPeriodChecker.isWithinTrialPeriod(context))
        {
            return R.drawable.roundedview_forbutton;
        }
        return R.drawable.roundedview_forstorebutton;
    }

}
