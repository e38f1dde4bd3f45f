/*
 * Coroutine body that returns the repository's station snapshot, loading and caching it when none
 * is cached yet. invoke builds a fresh instance through create and runs invokeSuspend, which never
 * suspends and returns its result directly. A cached snapshot is returned without locking;
 * otherwise the repository lock is taken, the cache is checked again, and the snapshot is parsed
 * from the local file, or from the bundled asset if that fails. The result is stored in
 * repository.snapshot only after buildSearchText has run on it, and null comes back when both
 * sources fail.
 */
package app.station;

import android.util.Log;

import java.io.FileInputStream;
import java.io.InputStream;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import app.stations.StationUtils;

public final class SnapshotLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final StationRepository repository;

    public SnapshotLoader(StationRepository repository, Continuation completion) {
        super(2, completion);
        this.repository = repository;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((SnapshotLoader) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new SnapshotLoader(this.repository, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Snapshot current = this.repository.snapshot;
        if (current != null) {
            return current;
        }
        StationRepository repo = this.repository;
        Snapshot cached;
        synchronized (repo.lock) {
            cached = repo.snapshot;
            // Checking again under the lock means that when two callers pass the first check
            // together, only the first parses; the second sees the stored snapshot and returns it
            // at the end of the method.
            if (cached == null) {
                Snapshot loaded;
                // Prefer the local snapshot file; fall back to the bundled asset when it cannot be read.
                try {
                    // A missing or truncated local file is restored from the asset first.
                    if (!repo.snapshotFile.exists() || repo.snapshotFile.length() < 1024L) {
                        StationRepository.copyAssetSnapshot(repo);
                    }
                    FileInputStream stream = new FileInputStream(repo.snapshotFile);
                    try {
                        loaded = StationUtils.parseSnapshot(stream);
                    } catch (Throwable e) {
                        // closeFinally closes the stream while keeping e as the primary error; the
                        // rethrow then reaches the outer catch, as do failures of
                        // copyAssetSnapshot or of opening the file, and each triggers the asset
                        // fallback.
                        CloseableKt.closeFinally(stream, e);
                        throw e;
                    }
                    CloseableKt.closeFinally(stream, null);
                } catch (Throwable e) {
                    Log.e("StationRepository",
                            "\u0391\u03c0\u03bf\u03c4\u03c5\u03c7\u03af\u03b1 \u03c6\u03cc\u03c1\u03c4\u03c9\u03c3\u03b7\u03c2 \u03c4\u03bf\u03c0\u03b9\u03ba\u03bf\u03cd snapshot",
                            e);
                    Snapshot fromAsset = null;
                    try {
                        // Reads the asset directly instead of the local file, so this path still
                        // works when the local file can't be opened or parsed.
                        InputStream stream = repo.appContext.getAssets().open("fortisi-snapshot.bin");
                        Snapshot parsed;
                        try {
                            parsed = StationUtils.parseSnapshot(stream);
                        } catch (Throwable e2) {
                            CloseableKt.closeFinally(stream, e2);
                            throw e2;
                        }
                        CloseableKt.closeFinally(stream, null);
                        fromAsset = parsed;
                    } catch (Throwable e2) {
                        Log.e("StationRepository",
                                "\u0391\u03c0\u03bf\u03c4\u03c5\u03c7\u03af\u03b1 \u03c6\u03cc\u03c1\u03c4\u03c9\u03c3\u03b7\u03c2 \u03ba\u03b1\u03b9 \u03c4\u03bf\u03c5 asset",
                                e2);
                    }
                    loaded = fromAsset;
                }
                // When both sources fail, repo.snapshot stays null and null is returned, so the
                // next call repeats the whole load.
                if (loaded != null) {
                    StationRepository.buildSearchText(loaded);
                    repo.snapshot = loaded;
                }
                return repo.snapshot;
            }
        }
        return cached;
    }
}
