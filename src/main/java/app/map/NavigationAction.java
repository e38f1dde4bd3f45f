/*
 * A Kotlin Function0 callback that runs one of five actions on a NavigationActivity, chosen by the
 * mode given at construction: fit the camera to the rest of the route, reopen the plan, hand the
 * final route point to external navigation, resume camera following, or toggle voice guidance.
 * Each branch reads and writes the activity's fields directly, so the activity must already hold a
 * plan before most branches run. Modes 0 and 3 are opposites: 0 turns followCamera off and shows
 * the recenter button, and 3 turns it back on and hides the button.
 */
package app.map;

import android.content.Context;
import android.location.Location;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.charge.RouteRequest;
import app.charge.RoutePlan;
import app.stations.StationNavigation;
import gr.evveren.fortisi.R;
import gr.evveren.fortisi.ui.NavigationActivity;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.ranges.RangesKt;
import nav.NavHolder;

import java.util.List;

public final class NavigationAction implements Function0<Unit> {

    public final NavigationActivity activity;
    /**
     * Values 0 to 3 select their own branch; any other value falls through to the voice toggle.
     */
    public final int mode;

    public NavigationAction(NavigationActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Unit invoke() {
        Unit result = Unit.INSTANCE;
        NavigationActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                {
                    // επισκόπηση της υπόλοιπης διαδρομής
                    GoogleMap map = activity.googleMap;
                    if (map != null) {
                        // Turning follow off keeps the next fix from pulling the camera back, and sets
                        // View.VISIBLE for the recenter button.
                        activity.followCamera = false;
                        FloatingActionButton recenter = activity.recenter;
                        recenter.setVisibility(View.VISIBLE);
                        LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();

                        int snapIndex = activity.snapIndex;
                        RoutePlan sizePlan = activity.plan;
                        // The snap index is clamped to the geometry's last valid index, so for a
                        // 10-point route a snapIndex of 12 becomes 9 and the subList below still
                        // holds the final point, giving the bounds builder at least one point.
                        int index = RangesKt.coerceIn(snapIndex, 0, sizePlan.geometry.size() - 1);
                        RoutePlan pointsPlan = activity.plan;
                        List points = pointsPlan.geometry;
                        // Each geometry entry is a (latitude, longitude) pair; only the points
                        // from the current snapped position to the end are added, so the part of
                        // the route already driven is left out of the fit.
                        for (Pair point : (List<Pair>) points.subList(index, points.size())) {
                            double latitude = ((Number) point.getFirst()).doubleValue();
                            double longitude = ((Number) point.getSecond()).doubleValue();
                            boundsBuilder.include(new LatLng(latitude, longitude));
                        }
                        Location location = activity.lastLocation;
                        // The current fix is added when it is known, which keeps the car in frame
                        // even if it has strayed from the line.
                        if (location != null) {
                            double latitude = location.getLatitude();
                            double longitude = location.getLongitude();
                            boundsBuilder.include(new LatLng(latitude, longitude));
                        }
                        try {
                            // The 48 dp padding is converted to pixels: density 2.0 gives 96 px. A
                            // failing bounds update is caught, so the tilt and bearing reset below
                            // still runs.
                            // The fit is a move, not an animation, so the camera position read
                            // below is the fitted one.
                            map.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), (int) (48 * activity.getResources().getDisplayMetrics().density)));
                        } catch (Throwable throwable) {
                        }
                        // ίδιο σημείο και zoom, χωρίς κλίση και περιστροφή
                        CameraPosition cameraPosition = map.getCameraPosition();
                        float zoom = cameraPosition.zoom;
                        LatLng target = cameraPosition.target;
                        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(target, zoom, 0.0f, 0.0f)));
                    }
                    // Without a map this branch does nothing.
                    return result;
                }
            case 1:
                {
                    RouteRequest routeRequest = activity.request;
                    RoutePlan routePlan = activity.plan;
                    activity.openPlan(routeRequest, routePlan);
                    return result;
                }
            case 2:
                {
                    RoutePlan routePlan = activity.plan;
                    // The last geometry point is used as the destination, and the name comes from
                    // NavHolder.
                    Pair last = (Pair) CollectionsKt.last(routePlan.geometry);
                    StationNavigation.navigateExternally(activity, ((Number) last.getFirst()).doubleValue(), ((Number) last.getSecond()).doubleValue(), NavHolder.destinationName);
                    return result;
                }
            case 3:
                {
                    activity.followCamera = true;
                    FloatingActionButton recenter = activity.recenter;
                    // The recenter button hides while the camera follows.
                    recenter.setVisibility(View.GONE);
                    // moveCamera is called here so the view re-centres at once instead of waiting
                    // for the next fix.
                    activity.moveCamera();
                    return result;
                }
            default:
                {
                    // εναλλαγή φωνητικών οδηγιών και αποθήκευση της επιλογής
                    boolean voiceOn = activity.getSharedPreferences("fortisi", Context.MODE_PRIVATE).getBoolean("nav_voice", true);
                    activity.getSharedPreferences("fortisi", Context.MODE_PRIVATE).edit().putBoolean("nav_voice", !voiceOn).apply();

                    FloatingActionButton voiceFab = activity.voiceFab;
                    // The icon and the toast both follow the new state, !voiceOn.
                    voiceFab.setImageResource(!voiceOn ? 2131230961 : 2131230960);

                    // Speech in progress is stopped only when voice is being switched off, and a
                    // null engine is skipped.
                    if (voiceOn) {
                        TextToSpeech tts = activity.tts;
                        if (tts != null) {
                            tts.stop();
                        }
                    }

                    Toast.makeText(activity, !voiceOn ? R.string.nav_voice_on : R.string.nav_voice_off, Toast.LENGTH_SHORT).show();
                    return result;
                }
        }
    }
}
