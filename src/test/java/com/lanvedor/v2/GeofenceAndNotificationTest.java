/*
 * Tests StartGeofencing's saved "locked" flag and its asynchronous add and remove,
 * GeofenceRegistrationService's reaction to a transition, and the foreground-notification channel.
 * The service gets an Intent packed the way Play services packs a transition: a transition extra
 * and a serialized geofence list. Its onHandleIntent is called directly with that Intent. Posted
 * notifications are read back through the notification manager's shadow.
 */
package com.lanvedor.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.Geofence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GeofenceAndNotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /**
     * The flag StartGeofencing saves and the transition service reads before it posts anything.
     */
    private boolean locked() {
        return app.getSharedPreferences("geoFencing", Context.MODE_PRIVATE).getBoolean("locked", false);
    }

    /**
     * Searches the helper's log, since adding and removing geofences report their outcome only
     * there.
     */
    private boolean logged(String text) {
        return ShadowLog.getLogsForTag("GeofenceHelper").stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void startGeofencingSavesLockedAndAddsOrLaterRemoves() throws Exception {
        Dart dart = new Dart(Robolectric.buildActivity(MainActivity.class).setup().get());
        // The radius is an Integer here, which GeofenceHelper accepts because it reads every value
        // as a Number.
        List<Map<String, Object>> locations = List.of(Map.of("id", "gym", "latitude", 52.5, "longitude", 13.4, "radius", 150));

        // With the flag true, the call answers "Success" at once, saves locked as true and starts
        // adding geofences.
        assertEquals(List.of("Success"), dart.call("Geofence", "StartGeofencing",
                Map.of("IsGeoNotificationForAppLaunchOn", true, "locations", locations)));
        assertTrue(locked());
        // Play services is absent, so its task fails as on a device without it.
        Dart.until(() -> logged("Adding geofences failed"));

        assertEquals(List.of("Success"), dart.call("Geofence", "StartGeofencing",
                Map.of("IsGeoNotificationForAppLaunchOn", false, "locations", locations)));
        // With the flag false, locked is saved as false.
        assertFalse(locked());
        // Removal has not run yet when the call answers.
        assertFalse(logged("Removing geofences failed"));
        // Removal runs later than the answer: its failure appears only after the main looper's
        // clock moves on 2 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Dart.until(() -> logged("Removing geofences failed"));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void transition(int transition, boolean locked) {
        // Sets the two preferences the service reads: whether to ask, and the name for the
        // notification's title and text.
        app.getSharedPreferences("geoFencing", Context.MODE_PRIVATE).edit().putBoolean("locked", locked).commit();
        app.getSharedPreferences("CompanyName", Context.MODE_PRIVATE).edit().putString("name", "Iron Gym").commit();
        Geofence gym = new Geofence.Builder().setRequestId("gym").setCircularRegion(52.5, 13.4, 150)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).setExpirationDuration(Geofence.NEVER_EXPIRE).build();
        // Uses the extra keys that GeofencingEvent.fromIntent reads when it decodes a transition.
        Intent intent = new Intent(app, GeofenceRegistrationService.class)
                .putExtra("com.google.android.location.intent.extra.transition", transition);
        SafeParcelableSerializer.serializeIterableToIntentExtra((Iterable) List.of(gym), intent,
                "com.google.android.location.intent.extra.geofence_list");
        // Calls onHandleIntent on a created service directly, so the transition is handled
        // synchronously.
        Robolectric.buildService(GeofenceRegistrationService.class, intent).create().get().onHandleIntent(intent);
    }

    @Test
    public void enterWhileLockedAsksToLaunchAndYesOpensTheApp() throws Exception {
        transition(Geofence.GEOFENCE_TRANSITION_ENTER, true);
        // The launch question is posted with notification id 5.
        Notification notification = notifications.getNotification(5);
        assertEquals("Iron Gym", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Do you want to launch Iron Gym App", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // Two actions, yes first and no second.
        assertEquals(2, notification.actions.length);

        // Yes cancels the notification and opens MainActivity with extras for the bar-code screen.
        notification.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notifications.getNotification(5));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("type", started.getStringExtra("notificationType"));
        assertEquals("Show Bar Code", started.getStringExtra("notificationMessage"));
    }

    @Test
    public void noOnlyCancels() throws Exception {
        transition(Geofence.GEOFENCE_TRANSITION_ENTER, true);
        // No cancels the notification and starts nothing.
        notifications.getNotification(5).actions[1].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notifications.getNotification(5));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void exitOrUnlockedPostsNothing() {
        // An exit while locked posts nothing, and neither does an enter while unlocked.
        transition(Geofence.GEOFENCE_TRANSITION_EXIT, true);
        transition(Geofence.GEOFENCE_TRANSITION_ENTER, false);
        assertEquals(0, notifications.size());
    }

    private Map<String, Object> notificationArguments(String badgeCount, boolean sound) {
        // badgeCount is passed as a string and parsed by the handler; isNotificationSoundEnabled
        // chooses the channel.
        return Map.of("title", "Class", "Message", "Starts soon", "type", "class", "param", "7",
                "badgeCount", badgeCount, "isNotificationSoundEnabled", sound);
    }

    @Test
    public void foregroundNotificationIsAnsweredWhenItsTapComesBack() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Dart dart = new Dart(controller.get());
        // Listens for the event that a notification tap sends back.
        List<Object> geofencing = dart.listen("geofencing");

        List<Object> answers = dart.call("forgroundNotification", "forgroundNotification", notificationArguments("3", true));
        // The call stays unanswered until the notification is tapped.
        assertTrue(answers.isEmpty());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("notification_with_sound", notification.getChannelId());
        assertEquals("Class", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Starts soon", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // The badge count "3" is parsed into the notification number 3.
        assertEquals(3, notification.number);

        // Redelivering the notification's content intent to the running activity acts as the tap.
        controller.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
        // The tap both answers the call with "success" and sends "geoFence" on the event channel.
        assertEquals(List.of("success"), answers);
        assertEquals(List.of("geoFence"), geofencing);
        // A second tap sends the event again; the call was already answered.
        controller.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
        assertEquals(List.of("geoFence", "geoFence"), geofencing);
    }

    @Test
    public void silentNotificationUsesTheSilentChannelAndABadBadgeCountPostsNothing() {
        Dart dart = new Dart(Robolectric.buildActivity(MainActivity.class).setup().get());
        dart.call("forgroundNotification", "forgroundNotification", notificationArguments("1", false));
        // With sound off, the notification goes to the silent channel.
        assertEquals("notification_without_sound", notifications.getAllNotifications().get(0).getChannelId());

        try {
            dart.call("forgroundNotification", "forgroundNotification", notificationArguments("many", false));
        } catch (NumberFormatException expected) {
            // The call ends here, as the handler's comment says.
        }
        // The unparseable count posted no second notification.
        assertEquals(1, notifications.size());
    }
}
