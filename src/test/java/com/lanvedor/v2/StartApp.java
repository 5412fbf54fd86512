/*
 * Drives MainActivity from a script: each line that is not blank and not a # comment is split into
 * at most three words. The first word chooses between listening on an event channel, creating a
 * view of a given type, or sending a method call. For a method call, the first word is the channel
 * and the second is the method. An optional third word is parsed as JSON and converted by fromJson
 * into the maps, lists and numbers that handlers receive. After each line, settle pumps the main
 * looper so that replies posted from other threads print before the next line is read.
 */
package com.lanvedor.v2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.platform.PlatformView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The start, not a test: Android (Robolectric) launches MainActivity on a device where the app's
 * permissions were granted, each network has its type name and there is one calendar, and this plays the Dart side from the file of calls named by
 * -Dcalls, printing each answer and event as it comes.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants every permission the manifest requests, so the app's permission checks pass
        // without a prompt.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        for (NetworkInfo info : ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            // Sets each NetworkInfo's type name by reflection to the name that matches its type
            // number.
            ReflectionHelpers.setField(info, "mTypeName", ConnectivityManager.getNetworkTypeName(info.getType()));
        }
        Dart.calendar(1);
        // setup() takes the activity through creation and resume, so configureFlutterEngine has
        // registered its channels before any line is played.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DartExecutor dart = activity.getFlutterEngine().getDartExecutor();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // The limit of 3 keeps the JSON whole even when it holds spaces: "app getData {"a":
            // 1}" gives app, getData and {"a": 1}. A one-word line makes words[1] throw, and the
            // catch reports it.
            String[] words = line.split("\\s+", 3);
            try {
                // nextValue reads only the first JSON value. Malformed JSON throws before anything
                // is sent.
                Object arguments = words.length > 2 ? fromJson(new JSONTokener(words[2]).nextValue()) : null;
                if (words[0].equals("listen")) {
                    String channel = words[1];
                    // The sink goes to the stream handler's onListen, and every event pushed into
                    // it is printed for as long as the handler keeps it.
                    if (!dart.listen(channel, event -> System.out.println("< " + channel + " event: " + event))) {
                        System.out.println("< no event channel " + channel);
                    }
                } else if (words[0].equals("view")) {
                    PlatformView view = activity.getFlutterEngine().getPlatformViewsController().createView(words[1], arguments);
                    System.out.println(view == null ? "< no view type " + words[1] : "< view " + view.getClass().getSimpleName());
                } else {
                    String call = words[0] + " " + words[1];
                    List<Object> answers = new ArrayList<>();
                    // Answers are collected as well as printed, so that after settling an empty
                    // list shows the handler has not replied.
                    boolean handled = dart.invokeMethod(words[0], words[1], arguments, answer -> {
                        answers.add(answer);
                        System.out.println("< " + call + ": " + answer);
                    });
                    settle();
                    if (answers.isEmpty()) {
                        // A handled call with no answer means the handler kept the result for
                        // later, and the reply may still print during a later settle.
                        System.out.println(handled ? "< " + call + ": no answer yet" : "< no method channel " + words[0]);
                    }
                    // Skips the settle at the end of the loop, because this branch has already
                    // settled.
                    continue;
                }
            } catch (Exception e) {
                // A failing line is reported and the script carries on with the next one.
                System.out.println("< error: " + e);
            }
            settle();
        }
    }

    /** Runs the main looper, then moves it on a little so that work from other threads arrives. */
    private static void settle() throws InterruptedException {
        // idle runs what is already due. The 40 steps then advance looper time 5 ms at a time (200
        // ms in all), while the 10 ms sleeps (about 400 ms of real time) let background threads
        // post their results.
        shadowOf(Looper.getMainLooper()).idle();
        for (int step = 0; step < 40; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            Thread.sleep(10);
        }
    }

    /** As Flutter's codec hands values over: whole numbers become Integer, others Double. */
    private static Object fromJson(Object value) throws Exception {
        if (value instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(((JSONObject) value).get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(fromJson(((JSONArray) value).get(i)));
            }
            return list;
        }
        if (value instanceof Number) {
            double number = ((Number) value).doubleValue();
            // Whole numbers within int range become Integer: 3 and 3.0 give 3. The value 2.5 stays
            // a Double, and 3000000000 stays a Double because it is above Integer.MAX_VALUE.
            return number == Math.rint(number) && Math.abs(number) <= Integer.MAX_VALUE ? (Object) (int) number : (Object) number;
        }
        // JSONObject.NULL, the parser's marker for JSON null, becomes Java null. Strings and
        // booleans pass through unchanged.
        return value == JSONObject.NULL ? null : value;
    }
}
