/*
 * Click handler that asks the given map fragment to check the location permission and locate the
 * user; action 0 and every other action make that same call.
 */
package app.map;

import android.view.View;

public final class MapClickListener implements View.OnClickListener {

    public final int action;
    public final StationsMapFragment owner;

    public MapClickListener(StationsMapFragment owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                owner.checkPermissionAndLocate();
                break;
            default:
                owner.checkPermissionAndLocate();
                break;
        }
    }

}
