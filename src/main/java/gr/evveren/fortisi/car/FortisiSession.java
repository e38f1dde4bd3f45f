package gr.evveren.fortisi.car;

import android.content.Intent;

import androidx.car.app.Screen;
import androidx.car.app.Session;

import app.car.snapshot.StationsScreen;

/** The car session: it opens on the stations screen. */
public final class FortisiSession extends Session {

    @Override
    public Screen onCreateScreen(Intent intent) {
        return new StationsScreen(getCarContext());
    }
}
