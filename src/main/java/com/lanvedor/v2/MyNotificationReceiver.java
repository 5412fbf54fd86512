/*
 * Handles taps on the Yes/No buttons of the geofence notification. It first cancels notification
 * id 5 so the prompt goes away. An action containing "No" is only logged. Any other action, "Yes"
 * included, opens MainActivity with two extras that ask it to show a bar code.
 */
package com.lanvedor.v2;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String actionName = intent.getAction();

        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final int notificationId = 5;
        notificationManager.cancel(notificationId);

        // contains() is used rather than equals(), so any action string holding "No" takes this
        // branch.
        if(actionName.contains("No")) {
            System.out.println("Action click" + actionName);
        }
        else
        {
            System.out.println("Action click" + actionName);
            Intent resultIntent = new Intent(context, MainActivity.class);

            resultIntent.putExtra("notificationType","type");
            resultIntent.putExtra("notificationMessage","Show Bar Code");
            // NEW_TASK is needed because the activity is started from a receiver context, not from
            // an Activity.
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(resultIntent);

        }


    }

}
