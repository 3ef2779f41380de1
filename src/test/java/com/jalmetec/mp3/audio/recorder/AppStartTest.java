/*
 * Checks under Robolectric that the application object is a RecorderBaseApplication, and that
 * resolving the shopping cart activity name gives the app's recorder type. It also checks that a
 * public key exists for that index.
 */
package com.jalmetec.mp3.audio.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jalmetec.utilitygeneral3.ClassNameResolver;
import com.jalmetec.utilitygenericrecorder.PublicKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsAsRecorderBaseApplicationAndGivesTheStoreItsKeyIndex() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof RecorderBaseApplication);

        // The resolved index must equal getRecorderType, and the key lookup then uses that same
        // index.
        int index = ClassNameResolver.resolve("UtilityStoreShoppingCartActivity", app);
        assertEquals(((RecorderBaseApplication) app).getRecorderType(), index);
        assertNotNull(PublicKeys.getPublicKey(app, index));
    }
}
