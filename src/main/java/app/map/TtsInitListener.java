/*
 * Finishes text-to-speech setup once the engine reports its status. It selects Greek and records
 * in ttsReady whether that language can be used. It then either warns the user, or configures
 * navigation audio and speaks any text queued in pendingSpeech before the engine was ready.
 */
package app.map;

import android.media.AudioAttributes;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import gr.evveren.fortisi.R;
import gr.evveren.fortisi.ui.NavigationActivity;

import java.util.Locale;

public final class TtsInitListener implements TextToSpeech.OnInitListener {
    public final NavigationActivity activity;

    public TtsInitListener(NavigationActivity navigationActivity) {
        this.activity = navigationActivity;
    }

    @Override // android.speech.tts.TextToSpeech.OnInitListener
    public final void onInit(int status) {
        // initialization failed
        if (status != TextToSpeech.SUCCESS) {
            return;
        }
        NavigationActivity navigationActivity = this.activity;
        TextToSpeech textToSpeech = navigationActivity.tts;
        // If there is no engine object, nothing changes: ttsReady keeps its value and
        // pendingSpeech stays queued.
        if (textToSpeech != null) {
            int language = textToSpeech.setLanguage(Locale.forLanguageTag("el-GR"));
            // Only missing data and an unsupported language count as failure; every other
            // setLanguage result, such as a country match, marks the voice ready.
            boolean ready = (language == TextToSpeech.LANG_MISSING_DATA || language == TextToSpeech.LANG_NOT_SUPPORTED) ? false : true;
            navigationActivity.ttsReady = ready;
            if (!ready) {
                navigationActivity.runOnUiThread(() -> Toast.makeText(navigationActivity, R.string.nav_voice_unavailable, Toast.LENGTH_LONG).show());
                return;
            }
            textToSpeech.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ASSISTANCE_NAVIGATION_GUIDANCE).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
            textToSpeech.setOnUtteranceProgressListener(new SpeechProgressListener(navigationActivity));
            // The text is copied into a local before the field is cleared below, so the posted
            // speak call still has it.
            String pending = navigationActivity.pendingSpeech;
            if (pending != null) {
                navigationActivity.runOnUiThread(() -> navigationActivity.speak(pending, true));
            }
            navigationActivity.pendingSpeech = null;
        }
    }
}
