/*
 * Handles each location fix during active navigation. It drops fixes with accuracy worse than 80 m
 * and matches the rest to the route line to advance progressKm. It counts off-route fixes and
 * launches a new route plan after three, marks stops as passed, and detects arrival. It then
 * voices the next maneuver and nearby cameras or signals, and refreshes the activity's UI and
 * camera. All state lives on the NavigationActivity (snapIndex, progressKm, offRouteCount,
 * reachedStops, the announced sets, arrived), and the numbered steps must run in order because
 * each later step reads the progressKm set by the matching step.
 */
package app.map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.charge.GeoUtils;
import app.charge.RoutePlan;
import app.charge.RouteSnap;
import app.charge.RouteStop;
import app.charge.Maneuver;
import app.charge.RoadAlert;
import gr.evveren.fortisi.R;
import gr.evveren.fortisi.ui.NavigationActivity;
import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.math.MathKt;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;
import nav.NavHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

/** Tracking σε μετακίνηση: ταίριασμα θέσης με τη διαδρομή (map matching), στάσεις,
 *  φωνητικές οδηγίες, ειδοποιήσεις για κάμερες/φανάρια, εκτροπή → αναδρομολόγηση. */
public final class NavigationLocationListener implements LocationListener {
    /**
     * The listener keeps no state of its own; every counter and set it updates belongs to this
     * activity.
     */
    public final NavigationActivity activity;

    public NavigationLocationListener(NavigationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLocationChanged(Location loc) {
        NavigationActivity activity = this.activity;

        // Αγνόησε εντελώς fixes κακής ακρίβειας (πολύ μεγάλη ακτίνα) — έτσι και το
        // ταίριασμα στη διαδρομή και το marker της θέσης δεν «πηδούν». Δουλεύουμε με
        // καλές ενδείξεις.
        if (loc.hasAccuracy() && loc.getAccuracy() > 80f) return;

        // The fix is stored before the arrival check, so code that reads lastLocation sees the
        // newest accepted fix even after arrival.
        activity.lastLocation = loc;
        // After arrival there is no matching, announcement or UI refresh; the camera only keeps
        // following if following is enabled.
        if (activity.arrived) {
            if (activity.followCamera) activity.moveCamera();
            return;
        }

        // 1) ταίριασμα στο κοντινότερο τμήμα της γραμμής γύρω από την τρέχουσα θέση.
        RoutePlan nearPlan = activity.plan;
        double[] nearKm = activity.cumulativeKm;
        double nearLatitude = loc.getLatitude();
        double nearLongitude = loc.getLongitude();
        int startIndex = activity.snapIndex;
        // The first search starts from the last snapped segment with the limits 10 and 400; the
        // fallback below repeats it from index 0, with the geometry size as its last argument.
        RouteSnap snap = GeoUtils.nearestSnap(nearPlan.geometry, nearKm, nearLatitude, nearLongitude, startIndex, 10, 400);

        // Αν δεν ξαναβρήκαμε κοντά, ψάξε σε όλη τη διαδρομή (π.χ. παράκαμψη).
        if (snap == null) {
            RoutePlan fullPlan = activity.plan;
            double[] fullKm = activity.cumulativeKm;
            double fullLatitude = loc.getLatitude();
            double fullLongitude = loc.getLongitude();
            RoutePlan sizePlan = activity.plan;
            int size = sizePlan.geometry.size();
            snap = GeoUtils.nearestSnap(fullPlan.geometry, fullKm, fullLatitude, fullLongitude, 0, 0, size);
        }

        HashSet<Integer> reachedStops = activity.reachedStops;
        if (snap != null) {
            // ανοχή = ενεργή ακρίβεια GPS (+ μικρό περιθώριο δρόμου, ~45μ)
            double accuracy = loc.hasAccuracy() ? loc.getAccuracy() : 20.0;
            double dev = accuracy + 45.0;
            if (snap.distanceM > dev) {
                // εκτός γραμμής: αναδρομολόγηση μόνο μετά από 3 συνεχόμενες ενδείξεις
                activity.offRouteCount++;
                RoutePlan routePlan = activity.plan;
                double[] routeKm = activity.cumulativeKm;
                double routeLatitude = loc.getLatitude();
                double routeLongitude = loc.getLongitude();
                RoutePlan routeSizePlan = activity.plan;
                int size = routeSizePlan.geometry.size();
                // A second full-route search runs here even when the first snap already came from
                // one, which catches a rejoin anywhere on the route.
                RouteSnap fullSnap = GeoUtils.nearestSnap(routePlan.geometry, routeKm, routeLatitude, routeLongitude, 0, 0, size);
                if (fullSnap != null && fullSnap.distanceM <= dev) {
                    // επιστροφή στη γραμμή → συνέχισε από εκεί
                    activity.offRouteCount = 0;
                    // Progress jumps straight to the rejoin point, without the 50 m backward limit
                    // applied on the normal path.
                    activity.snapIndex = fullSnap.segment;
                    activity.progressKm = fullSnap.alongKm;
                } else if (activity.offRouteCount >= 3) {
                    long currentTimeMillis = System.currentTimeMillis();
                    // το πολύ μία αναδρομολόγηση ανά 15 δευτερόλεπτα
                    if (!activity.reroutePending && currentTimeMillis - activity.lastRerouteMillis >= 15000L) {
                        activity.reroutePending = true;
                        activity.lastRerouteMillis = currentTimeMillis;
                        ImageView imageView = activity.maneuverIcon;
                        imageView.setImageResource(R.drawable.ic_nav_reroute);
                        View iconView = activity.maneuverIcon;
                        iconView.setRotation(0.0f);
                        TextView distanceView = activity.maneuverDistance;
                        distanceView.setText("");
                        TextView textView = activity.maneuverText;
                        textView.setText(activity.getString(R.string.reroute));
                        String rerouteText = activity.getString(R.string.voice_reroute);
                        activity.speak(rerouteText, true);
                        // The battery level is rounded and clamped to 5..100, so 3.4 becomes 5 and
                        // 101.2 becomes 100.
                        int batteryPercent = RangesKt.coerceIn(MathKt.roundToInt(activity.batteryPercent()), 5, 100);
                        RoutePlan stopsPlan = activity.plan;
                        IntRange indices = CollectionsKt.getIndices(stopsPlan.stops);
                        ArrayList<Object> remainingStops = new ArrayList<>();
                        // Keeps the indices of stops not yet reached, in route order; with three
                        // stops and stop 0 reached, this yields [1, 2].
                        Iterator iterator = indices.iterator();
                        while (true) {
                            if (!iterator.hasNext()) {
                                break;
                            }
                            Object next = iterator.next();
                            if (!reachedStops.contains(((Number) next).intValue())) {
                                remainingStops.add(next);
                            }
                        }
                        // The remaining stops become (latitude, longitude) pairs for the new
                        // request, so passed stops are left out of it.
                        ArrayList<Pair<Double, Double>> stopPoints = new ArrayList<>(remainingStops.size());
                        for (Object item : remainingStops) {
                            int stopIndex = ((Number) item).intValue();
                            RoutePlan latitudePlan = activity.plan;
                            Double stopLatitude = ((RouteStop) latitudePlan.stops.get(stopIndex)).lat;
                            RoutePlan longitudePlan = activity.plan;
                            Double stopLongitude = ((RouteStop) longitudePlan.stops.get(stopIndex)).lon;
                            stopPoints.add(new Pair<>(stopLatitude, stopLongitude));
                        }
                        RoutePlanLoaderKt.launchRoutePlan(activity, loc, batteryPercent, stopPoints);
                    }
                }
            } else {
                activity.offRouteCount = 0;
                activity.snapIndex = snap.segment;
                // το πολύ 50μ προς τα πίσω — ομαλή πρόοδος
                activity.progressKm = Math.max(activity.progressKm - 0.05, snap.alongKm);
            }
        }

        // 2) στάσεις που περάσαμε στη γραμμή
        RoutePlan reachedPlan = activity.plan;
        // i is the stop's position in plan.stops, the same index that reachedStops holds and that
        // the reroute step filters on.
        int i = 0;
        for (Object item : reachedPlan.stops) {
            int nextIndex = i + 1;
            RouteStop routeStop = (RouteStop) item;
            if (!reachedStops.contains(i)) {
                int pointIndex = routeStop.index;
                // A stop with a negative point index is not marked reached by this loop.
                if (pointIndex >= 0) {
                    double[] cumulativeKm = activity.cumulativeKm;
                    double stopKm = cumulativeKm[RangesKt.coerceIn(pointIndex, 0, cumulativeKm.length - 1)];
                    // A stop counts as reached 50 m before its point: for a stop at 20.00 km,
                    // progress of 19.95 km is enough.
                    if (activity.progressKm >= stopKm - 0.05) {
                        reachedStops.add(i);
                        // Unless the user entered the charge level, the battery baseline restarts
                        // from the planned departure charge at this stop and its route distance.
                        if (!activity.socSetByUser) {
                            activity.baseSoc = routeStop.departSoc;
                            activity.baseKm = stopKm;
                        }
                    }
                }
            }
            i = nextIndex;
        }

        // 3) προσέγγιση προορισμού
        RoutePlan destinationPlan = activity.plan;
        Pair destination = (Pair) CollectionsKt.last(destinationPlan.geometry);
        double distanceMeters = GeoUtils.haversineKm(loc.getLatitude(), loc.getLongitude(),
                ((Number) destination.getFirst()).doubleValue(), ((Number) destination.getSecond()).doubleValue()) * 1000;
        // Arrival triggers either within 35 m straight-line of the last route point or when
        // progress is within 30 m of the route's total length, which is the last cumulativeKm
        // entry.
        if (distanceMeters < 35.0
                || activity.progressKm >= ArraysKt.last(activity.cumulativeKm) - 0.03) {
            // Only later fixes return early; this fix still runs the maneuver, alert and UI steps
            // below.
            activity.arrived = true;
            RoutePlan routePlan = activity.plan;
            // Walks the maneuvers from the end, so the last arrival maneuver (type 4, 5 or 6) is
            // the one found.
            ListIterator maneuverIterator = routePlan.maneuvers.listIterator(routePlan.maneuvers.size());
            // ο τελευταίος ελιγμός άφιξης (τύποι 4 έως 6)
            Maneuver maneuver = null;
            while (maneuverIterator.hasPrevious()) {
                Maneuver candidate = (Maneuver) maneuverIterator.previous();
                if (4 <= candidate.type && candidate.type < 7) {
                    maneuver = candidate;
                    break;
                }
            }
            String arrivalText;
            // The spoken text is that maneuver's pre text; when it is blank or no such maneuver
            // exists, the generic arrival string is used instead.
            if (maneuver != null) {
                arrivalText = maneuver.pre;
                if (StringsKt.isBlank(arrivalText)) {
                    arrivalText = null;
                }
                if (arrivalText == null) {
                    arrivalText = activity.getString(R.string.nav_arrive);
                }
            } else {
                arrivalText = activity.getString(R.string.nav_arrive);
            }
            activity.speak(arrivalText, true);
            ImageView flagView = activity.maneuverIcon;
            flagView.setImageResource(R.drawable.ic_nav_flag);
            View iconView = activity.maneuverIcon;
            iconView.setRotation(0.0f);
            TextView distanceView = activity.maneuverDistance;
            distanceView.setText(activity.getString(R.string.nav_arrive));
            TextView textView = activity.maneuverText;
            textView.setText(NavHolder.destinationName);
            View thenView = activity.thenText;
            thenView.setVisibility(View.GONE);
        }

        // 4) φωνητική οδηγία για τον επόμενο ελιγμό ανάλογα με την απόσταση
        int maneuverIndex = activity.nextManeuverIndex();
        if (maneuverIndex >= 0) {
            RoutePlan routePlan = activity.plan;
            Maneuver next = routePlan.maneuvers.get(maneuverIndex);
            double distanceToKm = activity.maneuverKm.get(maneuverIndex) - activity.progressKm;
            double distanceM = distanceToKm * 1000;
            // Location speed is in metres per second; a fix without speed is treated as 13 m/s.
            double speed = loc.hasSpeed() ? loc.getSpeed() : 13.0;
            // πόσο νωρίτερα να γίνεται η προειδοποίηση ανάλογα με την ταχύτητα
            double anticipateM = speed > 22.0 ? 1500.0 : speed > 14.0 ? 700.0 : 350.0;
            // απόσταση όπου λέγεται η οδηγία τη στιγμή του ελιγμού
            double triggerM = Math.max(70.0, speed * 7);
            if (distanceM <= triggerM && !activity.announcedNow.contains(maneuverIndex)) {
                activity.announcedNow.add(maneuverIndex);
                // Marking the maneuver as early-announced as well keeps the early warning from
                // being spoken after the immediate one.
                activity.announcedEarly.add(maneuverIndex);
                String voiceText = next.pre;
                activity.speak(StringsKt.isBlank(voiceText) ? next.text : voiceText, true);
            } else if (distanceM <= anticipateM && distanceM > triggerM * 1.8
                    && !activity.announcedEarly.contains(maneuverIndex)) {
                activity.announcedEarly.add(maneuverIndex);
                // The spoken text falls back from alert to pre to text whenever the current choice
                // is blank.
                String instruction = next.alert;
                if (StringsKt.isBlank(instruction)) {
                    instruction = next.pre;
                }
                if (StringsKt.isBlank(instruction)) {
                    instruction = next.text;
                }
                String distanceText = GeoUtils.formatDistanceAhead(distanceM);
                // The first letter is lowered with the Greek locale so the instruction reads on
                // naturally after the distance and comma prefix.
                if (instruction.length() != 0) {
                    String first = instruction.substring(0, 1);
                    Locale greek = GeoUtils.greekLocale;
                    String lowerFirst = first.toLowerCase(greek);
                    String rest = instruction.substring(1);
                    instruction = lowerFirst.concat(rest);
                }

                activity.speak(distanceText + ", " + instruction, true);
            }
        }

        // 5) Κάμερες/φώτα κατά μήκος — ενημέρωση έγκαιρα πριν κάθε κίνδυνο.
        List alerts = activity.hazards;
        if (alerts.isEmpty()) {
            View chipView = activity.alertChip;
            chipView.setVisibility(View.GONE);
        } else {
            double speed2 = loc.hasSpeed() ? loc.getSpeed() : 13.0;
            HashSet<Integer> announcedAlerts = activity.announcedAlerts;
            Pair nearestAlert = null;

            Iterator alertIterator = alerts.iterator();
            int alertIndex = 0;
            while (alertIterator.hasNext()) {
                Object object = alertIterator.next();
                int nextAlertIndex = alertIndex + 1;
                RoadAlert alert = (RoadAlert) object;
                double alertDistanceKm = alert.alongKm - activity.progressKm;
                double alertDistanceMeters = alertDistanceKm * 1000;
                // αγνόησε ό,τι περάσαμε πάνω από 20μ ή απέχει πάνω από 1,5χλμ
                if (!(alertDistanceMeters < -20.0) && !(alertDistanceMeters > 1500.0)) {
                    String typeString = alert.kind;
                    boolean alertTrafficSignal = "traffic_signals".equals(typeString);
                    // The chip candidate is the first non-signal alert at or ahead of the car in
                    // list order; traffic signals can be announced but are not chosen for the
                    // chip.
                    if (!alertTrafficSignal && nearestAlert == null && alertDistanceMeters >= 0.0) {
                        nearestAlert = new Pair<>(alert, alertDistanceMeters);
                    }
                    // Each alert index is announced at most once; an alert that fails the checks
                    // below is not recorded and is tested again on the next fix.
                    if (!announcedAlerts.contains(alertIndex) && !(alertDistanceMeters < 0.0)) {
                        // ζώνη ειδοποίησης: κάμερες νωρίτερα, φανάρια ανάλογα με την ταχύτητα
                        double cameraZone = speed2 > 22.0 ? 800.0 : 400.0;
                        double zone = alertTrafficSignal
                                ? Math.max(120.0, 9 * speed2)
                                : cameraZone;
                        // οι επιλογές του χρήστη για το τι να ειδοποιεί
                        if (!(alertDistanceMeters > zone)
                                && (alertTrafficSignal || activity.getSharedPreferences("fortisi", Context.MODE_PRIVATE)
                                .getBoolean("nav_cameras", true))
                                && (!alertTrafficSignal
                                || (activity.getSharedPreferences("fortisi", Context.MODE_PRIVATE)
                                .getBoolean("nav_signals", true)
                                && !(speed2 < 3.0)))) {
                            announcedAlerts.add(alertIndex);
                            String message;
                            // Red lights and speed cameras get their own messages, with the
                            // camera's speed limit appended when known; every other kind,
                            // including traffic signals, uses the generic traffic message.
                            if ("red_light".equals(typeString)) {
                                message = activity.getString(R.string.alert_redlight_dist,
                                        GeoUtils.formatDistanceAhead(alertDistanceMeters));
                            } else if ("speed_camera".equals(typeString)) {
                                String distanceMessage = activity.getString(R.string.alert_speedcam_dist,
                                        GeoUtils.formatDistanceAhead(alertDistanceMeters));
                                Number speedLimit = alert.maxspeed;
                                String limitMessage;
                                if (speedLimit == null || (limitMessage = activity.getString(R.string.alert_speedcam_limit,
                                        Integer.valueOf(speedLimit.intValue()))) == null) {
                                    limitMessage = "";
                                }
                                message = distanceMessage + limitMessage;
                            } else {
                                message = activity.getString(R.string.alert_traffic_dist,
                                        GeoUtils.formatDistanceAhead(alertDistanceMeters));
                            }
                            activity.speak(message, false);
                        }
                    }
                }
                alertIndex = nextAlertIndex;
            }
            // The chip is hidden when there is no candidate or the camera setting is off, even if
            // a signal was announced above.
            if (nearestAlert == null || !activity.getSharedPreferences("fortisi", Context.MODE_PRIVATE)
                    .getBoolean("nav_cameras", true)) {
                View hiddenChip = activity.alertChip;
                hiddenChip.setVisibility(View.GONE);
            } else {
                View shownChip = activity.alertChip;
                shownChip.setVisibility(View.VISIBLE);
                TextView chipText = activity.alertChip;
                RoadAlert chipAlert = (RoadAlert) nearestAlert.getFirst();
                String label = activity.alertLabel(chipAlert);

                // The chip pairs the label with a plain distance from formatDistance, unlike the
                // spoken messages, which use formatDistanceAhead.
                String distText = GeoUtils.formatDistance(((Number) nearestAlert.getSecond()).doubleValue());
                chipText.setText(label + " · " + distText);
                TextView chipIcon = activity.alertChip;
                String chipType = chipAlert.kind;

                // Red lights get their own icon; every other chip kind uses the camera icon.
                chipIcon.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        "red_light".equals(chipType)
                                ? R.drawable.ic_alert_redlight
                                : R.drawable.ic_alert_camera,
                        0, 0, 0);
                TextView tintChip = activity.alertChip;
                Drawable drawable = tintChip.getCompoundDrawablesRelative()[0];
                if (drawable != null) {
                    drawable.setTint(-1);
                }
            }
        }

        // 6) ζωντανά στοιχεία
        activity.updateNavigationUi();
        // ακολούθησε τη θέση με την κάμερα του χάρτη
        if (activity.followCamera) {
            activity.moveCamera();
        }
    }
}
