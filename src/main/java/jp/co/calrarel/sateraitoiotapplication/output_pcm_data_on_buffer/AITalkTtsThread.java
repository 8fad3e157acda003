/*
 * Runs one speech synthesis job on its own thread. ttsStart stores the text and starts the thread,
 * and run sets the engine's callback switches and calls start with that text and the shared
 * PlayInfo buffer size. Failures surface only through the PlayInfo error flag, which the playback
 * thread polls.
 */
package jp.co.calrarel.sateraitoiotapplication.output_pcm_data_on_buffer;

import android.util.Log;

import java.io.UnsupportedEncodingException;

import jp.co.calrarel.sateraitoiotapplication.AITalkJni;

/**
 * 音声合成処理を実施するスレッド.
 */
class AITalkTtsThread extends Thread {
    private String inputTxt;
    private AITalkJni aitalkJni = AITalkJni.getInstance();
    private PlayManager.PlayInfo playInfo;

    public AITalkTtsThread(PlayManager.PlayInfo playInfo) {
        this.playInfo = playInfo;
    }

    @Override
    public void run() {
        try {
            playInfo.setErrFlg(false);
            aitalkJni.setFilledCallback(false);
            aitalkJni.setSentenceCallback(true);
            aitalkJni.setLipsyncCallback(false);
            aitalkJni.setBookMarkCallback(false);

            AITalkJni.ErrCode err = aitalkJni.start(inputTxt, playInfo.BuffSize);
            if (err != AITalkJni.ErrCode.NONE) {
                Log.e("AITalkTtsThread.run", "aitalkJni.start Error:" + err);
                playInfo.setErrFlg(true);
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            playInfo.setErrFlg(true);
        }
    }

    public void ttsStart(String inputTxt) {
        // The text has to be stored before start(), because run reads it, and a Thread can be
        // started only once, so each instance speaks a single text.
        this.inputTxt = inputTxt;
        start();
    }

    public AITalkJni.ErrCode ttsStop() {
        AITalkJni.AIState runtimeState = aitalkJni.getState();
        // stop is sent only while the engine is buffering or has finished buffering; in any other
        // state nothing is sent and NONE is returned.
        if(runtimeState == AITalkJni.AIState.BUFFERING || runtimeState == AITalkJni.AIState.BUFFEND) {
            AITalkJni.ErrCode err = aitalkJni.stop();
            if (err != AITalkJni.ErrCode.NONE) {
                Log.e("AITalkTtsThread.ttsStop", "aitalkJni.stop Error:" + err);
                return err;
            }
        }
        return AITalkJni.ErrCode.NONE;
    }
}
