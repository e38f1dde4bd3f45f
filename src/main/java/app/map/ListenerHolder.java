/*
 * Keeps a copy-on-write listener list and a target, and the constructor used fixes kind and
 * enabled: the NavigationActivity form gives kind 0 and enabled true, and the other form gives
 * kind 1 and enabled false.
 */
package app.map;

import gr.evveren.fortisi.ui.NavigationActivity;

import java.util.concurrent.CopyOnWriteArrayList;

public final class ListenerHolder {
    public final CopyOnWriteArrayList listeners;
    public Object target;
    public n2.f_2 callback;
    public boolean enabled;
    public int kind;

    public ListenerHolder(boolean enabled) {
        this.enabled = enabled;
        this.listeners = new CopyOnWriteArrayList();
    }

    public ListenerHolder(NavigationActivity navigationActivity) {
        this(true);
        this.kind = 0;
        this.target = navigationActivity;
    }

    public ListenerHolder(m0.I_2 fragmentManager) {
        this(false);
        this.kind = 1;
        this.target = fragmentManager;
    }
}
