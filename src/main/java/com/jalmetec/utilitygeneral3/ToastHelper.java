/*
 * Shows a toast at once or after a delay in milliseconds; a null context or message, or a negative
 * delay, shows nothing.
 */
package com.jalmetec.utilitygeneral3;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class ToastHelper {



	public static void showDelayedToast(final Context context, final String message, final int duration, long delay)
	{
		if (context == null || message == null || delay < 0)
		{
			;
		}
		else
		{
			if (delay == 0)
			{
				Toast.makeText(context, message, duration).show();
				return;
			}

			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, message, duration).show();
				}
			};
			// new Handler() binds to the calling thread's Looper, so this must be called on a
			// thread that has one, such as the main thread.
			new Handler().postDelayed(runnable, delay);
		}
	}


}
