/*
 * A ListPreference that raises the summary TextView's line limit to 20 each time its row view is
 * bound, so long summaries wrap rather than being cut short. The constructors pass straight
 * through, and the three-argument one is annotated for Lollipop and later.
 */
package com.jalmetec.utilitygenericrecorder;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class ExtendedListPreference extends ListPreference {
    public ExtendedListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendedListPreference(Context context) {
        super(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ExtendedListPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        final TextView summary = (TextView) view.findViewById(android.R.id.summary);
        summary.setMaxLines(20);
    }
}
