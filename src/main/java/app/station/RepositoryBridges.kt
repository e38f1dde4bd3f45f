package app.station

// Kotlin call shape of the Java static searchStations(repository, query, favoritesOnly, sort, mask):
// repo.searchStations(query, favoritesOnly = .., sortOrder = ..). Kotlin sees ensureLoaded and
// refresh, whose last parameter is a Continuation, as suspend functions: repo.ensureLoaded(),
// repo.refresh(false).
fun StationRepository.searchStations(
    query: String? = searchQuery,
    favoritesOnly: Boolean = false,
    sortOrder: SortOrder = loadSortOrder(),
): List<Station> = StationRepository.searchStations(this, query, favoritesOnly, sortOrder, 0)
