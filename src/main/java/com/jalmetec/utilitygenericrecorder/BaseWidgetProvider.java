/*
 * Base for the widget providers: each subclass supplies its layout through getLayoutResId. An
 * update lets the framework run its default onUpdate, then asks MainService to refresh the widgets
 * of the concrete provider class with that layout. onEnabled only logs the layout id before the
 * default handling.
 */
package com.jalmetec.utilitygenericrecorder;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.util.Log;

public class BaseWidgetProvider extends AppWidgetProvider
{
    private void onEnabledWithLayout(Context context, int widgetLayoutResId, Class<?> classInfo)
    {
        Log.d( "WidgetProviderBase", "onEnabledCustom() - widgetLayoutResId: " + widgetLayoutResId );
        super.onEnabled( context );
    }

    @Override
    public void onEnabled( Context context )
    {
        onEnabledWithLayout(context, getLayoutResId(), getClass() );
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager widgetManager, int[] widgetIds)
    {
        Log.d( "WidgetProviderBase", "onUpdate()");
        // getClass() is the runtime subclass, so the refresh targets that provider's widgets.
        updateWithLayout(context, widgetManager, widgetIds, getLayoutResId(), getClass().getName() );
        Log.d( "WidgetProviderBase", "WidgetProviderBase.java - " + getClass().getName() );
    }
    
    private void updateWithLayout(Context context, AppWidgetManager widgetManager, int[] widgetIds, int widgetLayoutResId, String providerName )
    {
        Log.d( "WidgetProviderBase", "onUpdateCustom()");

        super.onUpdate( context, widgetManager, widgetIds );

        // Let MainService refresh the widgets of this provider
        MainService.sendRefreshWithProvider( context, widgetLayoutResId, providerName );
    }

    // Overridden by each widget provider
    public int getLayoutResId()
    {
    	// throw null throws a NullPointerException, so onUpdate and onEnabled fail in any subclass
    	// that does not override this.
    	throw null;
    }
}
