/*
 * Reads text aloud with Android's TextToSpeech for MainActivity, whose speaking flag and read
 * button label follow each utterance. The engine starts up asynchronously in the constructor. On
 * success it gets MainActivity's pitch and rate and the progress listener; on failure tts is
 * nulled, and applyVoice, speak and stopSpeaking then do nothing.
 */
package com.minevan.poetlite;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;

public class SpeechReader {

    MainActivity activity;
    public Context context;
    private TextToSpeech tts;
    boolean ready = false;

    //region Listeners
    private UtteranceProgressListener progressListener = new UtteranceProgressListener() {
        @Override
        public void onStart(String utteranceId) {
            MainActivity.speaking = true;
            activity.setReadButtonText("STOP");
        }

        @Override
        public void onDone(String utteranceId) {
            MainActivity.speaking = false;
            activity.setReadButtonText("READ");
        }

        @Override
        public void onError(String utteranceId) {
            MainActivity.speaking = false;
            activity.setReadButtonText("READ");
        }
    };
    //endregion

    void applyVoice(float pitch, float rate) {
        if (tts != null) {
            tts.setPitch(pitch);
            tts.setSpeechRate(rate);
        }
    }

    void speak(String text) {
        if (tts == null)
            return;
        HashMap<String, String> map = new HashMap<String, String>();
        // The old HashMap form of speak only reports progress callbacks for utterances that carry
        // an id.
        map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "1");
        // QUEUE_FLUSH drops any speech still pending, so a new read replaces the current one.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, map);
    }

    void stopSpeaking() {
        if (tts == null)
            return;
        tts.stop();
    }

    public SpeechReader(Context context) {
        this.context = context;
        // The context must be a MainActivity, or the cast throws before the engine is created.
        activity = (MainActivity) context;

        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    applyVoice(MainActivity.pitch, MainActivity.speechRate);
                    tts.setOnUtteranceProgressListener(progressListener);
                } else {
                    tts = null;
                }
            }
        });
    }
}
