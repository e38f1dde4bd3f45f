/*
 * Returns one shared StationRepository, built with the first caller's context and kept in
 * StationRepository.instance; later calls get that same object.
 */
package app.core;

import android.content.Context;

import app.station.StationRepository;

/** The repository singleton: one StationRepository per process, created on first use. */
public final class RepositoryCompanion {
    public StationRepository getInstance(Context context) {
        StationRepository repository = StationRepository.instance;
        if (repository == null) {
            synchronized (this) {
                // Read again under the lock, so a thread that waited while another created the
                // repository returns that one instead of building a second.
                repository = StationRepository.instance;
                if (repository == null) {
                    repository = new StationRepository(context);
                    StationRepository.instance = repository;
                }
            }
        }
        return repository;
    }
}
