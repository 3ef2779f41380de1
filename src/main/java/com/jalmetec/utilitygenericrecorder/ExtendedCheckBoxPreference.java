/*
 * Each time the row is bound, after the base class has filled it, looks up the standard summary
 * TextView and raises its line limit, so long summaries wrap instead of being cut short. The
 * constructors only pass through to CheckBoxPreference.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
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

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        final TextView summary = (TextView) view.findViewById(android.R.id.summary);
        summary.setMaxLines(20);
    }

}
