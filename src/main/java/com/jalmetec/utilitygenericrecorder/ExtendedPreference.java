package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Plain preference whose summary may span up to 20 lines.
 */
public class ExtendedPreference extends Preference {
    public ExtendedPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendedPreference(Context context) {
        super(context);
    }

    public ExtendedPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The layout must provide android.R.id.summary as a TextView, otherwise binding throws.
        final TextView summary = (TextView) holder.findViewById(android.R.id.summary);
        summary.setMaxLines(20);
    }

}
