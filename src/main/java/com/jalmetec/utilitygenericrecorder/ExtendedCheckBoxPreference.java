package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Checkbox preference whose summary may span up to 20 lines
 */
public class ExtendedCheckBoxPreference extends CheckBoxPreference {
    public ExtendedCheckBoxPreference(Context context) {
        super(context);
    }

    public ExtendedCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendedCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The summary view is cast without a null check, so a custom layout must contain
     * android.R.id.summary as a TextView.
     */
    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        final TextView summary = (TextView) holder.findViewById(android.R.id.summary);
        // Allows a summary of up to 20 lines instead of the default truncation.
        summary.setMaxLines(20);
    }

}
