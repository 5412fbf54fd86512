/*
 * Robolectric tests drive MainActivity's method and event channels through the Dart helper. That
 * helper collects each answer into a list that fills only when the handler replies. Many handlers
 * answer only after a runtime permission prompt, so respond plays the permission controller's
 * reply, and a test checks the list both before and after it. Device state comes from Robolectric
 * shadows: content-resolver inserts, telephony, connectivity, notifications and the location
 * manager. Each test gets a freshly set-up activity from the field initializers.
 */
package com.lanvedor.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built and fully set up (created, started, resumed) once per test, so each test starts with
     * its own engine and channel handlers.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final Dart dart = new Dart(activity);

    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    /**
     * Answers the permission request that the activity made last, as the permission controller
     * does, after checking its request code; returns the permissions it asked for.
     */
    private String[] respond(int requestCode, int... results) {
        // The permission prompt is the last activity started for a result. Checking its request
        // code ties the reply to the handler that asked.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // Results pair with names by index. For example, respond(6, GRANTED, DENIED) grants the
        // first requested permission and denies the second.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        return names;
    }

    /**
     * The end is fixed at 19:00, so a start at 18:00 of the same day gives an event exactly one
     * hour long.
     */
    private Map<String, Object> calendarArguments(String startDate, int reminder) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("eventName", "Yoga");
        arguments.put("startDate", startDate);
        arguments.put("endDate", "2027/01/05 19:00:00");
        arguments.put("eventdescription", "Mat class");
        arguments.put("location", "Hall 2");
        arguments.put("ReminderInterval", reminder);
        return arguments;
    }

    /**
     * Keeps only the recorded inserts for the given table, in the order they were made.
     */
    private List<ContentValues> inserted(Uri uri) {
        return shadowOf(app.getContentResolver()).getInsertStatements().stream()
                .filter(statement -> statement.getUri().equals(uri)).map(statement -> statement.getContentValues()).toList();
    }

    @Test
    public void calendarEventIsAddedAfterThePermissionIsGranted() {
        // A single calendar whose id, 7, the inserted event must carry.
        Dart.calendar(7);
        List<Object> answers = dart.call("addCalendarEvent", "addCalendarEvent", calendarArguments("2027/01/05 18:00:00", 30));
        // Still empty, because the handler answers only once the permission prompt comes back.
        assertTrue(answers.isEmpty());
        // Granted before the reply, so the handler sees the permission as held when it runs after
        // the result.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        assertEquals(Manifest.permission.WRITE_CALENDAR, respond(1, GRANTED)[0]);
        assertEquals(List.of("Successfully added Yoga event to your calendar"), answers);
        ContentValues event = inserted(CalendarContract.Events.CONTENT_URI).get(0);
        assertEquals("Yoga", event.getAsString(CalendarContract.Events.TITLE));
        assertEquals("Hall 2", event.getAsString(CalendarContract.Events.EVENT_LOCATION));
        assertEquals(Long.valueOf(7), event.getAsLong(CalendarContract.Events.CALENDAR_ID));
        // 19:00 minus 18:00 is 60 × 60 × 1000 = 3,600,000 ms.
        assertEquals(3600000L, event.getAsLong(CalendarContract.Events.DTEND) - event.getAsLong(CalendarContract.Events.DTSTART));
        // The reminder row takes its minutes from ReminderInterval, here 30.
        assertEquals(Integer.valueOf(30), inserted(CalendarContract.Reminders.CONTENT_URI).get(0).getAsInteger(CalendarContract.Reminders.MINUTES));
    }

    @Test
    public void calendarRefusedPermissionWrongDateAndNoReminder() {
        Dart.calendar(7);
        List<Object> refused = dart.call("addCalendarEvent", "addCalendarEvent", calendarArguments("2027/01/05 18:00:00", 30));
        respond(1, DENIED);
        // A denied prompt answers with the request text and inserts nothing.
        assertEquals(List.of("Please Grant Permission."), refused);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        // A start date not in the "yyyy/MM/dd HH:mm:ss" shape of the other calls fails and inserts
        // no event.
        assertEquals(List.of("Failed to add Yoga event to your calendar"),
                dart.call("addCalendarEvent", "addCalendarEvent", calendarArguments("05-01-2027 18:00", 30)));
        // With a ReminderInterval of 0 the event is still added, but no reminder row is written.
        assertEquals(List.of("Successfully added Yoga event to your calendar"),
                dart.call("addCalendarEvent", "addCalendarEvent", calendarArguments("2027/01/05 18:00:00", 0)));
        // Only the last call inserted, so there is exactly one event and no reminder.
        assertEquals(1, inserted(CalendarContract.Events.CONTENT_URI).size());
        assertTrue(inserted(CalendarContract.Reminders.CONTENT_URI).isEmpty());
    }

    @Test
    public void runTimePermissionAnswersHeldGrantedOrRefused() {
        // With the permission already held, Gallery answers at once and no prompt is started.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertEquals(List.of("Granted"), dart.call("runTimePermission", "runTimePermission", Map.of("type", "Gallery")));

        // Any other type asks for the camera, and code 4 needs both entries granted.
        List<Object> camera = dart.call("runTimePermission", "runTimePermission", Map.of("type", "Selfie"));
        // The first requested entry is the camera. The second is denied, and that is enough for a
        // refusal.
        assertEquals(Manifest.permission.CAMERA, respond(4, GRANTED, DENIED)[0]);
        assertEquals(List.of("Please Grant Permission."), camera);

        // Fine location first; from Android R on, background location is not asked with it.
        List<Object> location = dart.call("runTimePermission", "runTimePermission", Map.of("type", "Location_Permission"));
        assertEquals(List.of(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), List.of(respond(6, GRANTED, DENIED)));
        // Answered "Granted" although the second entry was denied.
        assertEquals(List.of("Granted"), location);

        List<Object> phone = dart.call("runTimePermission", "runTimePermission", Map.of("type", "Read_State_Phone_Permission"));
        // The phone permission prompt uses request code 2, unlike phoneState's 7.
        respond(2, DENIED);
        assertEquals(List.of("Please Grant Permission."), phone);
    }

    @Test
    public void phoneStateAnswersTheSignalStrengthOnceGranted() {
        // A default SignalStrength is set on the telephony shadow so the handler has a value to
        // report.
        SignalStrength signal = ReflectionHelpers.callConstructor(SignalStrength.class);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(signal);

        List<Object> answers = dart.call("phoneState", "phoneState", null);
        assertEquals(Manifest.permission.READ_PHONE_STATE, respond(7, GRANTED)[0]);
        // The answer is the signal strength's toString, sent only after the prompt is granted.
        assertEquals(List.of(signal.toString()), answers);

        // Each call prompts again, so a grant in an earlier call does not carry over to this one.
        List<Object> refused = dart.call("phoneState", "phoneState", null);
        respond(7, DENIED);
        assertEquals(List.of("Please Grant Permission."), refused);

        // A device with no SIM or no service has no signal strength.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(null);
        // The prompt is granted, yet with no signal strength the answer is a single null.
        List<Object> noSignal = dart.call("phoneState", "phoneState", null);
        respond(7, GRANTED);
        // Arrays.asList is used because List.of rejects null elements.
        assertEquals(Arrays.asList((Object) null), noSignal);
    }

    /**
     * Replaces every known network with one Wi-Fi and one mobile entry, each connected or not as
     * the arguments say.
     */
    private void connect(boolean wifi, boolean mobile) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).clearAllNetworks();
        Object[][] kinds = {{ConnectivityManager.TYPE_WIFI, "WIFI", wifi}, {ConnectivityManager.TYPE_MOBILE, "MOBILE", mobile}};
        for (Object[] kind : kinds) {
            // Arguments are detailed state, type, subtype 0, available and connected.
            NetworkInfo info = ShadowNetworkInfo.newInstance(null, (int) kind[0], 0, true, (boolean) kind[2]);
            // Sets the name that NetworkInfo.getTypeName returns; the expected answers are that
            // name in lower case.
            ReflectionHelpers.setField(info, "mTypeName", kind[1]);
            shadowOf(manager).setNetworkInfo((int) kind[0], info);
        }
    }

    @Test
    public void networkTypeAndNotificationPermission() {
        connect(true, false);
        assertEquals(List.of("wifi"), dart.call("activeNetworkInfo", "activeNetworkInfo", null));
        connect(false, true);
        // The same method name on the runTimePermission channel is answered the same way.
        assertEquals(List.of("mobile"), dart.call("runTimePermission", "activeNetworkInfo", null));
        connect(false, false);
        // With neither network connected the answer is "Not Connected".
        assertEquals(List.of("Not Connected"), dart.call("activeNetworkInfo", "activeNetworkInfo", null));

        // Notifications are enabled by default on the shadow, which answers "1"; disabling them
        // answers "0".
        assertEquals(List.of("1"), dart.call("checkAndroidNotificationPermission", "checkAndroidNotificationPermission", null));
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertEquals(List.of("0"), dart.call("checkAndroidNotificationPermission", "checkAndroidNotificationPermission", null));
    }

    @Test
    public void credentialsLeaveOutWhatIsNotSaved() {
        // commit writes synchronously, so the values are saved before the call reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("accessToken", "token-1").putString("websiteUrl", "https://gym.example").commit();
        // Only the two saved values appear, under their own keys; the JSON encoder escapes each
        // "/" as "\/".
        assertEquals(List.of("{\"ACTIVE_LOGIN_ID\":\"token-1\",\"SERVER_BASE_URL\":\"https:\\/\\/gym.example\"}"),
                dart.call("checkForCredentialsOnV1Channel", "checkForCredentialsOnV1Channel", null));
    }

    @Test
    public void networkStatusEventsFollowTheDefaultNetwork() {
        // Subscribing registers the handler's network callback with the connectivity manager.
        List<Object> events = dart.listen("NetworkStatusEventChanel");
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = ShadowNetwork.newInstance(1);
        // Calls each registered callback directly, as the system would when the default network
        // comes and goes.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onAvailable(network);
            callback.onLost(network);
        }
        // Runs the events the callbacks posted to the main thread before they are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // onAvailable sends true and onLost sends false, in that order.
        assertEquals(List.of(true, false), events);

        // Cancelling the stream must unregister the callback, which is why the list is empty
        // afterwards.
        dart.executor.cancel("NetworkStatusEventChanel");
        assertTrue(shadowOf(manager).getNetworkCallbacks().isEmpty());
    }

    @Test
    public void checkGpsSavesTheNameAndAnswersFromGpsOrTheSettingsDialog() throws Exception {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With GPS on, the answer is true at once and the company name is saved on the way.
        assertEquals(List.of(true), dart.call("Geofence", "checkGps", Map.of("fitness_company_name", "Iron Gym")));
        // The same preference file and key that the geofence transition test fills for
        // GeofenceRegistrationService.
        assertEquals("Iron Gym", app.getSharedPreferences("CompanyName", Context.MODE_PRIVATE).getString("name", null));

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        List<Object> answers = dart.call("Geofence", "checkGps", Map.of("fitness_company_name", "Iron Gym"));
        // Play services is absent: the settings check fails with ApiException 17, not resolvable,
        // so no dialog shows and GPS stays off.
        Dart.until(() -> !answers.isEmpty());
        // A failed settings check answers false.
        assertEquals(List.of(false), answers);

        // The dialog's answer, while a checkGps call waits for it.
        List<Object> dialog = new ArrayList<>();
        // The callback is set before each result. RESULT_OK then answers true and RESULT_CANCELED
        // answers false.
        activity.gpsResult = dialog::add;
        activity.onActivityResult(9, Activity.RESULT_OK, null);
        activity.gpsResult = dialog::add;
        activity.onActivityResult(9, Activity.RESULT_CANCELED, null);
        assertEquals(List.of(true, false), dialog);
    }

    @Test
    public void referralMessageIsSharedAndAnsweredWhenCompletedOrCancelled() {
        List<Object> answers = dart.call("messageReferalNativeFunction", "messageReferalNativeFunction",
                Map.of("referalMessageToNative", "Join <b>Iron Gym</b>"));
        // The share sheet is started for a result, and that result is what answers the call.
        Intent share = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/html", share.getType());
        // The message is sent as HTML type, but the text extra has the bold tags removed.
        assertEquals("Join Iron Gym", share.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(activity).receiveResult(share, Activity.RESULT_OK, null);
        // A RESULT_OK share answers isCompleted true with an empty appName.
        assertEquals(List.of("{\"isCompleted\":true,\"appName\":\"\"}"), answers);

        List<Object> cancelled = dart.call("messageReferalNativeFunction", "messageReferalNativeFunction",
                Map.of("referalMessageToNative", "Join"));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // A cancelled share answers isCompleted false.
        assertEquals(List.of("{\"isCompleted\":false,\"appName\":\"\"}"), cancelled);
    }

    @Test
    public void deepLinkOfTheLaunchIsSentOnceAndLaterLinksStraightAway() {
        Uri launch = Uri.parse("com.lanvedor.cal://class/7");
        // The activity is launched by a VIEW intent, as when a link opens the app.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, launch)).setup();
        Dart launched = new Dart(controller.get());
        // The first listener receives the launch link.
        assertEquals(List.of(launch.toString()), launched.listen("deep-linking"));
        // A second listener gets nothing, so the launch link is sent once only.
        assertTrue(launched.listen("deep-linking").isEmpty());

        List<Object> events = launched.listen("deep-linking");
        // A link that arrives while the activity runs goes straight to the current listener.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("com.lanvedor.cal://class/8")));
        assertEquals(List.of("com.lanvedor.cal://class/8"), events);
    }

    @Test
    public void openSettingStartsTheAppDetails() {
        // Here the method name openSetting, on the openAppSettings channel, is what starts the
        // settings screen.
        dart.call("openAppSettings", "openSetting", null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        // The data is a package: URI naming the app's own package.
        assertEquals(Uri.parse("package:com.lanvedor.cal"), started.getData());
    }

    @Test
    public void fileSharingAnswersAtOnceAndLoadsTheGroceryList() {
        // The call answers an empty string at once, not after printing.
        assertEquals(List.of(""), dart.call("fileSharingMethodChannelFunction", "fileSharingMethodChannelFunction", null));
        WebView webView = ReflectionHelpers.getField(activity, "webView");
        // The page is loaded from GroceryList.html in the app's private "flutter" directory.
        assertEquals("file://" + activity.getDir("flutter", Context.MODE_PRIVATE) + "/GroceryList.html", shadowOf(webView).getLastLoadedUrl());
        // The page's end starts printing through the device's print service.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void inAppReviewIsNotAnsweredWithoutThePlayStore() throws Exception {
        List<Object> answers = dart.call("InAppRatingAndReview", "requestReview", null);
        // The review service finds no Play Store and fails the request task, as on a device without it.
        Dart.until(() -> ShadowLog.getLogsForTag("PlayCore").stream().anyMatch(log -> log.msg.contains("not installed")));
        // Runs anything the failed task posted, to show that no answer follows.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(answers.isEmpty());
    }

    @Test
    public void aRefusedResultForCode123ClosesTheApp() {
        // Request code 123 with RESULT_OK leaves the activity running.
        activity.onActivityResult(123, Activity.RESULT_OK, null);
        assertFalse(activity.isFinishing());
        // Any other result for that code finishes the activity.
        activity.onActivityResult(123, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }
}
