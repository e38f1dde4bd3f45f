package gr.evveren.fortisi;

import app.format.StationFormatter;

import app.station.StationRepository;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.material.color.DynamicColors;

import org.osmdroid.config.Configuration;
import org.osmdroid.config.IConfigurationProvider;

/** Application: applies the stored theme mode, builds the station repository and configures osmdroid. */
public final class FortisiApp extends Application {

    public static StationRepository repository;

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences prefs = getSharedPreferences("fortisi", Context.MODE_PRIVATE);
        // A theme mode that was never stored reads as 0.
        StationFormatter.setThemeMode(prefs.getInt("theme_mode", 0));

        // Material dynamic colours on every activity, where the device offers them.
        DynamicColors.applyToActivitiesIfAvailable(this);

        // Set here because Application.onCreate runs before any activity, and screens such as the
        // station list read this field.
        repository = StationRepository.Companion.getInstance(this);

        // Configure the shared osmdroid singleton: user agent and tile-cache limits.
        IConfigurationProvider config = Configuration.getInstance();
        // load runs before the setters so stored preferences do not overwrite the values set
        // below.
        config.load(this, PreferenceManager.getDefaultSharedPreferences(this));
        config.setUserAgentValue("FortisiElladas/3.0 (+https://fortisi.example/)");
        // The cache may grow to 600 MiB (629145600 bytes) and is trimmed back to 500 MiB. The trim
        // size must stay below the maximum.
        config.setTileFileSystemCacheMaxBytes(629145600L);
        config.setTileFileSystemCacheTrimBytes(524288000L);
    }
}
