/*
 * Callbacks reporting how TextToSpeech start-up ended: ready, failed, unsupported language or
 * language data needed.
 */
package br.com.zalmetro.passenger.drivermachine.util.tts;

import android.speech.tts.TextToSpeech;

public interface TextToSpeechStartupListener {

    public void onSuccessfulInit( TextToSpeech tts );
    public void onFailedToInit();
    public void onLanguageNotSupported();
    public void onRequireLanguageData();

}
