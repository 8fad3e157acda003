/*
 * Sends form POST and plain GET requests and reduces every outcome to a two-element string array.
 * On HTTP 200, element 0 is "0" and element 1 holds the body. Other statuses give the status code
 * with an HTTP_STATUS_ERROR text. An error message about a missing peer certificate or trust
 * anchor gives "1565" with the URL's host, and any other I/O error gives "9" with an HTTP_CATCH
 * text. Either method can use the SSLContext from setSSLContext, and each disconnects in its outer
 * finally.
 */
package jp.co.calrarel.sateraitoiotapplication.API;

import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class HttpRequestManager {

    //共通
    private static int API = Build.VERSION.SDK_INT;
    private static final String EOL = "\r\n";

    /**
     * httpPost
     * @param strURL リクエストするURL
     * @param params リクエストするパラメータ
     * @param useragent ユーザーエージェント文字列
     * @param ignorecacert 独自のSSLContextを使うか true=使う
     * @return
     */
    static public String[] httpPostRequest(String strURL, Map<String, String> params, String useragent,boolean ignorecacert) throws MalformedURLException {

        // The connection is cast to HttpsURLConnection unconditionally, so only https URLs work
        // here; an http URL raises ClassCastException, which the IOException handlers do not
        // catch. The custom context is built only when ignorecacert is true.
        String strPostData = "";
        String[] ret = new String[2];
        SSLContext ctx=(ignorecacert ? setSSLContext(ignorecacert): null);

        HttpsURLConnection connection = null;
        try {
            // リクエスト用URLオブジェクトを作成
            URL url = new URL(strURL);

            // 接続
            connection = (HttpsURLConnection) url.openConnection();

            //キャッシュを使用しない
            connection.setUseCaches(false);
            // 読み込みタイムアウト40秒
            connection.setReadTimeout(40000);

            //メソッド設定
            connection.setRequestMethod("POST");

            //UA
            if (!"".equals(useragent))
                connection.setRequestProperty("User-Agent", useragent);

            // HashMap order is unspecified, so field order in the body can vary. Only values are
            // URL-encoded, e.g. {a: "1 2"} gives "&a=1+2", later trimmed to "a=1+2". An empty map
            // leaves the string empty, and the substring(1) below then throws
            // StringIndexOutOfBoundsException.
            for (Map.Entry<String, String> param : params.entrySet()) {

                //パラメータを「&」区切りで連結する ( "&vid=111&tokenid=aaaaaa" のように頭に「&」のついたデータ)
                strPostData += "&" + param.getKey() + "=" + URLEncoder.encode(param.getValue(), "UTF-8");
            }

            //最初の「&」を消す　データを　"vid=111&tokenid=aaaaaa" の形にします
            strPostData = strPostData.substring(1);

            // 接続コネクションに対する設定
            connection.setDoInput(true);
            // Request properties and the socket factory must be set before getOutputStream opens
            // the connection, since they cannot change afterwards.
            connection.setDoOutput(true);

            // 事前にPOST内容のバイト数を通知する
            connection.setRequestProperty("Content-Length", Integer.toString(strPostData.length()));

            //独自のSSLContextを使う場合は、そのSSLSocketFactoryを利用する
            if (ignorecacert)
                connection.setSSLSocketFactory(ctx.getSocketFactory());

            // POSTデータ送信
            PrintWriter pw = new PrintWriter(connection.getOutputStream());
            pw.print(strPostData);
            // Closing the writer flushes the body. getResponseCode then waits for the status,
            // bounded by the 40 s read timeout; no connect timeout is set.
            pw.close();

            //ステータスコードセット
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                // getResponseCode gives -1 when no valid status line arrives, and a 0 is mapped to
                // -1 as well. Any status other than 200, including other 2xx codes, returns
                // without reading the body.
                if(responseCode==0) {
                    responseCode=-1;
                }
                ret[0] = "" + responseCode;
                ret[1] = "HTTP_STATUS_ERROR:" + String.valueOf(responseCode);
                return ret;
            }

            BufferedReader reader = null;
            StringBuilder builder;

            try {
                builder = new StringBuilder();
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream())); //レスポンスデータ読み取り

                String line;
                while ((line = reader.readLine()) != null) {
                    // Each line gets CRLF appended, so line endings are normalized and a non-empty
                    // body always ends with CRLF; e.g. "{}" is returned as "{}\r\n".
                    builder.append(String.format("%s%s", line, EOL));
                }
                ret[0] = "0";
                ret[1] = builder.toString();
                return  ret;
            } catch (IOException e) {
                String errstr=e.getMessage();

                // Certificate failures are recognized only by message text: exactly "No peer
                // certificate", or a message containing the trust-anchor phrase. This handler
                // covers errors while reading the body, and the outer one maps earlier errors the
                // same way.
                Pattern p=Pattern.compile(".*Trust anchor for certification path not found.");
                Matcher m=p.matcher(errstr);

                if("No peer certificate".equals(errstr) || m.find()){

                    URL semurl;
                    String domain="";
                    try {
                        semurl=new URL(strURL);
                    }catch(MalformedURLException ex){
                        ex.printStackTrace();
                        semurl=null;
                    }

                    domain = (semurl!=null ? semurl.getHost() : strURL);
                    ret[0]="1565";
                    ret[1]=domain;
                    return ret;
                }

                ret[0]="9";
                ret[1]="HTTP_CATCH:"+e.getMessage();
                return ret;
            }
            finally {
                if (reader != null) {
                    // An IOException from close escapes this finally and reaches the outer
                    // handler, which then overwrites the result already set.
                    reader.close();
                }
            }

        } catch (IOException e) {
            // Reached for failures before the body is read (connecting, writing the body, reading
            // the status) and for a close failure from the inner finally.
            String errstr=e.getMessage();

            Pattern p=Pattern.compile(".*Trust anchor for certification path not found.");
            Matcher m=p.matcher(errstr);

            if("No peer certificate".equals(errstr) || m.find()){

                URL semurl;
                String domain="";
                try {
                    semurl=new URL(strURL);
                }catch(MalformedURLException ex){
                    ex.printStackTrace();
                    semurl=null;
                }

                domain = (semurl!=null ? semurl.getHost() : strURL);

                ret[0]="1565";
                ret[1]=domain;
                return ret;
            }

            ret[0]="9";
            ret[1]="HTTP_CATCH:"+e.getMessage();
            return ret;
        } finally {
            // 後始末
            try {
                // Runs on every return from the outer try; catching Throwable keeps a cleanup
                // error from replacing the result being returned.
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (Throwable ignore) {
                ignore.printStackTrace();
            }
        }
    }

    /**
     * Uses the same result convention as httpPostRequest. It casts to HttpsURLConnection only when
     * ignorecacert is true, so plain http URLs work in the default case. No body or Content-Length
     * is sent.
     */
    static public  String[] httpGetRequest(String strURL,String useragent,boolean ignorecacert) throws MalformedURLException {

        String ret[]=new String[2];
        SSLContext ctx=(ignorecacert ? setSSLContext(ignorecacert): null);

        HttpURLConnection connection = null;
        try {

            //独自のSSLContextを使う場合はHttpsURLConnectionとして扱う
            URL url = new URL(strURL);
            if(ignorecacert)
                connection = (HttpsURLConnection) url.openConnection();
            else
                connection = (HttpURLConnection) url.openConnection();

            //キャッシュを使用しない
            connection.setUseCaches(false);
            // 読み込みタイムアウト40秒
            connection.setReadTimeout(40000);

            //メソッド設定
            connection.setRequestMethod("GET");

            //UA
            if (!"".equals(useragent))
                connection.setRequestProperty("User-Agent", useragent);

            // 接続コネクションに対する設定
            connection.setDoInput(true);
            connection.setDoOutput(false);

            // The socket factory has to be set before connect() below, as it applies only to
            // connections not yet established.
            if(ignorecacert)
                ((HttpsURLConnection)connection).setSSLSocketFactory(ctx.getSocketFactory());

            // 接続
            connection.connect();

            // ステータスコードセット
            int responseCode = connection.getResponseCode();
            // Same status mapping as the POST path: 0 becomes -1, and any non-200 status returns
            // without reading the body.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                if (responseCode == 0) {
                    responseCode=-1;
                }
                ret[0] = "" + responseCode;
                ret[1] = "HTTP_STATUS_ERROR:" + String.valueOf(responseCode);
                return ret;
            }

            BufferedReader reader = null;
            StringBuilder builder;

            try {
                builder = new StringBuilder();
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream())); //レスポンスデータ読み取り

                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(String.format("%s%s", line, EOL));
                }
                ret[0] = "0";
                ret[1] = builder.toString();
                return ret;
            } catch (IOException e) {

                String errstr = e.getMessage();

                Pattern p = Pattern.compile(".*Trust anchor for certification path not found.");
                Matcher m = p.matcher(errstr);

                if ("No peer certificate".equals(errstr) || m.find()) {

                    URL semurl;
                    String domain = "";
                    try {
                        semurl=new URL(strURL);
                    }catch(MalformedURLException ex){
                        ex.printStackTrace();
                        semurl=null;
                    }

                    domain = (semurl!=null ? semurl.getHost() : strURL);
                    ret[0] = "1565";
                    ret[1]=domain;
                    return  ret;
                }
                ret[0]="9";
                ret[1]="HTTP_CATCH:"+e.getMessage();

                return ret;

            }
            finally {
                if (reader != null) {
                    reader.close();
                }
            }

        } catch (IOException e) {
            // Same mapping as the inner handler, for errors raised while connecting or reading the
            // status.
            String errstr = e.getMessage();

            Pattern p = Pattern.compile(".*Trust anchor for certification path not found.");
            Matcher m = p.matcher(errstr);

            if ("No peer certificate".equals(errstr) || m.find()) {
                URL semurl;
                String domain = "";
                try {
                    semurl = new URL(strURL);
                } catch (MalformedURLException ex) {
                    ex.printStackTrace();
                    semurl = null;
                }

                domain = (semurl != null ? semurl.getHost() : strURL);
                ret[0] = "1565";
                ret[1] = domain;
                return ret;
            }
            ret[0]="9";
            ret[1]="HTTP_CATCH:"+e.getMessage();

            return ret;


        } finally {
            // 後始末
            try {
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (Throwable ignore) {
                ignore.printStackTrace();
            }
        }
    }

    /**
     * 独自のTrustManagerを使うSSLContextを作成する（ホスト名は標準の検証のまま）
     * @param ignorecacert 未使用
     */
    public static SSLContext setSSLContext(boolean ignorecacert) {

        // Builds an "SSL" context whose only trust manager is SSOX509TrustManager constructed with
        // null, with default key managers and a new SecureRandom; the argument is never read.
        // KeyStoreException can come only from that constructor, since the other two calls do not
        // declare it. On a caught exception the trace is printed, and the method returns either
        // null or, if only init failed, an uninitialized context.
        TrustManager[] trustAllCerts = null;
        SSLContext sslcontext = null;

        try{
            trustAllCerts = new TrustManager[]{new SSOX509TrustManager(null)};
            sslcontext = SSLContext.getInstance("SSL");
            sslcontext.init(null, trustAllCerts, new SecureRandom());
        }catch(NoSuchAlgorithmException | KeyManagementException | KeyStoreException e){
            e.printStackTrace();
        }

        return sslcontext;
    }

}
