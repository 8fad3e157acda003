package jp.co.calrarel.sateraitoiotapplication;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Common function class
 */
public class CommonFunction {

    // android SDK
    private static int API = Build.VERSION.SDK_INT;


    /**
     * Get localized string.
     *
     * @param context Context
     * @param id      Resource ID
     * @param default_string Optional error string
     * @return Localized string
     */
    public static String getLanguage(Context context, int id, String default_string){
        // The catch takes any Throwable, not only a missing resource. A null default becomes "",
        // so this method never returns null.
        String defaultString;
        //Avoid errors using try-catch.
        try{
            defaultString = context.getString(id);
        } catch (Throwable e) {
            defaultString = (default_string != null) ? default_string : "";
        }
        return defaultString;
    }

    /**
     * Get JSON value (String)
     *
     * @param json JSONObject
     * @param key KEY
     * @return JSON value (String)
     */
    public static String JsonParserToString(JSONObject json, String key){
        // A missing key or a failed conversion is only logged and yields "". Callers cannot tell
        // an absent key from an empty value.
        String strRet = "";
        try {
            strRet = json.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return strRet;
    }

    /**
     * Get JSON value (Boolean)
     *
     * @param json JSONObject
     * @param key KEY
     * @return JSON value (Boolean)
     */
    public static boolean JsonParserToBoolean(JSONObject json, String key){
        // A missing key or a non-boolean value yields false.
        boolean Ret = false;
        try {
            Ret = json.getBoolean(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Ret;
    }

    /**
     * Get JSON value (JSONObject)
     *
     * @param json JSONObject
     * @param key KEY
     * @return JSON value (JSONObject)
     */
    public static JSONObject JsonParserToJsonObject(JSONObject json, String key){
        // A missing key or a non-object value yields null, so callers must null-check the result.
        JSONObject jsonRet = null;
        try {
            jsonRet = json.getJSONObject(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonRet;
    }

    /**
     * Get JSON value (JSONArray)
     *
     * @param json JSONObject
     * @param key KEY
     * @return JSON value (JSONArray)
     */
    public static JSONArray JsonParserToJsonArray(JSONObject json, String key){

        // A missing key or a non-array value yields null, so callers must null-check the result.
        JSONArray jsonRet = null;
        try {
            jsonRet = json.getJSONArray(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonRet;
    }

    /**
     * Convert JSONArray to JSONObject.
     *
     * @param json  JSONArray
     * @param index Element to be retrieved.
     * @return JSON value (JSONObject)
     */
    public static JSONObject JsonArrayToJsonObject(JSONArray json, int index){
        // An out-of-range index or a non-object element yields null.
        JSONObject jsonRet = null;
        try {
            jsonRet = json.getJSONObject(index);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonRet;
    }

    /**
     * Convert JSONArray to string.
     *
     * @param json  JSONArray
     * @param index Element to be retrieved.
     * @return JSON value (String)
     */
    public static String JsonArrayToString(JSONArray json, int index){
        // An out-of-range index yields "". A JSON null element becomes the text "null" through
        // toString.
        String strRet = "";
        try {
            Object obj = json.get(index);
            strRet = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return strRet;
    }


    /**
     * Request page.
     * In the case of the relative URL,the joined URL is returned.
     *
     * @param request_url ShowPage
     * @param current_url loadUrl
     * @return Request page URL
     */
    public static String ScreenTransition(String request_url, String current_url){

        // If specifying URL only
        if(!request_url.startsWith("http") && !request_url.startsWith("file")){
            String[] currentArray = current_url.split("/");
            String current = "";
            int cnt = 0;
            for(String s : currentArray){
                cnt++;
                if(cnt != currentArray.length){
                    current += s + "/";
                }
            }

            // Only the leading dot is removed and its slash is kept. "./p.html" becomes the base
            // followed by "/p.html". "../" gets no special handling.
            if(request_url.startsWith(".")){
                // If a relative path(./xxx) is specified
                request_url = current + request_url.substring(1);
            }else{
                // If a relative path(xxx) is specified
                request_url = current + request_url;
            }
        }
        return request_url;
    }

    /**
     * Get mac address.
     *
     * @param context
     * @return mac address
     */
    @SuppressWarnings("deprecation")
    public static String getMacAddress(Context context)
    {
        // The address is cached in default preferences. The key is the first entry of
        // preference_ary_macaddress, and getUUID reads the same key.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Get mac address from preference.
        String mac = pref.getString(context.getResources().getStringArray(R.array.preference_ary_macaddress)[0], "");

        // When the mac address is empty, start processing to get mac address.
        if("".equals(mac))
        {
            // Returns before the preference write below, so on these versions an empty value is
            // never stored here.
            if (Build.VERSION_CODES.N <= API) {
                // If Android 7 or later version, empty string is returned.
                // Using uuid instead of mac address is recommended.
                return mac;
            }

            try {
                // API is strictly greater than LOLLIPOP here, so this branch covers levels 22 and
                // 23. 17 is the length of "AA:BB:CC:DD:EE:FF", which cuts off the trailing newline
                // of the sysfs file.
                if (Build.VERSION_CODES.LOLLIPOP < API) {
                    // If Android 5.1 or later version, 02:00:00:00:00:00 is returned.
                    // Get MAC address by reading the file.
                    mac = loadFileAsString("/sys/class/net/wlan0/address").toUpperCase().substring(0, 17);
                } else {
                    // If version is less than 5.1, get MAC address via WifiInfo class.
                    mac = getMacAddressWifi(context);
                }
            } catch(IOException e) {
                // A failed file read or a denied read falls back to WifiInfo.
                mac = getMacAddressWifi(context);
            } catch(SecurityException e) {
                mac = getMacAddressWifi(context);
            }
        }

        // Address can be 02:00:00:00:00:00 if Wi-Fi is turned off
        if (mac.equals("02:00:00:00:00:00")) mac = "";

        // Keep this Mac Address in preference - Recommendation uuid instead of mac address
        SharedPreferences.Editor edit = pref.edit();
        // Runs on every call, including when the value came from the cache. commit writes
        // synchronously before returning.
        edit.putString(context.getResources().getStringArray(R.array.preference_ary_macaddress)[0], mac);
        edit.commit();

        return mac;
    }


    /**
     * Get uuid.
     *
     * @param context
     * @return UUID
     */
    @SuppressWarnings("deprecation")
    public static String getUUID(Context context)
    {
        // Below API 24 the MAC address is used, so this returns "" and nothing is generated.
        if (Build.VERSION_CODES.N > API) {
            // If version is less than Android 7, mac address is available.
            return "";
        }

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Get mac address from preference.
        String mac = pref.getString(context.getResources().getStringArray(R.array.preference_ary_macaddress)[0], "");

        // Use mac address if it exists.
        if(!"".equals(mac)) return mac;

        // Try to get uuid from preference.
        String uuid = pref.getString(context.getResources().getStringArray(R.array.preference_ary_uuid)[0], "");

        // When the uuid is empty, generate uuid
        if("".equals(uuid))
        {
            // generate uuid
            uuid = UUID.randomUUID().toString();

            // Keep uuid in preference
            SharedPreferences.Editor edit = pref.edit();
            edit.putString(context.getResources().getStringArray(R.array.preference_ary_uuid)[0], uuid);
            edit.commit();
        }
        return uuid;
    }

    /**
     * Get mac address (WifiInfo)
     *
     * @param context
     * @return mac address
     */
    public static String getMacAddressWifi(Context context)
    {
        String mac = "";
        WifiManager wifiman  = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // NullToEmpty keeps a null address from WifiInfo out of the caller's string comparisons.
        mac = NullToEmpty(wifiman.getConnectionInfo().getMacAddress());
        return mac;
    }

    /**
     * Load file content as string.
     *
     * @param fileName File name
     * @return File content
     */
    public static String loadFileAsString(String fileName) throws java.io.IOException {
        // Reads the whole file in 1024-character chunks. The 1000 is only the initial buffer
        // capacity.
        StringBuffer fileData = new StringBuffer(1000);
        BufferedReader reader = new BufferedReader(new FileReader(fileName));
        char[] buf = new char[1024];
        int numRead=0;
        while((numRead=reader.read(buf)) != -1){
            String readData = String.valueOf(buf, 0, numRead);
            fileData.append(readData);
        }
        reader.close();
        return fileData.toString();
    }

    /**
     * Logger output (does nothing)
     *
     * @param str Log string
     */
    public static void GenerateLog(String str) {
    }

    /**
     * Convert 'null' to empty string.
     * @param str String
     * @return String
     */
    public static String NullToEmpty(String str){
        if(str == null) return "";
        return str;
    }

}
