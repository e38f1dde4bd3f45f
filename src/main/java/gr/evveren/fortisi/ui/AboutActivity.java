package gr.evveren.fortisi.ui;

import app.maps.AppState;

import app.station.Snapshot;

import app.map.AboutClickListener;

import app.charge.TimestampFormat;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;

import gr.evveren.fortisi.R;

/**
 * About screen: app bar with back navigation, a version line, the data-provenance
 * sentence embedding the snapshot timestamp, and a set of link rows.
 */
public final class AboutActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        MaterialToolbar appBar = findViewById(R.id.about_app_bar);
        // Index 0 is the app-bar back action. Rows use 1 to 5, and each index must match the
        // branch it selects in AboutClickListener.
        appBar.setNavigationOnClickListener(new AboutClickListener(this, 0));

        TextView version = findViewById(R.id.about_version);
        // The version name and number are literals filled into the about_version format string.
        version.setText(getString(R.string.about_version, "3.1.4", 28));

        // Data provenance: the snapshot timestamp, or the "not yet published" line
        // when there is no snapshot or no timestamp.
        TextView provenance = findViewById(R.id.about_provenance);
        // The snapshot is null until station data is available, so it is checked before
        // generatedAt is read.
        Snapshot snapshot = AppState.repository().snapshot;
        String stamp = TimestampFormat.formatTimestamp(snapshot != null ? snapshot.generatedAt : null);
        if (stamp == null) {
            stamp = getString(R.string.charge_unpublished);
        }
        // stamp is never null here, so the provenance sentence always has a value to embed.
        provenance.setText(getString(R.string.about_provenance, stamp));

        // Row actions are dispatched by index in AboutClickListener.
        findViewById(R.id.about_contact_row).setOnClickListener(new AboutClickListener(this, 1));
        // Reordering these indices changes which action each row triggers.
        findViewById(R.id.about_suggest_row).setOnClickListener(new AboutClickListener(this, 2));
        findViewById(R.id.about_report_row).setOnClickListener(new AboutClickListener(this, 3));
        findViewById(R.id.about_service_row).setOnClickListener(new AboutClickListener(this, 4));
        findViewById(R.id.about_privacy_row).setOnClickListener(new AboutClickListener(this, 5));
    }
}
