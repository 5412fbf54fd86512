/*
 * Turns each location map into a circular geofence that fires on entry and exit and never expires,
 * and registers the whole set with the Play services geofencing client. Registration and removal
 * are both tied to one PendingIntent aimed at GeofenceRegistrationService. Because both paths
 * build that intent the same way, removeGeofences can find and drop what addGeofences registered.
 * Success and failure are only logged under the "GeofenceHelper" tag, and nothing is returned to
 * the caller.
 */
package geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.lanvedor.v2.GeofenceRegistrationService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Adds or removes the geofences that the "Geofence" channel receives from Dart: a list of maps
 * with "id", "latitude", "longitude" and "radius" (metres). Transitions reach
 * GeofenceRegistrationService.
 */
public class GeofenceHelper {
    private final Context context;
    /**
     * Held as given and read only by addGeofences; removeGeofences does not need it.
     */
    private final List<Map<String, Object>> locations;

    /**
     * The third argument is accepted but not stored.
     */
    public GeofenceHelper(Context context, List<Map<String, Object>> locations, boolean isGeoNotificationForAppLaunchOn) {
        this.context = context;
        this.locations = locations;
    }

    private PendingIntent getGeofencePendingIntent() {
        // An explicit intent with request code 0 and FLAG_UPDATE_CURRENT resolves to the same
        // PendingIntent on every call, which is how removal matches an earlier add.
        Intent intent = new Intent(context, GeofenceRegistrationService.class);
        // Mutable, since Play services fills in the transition extras.
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    public void addGeofences() {
        List<Geofence> geofences = new ArrayList<>();
        for (Map<String, Object> location : locations) {
            // String.valueOf turns a numeric id such as 7 into "7". Latitude, longitude and radius
            // are read through Number, so an Integer radius of 150 becomes 150.0f metres. A
            // missing or non-numeric value throws here, before anything is registered.
            geofences.add(new Geofence.Builder()
                    .setRequestId(String.valueOf(location.get("id")))
                    .setCircularRegion(((Number) location.get("latitude")).doubleValue(),
                            ((Number) location.get("longitude")).doubleValue(),
                            ((Number) location.get("radius")).floatValue())
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .build());
        }
        // INITIAL_TRIGGER_ENTER makes a device that is already inside a fence get an enter
        // transition as soon as the fence is registered.
        GeofencingRequest request = new GeofencingRequest.Builder()
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                .addGeofences(geofences)
                .build();
        // The call is asynchronous, so this method returns before the outcome is known; the result
        // shows up only in the log.
        LocationServices.getGeofencingClient(context).addGeofences(request, getGeofencePendingIntent())
                .addOnSuccessListener(unused -> Log.i("GeofenceHelper", "Geofences added"))
                .addOnFailureListener(e -> Log.w("GeofenceHelper", "Adding geofences failed: " + e));
    }

    public void removeGeofences() {
        // Removes every geofence registered with this PendingIntent, not selected ids, so the list
        // held in locations plays no part here.
        LocationServices.getGeofencingClient(context).removeGeofences(getGeofencePendingIntent())
                .addOnSuccessListener(unused -> Log.i("GeofenceHelper", "Geofences removed"))
                .addOnFailureListener(e -> Log.w("GeofenceHelper", "Removing geofences failed: " + e));
    }
}
