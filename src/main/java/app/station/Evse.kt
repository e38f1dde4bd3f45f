package app.station

/** One charge point (EVSE) of a station, as the snapshot lists it; status is its live status. */
data class Evse(
    @JvmField val id: String,
    @JvmField val status: String,
    @JvmField val power: Double?,
    @JvmField val standards: List<String>,
    @JvmField val acdc: List<String>,
    @JvmField val connectors: List<Connector>,
    @JvmField val updated: String?,
)
