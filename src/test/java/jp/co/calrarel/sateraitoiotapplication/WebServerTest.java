/*
 * Exercises the app's local HTTP server with real HttpURLConnection requests while a main screen
 * shows a page under /dir/. Some posts to /commandset act on the current page's BrowserData and
 * WebView at once; others queue a command that a GET of /server2device hands out. Posts to
 * /device2server put results into the page's data and files into the public pictures directory.
 * The tests read the page state right after each response, so they expect the server to finish its
 * work before it answers.
 */
package jp.co.calrarel.sateraitoiotapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import jp.co.calrarel.sateraitoiotapplication.data.BrowserData;

@RunWith(RobolectricTestRunner.class)
public class WebServerTest {

    private MainScreen screen;
    /**
     * The first fragment's data, fetched once; the tests expect server commands to change this
     * same object.
     */
    private BrowserData page;

    @Before
    public void start() {
        // the device's storage is there
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The page sits under /dir/ so a relative redirect can be checked against its base.
        screen = new MainScreen(0, "http://localhost/dir/index.html");
        page = screen.activity.getFragment(0).getBrowserData();
    }

    @After
    public void close() {
        screen.close();
    }

    /**
     * header holds name, value pairs in order. A body is sent only when given, as UTF-8 with the
     * given content type. An error status makes getInputStream throw IOException, so any failing
     * request fails the test.
     */
    private static String request(String method, String path, String contentType, String body, String... header) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:8080" + path).openConnection();
        connection.setRequestMethod(method);
        for (int i = 0; i < header.length; i += 2) {
            connection.setRequestProperty(header[i], header[i + 1]);
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Builds a form body from name, value pairs, encoding only the values. For example, Command,
     * set, Request, a,b becomes Command=set&Request=a%2Cb.
     */
    private static String commandSet(String... fields) throws IOException {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        return request("POST", "/commandset", "application/x-www-form-urlencoded", form.toString());
    }

    /**
     * Parses the pending-command JSON; after one read the tests expect the next read to report
     * zero commands.
     */
    private static JSONObject toDevice() throws Exception {
        return new JSONObject(request("GET", "/server2device", null, null));
    }

    @Test
    public void setTextcutAndRedirectActOnTheCurrentPage() throws Exception {
        // For set, Request is the value, then a comma, then the dictionary key. The reply is code
        // 200 with an empty message.
        assertEquals("{\"code\":\"200\",\"msg\":\"\"}", commandSet("Command", "set", "Request", "<b>晴れ</b>,str_weather"));
        assertEquals("<b>晴れ</b>", page.getDicString("str_weather"));

        // textcut reads str_weather, removes the HTML tags and stores the result under str_text,
        // so <b>晴れ</b> becomes 晴れ.
        commandSet("Command", "textcut", "Request", "str_weather,HtmlTag,str_text");
        assertEquals("晴れ", page.getDicString("str_text"));

        // The relative name resolves against the loaded /dir/index.html, giving /dir/next.html.
        commandSet("Command", "redirect", "Request", "next.html");
        assertEquals("http://localhost/dir/next.html", screen.shadowWebView(0).getLastLoadedUrl());

        // A form holding only a URL loads that absolute address. None of the commands so far was
        // queued for the device.
        commandSet("URL", "http://localhost/other.html");
        assertEquals("http://localhost/other.html", screen.shadowWebView(0).getLastLoadedUrl());
        assertEquals(0, toDevice().getInt("commands_count"));
        // A path the server does not serve still answers with a non-error status, whose body
        // carries a mismatch message.
        assertTrue(request("GET", "/unknown", null, null).contains("The URL is different."));
    }

    @Test
    public void otherCommandsWaitForTheRobotWithTheirFiles() throws Exception {
        // The named file is placed in a folder under external storage named after the robot, where
        // the server finds it to attach.
        File memo = new File(Environment.getExternalStorageDirectory(), "CalrarelOffice/RoBoHoN/memo.txt");
        memo.getParentFile().mkdirs();
        Files.write(memo.toPath(), "メモ".getBytes(StandardCharsets.UTF_8));

        // Speak is queued for the device rather than acted on here; the robot name and the version
        // travel with the form.
        commandSet("Command", "Speak", "Request", "memo.txt", "RobotName", "RoBoHoN", "Version", "1");
        JSONObject sent = toDevice();
        assertEquals(1, sent.getInt("commands_count"));
        assertEquals("RoBoHoN", sent.getString("robot_type"));
        JSONObject command = sent.getJSONArray("commands").getJSONObject(0);
        // The command name comes back lowercase, and the named file is attached Base64-encoded
        // with its name.
        assertEquals("speak", command.getString("command"));
        assertEquals("memo.txt", command.getJSONArray("request").getString(0));
        assertTrue(command.getJSONObject("heardata").has("number"));
        JSONObject file = command.getJSONArray("filedata").getJSONObject(0).getJSONObject("Value");
        assertEquals("memo.txt", file.getString("name"));
        assertEquals("メモ", new String(Base64.decode(file.getString("data"), Base64.DEFAULT), StandardCharsets.UTF_8));

        // The first read emptied the queue.
        assertEquals(0, toDevice().getInt("commands_count"));
    }

    /**
     * Builds a result with one text key and one image key. The file list sits under the key
     * filefata, and its entry's Key ties the file to the img_photo result.
     */
    private static String resultJson(String name, String content) throws Exception {
        JSONObject json = new JSONObject();
        json.put("seqno", "1");
        json.put("code", "0");
        json.put("robot_type", "RoBoHoN");
        json.put("result", new JSONArray()
                .put(new JSONObject().put("Key", "str_answer").put("Value", "はい"))
                .put(new JSONObject().put("Key", "img_photo").put("Value", name)));
        JSONObject data = new JSONObject().put("data", Base64.encodeToString(content.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP))
                .put("name", name).put("size", "3").put("date", "20261217").put("time", "1200");
        json.put("filefata", new JSONArray().put(new JSONObject().put("Key", "img_photo").put("Value", data)));
        return json.toString();
    }

    @Test
    public void deviceResultsAndFilesAreKept() throws Exception {
        // A JSON body posted as is gets code 0. Its text goes into the page dictionary, the file
        // name into the page's file data and the bytes into the pictures directory.
        assertEquals("{\"code\":\"0\",\"msg\":\"\"}", request("POST", "/device2server", "application/json; charset=utf-8", resultJson("photo.png", "png")));
        assertEquals("はい", page.getDicString("str_answer"));
        assertEquals("photo.png", page.getFileData("img_photo", "").getName());
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "photo.png");
        assertEquals("png", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));

        // RoBoHoN sends its JSON Base64-encoded and says so in a header
        String encoded = Base64.encodeToString(resultJson("robohon.png", "rbh").getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        // Sent as text/plain with the RobotType header. The saved file's content shows the body
        // was Base64-decoded before it was parsed.
        request("POST", "/device2server", "text/plain", encoded, "RobotType", "RoBoHoN");
        File robohon = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "robohon.png");
        assertEquals("rbh", new String(Files.readAllBytes(robohon.toPath()), StandardCharsets.UTF_8));
    }
}
