/*
 * Registers this device with a device management service. The constructor collects the endpoint
 * template, add-on name, app version and device identifiers. setUid adds the hashed check key,
 * puts the domain into the URL and sets a memo. ApiRequest posts six form fields and maps the JSON
 * reply's code to "0" or "1".
 */
package jp.co.calrarel.sateraitoiotapplication.API;

import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import jp.co.calrarel.sateraitoiotapplication.CommonFunction;
import jp.co.calrarel.sateraitoiotapplication.R;

import org.json.JSONException;
import org.json.JSONObject;

/* 端末Id登録クラス */
public class DeviceManagementAPI {

    String addon;
    String ck;
    String appver;
    String device_memo;
    String mcaddr;
    String uuid;

    private String device_management_url;
    private Context context;

    String error_code;
    String code;

    public DeviceManagementAPI(Context _context) {
        this.context = _context;

        device_management_url = this.context.getString(R.string.rdm_url) + this.context.getString(R.string.device_management_url);
        addon = this.context.getString(R.string.addon);
        ck = "";
        // mcaddr is always sent; uuid is filled only when the MAC address is empty and is
        // otherwise sent as an empty string.
        mcaddr = CommonFunction.getMacAddress(context);
        uuid="";
        if ("".equals(mcaddr))
            uuid = CommonFunction.getUUID(context);
        String appver_tmp = "";
        try {
            // If the package lookup throws, the exception is swallowed and appver is sent empty.
            appver_tmp=this.context.getPackageManager().getPackageInfo(this.context.getPackageName(),PackageManager.GET_ACTIVITIES).versionName;
        }catch(Exception e){

        }
        appver = appver_tmp;
        device_memo = "";
        error_code = "";
        code = "";

    }

    public void setUid(String domain,String timekey,String idkey,String memo) {
        try {
            // ck is the MD5 hex of domain, timekey, idkey and the device suffix resource joined in
            // that order.
            ck = domain + timekey + idkey +this.context.getString(R.string.suffix_device);
            ck = MD5.digestMd5(ck);
            // replaceAll rewrites the field itself, so after the first call the @DOMAIN@ marker is
            // gone and later calls keep the first domain in the URL.
            device_management_url = device_management_url.replaceAll("@DOMAIN@",domain);
            device_memo = memo;
        } catch (Exception e) {CommonFunction.GenerateLog(e.getMessage());}

    }

    public String[] ApiRequest() {
        String ret[]={"",""};
        try
        {
            Map<String, String> params = new HashMap<String, String>();
            params.put("addon",addon );
            params.put("ck",ck );
            params.put("appver",appver );
            params.put("device_memo",device_memo );
            params.put("mcaddr",mcaddr );
            params.put("uuid",uuid );


            PreferenceManager.getDefaultSharedPreferences(context);

            ret =HttpRequestManager.httpPostRequest(device_management_url,params,"",false);

        }catch (Exception e){
            CommonFunction.GenerateLog(e.getMessage());

            ret[0]="9";
            ret[1]=e.getMessage();

            return ret;
        }

        if (ret[0] != "0")
            return ret;

        // Only code decides the result; error_code is stored but not read here. Unparsable JSON
        // leaves code at its earlier value ("" on a first call), which yields "1".
        JsonParser(ret[1]);
        if ("0".equals(code)) {

            ret[0] = "0";
        } else {
            ret[0] = "1";
        }

        return ret;
    }

    private void JsonParser(String result)
    {
        JSONObject jp;
        try {
            jp = new JSONObject(result);
        }catch (JSONException e){
            Log.d("","JsonParser:e:"+e.getMessage());
            return;
        }

        Log.d("","result:"+result);
        code=CommonFunction.JsonParserToString(jp, "code");
        error_code=CommonFunction.JsonParserToString(jp, "error_code");
        return;
    }


}
