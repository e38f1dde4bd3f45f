package app.map;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.concurrent.CancellationException;

import kotlinx.coroutines.Job;

import gr.evveren.fortisi.ui.MainActivity;

/**
 * Text watcher attached to the map search field. It cancels any pending search job and starts a new one
 * for the changed text.
 */
public final class SearchTextWatcher implements TextWatcher {
    public final MainActivity activity;

    public SearchTextWatcher(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Only the job for the latest text stays in activity.job. A null value means no search has
        // been started yet.
        Job prev = activity.job;
        if (prev != null) prev.cancel((CancellationException) null);
        activity.job = SearchQuerySyncKt.launchSearchQuerySync(activity, s);
    }

    /**
     * Only afterTextChanged reacts; the other two callbacks stay empty on purpose.
     */
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {}

}
