/*
 * Asks a remote service whether an add-on is available for a domain. The constructor fixes the
 * endpoint and the device identifier. setUid supplies the user, the domain and a hashed check key.
 * ApiRequest then posts seven form fields and parses the JSON reply into fields that getMessage
 * and getIsAvailable read back. setUid has to run before ApiRequest, or domain, ck and user_id are
 * sent empty.
 */
package jp.co.calrarel.sateraitoiotapplication.API;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import jp.co.calrarel.sateraitoiotapplication.CommonFunction;
import jp.co.calrarel.sateraitoiotapplication.R;

import org.json.JSONException;
import org.json.JSONObject;

/* アドオン利用可能チェッククラス */
public class CheckAddonAvailableDomain {

    String addon;
    String domain;
    String ck;
    String user_id;
    String distid;
    String log_text;
    String result_format;

    private String check_url;
    private Context context;
    boolean isavailable;
    String message;

    String code;

    public CheckAddonAvailableDomain(Context _context) {
        this.context = _context;

        check_url = this.context.getString(R.string.rdm_url) + this.context.getString(R.string.addon_check_url);
        addon = this.context.getString(R.string.addon);
        domain = "";
        ck = "";
        user_id = "";

        log_text = "";
        result_format = "JSON";

        // The MAC address is sent as distid when it is non-empty; only an empty MAC falls back to
        // the UUID.
        String mcaddr = CommonFunction.getMacAddress(context);

        distid = "";
        if ("".equals(mcaddr))
            distid = CommonFunction.getUUID(context);

        else
        {
            distid = mcaddr;
        }
    }

    public void setUid(String uid,String domain,String difftime,String diffkey) {
        try {
            user_id = uid;
            // ck is the MD5 hex of domain, diffkey, difftime and the suffix resource joined in
            // that order. If hashing throws, the catch logs it, ck keeps the unhashed join and
            // domain is not updated.
            ck=domain+diffkey+difftime+this.context.getString(R.string.suffix);
            ck=MD5.digestMd5(ck);
            this.domain = domain;
            Log.e("","domain:"+this.domain);
        } catch (Exception e) {
            CommonFunction.GenerateLog(e.getMessage());
        }

    }
    public String getMessage(){
        return message;
    }
    public boolean getIsAvailable(){
        return isavailable;
    }

    /**
     * Returns {status, text}. When the request throws, the result is "9" with the exception
     * message. When HttpRequestManager reports a status other than "0", its status and text pass
     * through. Otherwise the result is "0" or "1", chosen by the reply's Code field.
     */
    public String[] ApiRequest() {
        String ret[]={"",""};
        try
        {
            Map<String, String> params = new HashMap<String, String>();
            params.put("addon",addon );
            params.put("domain",domain );
            params.put("ck",ck );
            params.put("user_id",user_id );
            params.put("distid",distid );
            params.put("log_text",log_text );
            params.put("result_format",result_format );

            PreferenceManager.getDefaultSharedPreferences(context);

            ret =HttpRequestManager.httpPostRequest(check_url,params,"",false);


        }catch (Exception e){
            CommonFunction.GenerateLog(e.getMessage());

            ret[0]="9";
            ret[1]=e.getMessage();

            return ret;
        }

        if (ret[0] != "0")
            return ret;

        // code, message and isavailable persist between calls; unparsable JSON makes the parser
        // return early and leaves them at earlier values, so on a first call code is null and the
        // result is "1". ret[1] keeps the raw body in both branches.
        JsonParser(ret[1]);
        if ("0".equals(code)) {

            ret[0] = "0";
            ret[1] = ret[1];
        } else {
            ret[0] = "1";
            ret[1] = ret[1];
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
        code=CommonFunction.JsonParserToString(jp, "Code");
        message=CommonFunction.JsonParserToString(jp, "Message");
        isavailable=CommonFunction.JsonParserToBoolean(jp, "IsAvailable");
        Log.d("","isavailable:"+isavailable);
        return;
    }


}
