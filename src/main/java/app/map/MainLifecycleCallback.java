package app.map;

import android.os.Bundle;

import events.BundleListener;
import fragments.BaseFragment;
import gr.evveren.fortisi.ui.MainActivity;
import menu.MenuCallback;

public final class MainLifecycleCallback implements MenuCallback, BundleListener {
    public final MainActivity activity;

    public MainLifecycleCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    /**
     * The navigation is updated first. After that only the visible fragment is refreshed, and
     * nothing is refreshed if none is visible.
     */
    public void handle(Bundle bundle) {
        MainActivity m = activity;
        m.updateNav();
        BaseFragment base = m.findVisibleFragment();
        if (base != null) {
            MainActivity.refreshFragment(base);
        }
    }
}
