/*
 * Starts MainActivity under Robolectric and checks two things: that creating it registered both
 * notification channels, and that a method call on the permission channel answers "1".
 */
package com.lanvedor.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startMakesNotificationChannelsAndAnswersOnChannels() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel("notification_with_sound"));
        assertNotNull(manager.getNotificationChannel("notification_without_sound"));

        // The same name serves as both channel and method. The call's outcome is compared with a
        // one-element list holding "1".
        assertEquals(List.of("1"), new Dart(activity).call("checkAndroidNotificationPermission", "checkAndroidNotificationPermission", null));
    }
}
