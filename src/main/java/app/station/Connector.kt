package app.station

/** One connector of an EVSE: its standard and form, power and the prices the snapshot gives. */
data class Connector(
    @JvmField val standard: String,
    @JvmField val format: String,
    @JvmField val powerType: String,
    @JvmField val powerKw: Double?,
    @JvmField val priceKwh: Double?,
    @JvmField val priceFlat: Double?,
    @JvmField val priceTime: Boolean,
    @JvmField val priceParking: Boolean,
    @JvmField val tariffs: List<Tariff>,
)
