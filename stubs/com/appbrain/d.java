// Stands in for the AppBrain ad SDK's start-up call (com.appbrain.d.a(Activity), shortened name),
// which no registry serves. Plain stand-in: the program shows no ads, so starting them does nothing.
package com.appbrain;

import android.app.Activity;

public class d {
    public static void a(Activity activity) {
    }
}
