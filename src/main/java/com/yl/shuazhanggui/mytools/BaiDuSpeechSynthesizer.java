/*
 * Process-wide singleton around Android TextToSpeech. The engine initialises asynchronously, so
 * speak holds text back until onInit reports success, then plays it with the China locale.
 */
package com.yl.shuazhanggui.mytools;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * 语音播报（收款结果），用系统的 TextToSpeech；引擎就绪前要播报的内容在就绪后播出
 */
public class BaiDuSpeechSynthesizer {

    private static BaiDuSpeechSynthesizer instance;

    private TextToSpeech tts;
    private boolean ready;
    private String pending;

    private BaiDuSpeechSynthesizer(Context context) {
        // The application context keeps the singleton from holding on to an activity.
        tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    tts.setLanguage(Locale.CHINA);
                    ready = true;
                    if (pending != null) {
                        speak(pending);
                        pending = null;
                    }
                }
            }
        });
    }

    public static synchronized BaiDuSpeechSynthesizer getinstance(Context context) {
        if (instance == null) {
            instance = new BaiDuSpeechSynthesizer(context);
        }
        return instance;
    }

    public void speak(String text) {
        if (!ready) {
            // Overwrites any earlier pending text, so only the latest request is spoken once
            // ready; if initialisation fails nothing is ever spoken.
            pending = text;
            return;
        }
        // QUEUE_ADD plays after whatever is already speaking instead of cutting it off.
        tts.speak(text, TextToSpeech.QUEUE_ADD, null);
    }

    public void stop() {
        tts.stop();
    }
}
