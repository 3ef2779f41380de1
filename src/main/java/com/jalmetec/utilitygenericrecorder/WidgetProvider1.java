/*
 * Widget provider that differs from BaseWidgetProvider only in returning widgetlayout1 as its
 * layout.
 */
package com.jalmetec.utilitygenericrecorder;

/**
 * Widget.
 */
public class WidgetProvider1 extends BaseWidgetProvider {
    @Override
    public int getLayoutResId() { return R.layout.widgetlayout1; }

}
