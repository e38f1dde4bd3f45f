/*
 * Five station sort keys; their declaration order fixes each ordinal value.
 */
package app.station;

public enum SortOrder {
    DC_DISTANCE,
    DISTANCE,
    POWER,
    PRICE,
    NAME
}
