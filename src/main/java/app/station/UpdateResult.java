/*
 * Three outcomes of an update attempt: updated, not modified, or error.
 */
package app.station;

public enum UpdateResult {
    UPDATED,
    NOT_MODIFIED,
    ERROR
}
