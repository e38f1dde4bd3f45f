package app.charge;

/** How urgently the car needs charging. */
public enum ChargeUrgency { NONE, SOON, NOW }
