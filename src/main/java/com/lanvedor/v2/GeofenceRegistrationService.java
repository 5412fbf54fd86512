/*
 * Turns geofence intents into a notification that asks the user to open the app. onHandleIntent
 * runs for each intent on the IntentService worker thread and reads a GeofencingEvent from it.
 * Only an enter transition builds text from the triggering geofence IDs and passes it to
 * sendNotification. That text is only logged. sendNotification posts a Yes/No notification with id
 * 5, but only while the "locked" flag in the "geoFencing" preferences is true. Its two buttons
 * broadcast to MyNotificationReceiver, which cancels the same id.
 */
package com.lanvedor.v2;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.lanvedor.cal.R;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

public class GeofenceRegistrationService extends IntentService {

    /**
     * Fetched again on every call to sendNotification that passes the gate; it is not read
     * anywhere else here.
     */
    public NotificationManager notificationManager;


    public GeofenceRegistrationService()
    {
        // IntentService uses this name for its worker thread.
        super("GeoIntentService");
    }

    /**
     * Joins the request IDs of the triggered geofences behind a direction word. For example, an
     * enter event with IDs "home" and "office" gives "Entering home, office". It is called here
     * only for enter transitions.
     */
    private String buildTransitionText(int transitionType, List<Geofence> triggeredGeofences)
    {
        ArrayList<String > triggeredIDs = new ArrayList<String>();
        for (Geofence g:triggeredGeofences)
        {
            triggeredIDs.add(g.getRequestId());
        }
        String transitionText = null;
        // 1 = enter, 2 = exit
        if (transitionType == Geofence.GEOFENCE_TRANSITION_ENTER)
        {
            transitionText = "Entering ";
        }
        else if (transitionType == Geofence.GEOFENCE_TRANSITION_EXIT)
        {
            transitionText = "Exiting ";
        }
        // An empty list gives just the prefix, such as "Entering ".
        return transitionText + TextUtils.join(", ", triggeredIDs);
    }



    private void sendNotification(String msg) {

        // Two preference files are read. The display name comes from "CompanyName", but the gate
        // below reads "locked" from "geoFencing".
        SharedPreferences prefs = getSharedPreferences("CompanyName", Context.MODE_PRIVATE);
        SharedPreferences geoFencingPrefs = getSharedPreferences("geoFencing", Context.MODE_PRIVATE);
        // When no name is saved, the title and the body text both use a single space.
        String name =prefs.getString("name", " ");

            // msg goes only to the log; the notification text is built from name alone.
            Log.i("GeoIntentService", "sendNotification: " + msg);
            System.out.println("Send Notification hit");
            System.out.println("bool Value of shared "+ prefs.getBoolean("locked", false)+"");
            // If the flag is false or missing, nothing is posted and the method ends.
            if (geoFencingPrefs.getBoolean("locked", false) == true) {







                notificationManager = (NotificationManager)
                        getApplicationContext().getSystemService(getApplicationContext().NOTIFICATION_SERVICE);
                NotificationCompat.Builder mBuilder;


                // Notification channels are required from Android O. Creating a channel whose id
                // already exists keeps the existing channel, so calling this on every notification
                // does no harm.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String NOTIFICATION_CHANNEL_ID = "1001";
                    String CHANNEL_NAME = NOTIFICATION_CHANNEL_ID;
                    NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                            CHANNEL_NAME,
                            NotificationManager.IMPORTANCE_DEFAULT);
                    notificationManager.createNotificationChannel(mChannel);
                    mBuilder = new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID);
                } else {
                    mBuilder = new NotificationCompat.Builder(getApplicationContext());
                }
                mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
                mBuilder.setSmallIcon(R.drawable.action_block_icon);
                mBuilder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;



                // Title is the saved name; the expanded body asks whether to launch "<name> App".
                mBuilder.setContentTitle(name);
                mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText("Do you want to launch " + name+" App"));

                // This fixed id means each new notification replaces the previous one.
                // MyNotificationReceiver cancels this same id 5.
                int notificationId = 5;

                // The Yes and No intents differ by action and request code (0 and 1), so the
                // system keeps them as two separate PendingIntents. The NOTIFICATION_ID extras (0
                // and 1) are not the posted id 5.
                Intent yesButton = new Intent(this, MyNotificationReceiver.class);
                yesButton.setAction("Yes");
                yesButton.putExtra("android.intent.extra.NOTIFICATION_ID", 0);
                PendingIntent yesIntent = PendingIntent.getBroadcast(this, 0, yesButton, PendingIntent.FLAG_IMMUTABLE);
                mBuilder.addAction(R.drawable.action_block_icon, "YES    ", yesIntent);

                Intent noButton = new Intent(this, MyNotificationReceiver.class);
                noButton.setAction("No");
                noButton.putExtra("android.intent.extra.NOTIFICATION_ID", 1);
                // FLAG_CANCEL_CURRENT drops any earlier No PendingIntent and creates a fresh one.
                PendingIntent noIntent = PendingIntent.getBroadcast(this, 1, noButton, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                mBuilder.addAction(R.drawable.ic_iconfinder_muscle__traps__traps__shoulders__exercise__shoulders__2727714, "         NO", noIntent);
                notificationManager.notify(notificationId, mBuilder.build());



            }
        }

    @Override
    protected void onHandleIntent(Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // An error event is only logged; no notification follows.
        if(geofencingEvent.hasError())
        {
            System.out.println("GeofencingEvent error"+geofencingEvent.getErrorCode());
            Log.d("GeoIntentService","GeofencingEvent error "+geofencingEvent.getErrorCode());
        }
        else
        {
            int transition = geofencingEvent.getGeofenceTransition();
            List<Geofence> triggeredGeofences = geofencingEvent.getTriggeringGeofences();
            Geofence geofence = triggeredGeofences.get(0);

            // 1 = enter
            if (transition == Geofence.GEOFENCE_TRANSITION_ENTER)
            {
                System.out.println("You are inside The Area");
                String transitionText = buildTransitionText(transition, triggeredGeofences);
                sendNotification(transitionText);
            }
            else
            {
                // Exit and any other transition type only print a message.
                System.out.println("You are outside The Area");

            }
        }
    }
}
