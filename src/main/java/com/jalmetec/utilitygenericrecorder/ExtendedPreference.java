/*
 * A plain Preference whose bound row lets the summary wrap to 20 lines. The lookup by
 * android.R.id.summary relies on the standard preference layout, and onBindView runs on every
 * bind, so the limit is also reapplied to recycled rows.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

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
    protected void onBindView(View view) {
        super.onBindView(view);
        final TextView summary = (TextView) view.findViewById(android.R.id.summary);
        summary.setMaxLines(20);
    }

}
