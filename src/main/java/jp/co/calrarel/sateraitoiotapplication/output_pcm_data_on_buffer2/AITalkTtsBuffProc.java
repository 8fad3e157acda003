/*
 * Starts speech synthesis of a text into a buffer through the shared AITalkJni instance and
 * returns its error code, logging any code other than NONE.
 */
package jp.co.calrarel.sateraitoiotapplication.output_pcm_data_on_buffer2;

import android.util.Log;

import java.io.UnsupportedEncodingException;

import jp.co.calrarel.sateraitoiotapplication.AITalkJni;

/**
 * 音声合成実行クラス
 *
 */
public class AITalkTtsBuffProc {
	static private AITalkJni aitalkJni = AITalkJni.getInstance();

	/**
	 * 音声合成を開始する
	 * @param text 音声合成するテキスト
	 */
	static public AITalkJni.ErrCode start(String text) {
		// Stays null when the text cannot be encoded, so callers get null rather than an ErrCode
		// in that case.
		AITalkJni.ErrCode result = null;
		try {
			// 音声合成開始
			Log.d("AITalkTtsBuffProc.start", "text:"+text);
			// 音声合成用バッファへの読み出し開始
			result = aitalkJni.buffProcStart(text);
			if (result != AITalkJni.ErrCode.NONE) {
				Log.e("AITalkTtsBuffProc.start", "buffProcStart Error:" + result);
				return result;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}
}
