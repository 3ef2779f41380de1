/*
 * Shows the current noise-gate threshold in a full-screen dialog with up, down, reset, purchase
 * and back buttons. createAndShow sets the content view and shows the dialog; onCreate, which runs
 * during show, then binds the buttons, and each onStart redisplays the value, restyles the
 * purchase button and rereads whether changes are allowed. Every edit writes through
 * NoiseGateSettings, and the displayed number is read back from it rather than taken from the
 * local variable. All setup and edits need the Activity reference, which is set only when the
 * dialog is built from an Activity and is cleared in onStop.
 */
package com.jalmetec.utilitygenericrecorder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import com.jalmetec.utilitygeneral3.AccessibilityChecker;
import com.jalmetec.utilitygeneral3.ToastHelper;

/**
 * Dialog for adjusting the noise-gate value, which is stored through NoiseGateSettings, and for
 * buying the feature.
 */
public class EffectsNoiseGateDialog extends Dialog {

    private static final int gateUpButtonId = R.id.imageButton_EffectsNoiseGateUp;
    private static final int gateDownButtonId = R.id.imageButton_EffectsNoiseGateDown;
    private static final int valueTextId = R.id.textView_EffectsNoiseGateValue;
    private static final int resetButtonId = R.id.button_EffectsNoiseGateReset;
    private static final int selectButtonId = R.id.button_EffectsNoiseGateSelect;
    private static final int backButtonId = R.id.button_EffectsNoiseGateBackButton;

    private Activity activity = null;
    /**
     * Starts true and is replaced in onStart by NoiseGateLicense.isPurchasedOrFree; it gates only
     * the up and down buttons, not reset.
     */
    private boolean trialActive = true;

    public EffectsNoiseGateDialog(final Context context) {
        super(context);
        // With any other kind of Context, activity stays null and onCreate and onStart skip all
        // setup, so the buttons are never bound.
        if (context instanceof Activity) activity = ((Activity) context);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (activity != null) {
            bindButtons(EffectsNoiseGateDialog.this, activity);
        }
    }


    @Override
    public void onStart() {
        super.onStart();

        if (activity != null) {
            showValue(EffectsNoiseGateDialog.this, activity, null, true);
            updateSelectButton(activity);
            refreshTrialState(activity);
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // After this the up, down and reset handlers return early, and a later onStart finds
        // activity null and refreshes nothing.
        activity = null;
    }

    /**
     * Resets the noise gate value to 0 without needing an open dialog.
     */
    public static void resetGate(final Activity act) {
        // Needs no dialog instance, so callers can clear the gate from any Activity.
        NoiseGateSettings.setThreshold(act, 0);
    }

    // Updates the select button text and background.
    private void updateSelectButton(final Activity act) {
        String statusText = NoiseGateLicense.getStatusText(act);
        Button selectBtn = (Button) findViewById(selectButtonId);
        int style = NoiseGateLicense.getButtonStyle(act);
        selectBtn.setBackgroundResource(style);
        selectBtn.setText(statusText);
        selectBtn.setContentDescription(statusText);
    }

    private void resetToDefault() {
        if (activity == null) return;
        NoiseGateSettings.setThreshold(activity, 0);
        showValue(EffectsNoiseGateDialog.this, activity, "Reset to ", false);
    }

    /**
     * For example, a stored 3 is saved as 4 and then redisplayed.
     */
    private void increaseValue() {
        if (activity == null) return;
        int val = NoiseGateSettings.getThreshold(activity);
        val += 1;
        NoiseGateSettings.setThreshold(activity, val);
        showValue(EffectsNoiseGateDialog.this, activity, null, false);
    }

    private void refreshTrialState(final Context context) {
        trialActive = NoiseGateLicense.isPurchasedOrFree(context);
    }

    /**
     * Updates the value text and its content description; the toast appears only when
     * accessibility is enabled, with prefixStr prepended, so a reset that stores 0 announces
     * "Reset to 0".
     */
    private void showValue(Dialog dlg, Activity act, String prefixStr, boolean useDelay) {
        int val = NoiseGateSettings.getThreshold(act);

        String valStr =  String.valueOf(val);

        TextView tv = dlg.findViewById(valueTextId);
        tv.setText(valStr);
        tv.setContentDescription(valStr);

        String toastText = valStr;
        if (prefixStr != null) {
            toastText = prefixStr + valStr;
        }

        if (AccessibilityChecker.isAccessibilityEnabled(act)) {
            // useDelay passes a 1000 ms delay to ToastHelper; edits toast at once.
            if (useDelay)
                ToastHelper.showDelayedToast(act, toastText, Toast.LENGTH_SHORT, 1000L);
            else
                Toast.makeText(act, toastText, Toast.LENGTH_SHORT).show();
        }
    }

    private void decreaseValue() {

        if(activity == null) return;

        int val = NoiseGateSettings.getThreshold(activity);
        val -= 1;
        NoiseGateSettings.setThreshold(activity, val);
        showValue(EffectsNoiseGateDialog.this, activity, null, false);
    }


    public static Dialog createAndShow(Context context) {
        final Dialog dialog = new EffectsNoiseGateDialog(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // getWindow can return null, in which case the transparent background is skipped.
        try {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        } catch (NullPointerException e) {
        }

        // The content view is set before show, so onCreate can find the button views.
        dialog.setContentView(R.layout.activity_utility_choose_dialog_effectsnoisegate);

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setTitle("abcd");
        dialog.show();
        return dialog;
    }

    private void closeDialog() {
        dismiss();
    }

    private void bindButtons(final Dialog dlg, final Activity act) {
        dlg.findViewById(gateUpButtonId).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // trialActive is read at click time, so the value from the latest onStart applies.
                if (trialActive) {
                    increaseValue();
                } else
                    Toast.makeText(act, "Free Trial is over", Toast.LENGTH_SHORT).show();
            }
        });

        dlg.findViewById(gateDownButtonId).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (trialActive) {
                    decreaseValue();
                } else
                    Toast.makeText(act, "Free Trial is over", Toast.LENGTH_SHORT).show();
            }
        });

        dlg.findViewById(selectButtonId).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hands the purchase to the store activity with this product id; the button's
                // label and background come from NoiseGateLicense.
                UtilityStoreShoppingCartActivity.handlePurchaseRequest(act, "noisegate1_0001");
            }
        });

        dlg.findViewById(resetButtonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetToDefault();
            }
        });

        dlg.findViewById(backButtonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
    }


}
