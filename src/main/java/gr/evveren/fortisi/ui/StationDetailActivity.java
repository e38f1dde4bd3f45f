/*
 * Shows details for one charging station, whose id arrives as the station_id intent extra.
 * onCreate binds the layout's views to public fields and closes the screen when the id is missing
 * or blank. Otherwise it wires the toolbar and buttons to StationDetailClickListener instances and
 * hands the activity and id to launchStationDetail. The views and station are public fields,
 * reachable by the listeners and the loader that receive this activity; addInfoRow and
 * updateFavoriteButton are the helpers for adding rows and refreshing the star.
 */
package gr.evveren.fortisi.ui;

import app.maps.AppState;
import app.map.StationDetailClickListener;
import app.map.StationDetailContentKt;
import app.station.Station;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

import gr.evveren.fortisi.R;

import kotlin.text.StringsKt;

public final class StationDetailActivity extends AppCompatActivity {

    public TextView nameView;
    public TextView addressView;
    public TextView statusView;
    public TextView openingHoursText;
    public TextView priceText;
    public ImageButton favoriteButton;
    public LinearLayout infoContainer;
    public LinearLayout photosSection;
    public TextView photosTitle;
    public TextView photosText;
    public TextView attribution;
    /**
     * Created by the loader on its first run and reused after that.
     */
    public LinearLayout connectorsContainer;
    public TextView pointsTitle;
    public LinearLayout evseContainer;
    public View priceNotice;
    public MaterialButton navigateButton;
    public MaterialButton shareButton;
    public MaterialButton reportButton;
    public MaterialButton openMapButton;

    /**
     * Null until set from outside; updateFavoriteButton does nothing while it is null.
     */
    public Station station;
    public LinearLayout contentLayout;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_detail);

        // The second argument selects the action the listener performs.
        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        // Code 0 goes to the toolbar's navigation icon and is attached before the id check, so the
        // toolbar works even on the path that finishes; codes 1 to 6 go to the controls below.
        toolbar.setNavigationOnClickListener(new StationDetailClickListener(this, 0));

        nameView = findViewById(R.id.detailName);
        addressView = findViewById(R.id.detailAddress);
        statusView = findViewById(R.id.detailStatus);
        openingHoursText = findViewById(R.id.detailOpeningHours);
        priceText = findViewById(R.id.detailPrice);
        favoriteButton = findViewById(R.id.favoriteButton);
        infoContainer = findViewById(R.id.infoContainer);
        photosSection = findViewById(R.id.photosSection);
        photosTitle = findViewById(R.id.photosTitle);
        photosText = findViewById(R.id.photosText);
        attribution = findViewById(R.id.attribution);
        pointsTitle = findViewById(R.id.pointsTitle);
        evseContainer = findViewById(R.id.evseContainer);
        priceNotice = findViewById(R.id.priceNotice);
        navigateButton = findViewById(R.id.navigateButton);
        shareButton = findViewById(R.id.shareButton);
        reportButton = findViewById(R.id.reportButton);
        openMapButton = findViewById(R.id.openMapButton);

        String stationId = getIntent().getStringExtra("station_id");
        // A missing or blank id closes the screen before any listener
        // is attached or loading starts.
        if (stationId == null || StringsKt.isBlank(stationId)) {
            finish();
            return;
        }

        favoriteButton.setOnClickListener(new StationDetailClickListener(this, 1));
        navigateButton.setOnClickListener(new StationDetailClickListener(this, 2));
        shareButton.setOnClickListener(new StationDetailClickListener(this, 3));
        reportButton.setOnClickListener(new StationDetailClickListener(this, 4));
        openMapButton.setOnClickListener(new StationDetailClickListener(this, 5));
        attribution.setOnClickListener(new StationDetailClickListener(this, 6));

        // Loading starts only after every listener is attached.
        StationDetailContentKt.launchStationDetail(this, stationId);
    }

    public final void addInfoRow(String label, String value) {
        // Inflated with attachToRoot false so the row takes infoContainer's layout params but is
        // added explicitly below; each call appends one label and value row.
        View row = LayoutInflater.from(this).inflate(R.layout.item_station_info_row, infoContainer, false);
        ((TextView) row.findViewById(R.id.infoLabel)).setText(label);
        ((TextView) row.findViewById(R.id.infoValue)).setText(value);
        infoContainer.addView(row);
    }

    /**
     * Chooses the filled or outlined star and the matching content description by whether the
     * station id is in the repository's favorites, so icon and description always agree; the
     * favorites are read once for each.
     */
    public final void updateFavoriteButton() {
        Station current = station;
        if (current != null) {
            favoriteButton.setImageResource(AppState.repository().getFavorites().contains(current.id)
                    ? R.drawable.fluent_star_24_filled : R.drawable.fluent_star_24_regular);
            favoriteButton.setContentDescription(getString(
                    AppState.repository().getFavorites().contains(current.id)
                            ? R.string.place_detail_unfavorite : R.string.place_detail_favorite));
        }
    }
}
