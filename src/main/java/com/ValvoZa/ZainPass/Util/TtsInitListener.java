/*
 * Once the speech engine reports success, raises DebugLog's shared engine pitch to 1.2 and slows
 * its rate to 0.8.
 */
package com.ValvoZa.ZainPass.Util;

import android.speech.tts.TextToSpeech;

final class TtsInitListener implements TextToSpeech.OnInitListener {
	@Override
	public final void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			DebugLog.tts.setPitch(1.2f);
			DebugLog.tts.setSpeechRate(0.8f);
		}
	}
}
