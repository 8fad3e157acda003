/*
 * Builds the browser screen in onCreate: it loads the settings that carry a URL into a pager of
 * WebView pages, starts the local server on port 8080, prepares the speech engine and registers
 * the device on a separate thread. Pages call back in through the public methods to speak, play a
 * sound, scan a QR code, choose a file or store Basic credentials. onActivityResult routes scanner
 * and chooser results back to the waiting page or callback by request code. onResume rereads the
 * settings into the adapter, and onDestroy stops the server, the MediaPlayer and PlayManager.
 */
package jp.co.calrarel.sateraitoiotapplication;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.ValueCallback;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import jp.co.calrarel.sateraitoiotapplication.AIinit.AITalkInit;
import jp.co.calrarel.sateraitoiotapplication.API.DeviceManagementAPI;
import jp.co.calrarel.sateraitoiotapplication.API.TimeStampAPI;
import jp.co.calrarel.sateraitoiotapplication.db.SettingInformation;
import jp.co.calrarel.sateraitoiotapplication.db.Settingdb;
import jp.co.calrarel.sateraitoiotapplication.db.SoundInformation;
import jp.co.calrarel.sateraitoiotapplication.db.Sounddb;
import jp.co.calrarel.sateraitoiotapplication.db.UserInfomation;
import jp.co.calrarel.sateraitoiotapplication.db.Userdb;
import jp.co.calrarel.sateraitoiotapplication.output_pcm_data_on_buffer.PlayManager;
import jp.co.calrarel.sateraitoiotapplication.server.WebServer;

/**
 * Main browser screen: one WebView page per setting with a URL in a pager, the local server for
 * the robot, speech, sounds, QR codes and file choosers for the pages.
 */
public class MainActivity extends AppCompatActivity {

    private static final String TAG = MainActivity.class.getSimpleName();
    // ロボットとの通信用サーバのポート
    private static final int SERVER_PORT = 8080;
    /**
     * The two request codes are how onActivityResult tells a scanner result from a chooser result.
     */
    private static final int REQUEST_QR_CODE = 1;
    private static final int REQUEST_FILE_CHOOSER = 2;

    private ViewPager viewPager;
    private WebViewFragmentPagerAdapter adapter;
    private ArrayList<SettingInformation> settingList;
    private WebServer webServer;
    private MediaPlayer mediaPlayer;
    // Basic認証のユーザ名・パスワード（ホストごとに1件）
    private ArrayList<HashMap<String, String>> basicArray = new ArrayList<HashMap<String, String>>();
    /**
     * Pending callbacks for the single-Uri and Uri-array chooser forms; onActivityResult answers
     * whichever is set and nulls it.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Constructed before it is installed, so it hands crashes on to the previous handler.
        Thread.setDefaultUncaughtExceptionHandler(new CustomUncaughtExceptionHandler(getApplicationContext()));
        setContentView(R.layout.activity_main);

        settingList = readSettings();
        viewPager = findViewById(R.id.pager);
        adapter = new WebViewFragmentPagerAdapter(getSupportFragmentManager(), settingList, this);
        viewPager.setAdapter(adapter);

        // A server that fails to be created or started is only logged, and onCreate carries on
        // with speech and registration.
        try {
            webServer = new WebServer(SERVER_PORT, this);
            webServer.start();
        } catch (IOException e) {
            Log.e(TAG, "WebServer:" + e.getMessage());
        }

        initSpeech();

        // TimeStampAPI makes an HTTP post, and Android rejects network calls on the main thread,
        // so registration runs on its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                registerDevice();
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // SettingListActivity, opened by fabSettingView, can change the settings, so the list is
        // read again and handed to the adapter each time the screen returns.
        settingList = readSettings();
        adapter.onResume(settingList);
    }

    @Override
    protected void onPause() {
        super.onPause();
        adapter.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webServer != null) {
            webServer.stop();
        }
        playerStop();
    }

    @Override
    public void onBackPressed() {
        WebViewFragment fragment = getFragment(getFragmentPosition());
        if (fragment == null || !fragment.RunCanBack()) {
            super.onBackPressed();
        }
    }

    /**
     * Only settings with a URL, so that the pager's page positions index this list.
     */
    private ArrayList<SettingInformation> readSettings() {
        // Dropping blank URLs keeps positions dense. With settings A (URL), B (""), C (URL), the
        // pager shows A at 0 and C at 1, and settingList.get(1) is C.
        ArrayList<SettingInformation> list = new ArrayList<SettingInformation>();
        for (SettingInformation info : new Settingdb(this).selectAll(this)) {
            if (!"".equals(info.getURL())) {
                list.add(info);
            }
        }
        return list;
    }

    /**
     * 音声合成エンジンの準備と初期化
     */
    private void initSpeech() {
        AITalkInit aitalkInit = new AITalkInit();
        File base = new File(getFilesDir(), "aitalk");
        // A failed prepare is only logged; init still runs on whatever files are under the aitalk
        // directory.
        if (!aitalkInit.prepare(this, base.getPath(), getSharedPreferences("AITalk", MODE_PRIVATE), getAssets())) {
            Log.e(TAG, "AITalkInit.prepare failed");
        }
        File lang = new File(base, "lang");
        File voice = new File(base, "voice");
        // voice.list() is null when the directory is missing, so an empty array is passed instead,
        // and a missing lang directory is passed as "".
        String[] voiceDics = voice.list();
        aitalkInit.init(lang.isDirectory() ? lang.getPath() : "", voice.getPath(),
                voiceDics != null ? voiceDics : new String[0], "", base.getPath());
    }

    /**
     * 端末をRDMサーバに登録する（ログイン時のドメイン・RDM ID・端末名）
     */
    private void registerDevice() {
        UserInfomation user = new Userdb(this).selectAll(this);
        TimeStampAPI timeStampAPI = new TimeStampAPI(this);
        // The server's timestamp is used only when ApiRequest's first element is "0"; otherwise,
        // or when it is "", the device clock is formatted instead.
        String timestamp = "0".equals(timeStampAPI.ApiRequest()[0]) ? timeStampAPI.getTimeStamp() : "";
        if ("".equals(timestamp)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
            // GMT with the pattern yyyyMMddHHmm matches the form TimeStampAPI describes for its
            // own result.
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            timestamp = sdf.format(new Date());
        }
        DeviceManagementAPI api = new DeviceManagementAPI(this);
        api.setUid(user.getDomain(), timestamp, user.getRDMID(), user.getDeviceName());
        String[] result = api.ApiRequest();
        Log.d(TAG, "DeviceManagementAPI:" + result[0] + ":" + result[1]);
    }

    public int getFragmentPosition() {
        return viewPager.getCurrentItem();
    }

    public WebViewFragment getFragment(int position) {
        return adapter.getFragment(position);
    }

    /**
     * Settings past the stored ones are blank, so pages can ask for 0 to 4 at any time.
     */
    public SettingInformation getFragmentSetting(int i) {
        if (i < settingList.size()) {
            return settingList.get(i);
        }
        return new SettingInformation();
    }

    public void fabSettingView() {
        startActivity(new Intent(this, SettingListActivity.class));
    }

    public ArrayList<HashMap<String, String>> getBasicArray() {
        return basicArray;
    }

    public void setBasicArray(HashMap<String, String> map) {
        // map must have a "host" value, since equals is called on it. Walking backwards lets
        // remove(i) run without skipping the next entry, so every older entry for that host goes
        // before the new map is appended.
        for (int i = basicArray.size() - 1; i >= 0; i--) {
            if (map.get("host").equals(basicArray.get(i).get("host"))) {
                basicArray.remove(i);
            }
        }
        basicArray.add(map);
    }

    public void Speak(String text) {
        PlayManager.getInstance().stop();
        PlayManager.getInstance().start(text);
    }

    /**
     * 登録されたサウンドのキーならそのファイルを、それ以外はURLとして再生する
     */
    public void Sound(String key) {
        String source = key;
        // The first stored sound whose key equals the argument supplies the file; with no match,
        // the key itself goes to setDataSource as a path or URL.
        for (SoundInformation sound : new Sounddb(this).selectAll(this)) {
            if (key.equals(sound.getFileKey())) {
                source = sound.getFileData();
                break;
            }
        }
        // The previous player is released before a new one is made, so at most one MediaPlayer is
        // held.
        soundStop();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(source);
            // prepareAsync returns at once, and playback starts only in onPrepared once the source
            // is ready.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // mediaPlayer was already assigned when setDataSource or prepareAsync throws, so the
            // failed player stays in the field until the next soundStop releases it.
            Log.e(TAG, "Sound:" + e.getMessage());
        }
    }

    /**
     * stop is called only on a playing player; release runs either way, and the field is nulled so
     * a repeat call does nothing.
     */
    private synchronized void soundStop() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void playerStop() {
        soundStop();
        PlayManager.getInstance().stop();
    }

    public void QRCode() {
        Intent intent = new Intent("com.google.zxing.client.android.SCAN");
        // Without a scanner app nothing happens.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_QR_CODE);
        }
    }

    /**
     * Two entry points for the two callback shapes a page may use; both store their callback and
     * open the same chooser.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        uploadMessage = uploadMsg;
        startFileChooser();
    }

    public void OpenFileChooser(ValueCallback<Uri[]> filePathCallback) {
        uploadMessages = filePathCallback;
        startFileChooser();
    }

    private void startFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        // A null title leaves the chooser's heading to the platform; the pick comes back under
        // REQUEST_FILE_CHOOSER.
        startActivityForResult(Intent.createChooser(intent, null), REQUEST_FILE_CHOOSER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scanned text goes to the page shown when the result arrives. A cancel, missing data
        // or no fragment drops it.
        if (requestCode == REQUEST_QR_CODE) {
            WebViewFragment fragment = getFragment(getFragmentPosition());
            if (resultCode == RESULT_OK && data != null && fragment != null) {
                fragment.ReturnJS(data.getStringExtra("SCAN_RESULT"));
            }
        } else if (requestCode == REQUEST_FILE_CHOOSER) {
            // A cancel or missing data gives null, which the array form receives as null rather
            // than as an empty array.
            Uri result = (resultCode == RESULT_OK && data != null) ? data.getData() : null;
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
            // Each callback is nulled after it is answered, so a later result cannot reach it a
            // second time.
            if (uploadMessages != null) {
                uploadMessages.onReceiveValue(result != null ? new Uri[]{result} : null);
                uploadMessages = null;
            }
        }
    }
}
