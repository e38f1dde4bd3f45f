package app.station

/**
 * Extra search words for a station's city, keyed by the city as TextNormalizer.normalizeText
 * gives it: the Latin spellings, so that "athens" or "patra" find the Greek-named stations.
 */
object CityAliases {
    @JvmField
    val aliases: Map<String, String> = mapOf(
        "αθηνα" to "athina athens",
        "θεσσαλονικη" to "thessaloniki salonica",
        "πατρα" to "patra patras",
        "ηρακλειο" to "irakleio heraklion",
        "λαρισα" to "larisa larissa",
        "βολος" to "volos",
        "ιωαννινα" to "ioannina",
        "χανια" to "chania",
        "καλαματα" to "kalamata",
        "ροδος" to "rodos rhodes",
        "πειραιας" to "peiraias piraeus",
        "κομοτηνη" to "komotini",
        "σερρες" to "serres",
        "τριπολη" to "tripoli",
        "κορινθος" to "korinthos corinth",
    )
}
