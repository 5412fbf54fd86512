/*
 * Connects a Flutter UI to Android services. configureFlutterEngine registers method channels for
 * permissions, GPS settings, notifications, calendar events, sharing, printing, in-app review and
 * stored credentials. It also registers event channels for connectivity, deep links and geofence
 * notifications. Many calls cannot answer at once, so the handler saves its MethodChannel.Result
 * in a field and starts a system request under a fixed request code, and
 * onRequestPermissionsResult or onActivityResult later matches that code and answers the saved
 * Result. Calendar arguments are likewise held in fields between the channel call and
 * insertCalendarEvent. Launch intents and new intents feed deep-link URIs and notification taps
 * back to Dart through the event sinks.
 */
package com.lanvedor.v2;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.Task;
import com.lanvedor.cal.R;

import geofence.GeofenceHelper;

import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

/**
 * Request codes tie each request to its result callback: 1 calendar, 2 gallery or phone state from
 * the runTimePermission channel, 4 camera, 5 notification policy, 6 location, 7 phone state from
 * the phoneState channel, 8 camera with audio and storage, 9 the GPS settings dialog, 10 post
 * notifications, and SHARE_REQUEST_CODE for the share sheet. A code changed on one side needs the
 * same change in the matching callback.
 */
public class MainActivity extends FlutterFragmentActivity {

    /** The share sheet's request code; onActivityResult answers referralResult for it. */
    private static final int SHARE_REQUEST_CODE = 1234;

    /**
     * Saved channel results, one per kind of deferred call. A handler stores its Result here
     * before asking the system for something, and a later callback answers it. A second call of
     * the same kind made before that callback replaces the stored Result, so only the latest call
     * is answered.
     */
    MethodChannel.Result gpsResult;
    MethodChannel.Result permissionResult;
    MethodChannel.Result phoneStateResult;
    MethodChannel.Result calendarResult;
    MethodChannel.Result referralResult;
    MethodChannel.Result notificationResult;
    /**
     * Set by the InAppRatingAndReview handler and answered from onReviewRequestComplete once the
     * review request task has finished.
     */
    MethodChannel.Result ratingResult;
    /**
     * Created for each print request by loadGroceryListHtml. The print adapter's onFinish destroys
     * it and sets the field back to null.
     */
    private WebView webView;

    //Calendar values
    String eventTitle;
    /**
     * Start and end arrive as text in the pattern yyyy/MM/dd HH:mm:ss and are turned into
     * milliseconds by insertCalendarEvent.
     */
    String startDate;
    String endDate;
    String eventDescription;
    String eventLocation;
    /**
     * Minutes before the start at which an alert fires. A value of 0 or less adds no reminder row,
     * but the event itself is still inserted.
     */
    int reminderMinutes = 0;

    //INAPPRATING

    private ReviewManager reviewManager;

    //Deep linking
    EventChannel.EventSink deepLinkSink;
    /**
     * Set when Dart listens on the geofencing channel. onCreate and onNewIntent send "geoFence"
     * through it when the intent carries a notificationType extra, and they skip the send while it
     * is null.
     */
    EventChannel.EventSink geofenceSink;
    /**
     * Deep-link URI waiting for a listener. onCreate and onNewIntent set it from the intent data.
     * onListen on the deep-linking channel, or onNewIntent when a sink already exists, sends it
     * and clears it.
     */
    Uri pendingUri;

    //notification

    private NotificationManager notificationManager;

    private static void onLocationSettingsSuccess(LocationSettingsResponse response) {
        // All location settings are satisfied. The client can initialize location
        // requests here.
    }

    /**
     * Only the resolvable exception type can show the settings dialog. Request code 9 routes the
     * user's answer to the gpsResult branch in onActivityResult.
     * Without a dialog it answers false.
     */
    private void handleLocationSettingsException(Exception e) {
        if (e instanceof ResolvableApiException) {
            ResolvableApiException resolvable = (ResolvableApiException) e;
            try {
                resolvable.startResolutionForResult(this, 9);
            } catch (IntentSender.SendIntentException sendEx) {
                // No dialog: GPS stays off.
                gpsResult.success(false);
            }
        } else {
            gpsResult.success(false);
        }
    }

    /**
     * ratingResult was already answered in onReviewRequestComplete, so the end of the review flow
     * needs no further action.
     */
    private static void onReviewFlowComplete(Task<Void> reviewFlowTask) {
    }

    /**
     * Runs when requestReviewFlow finishes. On success it launches the review flow with the
     * returned ReviewInfo and answers ratingResult with "success" straight away, without waiting
     * for the flow to end. The null check covers calls to the public requestInAppReview that do
     * not come through the channel.
     */
    private void onReviewRequestComplete(Task<ReviewInfo> reviewRequestTask) {
        if (reviewRequestTask.isSuccessful()) {
            ReviewInfo reviewInfo = reviewRequestTask.getResult();
            reviewManager.launchReviewFlow(this, reviewInfo).addOnCompleteListener(MainActivity::onReviewFlowComplete);
            if (ratingResult != null) {
                ratingResult.success("success");
            }
        }
    }

    /**
     * Thin wrapper over ActivityCompat.requestPermissions. The answer comes back in
     * onRequestPermissionsResult under requestCode, so every call site pairs its code with a case
     * there.
     */
    private void requestAppPermissions(final String[] requestedPermissions, int requestCode) {
        ActivityCompat.requestPermissions(this, requestedPermissions, requestCode);
    }

    /**
     * Builds an event row from the calendar fields set by the addCalendarEvent handler, inserts it
     * through the calendar provider, and adds a reminder row when reminderMinutes is positive. It
     * returns a message for the user instead of throwing: any exception, such as an unparsable
     * date or a null insert URI, becomes the failure text. Callers must set the fields and hold
     * WRITE_CALENDAR first.
     */
    private String insertCalendarEvent() {
        try {
            //Calendar Events
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            Date startTime = dateFormat.parse(startDate);
            Date endTime = dateFormat.parse(endDate);

            // DTSTART and DTEND take milliseconds since the epoch. For example, a start at
            // 09:00:00 and an end at 10:30:00 on the same day are 5,400,000 ms apart.
            long startTimeInMillis = startTime.getTime();
            long endTimeInMillis = endTime.getTime();


            ContentResolver cr = getContentResolver();
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.DTSTART, startTimeInMillis);
            values.put(CalendarContract.Events.DTEND, endTimeInMillis);
            values.put(CalendarContract.Events.TITLE, eventTitle);
            values.put(CalendarContract.Events.DESCRIPTION, eventDescription);
            values.put(CalendarContract.Events.EVENT_LOCATION, eventLocation);
            // The first calendar that takes events, the primary one before the others. None (or no
            // calendar provider) throws, and the catch reports the failure.
            try (Cursor calendars = cr.query(CalendarContract.Calendars.CONTENT_URI, new String[]{CalendarContract.Calendars._ID}, CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " >= ?", new String[]{String.valueOf(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR)}, CalendarContract.Calendars.IS_PRIMARY + " DESC")) {
                calendars.moveToFirst();
                values.put(CalendarContract.Events.CALENDAR_ID, calendars.getLong(0));
            }
            // The device's default zone is the same zone SimpleDateFormat used for parsing, so the
            // stored instants keep the wall-clock times that were given.
            TimeZone timeZone = Calendar.getInstance().getTimeZone();
            values.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone.getID());
            // insert returns the new row's URI, and its last path segment is the event id. A null
            // URI makes the next line throw, and the catch then reports failure.
            Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
            long eventID = Long.parseLong(uri.getLastPathSegment());
            if (eventID > 0) {
                // For example, a reminderMinutes of 15 writes a METHOD_ALERT reminder that fires
                // 15 minutes before DTSTART. A value of 0 skips the reminder row and still reports
                // success.
                if (reminderMinutes > 0) {
                    // Inserting the reminder data into the database
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(CalendarContract.Reminders.EVENT_ID, eventID);
                    Log.w("MainActivity", "minutes " + reminderMinutes);
                    contentValues.put(CalendarContract.Reminders.MINUTES, reminderMinutes);
                    contentValues.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                    getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, contentValues);
                }
                return "Successfully added " + eventTitle + " event to your calendar";
            } else {
                return "Failed to add " + eventTitle + " event to your calendar";
            }
        } catch (Exception e) {
            return "Failed to add " + eventTitle + " event to your calendar";
        }
    }

    /**
     * Wraps the WebView's own print adapter and forwards every callback unchanged, adding cleanup
     * in onFinish: once printing ends, the WebView is destroyed and the field cleared. "print" is
     * the job name passed to PrintManager.
     */
    private void printWebView() {
        PrintManager printManager = (PrintManager) this.getSystemService(Context.PRINT_SERVICE);
        printManager.print("print", new PrintDocumentAdapter() {
            // Created when the anonymous adapter is built, so webView must be non-null at the
            // moment printWebView runs.
            private final PrintDocumentAdapter adapter = webView.createPrintDocumentAdapter();
            @Override
            public void onFinish() {
                adapter.onFinish();
                // destroy runs after adapter.onFinish so the delegate finishes while the WebView
                // is still alive.
                webView.destroy();
                webView = null;
            }
            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
                adapter.onLayout(oldAttributes, newAttributes, cancellationSignal, callback, extras);
            }
            @Override
            public void onStart() {
                adapter.onStart();
            }
            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
                adapter.onWrite(pages, destination, cancellationSignal, callback);
            }
        }, null);
    }

    /**
     * Creates a WebView, loads GroceryList.html from the app's private flutter directory, and
     * prints the page once loading ends. The WebView is not added to any layout; PrintManager
     * renders from it directly.
     */
    private void loadGroceryListHtml() {
        // Instantiate WebView
        webView = new WebView(this);
        // Set the WebViewClient
        webView.setWebViewClient(new WebViewClient() {
            // Printing starts from onPageFinished, so the print dialog opens as soon as the page
            // has loaded rather than when this method returns.
            @Override
            public void onPageFinished(WebView view, String url) {
                // Call the printWebView() method when the page is finished loading
                printWebView();
            }
        });
        // Load the HTML file
        // from Flutter's documents folder (app_flutter); file access is off by default for apps
        // that target Android R or later.
        webView.getSettings().setAllowFileAccess(true);
        // getDir returns the directory's path and creates the directory if needed.
        // GroceryList.html must already exist there for the page to load.
        webView.loadUrl("file://" + getDir("flutter", Context.MODE_PRIVATE).getPath() + "/GroceryList.html");
    }

    /**
     * Scans every network that ConnectivityManager reports. It returns "wifi" or "mobile" for a
     * connected one, and "Not Connected" when none matches. The last connected match in array
     * order wins, so with Wi-Fi and mobile both up, the answer depends on the order in which the
     * system lists them.
     */
    private String getNetworkType() {
        String dataNetwork = "Not Connected";
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfos = connMgr.getAllNetworkInfo();
        for (NetworkInfo networkInfo : networkInfos) {
            // Type names are compared case-insensitively, so "WIFI" and "wifi" both match.
            if (networkInfo.getTypeName().equalsIgnoreCase("WIFI") && networkInfo.isConnected()) {
                dataNetwork = "wifi";
            }
            if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE") && networkInfo.isConnected()) {
                dataNetwork = "mobile";
            }
        }
        return dataNetwork;
    }


    /**
     * A new ReviewManager is created for each request and kept in the field, because
     * onReviewRequestComplete needs it to launch the flow once the asynchronous request completes.
     */
    public void requestInAppReview() {
        reviewManager = ReviewManagerFactory.create(this);
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(task -> onReviewRequestComplete(task));
    }


    /**
     * Registers every channel on the engine's binary messenger. Each channel name must match the
     * Dart side exactly, spelling included. Handlers run on the platform thread, and several of
     * them store their Result to be answered by a later callback.
     */
    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        // NativePlayerViewFactory is registered under the view type "platformViewType", and any
        // Dart widget that embeds this platform view must use the same string.
        flutterEngine.getPlatformViewsController().getRegistry().registerViewFactory("platformViewType", new NativePlayerViewFactory(
                flutterEngine.getDartExecutor().getBinaryMessenger()
        ));
/// InApp Rating Channel
        final MethodChannel inAppRatingMethodChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "InAppRatingAndReview");
        inAppRatingMethodChannel.setMethodCallHandler(
                new MethodChannel.MethodCallHandler() {
                    @Override
                    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {

                        // Any method name on this channel starts a review. The Result is answered
                        // from onReviewRequestComplete.
                        ratingResult = result;
                        requestInAppReview();
                    }
                }
        );

        /// Geo Fencing
        final MethodChannel geoFencingMethodChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "Geofence");
        geoFencingMethodChannel.setMethodCallHandler(
                new MethodChannel.MethodCallHandler() {
                    @Override
                    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
                        switch (call.method) {
                            case "StartGeofencing":
                                // call.argument returns a Boolean here. Unboxing it into a boolean
                                // throws when the argument is missing, before anything is saved.
                                boolean IsGeoNotificationForAppLaunchOn = call.argument("IsGeoNotificationForAppLaunchOn");
                                // The helper is built the same way in both branches, from the
                                // locations argument and the flag. Only the call made on it
                                // differs: addGeofences or removeGeofences.
                                final GeofenceHelper geofenceHelper = new GeofenceHelper(MainActivity.this, call.argument("locations"), IsGeoNotificationForAppLaunchOn);
                                // The "locked" key in the geoFencing preferences records whether
                                // IsGeoNotificationForAppLaunchOn was true for the latest call.
                                SharedPreferences sharedPreferencesOfValues = getSharedPreferences("geoFencing", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferencesOfValues.edit();
                                if (IsGeoNotificationForAppLaunchOn) {
                                    editor.putBoolean("locked", true).apply();
                                    editor.apply();
                                    geofenceHelper.addGeofences();
                                } else {
                                    editor.putBoolean("locked", false).apply();
                                    editor.apply();
                                    // Removal runs 2000 ms later on this thread's looper. The
                                    // Result below is answered "Success" before that, so Dart does
                                    // not wait for removal to finish.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            geofenceHelper.removeGeofences();
                                        }
                                    }, 2000);
                                }

                                result.success("Success");
                                break;
                            // Resolves GPS in one of two ways. If the GPS provider is already on,
                            // the call answers true at once. Otherwise requestLocationSettings
                            // checks the device settings and may show the system dialog, whose
                            // outcome comes back to onActivityResult under code 9.
                            case "checkGps":
                                // get shared preference and store Fitness company name.
                                SharedPreferences sp = getSharedPreferences("CompanyName", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor2 = sp.edit();
                                editor2.putString("name", call.argument("fitness_company_name"));
                                editor2.apply();
                                // Request gps
                                gpsResult = result;
                                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                                boolean isGpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                                if (!isGpsProviderEnabled) {
                                    requestLocationSettings();
                                } else {
                                    gpsResult.success(true);
                                }
                                break;
                            default:
                        }
                    }
                }
        );

        /// Foreground Notification
        final MethodChannel forgroundNotification = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "forgroundNotification");
        forgroundNotification.setMethodCallHandler(
                new MethodChannel.MethodCallHandler() {
                    @Override
                    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
                        switch (call.method) {
                            // Posts a local notification built from the call's arguments. Tapping
                            // it reopens MainActivity with the type, message and param as extras.
                            // With FLAG_ACTIVITY_SINGLE_TOP, a running instance at the top
                            // receives them in onNewIntent, which answers notificationResult and
                            // may signal geofenceSink.
                            case "forgroundNotification":
                                notificationResult = result;
                                String title = call.argument("title");
                                String Message = call.argument("Message");
                                String type = call.argument("type");
                                String param = call.argument("param");
                                // badgeCount arrives as a string and is parsed with
                                // Integer.parseInt. A null or non-numeric value throws
                                // NumberFormatException before anything is posted; a value of "3"
                                // gives a count of 3.
                                String badgeCount = call.argument("badgeCount");
                                // Unboxed like the other boolean arguments, so a missing
                                // isNotificationSoundEnabled throws before the notification is
                                // built.
                                boolean isNotificationSoundEnabled = call.argument("isNotificationSoundEnabled");
                                NotificationCompat.Builder notificationBuilder;
                                System.out.println("Notification badgeCount" + Integer.parseInt(badgeCount));
                                System.out.println("isNotificationSoundEnabled" + isNotificationSoundEnabled);
                                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.putExtra("notificationType", type);
                                intent.putExtra("notificationMessage", Message);
                                intent.putExtra("notificationParam", param);
                                // The low 32 bits of the current time in milliseconds serve as
                                // both the notification id and the PendingIntent request code. The
                                // cast can produce a negative number, and both uses accept it. Two
                                // calls within the same millisecond share an id, and the second
                                // notification replaces the first.
                                int notifyId = (int) System.currentTimeMillis();
                                int SDK_INT = android.os.Build.VERSION.SDK_INT;
                                // The notification id as request code gives each notification its
                                // own PendingIntent and extras. FLAG_IMMUTABLE is added from
                                // Android M on.
                                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), notifyId, intent, SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
                                notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                                // From Android O, every notification needs a channel. Sound
                                // belongs to the channel and cannot be changed after creation, so
                                // there are two channels, one with default sound and one silenced,
                                // and the builder picks one by isNotificationSoundEnabled.
                                // Creating a channel id that already exists keeps its existing
                                // settings, so repeating this on every call has no effect after
                                // the first time.
                                if (SDK_INT >= Build.VERSION_CODES.O) {
                                    NotificationChannel notificationWithSoundChannel = new NotificationChannel(
                                            "notification_with_sound",
                                            "notification_with_sound",
                                            NotificationManager.IMPORTANCE_DEFAULT
                                    );
                                    notificationWithSoundChannel.setShowBadge(true);
                                    notificationManager.createNotificationChannel(notificationWithSoundChannel);

                                    NotificationChannel notificationWithoutSoundChannel = new NotificationChannel(
                                            "notification_without_sound",
                                            "notification_without_sound",
                                            NotificationManager.IMPORTANCE_DEFAULT
                                    );
                                    notificationWithoutSoundChannel.setSound(null, null);
                                    notificationWithoutSoundChannel.setShowBadge(true);
                                    notificationManager.createNotificationChannel(notificationWithoutSoundChannel);
                                    notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), isNotificationSoundEnabled ? "notification_with_sound" : "notification_without_sound");
                                } else {
                                    // Before Android O there are no channels, so sound is
                                    // controlled on the builder alone.
                                    notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
                                }
                                // DEFAULT_ALL turns on default sound, vibration and lights. On
                                // Android O and later, the channel's settings take precedence over
                                // these.
                                if (isNotificationSoundEnabled) {
                                    notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
                                    System.out.println("Notification in if 2");
                                } else {
                                    notificationBuilder.setSound(null);
                                    System.out.println("Notification in else 2");
                                }
                                notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
                                notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
                                notificationBuilder.setAutoCancel(true);
                                notificationBuilder.setContentTitle(title);
                                // BigTextStyle shows the full message when the notification is
                                // expanded, and setContentText supplies the one-line collapsed
                                // text.
                                notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(Message));
                                notificationBuilder.setContentText(Message);
                                notificationBuilder.setNumber(Integer.parseInt(badgeCount));
                                notificationBuilder.setTicker(title + Message);
                                notificationBuilder.setContentIntent(pendingIntent);
                                notificationManager.notify(notifyId, notificationBuilder.build());
                                break;
                            default:

                        }
                    }
                }
        );

        /// Check Wifi status
        final EventChannel networkStatusEventChannel = new EventChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "NetworkStatusEventChanel");
        // Streams connectivity changes to Dart: true when a network becomes available, false when
        // one is lost. Each onListen creates and registers a new callback and keeps it in this
        // handler's field, so onCancel unregisters that same instance.
        networkStatusEventChannel.setStreamHandler(
                new EventChannel.StreamHandler() {
                    ConnectivityManager.NetworkCallback networkCallback;

                    @Override
                    public void onListen(Object arguments, EventChannel.EventSink sink) {
                        networkCallback = new ConnectivityManager.NetworkCallback() {
                            @Override
                            public void onAvailable(@NonNull Network network) {
                                // NetworkCallback methods run on a ConnectivityManager thread,
                                // while EventSink must be called on the platform (main) thread, so
                                // each event is posted to the main looper.
                                new Handler(getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        sink.success(true);
                                    }
                                });
                                System.out.println("Connection Available" + network.toString());
                            }

                            @Override
                            public void onLost(@NonNull Network network) {
                                new Handler(getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        sink.success(false);
                                    }
                                });
                                System.out.println("Connection lost" + network.toString());
                            }
                        };
                        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        // From Android N, the default-network callback follows whichever network
                        // the system uses by default. Older versions listen for any network with
                        // internet capability, so onAvailable and onLost can fire once per such
                        // network.
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            cm.registerDefaultNetworkCallback(networkCallback);
                        } else {
                            NetworkRequest.Builder builder = new NetworkRequest.Builder();
                            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                            NetworkRequest networkRequest = builder.build();
                            cm.registerNetworkCallback(networkRequest, networkCallback);
                        }
                    }

                    @Override
                    public void onCancel(Object arguments) {
                        ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
                    }
                }
        );
        /// Phone State
        final MethodChannel phoneStateChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "phoneState");
        // Answers with the signal strength as text. Without READ_PHONE_STATE it first requests the
        // permission under code 7. A grant then calls reportSignalStrength from
        // onRequestPermissionsResult, and a refusal answers "Please Grant Permission.".
        phoneStateChannel.setMethodCallHandler(
                new MethodChannel.MethodCallHandler() {
                    @Override
                    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
                        phoneStateResult = result;
                        if (!hasPermission("Check Phone State Permission.")) {
                            requestAppPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 7);
                        } else {
                            reportSignalStrength();
                        }

                    }
                }
        );


        /// Method Channel For Permissions Request
        final MethodChannel runTimePermissionsMethodChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "runTimePermission");
        // Checks, or requests, the runtime permission named by the "type" argument, which must be
        // non-null because equalsIgnoreCase is called on it. When the permission is already held,
        // the branch falls through to answer "Granted" at once. Otherwise it requests under a code
        // and returns, leaving permissionResult to be answered in onRequestPermissionsResult.
        runTimePermissionsMethodChannel.setMethodCallHandler(
                new MethodChannel.MethodCallHandler() {
                    @Override
                    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {

                        switch (call.method) {

                            case "runTimePermission": {
                                permissionResult = result;
                                String type = call.argument("type");

                                // Gallery and Read_State_Phone_Permission both use code 2. That
                                // case judges only the first grant, so a single case in
                                // onRequestPermissionsResult serves both.
                                if (type.equalsIgnoreCase("Gallery")) {

                                    if (!hasPermission("Read_External")) {
                                        requestAppPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                                        return;
                                    }

                                } else if (type.equalsIgnoreCase("Notification_Permission")) {

                                    if (!hasPermission("notification")) {
                                        requestAppPermissions(new String[]{Manifest.permission.ACCESS_NOTIFICATION_POLICY}, 5);
                                        return;
                                    }
                                } else if (type.equalsIgnoreCase("Post_Notification_Permission")) {

                                    // Below Android T (API 33), POST_NOTIFICATIONS is not a
                                    // runtime permission, so those devices fall through to
                                    // "Granted".
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                        // Check if the activity should show a rationale for requesting the permission
                                        boolean shouldShowRationale = shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS);

                                        // shouldShowRequestPermissionRationale is true only after
                                        // an earlier denial. Both that case and a missing grant
                                        // lead to the same request under code 10.
                                        if (shouldShowRationale) {
                                            requestAppPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 10);
                                            return;
                                        }
                                        if (!hasPermission("post_notification")) {
                                            requestAppPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 10);
                                            return;
                                        }
                                    }

                                } else if (type.equalsIgnoreCase("Location_Permission")) {

                                    // A request is made only when none of the three location
                                    // permissions is held. The result for code 6 looks only at the
                                    // first entry, fine location. From Android R on, a request
                                    // that adds background location is refused whole, so it asks
                                    // for the foreground ones alone.
                                    if (getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED && getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                        ActivityCompat.requestPermissions(MainActivity.this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION} : new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 6);
                                        return;
                                    }

                                } else if (type.equalsIgnoreCase("Read_State_Phone_Permission")) {

                                    if (!hasPermission("Check Phone State Permission.")) {
                                        requestAppPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 2);
                                        return;
                                    }
                                } else if (type.equalsIgnoreCase("rtmp_Stram_Permission")) {
                                    // If any one of CAMERA, RECORD_AUDIO or WRITE_EXTERNAL_STORAGE
                                    // is missing, all three are requested under code 8, and that
                                    // case needs all three granted.
                                    if (getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED || getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                        requestAppPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 8);
                                        return;
                                    }

                                } else {

                                    // Every type not matched above, unknown ones included, is
                                    // treated as the camera request. It checks CAMERA alone but
                                    // asks for CAMERA and WRITE_EXTERNAL_STORAGE under code 4.
                                    if (!hasPermission("Camera")) {
                                        requestAppPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
                                        return;
                                    }
                                }
                                result.success("Granted");
                                break;
                            }
                            // Answers with getNetworkType, the same as the separate
                            // activeNetworkInfo channel below.
                            case "activeNetworkInfo": {
                                result.success(getNetworkType());
                                break;
                            }
                        }
                    }
                }
        );

        /// Method Channel For Network Type
        final MethodChannel networkTypeMethodChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "activeNetworkInfo");
        networkTypeMethodChannel.setMethodCallHandler(
                new MethodChannel.MethodCallHandler() {
                    @Override
                    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {

                        switch (call.method) {
                            case "activeNetworkInfo": {
                                result.success(getNetworkType());
                                break;
                            }
                        }
                    }
                }
        );

        /// Cheeck for Credentials
        final MethodChannel checkForCredentialsMethodChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "checkForCredentialsOnV1Channel");
        checkForCredentialsMethodChannel.setMethodCallHandler(
                new MethodChannel.MethodCallHandler() {
                    @Override
                    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {

                        switch (call.method) {
                            case "checkForCredentialsOnV1Channel": {
                                // Reads three strings from the default shared preferences and
                                // answers them as JSON text. JSONObject.put with a null value
                                // removes the key, so a preference that is not stored leaves its
                                // key out; with nothing stored, the answer is "{}".
                                JSONObject loginInfo = new JSONObject();
                                try {
                                    String access_token = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getString("accessToken", null);
                                    String fitness_center_id = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getString("fitnessCenterId", null);
                                    String server_base_url = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getString("websiteUrl", null);

                                    try {
                                        loginInfo.put("ACTIVE_LOGIN_ID", access_token);
                                        loginInfo.put("FITNESS_CENTER_ID", fitness_center_id);
                                        loginInfo.put("SERVER_BASE_URL", server_base_url);

                                        result.success(loginInfo.toString());

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } catch (Exception ignored) {
                                }
                                break;
                            }
                        }
                    }
                }
        );

        //// Check Android Permissions

        final MethodChannel checkAndroidNotificationPermissionMethodChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "checkAndroidNotificationPermission");
        // Answers "1" or "0" as a string from NotificationManagerCompat.areNotificationsEnabled,
        // which reflects the app's notification setting rather than a runtime grant.
        checkAndroidNotificationPermissionMethodChannel.setMethodCallHandler(
                new MethodChannel.MethodCallHandler() {
                    @Override
                    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
                        switch (call.method) {
                            case "checkAndroidNotificationPermission": {
                                result.success(hasPermission("notification") ? "1" : "0");
                                break;
                            }
                        }
                    }
                }
        );

        // File


        final MethodChannel fileSharingMethodChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "fileSharingMethodChannelFunction");
        fileSharingMethodChannel.setMethodCallHandler(
                new MethodChannel.MethodCallHandler() {
                    @Override
                    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {

                        switch (call.method) {
                            case "fileSharingMethodChannelFunction": {

                                // Loading and printing happen asynchronously, so the empty answer
                                // reaches Dart before the print dialog appears.
                                loadGroceryListHtml();
                                result.success("");
                                break;
                            }
                        }
                    }
                }
        );

        // calendar
        final MethodChannel calendarEventsChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "addCalendarEvent");
        calendarEventsChannel.setMethodCallHandler(
                new MethodChannel.MethodCallHandler() {
                    @Override
                    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {

                        switch (call.method) {
                            // All fields are stored first because, without WRITE_CALENDAR,
                            // insertion waits for the code 1 case of onRequestPermissionsResult,
                            // which reads these same fields.
                            case "addCalendarEvent": {
                                calendarResult = result;
                                eventTitle = call.argument("eventName");
                                startDate = call.argument("startDate");
                                endDate = call.argument("endDate");
                                eventDescription = call.argument("eventdescription");
                                eventLocation = call.argument("location");
                                // Unboxed, so a missing value throws before any permission check.
                                reminderMinutes = call.argument("ReminderInterval");

                                if (!hasPermission("Write_Calendar")) {
                                    requestAppPermissions(new String[]{Manifest.permission.WRITE_CALENDAR}, 1);
                                } else {
                                    calendarResult.success(insertCalendarEvent());
                                }
                                break;
                            }
                        }
                    }
                }
        );

        // Referral
        final MethodChannel referralMethodChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "messageReferalNativeFunction");
        // Opens the system share sheet with the referral message turned from HTML into plain text.
        // The outcome arrives in onActivityResult under SHARE_REQUEST_CODE, which answers
        // referralResult with a JSON string.
        referralMethodChannel.setMethodCallHandler(
                new MethodChannel.MethodCallHandler() {
                    @Override
                    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
                        referralResult = result;
                        String referralMessage = call.argument("referalMessageToNative");
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/html");
                        Log.w("MainActivity", "data URL ---- " + Html.fromHtml(referralMessage));
                        // FROM_HTML_MODE_LEGACY exists from Android N, and older versions use the
                        // one-argument form. toString drops the spans and keeps only the text.
                        sendIntent.putExtra(
                                Intent.EXTRA_TEXT,
                                (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N ? Html.fromHtml(referralMessage, android.text.Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(referralMessage)).toString()
                        );
                        MainActivity.this.startActivityForResult(sendIntent, SHARE_REQUEST_CODE);
                    }
                }
        );

        //Trigger Deep Link
        final EventChannel deepLinkEventChannel = new EventChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "deep-linking");

        // A URI that arrived before Dart listened is held in pendingUri. It is sent as soon as the
        // listener attaches and then cleared, so the listener gets it once.
        deepLinkEventChannel.setStreamHandler(
                new EventChannel.StreamHandler() {
                    @Override
                    public void onListen(Object arguments, EventChannel.EventSink sink) {

                        deepLinkSink = sink;
                        if (pendingUri != null) {
                            deepLinkSink.success(pendingUri.toString());
                            pendingUri = null;
                        }
                    }

                    @Override
                    public void onCancel(Object arguments) {
                    }
                }
        );


        final EventChannel geoFencingEventChannel = new EventChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "geofencing");

        geoFencingEventChannel.setStreamHandler(
                new EventChannel.StreamHandler() {
                    @Override
                    public void onListen(Object arguments, EventChannel.EventSink sink) {
                        Log.w("MainActivity", "Inside  Geofencing Event Changen  ---- ");

                        // Nothing is sent on listen. onCreate and onNewIntent push "geoFence" when
                        // a notification intent arrives while this sink exists.
                        geofenceSink = sink;

                    }

                    @Override
                    public void onCancel(Object arguments) {
                    }
                }
        );


        // open App Settings
        final MethodChannel openAppSettingsMethodChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "openAppSettings");
        // Opens the system details screen for this app. The package URI built from getPackageName
        // selects which app's screen is shown.
        openAppSettingsMethodChannel.setMethodCallHandler(
                new MethodChannel.MethodCallHandler() {
                    @Override
                    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {

                        switch (call.method) {

                            case "openSetting": {

                                Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                i.setData(uri);
                                startActivity(i);
                                break;
                            }
                        }
                    }
                }
        );
    }

    /**
     * Routes activity results by request code. Code 9 answers gpsResult with whether the settings
     * dialog was accepted, SHARE_REQUEST_CODE answers referralResult, and other codes go to the
     * superclass. The check for code 123 runs separately, after that chain.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        Log.w("MainActivity", "onActivityResult ---- onActivityResult");
        if (9 == requestCode) {
            // For example, when the user accepts the location dialog, resultCode is RESULT_OK and
            // Dart receives true; dismissing the dialog gives false.
            gpsResult.success(RESULT_OK == resultCode);
        } else if (requestCode == SHARE_REQUEST_CODE) {
            // A completed share answers isCompleted true, a cancelled one false (and goes to super).
            if (resultCode == RESULT_OK) {
                // Share completed successfully
                try {
                    JSONObject shareInfo = new JSONObject();
                    shareInfo.put("isCompleted", true);
                    shareInfo.put("appName", "");
                    referralResult.success(shareInfo.toString());
                } catch (final JSONException e) {
                    Log.w("MainActivity", "onActivityResult ---- JSONException");
                    e.printStackTrace();
                }
                Log.w("MainActivity", "onActivityResult ---- RESULT_OK");
            } else if (resultCode == RESULT_CANCELED) {
                // Share failed or was canceled
                Log.w("MainActivity", "onActivityResult ---- RESULT_CANCELED");
                referralResult.success("{\"isCompleted\":false,\"appName\":\"\"}");
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            Log.w("MainActivity", "onActivityResult ---- else");

            // Other request codes get the default handling
            super.onActivityResult(requestCode, resultCode, data);
        }
        // finishAffinity closes this activity and every activity below it in the task that shares
        // its affinity.
        if (requestCode == 123) {
            if (resultCode != RESULT_OK) {
                finishAffinity(); // Close the app altogether
            }
        }
    }

    /**
     * Takes the launch intent's data as pendingUri and signals geofenceSink when the intent came
     * from a posted notification. It then creates both notification channels, so they exist before
     * any notification is posted.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        pendingUri = intent.getData();
        System.out.println("In Side onCreate savedInstanceState");
        System.out.println("notificationType " + intent.getStringExtra("notificationType"));
        System.out.println("notificationMessage " + intent.getStringExtra("notificationMessage"));
        String notificationType = intent.getStringExtra("notificationType");
        // While the sinks are still null, pendingUri stays set and waits for onListen on the
        // deep-linking channel.
        if (pendingUri != null && deepLinkSink != null) {
            deepLinkSink.success(pendingUri.toString());

        }
        if (geofenceSink != null && notificationType != null) {
            geofenceSink.success("geoFence");
        } else {
            System.out.println("Event Channel is null");
        }
        notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Uses the same channel ids and settings as the forgroundNotification handler, so both
        // channels exist even before that handler has run.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationWithSoundChannel = new NotificationChannel(
                    "notification_with_sound",
                    "notification_with_sound",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            notificationWithSoundChannel.setShowBadge(true);
            notificationManager.createNotificationChannel(notificationWithSoundChannel);

            NotificationChannel notificationWithoutSoundChannel = new NotificationChannel(
                    "notification_without_sound",
                    "notification_without_sound",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            notificationWithoutSoundChannel.setSound(null, null);
            notificationWithoutSoundChannel.setShowBadge(true);
            notificationManager.createNotificationChannel(notificationWithoutSoundChannel);
        }
    }

    /**
     * Receives intents delivered to the running activity, such as a notification tap under
     * FLAG_ACTIVITY_SINGLE_TOP or a new deep link. setIntent makes getIntent return this intent
     * from now on. The two try blocks are separate, so a failure in the notification part still
     * lets the deep link through.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        try {
            Bundle extras = getIntent().getExtras();
            System.out.println("In onNewIntent");
            System.out.println("In onNewIntent" + extras);
            System.out.println("notificationType " + intent.getStringExtra("notificationType"));
            System.out.println("notificationMessage " + intent.getStringExtra("notificationMessage"));
            // Any extras at all answer notificationResult, not only notification extras.
            // It is answered once; later intents find it cleared.
            if (extras != null && notificationResult != null) {

                notificationResult.success("success");
                notificationResult = null;
            }
            String notificationType = intent.getStringExtra("notificationType");
            if (geofenceSink != null && notificationType != null) {
                geofenceSink.success("geoFence");
            } else {
                System.out.println("Event Channel is null");
            }
        } catch (Exception ignored) {
        }
        try {
            // With a listener present, the URI is sent and cleared. Without one, it stays in
            // pendingUri for onListen.
            pendingUri = intent.getData();
            if (pendingUri != null && deepLinkSink != null) {
                deepLinkSink.success(pendingUri.toString());
                pendingUri = null;
            }
        } catch (Exception ignored) {
        }
    }


    /**
     * Answers the Result saved by the handler that made the request, chosen by request code. An
     * empty grantResults, as on a cancelled request, counts as a refusal and answers "Please Grant
     * Permission.".
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // Calendar: on a grant, the event is inserted now from the fields saved by the
            // addCalendarEvent handler, and calendarResult receives the success or failure
            // message.
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    calendarResult.success(insertCalendarEvent());
                    return;
                }
                calendarResult.success("Please Grant Permission.");
                return;
            }
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionResult.success("Granted");
                    return;
                }
                permissionResult.success("Please Grant Permission.");
                return;
            }
            case 4: // CAMERA
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults.length > 0 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    permissionResult.success("Granted");
                    return;
                }
                permissionResult.success("Please Grant Permission.");
                return;
            }

            case 5: // NOTIFICATION POLICY
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionResult.success("Granted");
                    return;
                }
                permissionResult.success("Please Grant Permission.");
                return;
            }
            case 6: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionResult.success("Granted");
                    return;
                }
                permissionResult.success("Please Grant Permission.");
                return;
            }
            // Phone state from the phoneState channel: a grant continues to reportSignalStrength,
            // which answers phoneStateResult itself.
            case 7: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    reportSignalStrength();
                    return;
                }
                phoneStateResult.success("Please Grant Permission.");
                return;
            }
            case 8: // CAMERA
            {
                // CAMERA, RECORD_AUDIO and WRITE_EXTERNAL_STORAGE must all be granted;
                // grantResults follows the order in which they were requested.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    permissionResult.success("Granted");
                    return;
                }
                permissionResult.success("Please Grant Permission.");
                return;
            }
            // Post notifications, requested under code 10 from the Post_Notification_Permission
            // branch, judged on the single POST_NOTIFICATIONS entry.
            case 10:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionResult.success("Granted");
                    return;
                }
                permissionResult.success("Please Grant Permission.");

                return;
        }
    }


    /**
     * Maps a type string to a permission check. Keys must match the callers' strings exactly,
     * including case and punctuation such as the trailing period in "Check Phone State
     * Permission.". Any other string returns false, which callers treat as not granted.
     */
    boolean hasPermission(String type) {
        switch (type) {
            // "notification" reads the user's notification switch for the app rather than a
            // runtime permission grant.
            case "notification":
                return NotificationManagerCompat.from(getApplicationContext()).areNotificationsEnabled();
            case "Camera":
                return getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
            case "Read_External":
                return getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            case "Write_Extrenal":
                return getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            case "Check Phone State Permission.": {
                return getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
            }
            case "Write_Calendar":
                return getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED;
            case "post_notification":

                return getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
            case "Check Location Permission.":
                return getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            default:
                return false;

        }

    }

    /**
     * Asks Play services whether the device settings satisfy a high-accuracy request with a 2000
     * ms interval and a 1000 ms fastest interval. A failure goes to
     * handleLocationSettingsException. The listeners are bound to this activity, so they are
     * removed if the activity stops before the check completes.
     */
    public void requestLocationSettings() {

        LocationRequest locationRequest = LocationRequest.create()
                .setInterval(2000)
                .setFastestInterval(1000)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);


        LocationServices.getSettingsClient(this)
                .checkLocationSettings(builder.build())
                .addOnSuccessListener(this, MainActivity::onLocationSettingsSuccess)
                .addOnFailureListener(this, this::handleLocationSettingsException);


    }

    /**
     * getSignalStrength on TelephonyManager is available from Android P (API 28).
     */
    public void reportSignalStrength() {

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        Log.w("MainActivity", "telephonyManager.getSignalStrength()" + telephonyManager.getSignalStrength());
        // Called both directly and after the code 7 grant. It always answers phoneStateResult with
        // the signal strength as text, or null where there is none (no SIM or no service).
        phoneStateResult.success(Objects.toString(telephonyManager.getSignalStrength(), null));

    }
}
