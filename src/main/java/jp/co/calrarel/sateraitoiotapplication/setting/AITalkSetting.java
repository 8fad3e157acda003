/*
 * Static helpers that read and write the speech-synthesis parameters held by the shared AITalkJni
 * instance. setInputMode and setVoiceName do a read-modify-write: they fill a fresh AITtsParam
 * with getParam, change one field and write the whole record back with setParam, so the other
 * settings keep their current values. setParam and getParam pass a caller's record straight
 * through while logging every field. Any result other than ErrCode.NONE is returned to the caller
 * unchanged at the first failing step.
 */
package jp.co.calrarel.sateraitoiotapplication.setting;

import android.util.Log;

import jp.co.calrarel.sateraitoiotapplication.AITalkJni;

public class AITalkSetting {

    /**
     * Taken once at class load from AITalkJni.getInstance and used by every method here, so all
     * calls act on the same engine settings.
     */
    static AITalkJni aitalkJni = AITalkJni.getInstance();

    public static AITalkJni.ErrCode setInputMode(int inputMode) {
        AITalkJni.AITtsParam aitp = new AITalkJni.AITtsParam();
        // Reading first loads every current value into aitp; if this fails the method returns
        // before setParam, so no partial record is written.
        AITalkJni.ErrCode ret = aitalkJni.getParam(aitp);
        if (ret != AITalkJni.ErrCode.NONE) {
            return ret;
        }
        aitp.inputMode = inputMode;
        ret = aitalkJni.setParam(aitp);
        if (ret != AITalkJni.ErrCode.NONE) {
            return ret;
        }
        return ret;
    }

    public static AITalkJni.ErrCode setVoiceName(String voiceName) {
        AITalkJni.AITtsParam aitp = new AITalkJni.AITtsParam();
        AITalkJni.ErrCode ret = aitalkJni.getParam(aitp);
        if (ret != AITalkJni.ErrCode.NONE) {
            return ret;
        }
        aitp.voiceName = voiceName;
        ret = aitalkJni.setParam(aitp);
        if (ret != AITalkJni.ErrCode.NONE) {
            return ret;
        }
        return ret;
    }

    public static AITalkJni.ErrCode setParam(AITalkJni.AITtsParam aitp) {
        // Fields are logged before the write, so the values sent show in the log even when
        // setParam fails.
        Log.d("AITalkSetting.setParam", "voiceName:" + aitp.voiceName);
        Log.d("AITalkSetting.setParam", "volume:" + aitp.volume);
        Log.d("AITalkSetting.setParam", "speed:" + aitp.speed);
        Log.d("AITalkSetting.setParam", "pitch:" + aitp.pitch);
        Log.d("AITalkSetting.setParam", "emph:" + aitp.emph);
        Log.d("AITalkSetting.setParam", "inputMode:" + aitp.inputMode);
        Log.d("AITalkSetting.setParam", "pauseMiddle:" + aitp.pauseMiddle);
        Log.d("AITalkSetting.setParam", "pauseLong:" + aitp.pauseLong);
        Log.d("AITalkSetting.setParam", "pauseSentence:" + aitp.pauseSentence);
        Log.d("AITalkSetting.setParam", "jeitaFemaleName:" + aitp.jeitaFemaleName);
        Log.d("AITalkSetting.setParam", "jeitaMaleName:" + aitp.jeitaMaleName);
        Log.d("AITalkSetting.setParam", "paramErrCode:" + aitp.paramErrCode);

        AITalkJni.ErrCode ret = aitalkJni.setParam(aitp);
        if (ret != AITalkJni.ErrCode.NONE) {
            Log.e("AITalkSetting.setParam", "setParam Error:" + ret);
            return ret;
        }
        return ret;
    }

    public static AITalkJni.ErrCode getParam(AITalkJni.AITtsParam aitp) {
        AITalkJni.ErrCode ret = aitalkJni.getParam(aitp);
        if (ret != AITalkJni.ErrCode.NONE) {
            Log.e("AITalkSetting.getParam", "getParam Error EC=" + ret);
            return ret;
        }
        // Fields are logged only after a successful read; a failed read logs just the error code.
        Log.d("AITalkSetting.getParam", "voiceName:" + aitp.voiceName);
        Log.d("AITalkSetting.getParam", "volume:" + aitp.volume);
        Log.d("AITalkSetting.getParam", "speed:" + aitp.speed);
        Log.d("AITalkSetting.getParam", "pitch:" + aitp.pitch);
        Log.d("AITalkSetting.getParam", "emph:" + aitp.emph);
        Log.d("AITalkSetting.getParam", "inputMode:" + aitp.inputMode);
        Log.d("AITalkSetting.getParam", "pauseMiddle:" + aitp.pauseMiddle);
        Log.d("AITalkSetting.getParam", "pauseLong:" + aitp.pauseLong);
        Log.d("AITalkSetting.getParam", "pauseSentence:" + aitp.pauseSentence);
        Log.d("AITalkSetting.getParam", "jeitaFemaleName:" + aitp.jeitaFemaleName);
        Log.d("AITalkSetting.getParam", "jeitaMaleName:" + aitp.jeitaMaleName);
        Log.d("AITalkSetting.getParam", "paramErrCode:" + aitp.paramErrCode);

        return ret;
    }
}
