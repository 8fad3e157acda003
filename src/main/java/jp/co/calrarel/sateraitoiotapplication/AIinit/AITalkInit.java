/*
 * Prepares data files for the speech engine and then starts it. prepare unpacks a ZIP archive into
 * a target directory and records completion in shared preferences, so later calls return at once.
 * The archive comes from the app's main OBB file on mounted external storage when that file
 * exists, and otherwise from the bundled asset AITalk_Files.zip. init hands the engine its
 * directories and loads dictionaries in a fixed order through the AITalkJni instance held in a
 * field, stopping at the first error code. Both methods report I/O and engine failures through
 * their return values.
 */
package jp.co.calrarel.sateraitoiotapplication.AIinit;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.co.calrarel.sateraitoiotapplication.AITalkJni;

public class AITalkInit {

    /**
     * Instance from AITalkJni.getInstance(), fetched when this object is created; every engine
     * call in init goes through it.
     */
    private AITalkJni aitalkJni = AITalkJni.getInstance();



    /**
     * ファイル準備（obbまたはassetsに同梱されているZIPファイル を解凍してファイルシステムに保存)
     *
     * @param context              コンテキスト。
     * @param baseContentDirStr    展開先ディレクトリ。
     * @param preferences          展開済みフラグを保存する設定。
     * @param assets               assets。
     */
    public boolean prepare(Context context, String baseContentDirStr, SharedPreferences preferences, AssetManager assets) {
        try {
            // 既に展開済みの場合はそのまま
            if (preferences.getInt("FilesPrepared", 0) == 1) {
                Log.d("AITalkInit.prepare", "files already prepared");
                return true;
            }

            Log.d("AITalkInit.prepare", "preparing files...");

            // 展開先作成
            File data_dir = new File(baseContentDirStr);
            // The result of mkdirs is not checked; if the directory cannot be made, the first file
            // write throws FileNotFoundException and prepare returns false.
            if( !data_dir.exists() ){
                data_dir.mkdirs();
            }

            ZipInputStream is = null;

            // obbファイルがあればそちらから読み込む
            {
                if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                    String app_package_name = context.getPackageName();
                    // For package name p this yields <external
                    // storage>/Android/obb/p/main.1.p.obb; only that exact file name is looked
                    // for.
                    String obbName = Environment.getExternalStorageDirectory().toString()
                            + "/Android/obb/"
                            + app_package_name + File.separator
                            + "main.1." + app_package_name + ".obb";
                    File file = new File(obbName);
                    if(file.exists() && file.isFile()){
                        // ソースにzipを使う場合。
                        is = new ZipInputStream(new FileInputStream(obbName));
                    }
                }
            }

            // APKに保存されているzipからの読み込み処理。
            if (is == null) {
                // ソースにzipを使う場合。
                InputStream temp = assets.open("AITalk_Files.zip", AssetManager.ACCESS_STREAMING);
                is = new ZipInputStream(temp);
            }

            ZipEntry ze = null;

            while ((ze = is.getNextEntry()) != null) {

                // 展開先の外を指すエントリ（../ を含む名前など）は展開しない
                if (!new File(baseContentDirStr, ze.getName()).getCanonicalPath().startsWith(data_dir.getCanonicalPath() + File.separator)) {
                    Log.d("AITalkInit.prepare", "Skipped entry outside the directory: " + ze.getName());
                    continue;
                }

                //ディレクトリの場合は、作成
                if (ze.isDirectory()) {
                    String zipDirPath = baseContentDirStr+"/"+ze.getName();
                    Log.d("AITalkInit.prepare", "Unzip Path(dir)="+zipDirPath);
                    File zipDir = new File(zipDirPath);
                    if( !zipDir.exists() ){
                        zipDir.mkdirs();
                    }
                }else {

                    // No parent directories are made here, so a file inside a subfolder extracts
                    // only if that folder already exists, for example from a directory entry
                    // earlier in the archive; otherwise FileOutputStream throws and the whole
                    // prepare returns false.
                    String zipPath = baseContentDirStr+"/"+ze.getName();

                    Log.d("AITalkInit.prepare", "Unzip Path(file)="+zipPath);

                    // ファイル作成
                    FileOutputStream fos = new FileOutputStream(zipPath, false);

                    //ファイル出力
                    byte buf[] = new byte[1024];
                    int size = -1;
                    // read on a ZipInputStream returns -1 at the end of the current entry, not of
                    // the archive, so this loop copies exactly one entry in chunks of up to 1024
                    // bytes.
                    while( (size = is.read(buf, 0, buf.length)) > -1){
                        fos.write(buf, 0 , size);
                    }

                    fos.close();

                    is.closeEntry();
                }

            }

            is.close();

            Log.d("AITalkInit.prepare", "preparing files ended");

            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("FilesPrepared", 1);
            editor.apply();

        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        Log.d("AITalkInit.prepare", "ended.");

        return true;
    }

    /**
     * AITalkを初期化し、引数で指定された辞書を読み込む
     *
     * @param langDic        言語辞書
     * @param voiceDirectory 音声辞書ディレクトリ
     * @param voiceDics      音声辞書
     * @param udic           ユーザ辞書
     * @param jeitaDir       初期化時に渡すディレクトリ
     * @return 処理結果
     */
    public AITalkJni.ErrCode init( String langDic, String voiceDirectory, String[] voiceDics, String udic, String jeitaDir){

        Log.d("AITalkInit.init", "voiceDirectory:"+voiceDirectory);
        // AITalkが使えるようになるまで準備
        AITalkJni.ErrCode result = aitalkJni.init(voiceDirectory, jeitaDir);
        if (result != AITalkJni.ErrCode.NONE) {
            Log.e("AITalkInit.init", "init Error:"+result);
            return result;
        }

        //言語辞書の読み込み
        if( langDic != null && !langDic.isEmpty() ) {

            Log.d("AITalkInit.init", "load lang-dic:"+langDic);

            result = aitalkJni.loadLang(langDic);

            if (result != AITalkJni.ErrCode.NONE) {
                Log.e("AITalkInit.init", "loadLang Error:" + result);
                return result;
            }

            // ユーザ辞書読み込み 言語辞書がある場合にのみ
            if (udic != null && !udic.isEmpty()) {

                Log.d("AITalkInit.init", "load udic:"+udic);

                result = aitalkJni.loadUdic(udic);
                if (result != AITalkJni.ErrCode.NONE) {
                    Log.e("AITalkInit.init", "loadUdic Error:" + result);
                    return result;
                }
            }
        }

        //音声辞書の読み込み
        for (String vdic: voiceDics) {

            Log.d("AITalkInit.init", "load voice-dic:"+vdic);

            result = aitalkJni.loadVoice(vdic);
            if (result != AITalkJni.ErrCode.NONE) {
                Log.e("AITalkInit.init", "loadVoice ("+ vdic +") Error:" + result);
                return result;
            }
        }

        Log.d("AITalkInit.init", "ended.");

        return AITalkJni.ErrCode.NONE;
    }


}
