/*
 * Stand-in for AITalkJni, the Java wrapper of the native speech engine, which cannot be had here.
 * It is no synthesiser: start turns the text into 16 kHz mono 16-bit PCM, a short tone per
 * character whose pitch comes from the character, and hands it out through checkData and release
 * while the state walks BUFFERING -> BUFFEND -> IDLE, as AudioTrackThread reads it. Only the
 * members the app calls are here.
 */
package jp.co.calrarel.sateraitoiotapplication;

import java.io.UnsupportedEncodingException;

public class AITalkJni {

    public enum ErrCode {
        NONE(0), NOT_INITIALIZED(-1), INVALID_ARGUMENT(-3), NOMORETXT(-32), UNKNOWN(-100);

        private final int code;

        ErrCode(int code) {
            this.code = code;
        }

        public static int convertFromJavaErrCode(ErrCode err) {
            return err.code;
        }

        public static ErrCode convertFromNativeErrCode(int code) {
            for (ErrCode err : values()) {
                if (err.code == code) {
                    return err;
                }
            }
            return UNKNOWN;
        }
    }

    public enum AIState {
        IDLE, BUFFERING, BUFFEND
    }

    /** The engine's speech parameters; setParam and getParam copy all of them. */
    public static class AITtsParam {
        public String voiceName = "";
        public float volume = 1.0f;
        public float speed = 1.0f;
        public float pitch = 1.0f;
        public float emph = 1.0f;
        public int inputMode = 0;
        public int pauseMiddle = 150;
        public int pauseLong = 370;
        public int pauseSentence = 800;
        public String jeitaFemaleName = "";
        public String jeitaMaleName = "";
        public int paramErrCode = 0;

        void copyTo(AITtsParam to) {
            to.voiceName = voiceName;
            to.volume = volume;
            to.speed = speed;
            to.pitch = pitch;
            to.emph = emph;
            to.inputMode = inputMode;
            to.pauseMiddle = pauseMiddle;
            to.pauseLong = pauseLong;
            to.pauseSentence = pauseSentence;
            to.jeitaFemaleName = jeitaFemaleName;
            to.jeitaMaleName = jeitaMaleName;
            to.paramErrCode = paramErrCode;
        }
    }

    private static final int SAMPLE_RATE = 16000;
    private static final int SAMPLES_PER_CHARACTER = SAMPLE_RATE / 10;
    private static final AITalkJni instance = new AITalkJni();

    private final AITtsParam param = new AITtsParam();
    private boolean initialized = false;
    private AIState state = AIState.IDLE;
    private short[] pcm = new short[0];
    private int position = 0;
    private int pieceSize = 0;

    private AITalkJni() {
    }

    public static AITalkJni getInstance() {
        return instance;
    }

    public synchronized ErrCode init(String voiceDirectory, String jeitaDir) {
        initialized = true;
        return ErrCode.NONE;
    }

    public synchronized ErrCode loadLang(String langDic) {
        return initialized ? ErrCode.NONE : ErrCode.NOT_INITIALIZED;
    }

    public synchronized ErrCode loadUdic(String udic) {
        return initialized ? ErrCode.NONE : ErrCode.NOT_INITIALIZED;
    }

    public synchronized ErrCode loadVoice(String voiceDic) {
        return initialized ? ErrCode.NONE : ErrCode.NOT_INITIALIZED;
    }

    public synchronized ErrCode getParam(AITtsParam to) {
        param.copyTo(to);
        return ErrCode.NONE;
    }

    public synchronized ErrCode setParam(AITtsParam from) {
        from.copyTo(param);
        return ErrCode.NONE;
    }

    public void setFilledCallback(boolean enabled) {
    }

    public void setSentenceCallback(boolean enabled) {
    }

    public void setLipsyncCallback(boolean enabled) {
    }

    public void setBookMarkCallback(boolean enabled) {
    }

    public ErrCode start(String text, int buffSize) throws UnsupportedEncodingException {
        if (text == null || buffSize <= 0) {
            return ErrCode.INVALID_ARGUMENT;
        }
        synchronized (this) {
            if (!initialized) {
                return ErrCode.NOT_INITIALIZED;
            }
            state = AIState.BUFFERING;
            pieceSize = buffSize;
            position = 0;
            pcm = synthesize(text);
            state = AIState.BUFFEND;
        }
        return ErrCode.NONE;
    }

    public ErrCode buffProcStart(String text) throws UnsupportedEncodingException {
        return start(text, SAMPLE_RATE);
    }

    public synchronized AIState getState() {
        return state;
    }

    /** Copies the next piece, at most the buffer's length, and returns its size in samples. */
    public synchronized int checkData(short[] buffer) {
        if (state == AIState.IDLE) {
            return ErrCode.convertFromJavaErrCode(ErrCode.NOT_INITIALIZED);
        }
        if (position >= pcm.length) {
            state = AIState.IDLE;
            return ErrCode.convertFromJavaErrCode(ErrCode.NOMORETXT);
        }
        int size = Math.min(Math.min(buffer.length, pieceSize), pcm.length - position);
        System.arraycopy(pcm, position, buffer, 0, size);
        return size;
    }

    /** Moves past samples that were written out. */
    public synchronized ErrCode release(int samples) {
        if (samples < 0 || position + samples > pcm.length) {
            return ErrCode.INVALID_ARGUMENT;
        }
        position += samples;
        return ErrCode.NONE;
    }

    public synchronized ErrCode stop() {
        state = AIState.IDLE;
        pcm = new short[0];
        position = 0;
        return ErrCode.NONE;
    }

    private short[] synthesize(String text) {
        int characters = text.codePointCount(0, text.length());
        short[] out = new short[characters * SAMPLES_PER_CHARACTER];
        int index = 0;
        for (int offset = 0; offset < text.length(); offset = text.offsetByCodePoints(offset, 1)) {
            double frequency = 220 + (text.codePointAt(offset) % 48) * 15;
            for (int i = 0; i < SAMPLES_PER_CHARACTER; i++) {
                double fade = Math.min(1.0, Math.min(i, SAMPLES_PER_CHARACTER - i) / 160.0);
                out[index++] = (short) (8000 * param.volume * fade * Math.sin(2 * Math.PI * frequency * i / SAMPLE_RATE));
            }
        }
        return out;
    }
}
