/*
 * Runs the route fragment's search on every editor action, whatever the action id or key event,
 * and returns true so the action counts as handled.
 */
package app.map;

import android.view.KeyEvent;
import android.widget.TextView;

public final class SearchEditorListener implements TextView.OnEditorActionListener {
    public final RouteFragment host;

    public SearchEditorListener(RouteFragment routeFragment) {
        this.host = routeFragment;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        this.host.onSearchClick();
        return true;
    }
}
