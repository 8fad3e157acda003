/*
 * Streams 16 kHz mono 16-bit PCM from the synthesis engine into a streaming AudioTrack. run goes
 * through four steps: wait until the engine is buffering, pull chunks with checkData and write
 * them to the track while releasing what was written, pad with silence if too little was written,
 * then set an end marker and wait for playback to finish before stopping and releasing the track.
 * It shares PlayInfo with the synthesis thread for the error flag and status, and other threads
 * steer it through the volatile stop_flg and pauseFlg.
 */
package jp.co.calrarel.sateraitoiotapplication.output_pcm_data_on_buffer;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import jp.co.calrarel.sateraitoiotapplication.AITalkJni;

/**
 * バッファに音声合成結果を出力するスレッド.
 */
class AudioTrackThread extends Thread {
    AITalkJni aitalkJni = AITalkJni.getInstance();
    //PCM出力サンプリング周波数
    private final int smplRate = 16000;
    //AudioTrack
    private AudioTrack audioTrack;
    //バッファサイズ
    private int bufferSizeInBytes;
    private PlayManager.PlayInfo playInfo;

    /**
     * Starts false and is set true at the end of run. PlayManager.stop sets it true from another
     * thread to end waiting and writing, even before run has begun.
     */
    public volatile boolean stop_flg = false;
    /**
     * pause sets it and restart clears it, and checkPause, called after each written chunk, holds
     * playback while it is true.
     */
    public volatile boolean pauseFlg = false;

    public AudioTrackThread(PlayManager.PlayInfo playInfo) {
        this.playInfo = playInfo;

        //AudioTrack.MODE_STREAMでストリーミングモードでデータを出力する
        //ただし、最初にある程度時間バッファリングしてから再生を開始する必要があるのでバッファサイズを決める

        //最小バッファサイズ
        bufferSizeInBytes = AudioTrack.getMinBufferSize(smplRate,
                AudioFormat.CHANNEL_OUT_MONO,     //MONO
                AudioFormat.ENCODING_PCM_16BIT);    //16BitPCM

        //あまり小さくすると再生途中で無音になる場合があったりするので、64000バイト分はバッファを取る
        bufferSizeInBytes = bufferSizeInBytes < 40 * 1600 ? 40 * 1600 : bufferSizeInBytes;

        // The minimum is raised to 40 × 1600 = 64000 bytes, so the track holds at least 32000
        // 16-bit samples, which is two seconds at 16000 Hz.
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                smplRate,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                bufferSizeInBytes,
                AudioTrack.MODE_STREAM);    //ストリーミングモード

        // The marker is set at the end of run to the total samples written, so onMarkerReached
        // sets status 2 once the last written sample has played; the periodic callback only logs.
        audioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
            @Override
            public void onPeriodicNotification(AudioTrack track) {
                Log.v("audioTrack", "onPeriodicNotification-----------------------------------");
            }

            @Override
            public void onMarkerReached(AudioTrack track) {
                Log.v("audioTrack", "onMarkerReached------------------------------------------");
                AudioTrackThread.this.playInfo.setStatus(2);
            }
        });
        audioTrack.setPositionNotificationPeriod(smplRate); //1秒間隔で通知
    }

    public void Play() {
        this.start();
    }

    public void pause() {
        pauseFlg = true;
    }

    public void restart() {
        pauseFlg = false;
    }

    @Override
    public void run() {
        //PCMデータバッファ
        short[] buffer = new short[playInfo.BuffSize];

        // bStart makes audioTrack.play run at most once inside the loop, and total_write counts
        // 16-bit samples, not bytes.
        boolean bStart = false;                             //出力開始フラグ
        int total_write = 0;                                //出力済みサンプル数

        pauseFlg = false;

        //取得したデータ数
        int nGetSize = 0;

        Log.d("AudioTrackThread", "AudioTrackThread Step1");
        //ステート取得
        while (true) {
            // Step 1 polls every 100 ms until the engine reports BUFFERING or BUFFEND, and gives
            // up early on an error or a stop.
            if (playInfo.getErrFlg() || stop_flg) {
                //エラーが発生、または停止
                break;
            }

            AITalkJni.AIState st = aitalkJni.getState();

            if (st == AITalkJni.AIState.BUFFERING || st == AITalkJni.AIState.BUFFEND) {
                //バッファリング中か、音声合成終了(バッファ再生中)になった
                Log.v("AudioTrackThread", "PlayerMainLoop Start (stat=" + st + ")");
                break;
            }
            try {
                sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        Log.d("AudioTrackThread", "AudioTrackThread Step2");
        //ループを抜けているということはバッファリングになったか、音声合成終了になった
        //つまりバッファデータがある状態
        while (true) {
            if (playInfo.getErrFlg() || stop_flg) {
                //エラーが発生、または停止
                break;
            }
            AITalkJni.AIState st = aitalkJni.getState();

            if (st != AITalkJni.AIState.BUFFERING && st != AITalkJni.AIState.BUFFEND) {
                //バッファリング中か、音声合成終了(バッファ再生中)以外になった
                break;
            }
            //データ取得
            nGetSize = aitalkJni.checkData(buffer);

            //テキスト終端→つまりバッファの最後
            if (nGetSize != AITalkJni.ErrCode.convertFromJavaErrCode(AITalkJni.ErrCode.NOMORETXT)) {
                // A negative return is an engine error code. It is fatal only if the engine has
                // also left both data states; otherwise writeAudioData gets a negative count,
                // writes nothing, and the loop tries again after its sleep.
                if (nGetSize < 0) {
                    //エラー発生
                    Log.e("AudioTrackThread", "checkData ERROR(ERR=" + AITalkJni.ErrCode.convertFromNativeErrCode(nGetSize) + ")");
                    st = aitalkJni.getState();
                    if (st != AITalkJni.AIState.BUFFERING && st != AITalkJni.AIState.BUFFEND) {
                        playInfo.setErrFlg(true);
                        break;
                    }
                }

                //バッファへ出力
                int writeSize = writeAudioData(nGetSize, buffer);
                total_write += writeSize;   //出力済みサンプル数を更新

                // release gets writeSize rather than nGetSize, so if the track took only part of
                // the chunk, the engine advances by just the samples actually written; this is
                // skipped once a stop is requested.
                if (nGetSize > 0) {
                    if (stop_flg == false) {
                        //checkData() で受信したPCMデータ分だけバッファ管理情報を進める
                        AITalkJni.ErrCode err = aitalkJni.release(writeSize);
                        if (err != AITalkJni.ErrCode.NONE) {
                            //エラー発生
                            Log.e("AudioTrackThread", "release ERROR(ERR=" + err + ")");
                            st = aitalkJni.getState();
                            if (st != AITalkJni.AIState.BUFFERING && st != AITalkJni.AIState.BUFFEND) {
                                playInfo.setErrFlg(true);
                                break;
                            }
                        }
                    }
                }

                // Playback starts once written samples reach half the byte size; with a 64000-byte
                // buffer that is 32000 samples, or two seconds of audio.
                if (total_write >= (bufferSizeInBytes / 2) && !bStart) {
                    //ある程度ためたら再生開始
                    audioTrack.play();
                    bStart = true;
                }

                //ポーズ処理をここに挟む
                checkPause();

                try {
                    sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else { //バッファの最後まで再生された状態
                // NOMORETXT means all text has been delivered, and if it comes before the start
                // threshold, playback is started here so a short clip still plays.
                if (bStart == false) {
                    //まだ再生開始していないのでここで開始する
                    audioTrack.play();
                }
                Log.v("AudioTrackThread", "NOTEXT break");
                break;
            }
        }

        Log.d("AudioTrackThread", "AudioTrackThread Step3");
        // Short output is padded: with bufferSizeInBytes 64000 and 10000 samples written, 32000
        // zero samples are appended, which brings total_write to 42000 if all are accepted.
        if (stop_flg == false && total_write < bufferSizeInBytes / 2) {
            //音声合成を停止していなくて、出力量がバッファの半分に満たない
            //出力されている分が少なすぎると、availableのイベントが発生しないで、レイテンシが大きくなるので、
            //無音を挟んで出力量を補う
            short silence[] = new short[bufferSizeInBytes / 2];
            int writeSize = audioTrack.write(silence, 0, silence.length);
            total_write += writeSize; //出力済みサンプル数を更新

            //ここでaudioTrack.play()を呼ぶ
            audioTrack.play();

            Log.v("AudioTrackThread", "written size=" + silence + "(" + bufferSizeInBytes / 2 + ")----------");
        }

        //end of stream
        if (total_write > 0) {
            //ここで、再生終了を通知するイベントを設定
            audioTrack.setNotificationMarkerPosition(total_write);
            Log.v("AudioTrackThread", "setNotificationMarkerPosition = " + total_write);

            //再生終了するまで待つ
            while (true) {
                // For mono 16-bit output the marker position total_write is the frame count,
                // including any padding, and this loop polls every 100 ms until PlayInfo status is
                // 3 or a stop is requested.
                if (playInfo.getStatus() == 3) {
                    //終了
                    break;
                }
                if (stop_flg) {
                    //停止
                    break;
                }
                try {
                    sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        Log.d("AudioTrackThread", "AudioTrackThread Step4");
        // Every exit path ends here, errors and stops included: the track is stopped and released,
        // status returns to 0, stop_flg is set so the instance counts as finished, and the error
        // flag is cleared after being logged.
        audioTrack.stop();
        audioTrack.release();
        playInfo.setStatus(0);

        if (playInfo.getErrFlg()) {
            Log.e("AudioTrackThread", "TTS ERROR");
        }

        stop_flg = true;
        playInfo.setErrFlg(false);
    }

    /**
     * バッファに読み込んだデータを全て書き込む
     */
    private int writeAudioData(int nGetSize, short[] buffer) {
        // Writes until all nGetSize samples are in, a stop is set, or the track accepts nothing,
        // and returns the count actually written, which is 0 for a zero or negative nGetSize.
        int cnt = 0;
        int write_size = 0;

        while (cnt < nGetSize && stop_flg == false) {
            write_size = audioTrack.write(buffer, cnt, nGetSize - cnt);

            Log.d("AudioTrackThread", "written size=" + write_size + "----------");

            // A zero return ends the attempt, and the rest of this chunk is left unwritten instead
            // of being retried.
            if (write_size == 0) {
                //出力先が満杯か何かの理由でこの時点では書き込めず
                break;
            }

            cnt += write_size;

            try {
                sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return cnt;
    }

    private void checkPause() {
        // While paused, the track is paused and polled every 100 ms. A stop ends the wait and
        // clears pauseFlg, and playback resumes only if no stop was requested.
        if (pauseFlg == true) {
            audioTrack.pause();
            while (pauseFlg == true) {
                try {
                    sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (stop_flg == true) {
                    pauseFlg = false;
                    break;
                }
            }

            if (stop_flg == false) {
                audioTrack.play();
            }
        }

        if (stop_flg == true) {
            audioTrack.pause();
            Log.d("AudioTrackThread", "STOP!!");
        }
    }
}
