/*
 * Single-method callback: implementers receive onUpdated with no arguments and return nothing.
 */
package app.station;

public interface Listener {
    void onUpdated();
}
