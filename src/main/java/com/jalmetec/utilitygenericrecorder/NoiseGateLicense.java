/*
 * Decides whether the noise gate can be used and which status text and button drawable to show for
 * it. Any one of four conditions makes it usable: a noise gate purchase, any donation purchase,
 * TalkBack being on, or a running trial. When none holds, checkFreeTrial sets the saved threshold
 * to 0 and shows two toasts, unless messages are suppressed. getButtonStyle, getStatusText and
 * isPurchasedOrFree test the four conditions in the same order, so they agree on when the feature
 * is free.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.widget.Toast;

import com.jalmetec.utilitygeneral3.AccessibilityChecker;
import com.jalmetec.utilitygeneral3.ToastMaker;
import com.jalmetec.utilitygeneral3.TrialPeriodChecker;

public class NoiseGateLicense
{
    public static void checkFreeTrial(Context context,boolean isRecordIgnored)
    {
        // With TalkBack on the gate stays as it is, whatever the purchase state.
        if(AccessibilityChecker.isTalkBackOn(context))
        {
            return;
        }

        // 0 is the value this method writes when access is lost, so a stored 0 leaves nothing to
        // undo.
        int savedPitchMultiplier = NoiseGateSettings.getThreshold(context);
        if(savedPitchMultiplier == 0) return;

        if( PurchaseStore.isNoiseGatePurchased(context))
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

        // This is reached only when the threshold is nonzero and no purchase, donation, TalkBack
        // or trial applies.
        NoiseGateSettings.setThreshold(context, 0);

        // The toasts are left out when the user asked for fewer messages.
        if(TrialChecker.isMessageSuppressed(context) == false)
        {
            // Both messages start with the app name on a line of its own.
            String freetrialstartedstr   = context.getString(R.string.app_name) + "\n";
            freetrialstartedstr  += context.getString(R.string.toast_freetrialover_noisegate_1);

            String freetrialstartedstr2 = context.getString(R.string.app_name) + "\n";
            freetrialstartedstr2  += context.getString(R.string.toast_freetrialover_noisegate_2);

            ToastMaker.show(context, freetrialstartedstr, Toast.LENGTH_SHORT,1000, null);
            ToastMaker.show(context, freetrialstartedstr2, Toast.LENGTH_SHORT,0, null);

        }

    }

    /**
     * Returns the plain button drawable when any of the four conditions holds, and the
     * store-button drawable otherwise.
     */
    public static int getButtonStyle(Context context)
    {
        if(PurchaseStore.isNoiseGatePurchased(context))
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

    /**
     * A purchase outranks a donation, a donation outranks TalkBack, and TalkBack outranks the
     * trial. For example, a user with a donation and TalkBack on sees "Status: Unlocked".
     */
    public static String getStatusText(Context context)
    {
        String result = "";

        if(PurchaseStore.isNoiseGatePurchased(context))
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
            result += "Purchase Noise Gate";
        }

        return result;
    }

    /**
     * Returns false only when none of the four conditions holds. That is the same case in which
     * checkFreeTrial sets a nonzero threshold to 0.
     */
    public static boolean isPurchasedOrFree(Context context)
    {
        boolean result = false;

        if(PurchaseStore.isNoiseGatePurchased(context))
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
}
