/*
 * Gives up the navigation activity's audio focus when an utterance finishes or fails, so focus is
 * released once per spoken item whichever way it ends.
 */
package app.map;

import android.speech.tts.UtteranceProgressListener;

import gr.evveren.fortisi.ui.NavigationActivity;

public final class SpeechProgressListener extends UtteranceProgressListener {
    public final NavigationActivity activity;

    public SpeechProgressListener(NavigationActivity navigationActivity) {
        this.activity = navigationActivity;
    }

    @Override // android.speech.tts.UtteranceProgressListener
    public final void onDone(String utteranceId) {
        this.activity.releaseAudioFocus();
    }

    @Override // android.speech.tts.UtteranceProgressListener
    public final void onError(String utteranceId) {
        this.activity.releaseAudioFocus();
    }

    /**
     * Nothing is done at start; focus is handled only at the end of an utterance.
     */
    @Override // android.speech.tts.UtteranceProgressListener
    public final void onStart(String utteranceId) {
    }
}
