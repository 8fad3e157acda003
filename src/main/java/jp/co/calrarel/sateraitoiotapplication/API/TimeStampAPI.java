/*
 * Posts result_format=JSON to an endpoint whose URL is joined from two string resources, and
 * parses the reply into the code and timestamp fields. ApiRequest returns a two-element array. It
 * holds "9" and the message when the request throws, the request's own pair when its first element
 * isn't "0", and otherwise "0" or "1" depending on whether the parsed code is "0". getTimeStamp
 * reads the field the last parse left, "" before any.
 */
package jp.co.calrarel.sateraitoiotapplication.API;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import jp.co.calrarel.sateraitoiotapplication.CommonFunction;
import jp.co.calrarel.sateraitoiotapplication.R;

import org.json.JSONException;
import org.json.JSONObject;

/* タイムスタンプ取得クラス（yyyyMMddHHmm GMT） */
public class TimeStampAPI {

    String result_format;

    private String timestamp_url;
    private Context context;

    String code;
    String timestamp;

    public TimeStampAPI(Context _context) {
        this.context = _context;

        timestamp_url = this.context.getString(R.string.rdm_url) + this.context.getString(R.string.timestamp_url);
        result_format = "JSON";
        code = "";
        timestamp = "";
    }

    public String getTimeStamp(){
        return timestamp;
    }

    public String[] ApiRequest() {
        String ret[]={"",""};
        try
        {
            Map<String, String> params = new HashMap<String, String>();
            params.put("result_format",result_format );

            ret =HttpRequestManager.httpPostRequest(timestamp_url,params,"",false);

        }catch (Exception e){
            CommonFunction.GenerateLog(e.getMessage());

            ret[0]="9";
            ret[1]=e.getMessage();

            return ret;
        }

        // A non-"0" first element is passed on unchanged, with ret[1] exactly as the request
        // returned it.
        if (!"0".equals(ret[0]))
            return ret;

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
            // A reply that isn't JSON returns early and leaves code and timestamp as they were, so
            // ApiRequest gives "1" unless an earlier call on the same object had set code to "0".
            jp = new JSONObject(result);
        }catch (JSONException e){
            Log.d("","JsonParser:e:"+e.getMessage());
            return;
        }

        Log.d("","result:"+result);
        code=CommonFunction.JsonParserToString(jp, "code");
        timestamp=CommonFunction.JsonParserToString(jp, "timestamp");
        return;
    }
}
