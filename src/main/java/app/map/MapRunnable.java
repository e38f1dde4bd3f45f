/*
 * Runs one of three fragment tasks chosen by mode. Mode 0 marks the Google map as failed only if
 * it has not loaded and the fragment is still added. Mode 1 marks it failed unconditionally, and
 * any other value launches the list refresh.
 */
package app.map;

public final class MapRunnable implements Runnable {
    public final int mode;
    public final MapFragment fragment;

    public MapRunnable(MapFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                if (!this.fragment.mapLoaded) {
                    // isAdded skips a fragment that has already been detached.
                    if (this.fragment.isAdded()) this.fragment.markGoogleMapFailed();
                }

                break;
            }
            case 1: {
                this.fragment.markGoogleMapFailed();
                break;
            }
            default: {
                MapFragment self = this.fragment;

                ListRefreshCoroutineKt.launchListRefresh(self);
                break;
            }
        }
    }
}
