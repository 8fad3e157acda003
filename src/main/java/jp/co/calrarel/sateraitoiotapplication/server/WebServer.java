/*
 * Runs an embedded NanoHTTPD server that relays robot commands between the app's web-view
 * fragments and a device that polls it. A POST to commandset either loads a URL in the current
 * fragment or builds a command request, checks it, attaches file data and appends it to a queue. A
 * call to server2device takes one request off that queue and returns it as JSON, and the device
 * then posts its reply to device2server. Each request's seqno is recorded under the fragment
 * position that sent it, so the reply's results are written back into that fragment's browser data
 * and its files are saved to storage.
 */
package jp.co.calrarel.sateraitoiotapplication.server;

import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;

import jp.co.calrarel.sateraitoiotapplication.CommonFunction;
import jp.co.calrarel.sateraitoiotapplication.FileCommon;
import jp.co.calrarel.sateraitoiotapplication.MainActivity;
import jp.co.calrarel.sateraitoiotapplication.WebViewFragment;
import jp.co.calrarel.sateraitoiotapplication.data.CommandClass;
import jp.co.calrarel.sateraitoiotapplication.data.CsvManager;
import jp.co.calrarel.sateraitoiotapplication.data.FileData;
import jp.co.calrarel.sateraitoiotapplication.data.RobotCommandCheck;
import jp.co.calrarel.sateraitoiotapplication.json.Browser2ServerRequest;
import jp.co.calrarel.sateraitoiotapplication.json.Commands;
import jp.co.calrarel.sateraitoiotapplication.json.Device2ServerRequest;
import jp.co.calrarel.sateraitoiotapplication.json.HearData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.nanohttpd.protocols.http.IHTTPSession;
import org.nanohttpd.protocols.http.NanoHTTPD;
import org.nanohttpd.protocols.http.request.Method;
import org.nanohttpd.protocols.http.response.Response;

public class WebServer extends NanoHTTPD {

    public static final String TAG = WebServer.class.getSimpleName();

    private MainActivity main;
    /**
     * While this holds anything but the empty string, server2device hands out no queued request;
     * ClearAll resets it to empty.
     */
    private String speakSeqno = "";

    /**
     * Maps a fragment position, as a decimal string such as "3", to the seqnos of requests sent
     * from that fragment that still await a device reply; a reply's seqno is looked up here to
     * choose which fragment receives its results.
     */
    private HashMap<String, ArrayList<String>> senqnoList = new HashMap<String, ArrayList<String>>();
    /**
     * Requests waiting for the device: ProcessRequestFromBrowser appends at the tail and
     * server2device polls from the head, so they go out first in, first out, one per poll.
     */
    LinkedList<Browser2ServerRequest> QuJsonToDevice = new LinkedList<Browser2ServerRequest>();

    /**
     * Pre-creates empty seqno lists for positions "0" to "4"; other positions get a list on first
     * use in ProcessRequestFromBrowser. The port is bound later, when the inherited start is
     * called.
     */
    public WebServer(int port,MainActivity main) throws IOException {
        super(port);
        for(int i =0;i < 5;i++){
            ArrayList<String> list = new ArrayList<String>();
            this.senqnoList.put(i + "",list);
        }
        this.main = main;
    }

    @Override
    public Response serve(IHTTPSession session) {

        String ResponseMsg = "";
        session.getMethod();
        // Strips one leading slash so that "/commandset" matches the case "commandset".
        String uri = session.getUri().replaceFirst("^/", "");

        switch(uri){
            case "server2device":
                ResponseMsg =  ProcessJsonRequestToDevice(session);
                break;
            case "device2server":
                ResponseMsg =  ProcessRequestFromDevice(session);
                break;
            case "commandset":
                ResponseMsg = CommandSet(session);
                break;
            default:
                // Unknown paths still get a normal response, and the failure is carried in the
                // JSON body's code field, as with the other errors in this class.
                ResponseMsg = "{\"code\":\"500\",\"msg\":\" The URL is different.\"}";
                break;
        }
        return Response.newFixedLengthResponse(ResponseMsg);
    }

    public String ProcessJsonRequestToDevice(IHTTPSession session){
        String  ResponseMsg = "";
        try {
            JSONObject data = new JSONObject();
            data.put("code", "0");
            data.put("msg", "");
            data.put("commands_count", "0");

            // Nothing is handed out while speakSeqno is non-empty or the queue is empty; the reply
            // then keeps commands_count as the string "0" and has no seqno or commands, whereas a
            // real hand-out stores the count as a number.
            if (!"".equals(this.speakSeqno) || this.QuJsonToDevice.size() <= 0){

            }else{
                // poll removes the request, so each queued request is delivered at most once; if
                // the device never replies, its seqno stays recorded in senqnoList.
                Browser2ServerRequest request = this.QuJsonToDevice.poll();
                data.put("commands_count", request.getCommands().size());
                data.put("seqno", request.getSenqno());
                data.put("commands", getCommandJson(request.getCommands()));
                data.put("robot_type", request.getRobot_type());
            }
            ResponseMsg = data.toString();
        } catch (JSONException e1) {
            e1.printStackTrace();
            ResponseMsg = "{\"code\":\"500\",\"msg\":\"" + e1.getMessage() + "\"}";
        }
        return ResponseMsg;
    }

    /**
     * Takes the device's reply to a handed-out request: parses the JSON body, finds the sending
     * fragment by seqno and, when the reply code is "0", copies result pairs into that fragment's
     * dictionary and saves file entries to storage. Anything but a POST leaves json null, so
     * nothing is processed and success is still returned.
     */
    public String ProcessRequestFromDevice(IHTTPSession session){
        String responseMsg = "";

        Method method = session.getMethod();
        Map<String, String> postData = new HashMap<String, String>();
        Map<String, String> header = session.getHeaders();

        JSONObject json = null;
        try {
            if (Method.POST.equals(method)) {
                Boolean RoBoHoN_flag = false;
                // parseBody fills postData; the JSON text is read from its "postData" entry.
                session.parseBody(postData);
                for (String key : header.keySet()) {
                    Log.v(TAG,"header:"+key);
                    Log.v(TAG,"header:"+header.get(key));
                    // NanoHTTPD delivers header names in lower case, hence "robottype"; only the
                    // exact value "RoBoHoN" turns on Base64 decoding of the body.
                    if("robottype".equals(key) && "RoBoHoN".equals(header.get(key))){
                        RoBoHoN_flag = true;
                    }
                }
                for (String key : postData.keySet()) {
                    Log.v(TAG,"server:"+key);
                    Log.v(TAG,"server:"+postData.get(key));
                }

                String postDatavalue = postData.get("postData");
                if(RoBoHoN_flag){
                    // For that robot the body is Base64 text, and its decoded bytes are read as
                    // UTF-8 before JSON parsing.
                    postDatavalue = new String(Base64.decode(postDatavalue.getBytes(),Base64.DEFAULT),"UTF-8");
                }
                json = new JSONObject(postDatavalue);
            }

        } catch (JSONException e1) {
            // Parse and read failures end here with a code 500 body, before any shared state is
            // touched.
            e1.printStackTrace();
            responseMsg ="{\"code\":\"500\",\"msg\":\"" + e1.getMessage() + "\"}";
            return responseMsg;
        } catch (IOException ioe) {
            responseMsg ="{\"code\":\"500\",\"msg\":\"" + ioe.getMessage() + "\"}";
            return responseMsg;
        } catch (ResponseException re) {
            responseMsg ="{\"code\":\"500\",\"msg\":\"" + re.getMessage() + "\"}";
            return responseMsg;
        }

        Device2ServerRequest devicejson = new Device2ServerRequest();
        if(json != null){
            String serverSeqno = CommonFunction.JsonParserToString(json, "seqno");

            // Defaults to the fragment shown now, and a seqno found in senqnoList overrides it: a
            // request sent from position 3 routes its reply to fragment 3 even if the user has
            // since moved to fragment 1.
            int WebViewFragmentPosition = this.main.getFragmentPosition();
            for(String fragment : senqnoList.keySet()){
                for(String Seqno : senqnoList.get(fragment)){
                    if(serverSeqno.equals(Seqno)){
                        WebViewFragmentPosition = Integer.parseInt(fragment);
                        // This break leaves only the inner loop; seqnos embed a random UUID, so at
                        // most one list is expected to match.
                        break;
                    }
                }
            }

            devicejson.setSeqno(serverSeqno);
            // The seqno is removed once it has been routed, so a repeated reply with the same
            // seqno falls back to the current fragment.
            deleteSeqno(serverSeqno);

            devicejson.setCode(CommonFunction.JsonParserToString(json, "code"));
            devicejson.setCommand(CommonFunction.JsonParserToString(json, "command"));
            devicejson.setMsg(CommonFunction.JsonParserToString(json, "msg"));
            devicejson.setRobot_type(CommonFunction.JsonParserToString(json, "robot_type"));
            devicejson.setVersion(CommonFunction.JsonParserToString(json, "version"));

            JSONArray resultArray = CommonFunction.JsonParserToJsonArray(json, "result");
            // File entries are read from the "filefata" key, in the same Key/Value shape that
            // getFileData writes.
            JSONArray fileArray = CommonFunction.JsonParserToJsonArray(json, "filefata");
            // Result pairs and files are applied only when the device reports code "0"; other
            // codes are parsed and then dropped, yet the method still answers success.
            if("0".equals(devicejson.getCode())){
                HashMap<String,String> result = new HashMap<String,String>();
                HashMap<String,FileData> fileDatas = new HashMap<String,FileData>();
                if(resultArray != null){
                    for(int i =0; i < resultArray.length(); i++){
                        JSONObject row = CommonFunction.JsonArrayToJsonObject(resultArray, i);
                        result.put(CommonFunction.JsonParserToString(row, "Key"), CommonFunction.JsonParserToString(row, "Value"));
                    }
                    devicejson.setResult(result);
                }

                if(fileArray != null){
                    for(int i =0; i < fileArray.length(); i++){
                        JSONObject row = CommonFunction.JsonArrayToJsonObject(fileArray, i);
                        String key = CommonFunction.JsonParserToString(row, "Key");
                        JSONObject value = CommonFunction.JsonParserToJsonObject(row, "Value");
                        FileData fileData = new FileData();
                        fileData.setData(CommonFunction.JsonParserToString(value,"data"));
                        fileData.setSize(CommonFunction.JsonParserToString(value,"size"));
                        fileData.setName(CommonFunction.JsonParserToString(value,"name"));
                        fileData.setTime(CommonFunction.JsonParserToString(value,"time"));
                        fileData.setDate(CommonFunction.JsonParserToString(value,"date"));
                        fileDatas.put(key, fileData);
                    }
                    devicejson.setFilefata(fileDatas);
                }

                WebViewFragment fragment = main.getFragment(WebViewFragmentPosition);

                // Every result pair goes into the dictionary. Keys starting with img, wav, file or
                // log also look for a file entry under the same key, and file entries with no
                // matching result key are ignored.
                for(String key : result.keySet()){
                    fragment.getBrowserData().setDictionary(key, result.get(key));
                    if(key.startsWith("img") || key.startsWith("wav") || key.startsWith("file") || key.startsWith("log")) {
                        if(fileDatas.size() != 0) {
                            FileData data = fileDatas.get(key);
                            if(data != null) {
                                // The file is stored in the fragment before the name check, so a
                                // rejected name still reaches the browser data but is not written
                                // to storage.
                                setFileData(fragment, key, data);

                                // Both the robot type and the file name become path parts when
                                // saving, so each must be a bare name; null counts as valid here.
                                if (!isSinglePathSegment(devicejson.getRobot_type()) || !isSinglePathSegment(data.getName())) {
                                    Log.w(TAG, "invalid file name:" + data.getName());
                                    continue;
                                }

                                // The data text is saved as-is, as its bytes in the platform
                                // default charset (UTF-8 on Android); no decoding happens here.
                                byte[] save_data = data.getData().getBytes();
                                // Keys with the log prefix are saved through the log-file routine,
                                // and all other keys through the general file routine.
                                if (key.startsWith("log")) {
                                    FileCommon.setLogFileData(save_data,devicejson.getRobot_type(),data.getName(), this.main);
                                }else{
                                    FileCommon.setFileData(save_data,devicejson.getRobot_type(),data.getName(), this.main);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Also reached when there was no POST body or when the reply code was not "0".
        return "{\"code\":\"0\",\"msg\":\"\"}";
    }

    /**
     * Accepts a command as form fields. With a non-empty URL field it only loads that URL in the
     * current fragment; otherwise it builds a one-command request and queues it if
     * RobotCommandCheck returns 2. A non-empty body answers code 200 either way, and an empty one
     * answers code 500.
     */
    private String CommandSet(IHTTPSession session){

        Method method = session.getMethod();
        Map<String, String> postData = new HashMap<String, String>();
        session.getHeaders();
        try {
            if (Method.POST.equals(method)) {
                session.parseBody(postData);
            }

        } catch (IOException ioe) {
            return "{\"code\":\"500\",\"msg\":\"" + ioe.getMessage() + "\"}";
        } catch (ResponseException re) {
            return "{\"code\":\"500\",\"msg\":\"" + re.getMessage() + "\"}";
        }

        String robotType = "";
        String Version = "";
        String URL = "";
        String ResponseMsg = "";
        Commands command = new Commands();

        // Captured once and used both for loading a URL and as the key that the request's seqno is
        // filed under.
        int WebViewFragmentPosition = this.main.getFragmentPosition();

        if(postData.size() != 0) {
            for (String key : postData.keySet()) {
                if ("Command".equals(key)) {
                    // Lower-cased so that it matches the lower-case cases in
                    // ProcessRequestFromBrowser, e.g. "Sync" becomes "sync".
                    command.setCommand(postData.get(key).toLowerCase());
                }else if("Request".equals(key)){
                    // Request is one CSV record, as the arguments of a robot tag command
                    ArrayList<String> request = new CsvManager().readOneCsvRecord(postData.get(key));
                    command.setRequest(request);
                }else if("RobotName".equals(key)){
                    robotType = postData.get(key);
                }else if("Version".equals(key)){
                    Version = postData.get(key);
                }else if("URL".equals(key)){
                    URL = postData.get(key);
                }
            }

            if("".equals(URL)) {
                Browser2ServerRequest json = new Browser2ServerRequest();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                // The seqno is a 14-digit local timestamp followed by a 36-character random UUID,
                // 50 characters in all, so two requests made in the same second still differ.
                json.setSenqno(sdf.format(new Date(System.currentTimeMillis())) + UUID.randomUUID().toString());

                ArrayList<Commands> commands = new ArrayList<Commands>();
                commands.add(command);
                json.setCommands(commands);
                json.setRobot_type(robotType);
                json.setVersion(Version);

                CommandClass cc = new CommandClass();
                cc.setCommand(command.getCommand());
                cc.setRequest(command.getRequest());

                // The check runs against the fragment shown now; only a result of 2 queues the
                // request, and any other result drops it while the caller still gets 200.
                RobotCommandCheck check = new RobotCommandCheck(main.getFragment(main.getFragmentPosition()));
                int index = check.CommandCheck(cc);
                if(index == 2){
                    ProcessRequestFromBrowser(json, WebViewFragmentPosition + "");
                }
            }else{
                main.getFragment(WebViewFragmentPosition).loadUrl(URL,false);
            }
            ResponseMsg="{\"code\":\"200\",\"msg\":\"\"}";
        }else{
            ResponseMsg="{\"code\":\"500\",\"msg\":\"Not found PostData\"}";
        }
        return ResponseMsg;
    }

    /**
     * Records the request's seqno under the sending fragment's position, fills each command's file
     * data and appends the request to the device queue; only after this can server2device hand the
     * request out.
     */
    public void ProcessRequestFromBrowser(Browser2ServerRequest json,String webViewFragmentPosition){

        ArrayList<String> seqnoList = this.senqnoList.get(webViewFragmentPosition);
        // The list may be missing after ClearAll()
        if(seqnoList == null){
            seqnoList = new ArrayList<String>();
        }
        seqnoList.add(json.getSenqno());
        this.senqnoList.put(webViewFragmentPosition, seqnoList);

        for(Commands command : json.getCommands()){
            ArrayList<String> requests = command.getRequest();

            HashMap<String,FileData> filedata = new HashMap<String, FileData>();

            switch(command.getCommand()){
                case "sync":
                    // sync starts from all the file data the fragment holds, and the per-request
                    // lookups below add to that map.
                    filedata = main.getFragment(Integer.parseInt(webViewFragmentPosition)).getBrowserData().getFileDatas();
                    break;
                case "tagreset":
                    // tagreset clears the queue and every seqno record, including the one just
                    // added for this request, yet the request itself is still appended below; its
                    // reply then goes to whichever fragment is shown.
                    ClearAll();
                    break;
                case "speak":
                    break;
            }

            if(requests != null){
                for(String request : requests){
                    // Prefixed names look up captured data in the fragment. Other names count as
                    // files only when they contain a dot: "intro.txt" is looked up by title in the
                    // fragment and then in the storage folder for the robot type, while a name
                    // with neither prefix nor dot gets no file.
                    if(request.startsWith("img") || request.startsWith("wav") || request.startsWith("file")){
                        // カメラ画像などの場合
                        FileData data = main.getFragment(Integer.parseInt(webViewFragmentPosition)).getBrowserData().getFileData(request, "");
                        if(data != null) {
                            filedata.put(request, data);
                        }
                    }else {
                        // webView内にデータがあるか確認
                        if (request.indexOf(".") >= 0) {
                            // webViewにホルダが一致しているファイルがある場合
                            FileData datas = main.getFragment(Integer.parseInt(webViewFragmentPosition)).getBrowserData().getFileDatabyTitle(request);
                            if (datas != null) {
                                filedata.put(request, datas);
                            } else {
                                // ローカルストレージのフォルダ内からファイルを読み込む
                                FileData data = FileCommon.getFileData(request, json.getRobot_type());
                                if (data != null) {
                                    filedata.put(request, data);
                                }
                            }
                        }
                    }
                }
            }

            command.setFiledata(filedata);
        }
        // Appended only after file data is attached to every command.
        this.QuJsonToDevice.add(json);
    }

    /**
     * Serialises commands into the array sent to the device, each becoming an object with command,
     * request, filedata and heardata. The request list, file-data map and hear data must be
     * non-null, since each is iterated or dereferenced.
     */
    public JSONArray getCommandJson(ArrayList<Commands> commands) throws JSONException {
        JSONArray array = new JSONArray();
        for(Commands command : commands){
            JSONObject temp = new JSONObject();
            temp.put("command",command.getCommand());
            JSONArray requestArray = new JSONArray();
            for(String reqString : command.getRequest()){
                requestArray.put(reqString);
            }
            temp.put("request", requestArray);

            JSONArray fileArray = new JSONArray();
            HashMap<String,FileData> fileDatas = command.getFiledata();
            for(String key : fileDatas.keySet()){
                fileArray.put(getFileData(key,fileDatas.get(key)));
            }
            temp.put("filedata",fileArray);
            temp.put("heardata",getHearData(command.getHeardata()));

            array.put(temp);
        }
        return array;
    }

    /**
     * Wraps one file as {"Key": key, "Value": {data, size, name, date, time}}, the shape that
     * ProcessRequestFromDevice reads back from the device.
     */
    public JSONObject getFileData(String key,FileData data) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("data",data.getData());
        object.put("size",data.getSize());
        object.put("name",data.getName());
        object.put("date",data.getDate());
        object.put("time", data.getTime());

        JSONObject temp = new JSONObject();
        temp.put("Key",key);
        temp.put("Value",object);
        return temp;
    }

    /**
     * Builds an object holding the question, the choice strings in their order and the number.
     */
    public JSONObject getHearData(HearData data) throws JSONException {
        JSONObject temp = new JSONObject();

        temp.put("question",data.getQuestion());

        JSONArray choice = new JSONArray();
        for(String str : data.getChoice()){
            choice.put(str);
        }
        temp.put("choice", choice);
        temp.put("number", data.getNumber());
        return temp;
    }

    private void setFileData(WebViewFragment fragment,String key,FileData data){
        fragment.getBrowserData().setFileData(key,data);
    }

    /**
     * True when the name has no directory part and is not "." or "..": "a.png" passes, while
     * "a/a.png" fails because File.getName returns only "a.png". Null passes.
     */
    private static boolean isSinglePathSegment(String name){
        if(name == null){
            return true;
        }
        return !".".equals(name) && !"..".equals(name) && name.equals(new File(name).getName());
    }

    /**
     * Removes the seqno from every list that holds it. The break after each removal is needed,
     * because continuing a for-each over a list that was just changed would throw
     * ConcurrentModificationException.
     */
    private void deleteSeqno(String Seqno){
        for(String fragment : this.senqnoList.keySet()){
            for(String sno : this.senqnoList.get(fragment)){
                ArrayList<String> temp = this.senqnoList.get(fragment);
                if(sno.equals(Seqno)){
                    temp.remove(Seqno);
                    this.senqnoList.put(fragment,temp);
                    break;
                }
            }
        }
    }

    /**
     * Also drops the pre-made lists for positions "0" to "4". ProcessRequestFromBrowser recreates
     * lists on demand, and a reply whose seqno was cleared goes to the fragment currently shown.
     */
    public void ClearAll(){
        this.QuJsonToDevice.clear();
        this.senqnoList.clear();
        this.speakSeqno = "";
    }
}
