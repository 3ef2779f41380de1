/*
 * Full-screen dialog that steps a stored counter kept by ResetCounter up, down or back to zero. It
 * shows the value and announces it with toasts when accessibility is on. Up and down work only
 * while the licence check allows them; the select button starts a purchase. createDialog builds,
 * sizes and shows the dialog; onCreate binds the buttons, and onStart fills the value, the select
 * button and the trial flag. onStop clears the activity, which turns the value-changing methods
 * into no-ops.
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

public class VoiceActivityDetectDialog extends Dialog {

    //VIEW IDS
    private static final int upButtonId          = R.id.imageButton_EffectsVoiceActivityDetectUp;
    private static final int downButtonId        = R.id.imageButton_EffectsVoiceActivityDetectDown;
    private static final int valueTextId         = R.id.textView_EffectsVoiceActivityDetectValue;
    private static final int resetButtonId       = R.id.button_EffectsVoiceActivityDetectReset;
    private static final int selectButtonId      = R.id.button_EffectsVoiceActivityDetectSelect;
    private static final int backButtonId        = R.id.button_EffectsVoiceActivityDetectBackButton;

    private Activity activity = null;
    /**
     * Defaults to true and is replaced by the licence result in onStart.
     */
    private boolean trialActive = true;



    public VoiceActivityDetectDialog(Context context) {
        super(context);

        // Only an Activity context is kept. With any other context, activity stays null, so
        // onCreate binds no buttons and onStart fills nothing.
        if(context instanceof  Activity) {
            activity = (Activity) context;
        }
    }


    @Override
    public void onAttachedToWindow(){
        super.onAttachedToWindow();
    }



    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        if (activity != null) {
            bindButtons(this, activity);
        }
    }

    @Override
    public void onDetachedFromWindow(){
        super.onDetachedFromWindow();

        //This method is called when the window has been removed from the screen, after a window was previously attached.
    }

    @Override
    public void onStart(){
        super.onStart();

        if (activity != null) {
            refreshValueText(this, activity, null, true);
            updateSelectButton(activity);
            // The trial flag is read after the views are filled, so it only affects the click
            // handlers.
            loadTrialState(activity);
        }
    }

    @Override
    public void onStop(){
        super.onStop();

        // After this the value methods do nothing, and a later onStart on the same dialog skips
        // its refresh. The click listeners still hold the activity passed to bindButtons for their
        // toasts.
        activity = null;
    }

    /**
     * Resets the stored counter to zero without needing a dialog instance.
     */
    public static void resetStoredValue(Activity activity) {
        ResetCounter.saveLevel(activity, 0);
    }

    /**
     * The label and background come from VoiceActivityLicense, and the label doubles as the
     * content description for screen readers.
     */
    private void updateSelectButton(Activity activity) {
        String label = VoiceActivityLicense.getStatusText(activity);
        Button b = (Button) findViewById(selectButtonId);
        b.setBackgroundResource(VoiceActivityLicense.getButtonStyle(activity));
        b.setText(label);
        b.setContentDescription(label);
    }

    private void resetValue() {
        if (activity != null) {
            ResetCounter.saveLevel(activity, 0); // reset to zero
            refreshValueText(this, activity, "Reset to ", false);
        }
    }

    private void increaseValue() {
        if (activity != null) {
            // Read, add one, save, e.g. 3 becomes 4. This method applies no upper bound.
            ResetCounter.saveLevel(activity, ResetCounter.loadLevel(activity)+1);
            refreshValueText(this, activity, null, false);
        }
    }

    private void loadTrialState(Context context) {
        trialActive = VoiceActivityLicense.isPurchasedOrFree(context);
    }

    /**
     * Shows the stored value and also announces it by toast when accessibility is on. At startup
     * the toast is delayed by 1000 ms; otherwise it shows at once. The prefix "Reset to " gives
     * "Reset to 0".
     */
    private void refreshValueText(Dialog dialog, Activity activity, String prefix, boolean isStartup) {
        String value = String.valueOf(ResetCounter.loadLevel(activity));
        TextView v = (TextView) dialog.findViewById(valueTextId);
        v.setText(value);
        v.setContentDescription(value);
        String label = prefix == null ? value : (prefix + value);

        if (AccessibilityChecker.isAccessibilityEnabled(activity)) {
            if (isStartup) {
                ToastHelper.showDelayedToast(activity, label, Toast.LENGTH_SHORT, 1000L);
            } else {
                Toast.makeText(activity, label, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void decreaseValue() {
        if (activity != null) {
            // Subtracts one without a lower bound here, so 0 is passed to saveLevel as -1.
            ResetCounter.saveLevel(activity, ResetCounter.loadLevel(activity) - 1);
            refreshValueText(this, activity, null, false);
        }
    }

    /**
     * setContentView must come before show, because show triggers onCreate, whose button binding
     * looks the views up with findViewById.
     */
    public static Dialog createDialog(final Context context) {

        final Dialog dialog = new VoiceActivityDetectDialog(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        try {
            // A NullPointerException from this call is swallowed, so the dialog still gets its
            // layout.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        } catch (NullPointerException e) {

        }

        dialog.setContentView( R.layout.activity_utility_choose_dialog_effectsvoiceactivitydetect);

        dialog.getWindow().setLayout( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);



        dialog.setTitle( "abcd");


        dialog.show();

        return dialog;
    }

    private void dismissDialog() {
        dismiss();
    }

    private void bindButtons(Dialog dialog, final Activity activity) {
        // Up and down change the value only while trialActive is true; otherwise they show a
        // toast.
        dialog.findViewById(upButtonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (trialActive) {
                    increaseValue();
                } else {
                    Toast.makeText(activity, "Free Trial is over", Toast.LENGTH_SHORT).show();
                }
            }
        });

        dialog.findViewById(downButtonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (trialActive) {
                    decreaseValue();
                } else {
                    Toast.makeText(activity, "Free Trial is over", Toast.LENGTH_SHORT).show();
                }
            }
        });

        dialog.findViewById(selectButtonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the purchase for this product id; the boolean result leads to no further
                // action here.
                if (UtilityStoreShoppingCartActivity.handlePurchaseRequest(activity, "voiceactivitydetect1_0001")) {
                }
            }
        });

        // Reset does not depend on the trial state.
        dialog.findViewById(resetButtonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetValue();
            }
        });

        Button b = (Button) dialog.findViewById(backButtonId);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
    }

}
