// Stands in for an analytics SDK's activity tracker (shortened name b.b.b.a.a.d: a(Context) gives
// the tracker, a(Activity) marks an activity started, b(Activity) stopped), which no registry
// serves. Plain stand-in: nothing is sent anywhere.
package b.b.b.a.a;

import android.app.Activity;
import android.content.Context;

public class d {
    private static final d tracker = new d();

    public static d a(Context context) {
        return tracker;
    }

    public void a(Activity activity) {
    }

    public void b(Activity activity) {
    }
}
