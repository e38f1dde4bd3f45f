/*
 * Each instance is tied to one button of the detail screen, and the int given at construction
 * picks its action. Every action except back and the public charging points page reads the
 * activity's station field at click time and does nothing while it is null. Actions that leave the
 * app start an implicit intent and catch the failure, showing a toast when no app can handle it.
 * Favorites change through the shared repository from AppState, and then the activity redraws its
 * favorite button.
 */
package app.map;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import app.maps.AppState;
import app.station.Station;
import app.stations.StationNavigation;
import app.stations.StationUtils;
import gr.evveren.fortisi.R;
import gr.evveren.fortisi.ui.StationDetailActivity;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Click handler for the buttons of the station detail screen: back, favorite, navigation, sharing,
 * e-mail report, opening a maps app and opening the public charging points page.
 */
public final class StationDetailClickListener implements View.OnClickListener {
    public final int action;
    public final StationDetailActivity activity;

    public StationDetailClickListener(StationDetailActivity activity, int i) {
        action = i;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                StationDetailActivity activity = this.activity;
                // Back closes the detail screen itself instead of starting a new screen.
                activity.finish();
                return;
            case 1:
                StationDetailActivity activity2 = this.activity;
                Station station = activity2.station;
                if (station != null) {
                    // The toggle result picks the toast: true shows the "added" message, false the
                    // "removed" one.
                    boolean added = AppState.repository().toggleFavorite(station.id);
                    // The button is redrawn before the toast, so its icon already matches the new
                    // favorite state.
                    activity2.updateFavoriteButton();
                    Toast.makeText(activity2, added ? R.string.station_added_favorite : R.string.station_removed_favorite, Toast.LENGTH_SHORT).show();
                    return;
                }
                return;
            case 2:
                StationDetailActivity activity3 = this.activity;
                Station station2 = activity3.station;
                if (station2 != null) {
                    StationNavigation.navigateToStation(activity3, station2);
                    return;
                }
                return;
            case 3:
                StationDetailActivity activity4 = this.activity;
                Station station3 = activity4.station;
                if (station3 != null) {
                    StationUtils.shareStation(activity4, station3);
                    return;
                }
                return;
            case 4:
                StationDetailActivity activity5 = this.activity;
                Station station4 = activity5.station;
                if (station4 != null) {
                    Object[] bodyArgs = new Object[4];
                    // Only null parts are dropped and blank strings are kept. For example, address
                    // "Main 1" with city null gives "Main 1", and both null gives "".
                    String addressPart = String.join(", ", ArraysKt.filterNotNull(new String[]{station4.address, station4.city}));
                    Object[] subjectArgs = new Object[1];
                    subjectArgs[0] = station4.id;
                    String subject = activity5.getString(R.string.report_subject_format, subjectArgs);
                    Intrinsics.checkNotNullExpressionValue(subject, "getString(...)");
                    double lat = station4.lat;
                    double lon = station4.lon;
                    bodyArgs[0] = station4.name;
                    bodyArgs[1] = station4.id;
                    bodyArgs[2] = addressPart;
                    // Coordinates are joined as "lat, lon", so 37.98 and 23.72 give "37.98,
                    // 23.72".
                    bodyArgs[3] = lat + ", " + lon;
                    // The four arguments fill report_body_format in a fixed order: name, id,
                    // address text, then coordinates.
                    String body = activity5.getString(R.string.report_body_format, bodyArgs);
                    Intrinsics.checkNotNullExpressionValue(body, "getString(...)");
                    Intent intent = new Intent("android.intent.action.SENDTO");
                    // SENDTO with "mailto:" data limits the handlers to email apps. The recipient,
                    // subject and body go in extras.
                    intent.setData(Uri.parse("mailto:"));
                    intent.putExtra("android.intent.extra.EMAIL", new String[]{"dteo@yme.gov.gr"});
                    intent.putExtra("android.intent.extra.SUBJECT", subject);
                    intent.putExtra("android.intent.extra.TEXT", body);
                    // A failed start, such as ActivityNotFoundException when no email app is
                    // installed, shows the no_email_app toast instead of crashing.
                    try {
                        activity5.startActivity(intent);
                        return;
                    } catch (Exception unused) {
                        Toast.makeText(activity5, R.string.no_email_app, Toast.LENGTH_LONG).show();
                        return;
                    }
                } else {
                    return;
                }
            case 5:
                StationDetailActivity activity7 = this.activity;
                Station it = activity7.station;
                if (it != null) {
                    Intent[] intents = new Intent[2];
                    String encodedName = Uri.encode(it.name);
                    // The name is URI-encoded so that spaces or parentheses don't break the label.
                    // For example, 37.9, 23.7 and "A B" give "geo:37.9,23.7?q=37.9,23.7(A%20B)".
                    intents[0] = new Intent("android.intent.action.VIEW", Uri.parse("geo:" + it.lat + "," + it.lon + "?q=" + it.lat + "," + it.lon + "(" + encodedName + ")"));
                    // The web fallback searches the same coordinates, written as lat,lon.
                    intents[1] = new Intent("android.intent.action.VIEW", Uri.parse("https://www.google.com/maps/search/?api=1&query=" + it.lat + ',' + it.lon));

                    // Try the geo: intent first, then the web map
                    for (Object next : CollectionsKt.listOf(intents)) {
                        Intrinsics.checkNotNullExpressionValue(next, "next(...)");
                        Intent mapIntent = (Intent) next;
                        try {
                            activity7.startActivity(mapIntent);
                            // The first intent that starts ends the click. A failure is swallowed
                            // and the next intent is tried, so the toast below shows only when
                            // both fail.
                            return;
                        } catch (Exception unused) {
                        }
                    }
                    Toast.makeText(activity7, R.string.no_maps_app, Toast.LENGTH_LONG).show();
                    return;
                }
                return;
            default:
                StationDetailActivity activity6 = this.activity;
                String url = "https://electrokinisi.yme.gov.gr/public/ChargingPoints/";
                // checkNotNullParameter throws at once if activity6 is null, before any intent is
                // built.
                Intrinsics.checkNotNullParameter(activity6, "activity");
                try {
                    activity6.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                } catch (ActivityNotFoundException unused2) {
                    Toast.makeText(activity6, R.string.cannot_open_browser, Toast.LENGTH_SHORT).show();
                } catch (Exception unused3) {
                    Toast.makeText(activity6, R.string.cannot_open_browser, Toast.LENGTH_SHORT).show();
                }
                return;
        }
    }
}
