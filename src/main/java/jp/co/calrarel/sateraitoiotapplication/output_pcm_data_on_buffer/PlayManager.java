/*
 * Coordinates text-to-speech playback through one eagerly built instance. start creates a playback
 * thread and a synthesis thread that share one PlayInfo, and stop signals both, waits for them and
 * resets the status. Status values used across the package are 1 when start begins, 2 at the end
 * marker, 3 ending the playback wait, and 0 when playback ends or stop completes.
 */
package jp.co.calrarel.sateraitoiotapplication.output_pcm_data_on_buffer;

import android.util.Log;

import jp.co.calrarel.sateraitoiotapplication.AITalkJni;

/**
 * 音声合成、再生＆停止の制御を行うクラス.
 *
 * シングルトンで実装。
 */
public class PlayManager {
    private static PlayManager instance = new PlayManager();
    private PlayInfo playInfo = new PlayInfo();
    private AudioTrackThread audioTrackThread;
    private AITalkTtsThread aitalkTtsThread;

    private PlayManager() {

    }

    public static PlayManager getInstance() {
        return instance;
    }

    public void start(String text) {
        try {
            //音声合成前に再生状況を制御 start()で再生状況を制御している箇所
            playInfo.setStatus(1);

            //音声再生スレッドへ変更(本スレッドでは、ひたすらaudioTrackの状態制御をするのみ)
            audioTrackThread = new AudioTrackThread(playInfo);
            // The playback thread is started first, and its run polls the engine state until
            // buffering begins, so it may be running before synthesis starts.
            audioTrackThread.Play();

            //音声合成かつユーザのtextをJniを経由し、バイナリにセットする
            aitalkTtsThread = new AITalkTtsThread(playInfo);
            aitalkTtsThread.ttsStart(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AITalkJni.ErrCode stop() {
        // stop_flg is set before the engine is stopped, so the playback loop quits writing and
        // releasing buffers.
        if (audioTrackThread != null) {
            //音声再生を停止
            audioTrackThread.stop_flg = true;
        }
        if (aitalkTtsThread != null) {
            //音声合成を停止
            AITalkJni.ErrCode err = aitalkTtsThread.ttsStop();
            // On a ttsStop error the method returns at once, without joining the threads or
            // resetting the status.
            if (err != AITalkJni.ErrCode.NONE) {
                Log.e("stop", "aitalkTtsThread.ttsStop Error:" + err);
                return err;
            }
        }

        // The joins make stop block until synthesis and playback cleanup have both finished.
        try {
            if (aitalkTtsThread != null) {
                aitalkTtsThread.join();
            }
            if (audioTrackThread != null) {
                audioTrackThread.join();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        //これで一応停止も動く。(ステータスを元に戻すだけ)
        playInfo.setStatus(0);
        return AITalkJni.ErrCode.NONE;
    }

    //再生ステータスの取得
    public int getStatus() {
        return playInfo.getStatus();
    }

    //再生ステータスのセッタ
    public void setStatus(int status) {
        playInfo.setStatus(status);
    }

    //音声合成・再生の状態を保持する
    public static class PlayInfo {
        /**
         * The number of samples in the playback thread's short buffer, also passed to the engine's
         * start as its buffer size.
         */
        public final int BuffSize = 22050;
        private volatile boolean err_flg = false;

        public boolean getErrFlg() {
            return err_flg;
        }

        public void setErrFlg(boolean err_flg) {
            this.err_flg = err_flg;
        }

        private volatile int status = 0;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
