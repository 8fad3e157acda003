/*
 * Login screen that asks for runtime permissions, loads one stored user record (domain, user ID,
 * RDMID, device name, auto-login flag) into four text fields and a checkbox, and writes every edit
 * straight back to the database. Login checks that domain and RDMID are filled in, then on a
 * worker thread calls a timestamp API and, with that timestamp, a domain-availability API. Results
 * return to the UI thread through the Handler that Login creates. An available domain saves the
 * entered values and opens MainActivity; otherwise an error dialog appears, or during auto-login
 * some failures retry Login after a second.
 */
package jp.co.calrarel.sateraitoiotapplication;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import jp.co.calrarel.sateraitoiotapplication.API.CheckAddonAvailableDomain;
import jp.co.calrarel.sateraitoiotapplication.API.TimeStampAPI;
import jp.co.calrarel.sateraitoiotapplication.db.UserInfomation;
import jp.co.calrarel.sateraitoiotapplication.db.Userdb;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    EditText editDomain;
    EditText editUserID;
    EditText editRDMID;
    EditText editDeviceName;
    Button btnLogin;
    CheckBox checkAutoLogin;
    /**
     * Created by Login on the UI thread just before the worker starts, so posts from API run on
     * the UI thread; each Login call replaces it.
     */
    Handler handler;

    private Userdb userHelpers;
    /**
     * The single record that the text watchers, the checkbox listener, onResume and the login
     * success path all read and update.
     */
    private UserInfomation userInfo;
    /**
     * Static, so it outlives this activity instance and holds for the rest of the process, but
     * resets when the process restarts.
     */
    private static boolean _isRequestPermissionOnce = false;

    private static final int PERMISSION_REQUEST_CODE = 1;

    /**
     * Result of permission request
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results for any other request code are passed to the superclass.
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty grantResults, as happens when the request is interrupted, counts as a
                // denial; only the first permission's result is checked, and a denial closes the
                // screen.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted.
                } else {
                    Toast.makeText(LoginActivity.this, CommonFunction.getLanguage(this, R.string.ERROR_NO_PERMISSIONS, "ERROR_NO_PERMISSIONS"), Toast.LENGTH_SHORT).show();
                    finish();
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @SuppressLint({"NewApi", "ClickableViewAccessibility"})
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Run-time permission for 6.0 or later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.MODIFY_AUDIO_SETTINGS,
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.WRITE_CONTACTS,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.CAPTURE_AUDIO_OUTPUT
            };

            // A permission is collected if it is not granted: all of them on the first request, later
            // only those for which the system says a rationale should be shown.
            List<String> requestPermission = new ArrayList<String>();
            for (int i = 0; i < permissions.length; i++) {
                if (checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    // permission request
                    if(!_isRequestPermissionOnce || shouldShowRequestPermissionRationale(permissions[i])){
                        requestPermission.add(permissions[i]);
                    }
                }
            }
            if (requestPermission.size() > 0) {
                // The flag is set only when a request is actually made, so a launch with
                // everything granted does not change it.
                requestPermissions(requestPermission.toArray(new String[requestPermission.size()]), 200);
                _isRequestPermissionOnce = true;
            }
        }
        // requestWindowFeature has to run before setContentView, which is why the window setup
        // comes first.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);
        editDomain = (EditText)findViewById(R.id.editDomain);
        editUserID = (EditText)findViewById(R.id.editUserID);
        editRDMID = (EditText)findViewById(R.id.editRDMID);
        editDeviceName = (EditText)findViewById(R.id.editDeviceName);
        btnLogin = (Button)findViewById(R.id.btnLogin);
        checkAutoLogin = (CheckBox)findViewById(R.id.checkAutoLogin);
        // Load user information.
        userHelpers = new Userdb(this);
        // A null result means no stored record exists, and a fresh UserInfomation stands in for
        // it.
        userInfo = userHelpers.selectAll(this);

        //Create new user data if no user data.
        if(userInfo == null){
            // No user data
            userInfo = new UserInfomation();

        }
        btnLogin.setOnClickListener(this);
        // Each keystroke copies the full field text into userInfo and writes the whole record with
        // update, so the stored record follows the field as it is typed.
        TextWatcher textWatcherDomain = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                //Save domain to user information.
                Log.d("", "editDomain.getText():"+editDomain.getText());
                String strPrefDomain = editDomain.getText().toString();
                userInfo.setDomain(strPrefDomain);
                userHelpers.update(userInfo);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        editDomain.addTextChangedListener(textWatcherDomain);

        TextWatcher textWatcherUserID = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                //Save UserID to user information.
                Log.d("", "editUserID.getText():"+editUserID.getText());
                String strPrefUserID = editUserID.getText().toString();
                userInfo.setUserID(strPrefUserID);
                userHelpers.update(userInfo);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        editUserID.addTextChangedListener(textWatcherUserID);

        TextWatcher textWatcherRDMID = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                //Save RDMID to user information.
                Log.d("", "editRDMID.getText():"+editRDMID.getText());
                String strPrefRDMID = editRDMID.getText().toString();
                userInfo.setRDMID(strPrefRDMID);
                userHelpers.update(userInfo);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        editRDMID.addTextChangedListener(textWatcherRDMID);

        TextWatcher textWatcherDeviceName = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                //Save DeviceName to user information.
                Log.d("", "editDeviceName.getText():"+editDeviceName.getText());
                String strPrefDeviceName = editDeviceName.getText().toString();
                userInfo.setDeviceName(strPrefDeviceName);
                userHelpers.update(userInfo);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        editDeviceName.addTextChangedListener(textWatcherDeviceName);


        // The click listener runs after the checkbox has toggled, so isChecked already reports the
        // new state.
        checkAutoLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("", "checkAutoLogin.isChecked():"+checkAutoLogin.isChecked());
                if(checkAutoLogin.isChecked()){
                    userInfo.setAutoLogin(1);
                }else{
                    userInfo.setAutoLogin(0);
                }

                userHelpers.update(userInfo);
            }
        });


        // An empty domain is treated as no registered record and userInfo is inserted. The
        // watchers are already attached, so each of the four setText calls that follow fires
        // onTextChanged and writes the record back with the values just loaded.
        if(!"".equals(userInfo.getDomain())){
            // Domain is already registered.

        }else {
            // If there is no user information, register it.
            userHelpers.insert(userInfo);
        }
        //Display domain for editDomain

        editDomain.setText(userInfo.getDomain());
        //Display userID for editUserID
        editUserID.setText(userInfo.getUserID());
        //Display RDMID for editRDMID
        editRDMID.setText(userInfo.getRDMID());
        //Display editDeviceName for editDeviceName
        editDeviceName.setText(userInfo.getDeviceName());

        // setChecked does not invoke the OnClickListener above, so restoring the checkbox here
        // writes nothing to the database.
        if(userInfo.getAutoLogin() == 0){
            //checkbox is not checked.
            checkAutoLogin.setChecked(false);
        }else{
            //checkbox is checked.
            checkAutoLogin.setChecked(true);
        }


        // Auto-login runs here once per launch, not again when the screen returns.
        if(userInfo.getAutoLogin() == 1){
            // Automatically do the login process if checkbox is checked.
            Login(true);

        }

    }

    /**
     * Also runs right after onCreate, so on first display the record is read and the fields are
     * filled a second time; after returning from MainActivity it shows what the successful login
     * saved.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Load user information.
        userInfo = userHelpers.selectAll(this);

        //Create new user data if no user data.
        if(userInfo == null){
            // No user data
            userInfo = new UserInfomation();

        }
        // Same rule as in onCreate: an empty domain leads to an insert, and the setText calls
        // below trigger the watchers' updates.
        if(!"".equals(userInfo.getDomain())){
            // Domain is already registered.
        }else {
            // If there is no user information, register it.
            userHelpers.insert(userInfo);
        }
        //Display domain for editDomain
        editDomain.setText(userInfo.getDomain());
        //Display userID for editUserID
        editUserID.setText(userInfo.getUserID());
        //Display RDMID for editRDMID
        editRDMID.setText(userInfo.getRDMID());
        //Display editDeviceName for editDeviceName
        editDeviceName.setText(userInfo.getDeviceName());

        if(userInfo.getAutoLogin() == 0){
            //checkbox is not checked.
            checkAutoLogin.setChecked(false);
        }else{
            //checkbox is checked.
            checkAutoLogin.setChecked(true);
        }

    }

    /**
     * Is connected to the internet
     *
     * @return true when the ping succeeds
     */
    public boolean internetIsConnected() {
        // Runs a single ping and waitFor blocks the calling thread until the process exits; exit
        // status 0 means a reply came back.
        try {
            String command = "ping -c 1 google.co.jp";
            return (Runtime.getRuntime().exec (command).waitFor() == 0);
        } catch (Exception e) {
            // Any failure, whether from exec, an interrupted wait or something else, is reported
            // as not connected.
            return false;
        }
    }


    @Override
    public void onClick(View v) {

        // Only the login button is routed here; auto-login calls Login(true) directly from
        // onCreate.
        switch (v.getId()) {
            case R.id.btnLogin:
                Login(false);
                break;
            default:
                // do nothing.
                break;
        }

    }

    /**
     * To execute login API.
     *
     * @param autologin  Auto login when true
     */
    private void Login(final boolean autologin){
        // The fields are read on the UI thread at call time, and these final copies are what the
        // worker thread receives.
        final String domain = editDomain.getText().toString();
        final String userid = editUserID.getText().toString();
        final String rdmid = editRDMID.getText().toString();
        final String devicename = editDeviceName.getText().toString();

        // During auto-login a missing domain or RDMID ends the attempt silently, with no dialog
        // and no retry.
        if("".equals(domain)){

            if(!autologin) {
                // nomal login
                new AlertDialog.Builder(this)
                        .setTitle("CheckIn")
                        .setMessage(getString(R.string.LOGIN_DOMAIN_EMPTY))
                        .setPositiveButton("OK", null)
                        .show();
            }

            return;
        }

        // User ID and device name are not checked and may be empty.
        if("".equals(rdmid)){

            if(!autologin) {
                // nomal login
                new AlertDialog.Builder(this)
                        .setTitle("CheckIn")
                        .setMessage(getString(R.string.LOGIN_RDMID_EMPTY))
                        .setPositiveButton("OK", null)
                        .show();
            }

            return;
        }

        // API request
        handler = new Handler();
        // The network calls in API run on this new thread; any UI work they need is posted through
        // handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                API(domain, userid, rdmid, devicename, autologin);
            }
        }).start();

    }

    /**
     * To execute API
     *
     * @param domain
     * @param userid
     * @param rdmid
     * @param devicename
     * @param autologin  Auto login when true
     */
    private void API(final String domain, final String userid, final String rdmid, final String devicename, final boolean autologin){
        // Runs on the worker thread: it fetches a timestamp, then checks the domain, and does
        // every dialog, retry and navigation through handler.post.
        final String error_title = "CheckIn";
        CheckAddonAvailableDomain ac = null;
        String error_message;
        String strResponseMessageServer = "";
        String[] strResult;

        // Time stamp
        String strTimeStamp = "";
        try {
            // Time stamp API
            TimeStampAPI taip = new TimeStampAPI(this);
            // As the checks below read it, strResult[0] is a status code where "0" means success
            // and strResult[1] is a message.
            strResult = taip.ApiRequest();
            // An exception anywhere in this try, including a result array shorter than two
            // entries, takes the connection-error path below.
            Log.d("", "strResult:"+strResult[0]);
            Log.d("", "strResult:"+strResult[1]);
            // On any code other than "0", strTimeStamp stays empty and the local clock fallback
            // below is used.
            if("0".equals(strResult[0])){
                // timestamp
                strTimeStamp = taip.getTimeStamp();
            }
        } catch (Exception e) {
            // API error
            if(!autologin) {
                // nomal login
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        new AlertDialog.Builder(LoginActivity.this)
                                .setTitle(error_title)
                                .setMessage(getString(R.string.ERROR_CONNECT))
                                .setPositiveButton("OK", null)
                                .show();

                    }
                });

            }else{
                // auto login
                try {
                    // The sleep runs on the worker thread, so the one-second wait does not block
                    // the UI. The posted Login then re-reads the fields and starts a new worker,
                    // and nothing counts attempts.
                    Thread.sleep(1000);
                } catch ( InterruptedException e1 ) {
                    e1.printStackTrace();
                }
                // Retry on the UI thread, where Login creates its Handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Login(autologin);
                    }
                });
            }

            // Either a dialog or a retry has been scheduled at this point, so the domain check is
            // skipped.
            return;
        }

        // Fallback when the timestamp API returned a non-zero code or an empty value: the current
        // time in GMT as yyyyMMddHHmm, a 12-digit string that ends in 1405 for a clock time of
        // 14:05 GMT.
        if("".equals(strTimeStamp) || null == strTimeStamp){
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
            // Without this, SimpleDateFormat would format in the device's default time zone.
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            strTimeStamp = sdf.format(new Date());
        }

        try {
            // API (CheckAddonAvailableDomain)
            ac = new CheckAddonAvailableDomain(this);
            // The API timestamp or the GMT fallback goes in alongside the login values.
            ac.setUid(userid, domain, rdmid, strTimeStamp);
            strResult = ac.ApiRequest();

            // A "0" code only means the request succeeded; whether the domain may log in is
            // decided by getIsAvailable on the UI thread.
            if ("0".equals(strResult[0])){
                //To page movement process
                // domain valid
                final String login_domain = domain;
                final String login_userid = userid;
                final String login_rdmid = rdmid;
                final String login_devicename = devicename;
                // Final copies so the posted Runnable can capture the values and the API object.
                final CheckAddonAvailableDomain addonAPI = ac;
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        if(addonAPI.getIsAvailable()) {
                            // valid domain
                            userInfo.setDomain(login_domain);
                            userInfo.setUserID(login_userid);
                            userInfo.setRDMID(login_rdmid);
                            userInfo.setDeviceName(login_devicename);

                            // Reads the checkbox as it is when the response arrives, which may
                            // differ from its state when login started.
                            if(checkAutoLogin.isChecked()){
                                userInfo.setAutoLogin(1);
                            }else{
                                userInfo.setAutoLogin(0);
                            }
                            // The record is written before MainActivity starts, so onResume
                            // reloads these values when the user comes back.
                            userHelpers.update(userInfo);

                            Intent mainIntent = new Intent(LoginActivity.this, MainActivity.class);
                            // LoginActivity is not finished here, so navigating back returns to
                            // this screen.
                            startActivity(mainIntent);
                        }else{
                            // Error : domain invalid.
                            new AlertDialog.Builder(LoginActivity.this)
                                    .setTitle("CheckIn API")
                                    .setMessage(getString(R.string.LOGIN_NOT_AVAILABLE))
                                    .setPositiveButton("OK", null)
                                    .show();

                        }

                    }
                });

            }else{
                // error message
                strResponseMessageServer = strResult[1];
                // When the result carries no message, the API object's own message is shown
                // instead.
                if(null == strResponseMessageServer || "".equals(strResponseMessageServer)){
                    // unacquired API error message
                    strResponseMessageServer = ac.getMessage();
                }
                error_message = strResponseMessageServer;
                // Final copies so the UI-thread Runnable can use the code and message.
                final String error_code = strResult[0];
                final String mes = error_message;
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        // Only error code "9" is retried during auto-login, a second later, without
                        // blocking the UI thread.
                        if(autologin && "9".equals(error_code)){
                            // auto login
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Login(autologin);
                                }
                            }, 1000);
                        }else {

                            // Shown for every non-zero code outside auto-login, and for codes
                            // other than "9" during auto-login.
                            new AlertDialog.Builder(LoginActivity.this)
                                    .setTitle(error_title)
                                    .setMessage(mes)
                                    .setPositiveButton("OK", null)
                                    .show();
                        }

                    }
                });

            }
        } catch (Exception e) {
            // GenerateLog has an empty body, so an exception from the domain check produces no
            // dialog and no retry.
            CommonFunction.GenerateLog(e.getMessage());
        }
    }

}
