/*
 * Hosts one web page slot of the app: it finds the slot's URL, loads it in a WebView, and handles
 * swipe-to-reload, back navigation, load-error toasts, HTTP auth, SSL and permission dialogs, file
 * choosers and downloads. Pages call back through two JavaScript bridges. After each page
 * finishes, its full HTML is sent to getHtmlCode, where RobotTagSetting turns it into script
 * snippets run in the page and analyses it against the shared BrowserData. Execute and its helpers
 * interpret a RobotTagClass order list (if/elseif/else/endif, jump, speak, html, goto start). Most
 * side effects run only when this fragment's position equals the activity's current position.
 * newInstance must run and an arguments bundle must be set before the view is created.
 */
package jp.co.calrarel.sateraitoiotapplication;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;
import java.util.regex.Pattern;

import jp.co.calrarel.sateraitoiotapplication.API.HttpRequestManager;
import jp.co.calrarel.sateraitoiotapplication.data.BrowserData;
import jp.co.calrarel.sateraitoiotapplication.data.CommandClass;
import jp.co.calrarel.sateraitoiotapplication.data.RobotTagClass;
import jp.co.calrarel.sateraitoiotapplication.data.StatusCheck;
import jp.co.calrarel.sateraitoiotapplication.db.SettingInformation;
import jp.co.calrarel.sateraitoiotapplication.json.Commands;
import jp.co.calrarel.sateraitoiotapplication.json.Device2ServerRequest;
import jp.co.calrarel.sateraitoiotapplication.json.HearData;

public class WebViewFragment extends Fragment {
    /**
     * Only the activity reference is stored. The fragment's slot index comes from the arguments
     * bundle read in onCreateView, so the caller must also attach a bundle with the "Position"
     * key.
     */
    public static WebViewFragment newInstance(SettingInformation settings,MainActivity activity) {
        WebViewFragment fragment = new WebViewFragment();
        fragment.mainActivity = activity;

        return fragment;
    }
    private MainActivity getMainActivity() {
        return mainActivity;
    }

    /** WebView */
    private WebView mWebView;
    // 更新用
    private SwipeRefreshLayout mRefresh;
    private static ProgressBar mProgress;
    /** API */
    private static int API = android.os.Build.VERSION.SDK_INT;

    /**
     * Set only by newInstance. Every client, bridge and interpreter method dereferences it, for
     * settings lookup, the visible-position check and media calls.
     */
    private MainActivity mainActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_web, null);

        this.mWebView = v.findViewById(R.id.webview);
        mRefresh = v.findViewById(R.id.swipeRefreshLayout);
        // A swipe only posts a reload. The spinner keeps turning until WebClient.onPageFinished
        // clears it.
        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                RunReload();
            }
        });

        // The clients, bridges and user agent are installed before the first loadUrl so that they
        // already apply to the initial page.
        onSettingWebView(mWebView);
        // getArguments() must be non-null here. A bundle without the key yields 0.
        position = getArguments().getInt("Position");
        SettingInformation settingInformation;
        String url = "";
        for(int i = position ;i < 5;i++) {
            settingInformation = mainActivity.getFragmentSetting(i);
            if (!"".equals(settingInformation.getURL())) {
                url = settingInformation.getURL();
                break;
            }

        }
        mWebView.loadUrl(url);

        //WebView上のデータを保持できるオブジェクト
         data = new BrowserData();

        // The button starts hidden. Only a long press in the WebView's bottom-right area shows it,
        // and any new touch hides it again.
        fab = v.findViewById(R.id.fab);
        fab.setVisibility(View.INVISIBLE);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.fabSettingView();
            }
        });

        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back walks the WebView history while there is one. Returning false otherwise
                // leaves the key to the next handler.
                if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null && mWebView.canGoBack()) {
                    mWebView.goBack();// 戻るキーでwebviewの履歴を戻る
                    return true;
                }
                return false;
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards lifecycle to the WebView. The null check matters because onDestroy clears the
        // field.
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
        }

    }

    public void onReloadAndDestroy(){
        // Unlike onCreateView, this reloads exactly this slot's URL with no fall-forward to later
        // slots, even if that URL is empty.
        String url = mainActivity.getFragmentSetting(this.position).getURL();
        mWebView.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Loading is stopped and the view hidden and detached before destroy(). The field is then
        // nulled, so every wrapper method's null check turns later calls into no-ops.
        if (mWebView != null) {
            mWebView.clearHistory();
            mWebView.clearSslPreferences();
            mWebView.clearFormData();
            mWebView.clearAnimation();
            mWebView.clearFocus();
            mWebView.stopLoading();
            mWebView.setVisibility(View.GONE);
            mWebView.removeAllViews();
            mWebView.destroyDrawingCache();
            mWebView.destroy();
            mWebView = null;
        }
        if (mRefresh != null) {
            mRefresh.removeAllViews();
        }

    }

    public void loadUrl(String url, boolean checkUrl) {
        if (position == mainActivity.getFragmentPosition()) {
            if (mWebView != null && (!checkUrl || !url.equals(mWebView.getUrl()))) {
                mWebView.loadUrl(url);
            }
        }
    }

    /**
     * Appends "/CalrarelIoTApplication" to the default user agent and wires up the Chrome client,
     * the view client and the download listener, all built with the attached activity as context.
     * If getSettings() returns null, the method returns before the JavaScript bridges and all
     * other settings are applied.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void onSettingWebView(WebView webview){
        Log.d("","onSettingWebView");
        String userAgent = webview.getSettings().getUserAgentString();
        Log.d("","onSettingWebView:" + userAgent);
        userAgent = userAgent + "/CalrarelIoTApplication";

        webview.getSettings().setUserAgentString(userAgent);
        ChromeClient myWebChromeClient = new ChromeClient(getActivity());
        WebClient myWebClient = new WebClient(getActivity());
        LightningDownloadListener downloadListener =new LightningDownloadListener(getActivity());
        webview.setWebChromeClient(myWebChromeClient);
        webview.setWebViewClient(myWebClient);
        webview.setDownloadListener(downloadListener);


        //WebView上に出てくるRobotPageを閉じるか表示するボタンを表示
        webview.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Records the press point in WebView pixel coordinates. The long-click
                    // listener has no coordinates of its own and relies on these. Returning false
                    // keeps normal WebView touch handling.
                    webview_x=(int)event.getX();
                    webview_y=(int)event.getY();

                    fab.setVisibility(View.INVISIBLE);
                }
                return false;
            }
        });

        //WebView上でのLongClick
        webview.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                //WebViewのLong　Tap エリア
                if(mWebView != null)
                {
                    // The hot zone is the right quarter and the bottom fifth. Integer division
                    // happens first: a 1080x1920 view gives x = 270*3 = 810 and y = 384*4 = 1536,
                    // so a press at (900, 1700) shows the button.
                    int x= mWebView.getWidth() / 4 * 3;
                    int y= mWebView.getHeight() / 5 * 4;
                    Log.d("","onLongClick:x:" + x);
                    Log.d("","onLongClick:y:" + y);
                    Log.d("","onLongClick:webview_x:" + webview_x);
                    Log.d("","onLongClick:webview_y:" + webview_y);

                    if(webview_x > x && webview_y > y)
                    {
                        fab.setVisibility(View.VISIBLE);
                        // Only in the hot zone is the default long-press behaviour allowed.
                        // Everywhere else, and when the WebView is gone, returning true consumes
                        // the long press.
                        return false;//標準のLong Tap処理も行わせる
                    }

                }
                return true;
            }
        });

        final WebSettings settings = webview.getSettings();
        if (settings == null) {
            return;
        }
        // WebViewのデバッグToolを有効化
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // This static switch applies to every WebView in the process, not just this one.
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // WebView側のJavascriptから、CalrarelIoTApp側を呼ぶインターフェイス
        webview.addJavascriptInterface(new JavaScriptInterface(mainActivity), "CalrarelIoTApplication");
        webview.addJavascriptInterface(new RobotBrowserInterface(mainActivity), "RobotBrowser");
        // 描画キャッシュのBackGroundは、透明のままとする
        webview.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
        webview.setFocusableInTouchMode(true);// フォーカスをもてるようにする
        webview.setFocusable(true);// WebViewがフォーカスを持つようにする
        webview.setAnimationCacheEnabled(true);
        webview.setDrawingCacheEnabled(true);// Viewからビットマップが作成される。
        webview.setBackgroundColor(getActivity().getResources().getColor(android.R.color.white));//背景を白に設定(DrawingCacheの)

        // setBackground exists from API 16. Older levels use the deprecated setBackgroundDrawable
        // on the root view.
        if ((API > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
            webview.setBackground(null);// 背景を透明にして、WebViewを前面に出す
            webview.getRootView().setBackground(null);
        }else{
            webview.getRootView().setBackgroundDrawable(null);// 背景を透明にして、WebViewを前面に出す
        }
        webview.setWillNotCacheDrawing(false);
        webview.setAlwaysDrawnWithCacheEnabled(true);//キャッシュビットマップから描画する。
        webview.setScrollbarFadingEnabled(true);// スクロールバーをフェードさせる。
        webview.setSaveEnabled(true);//再現性を保持するか
        webview.setVerticalScrollbarOverlay(true);
        webview.requestFocus();

        // Plugin state is set only below KitKat.
        if (API < Build.VERSION_CODES.KITKAT) {
            settings.setPluginState(WebSettings.PluginState.ON);//Flash対応。要らないかも
        }
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);//Javascriptの自動OPEN
        settings.setLoadWithOverviewMode(true);


        settings.setUseWideViewPort(true);
        settings.setGeolocationEnabled(true);//GeoLocationを有効化
        settings.setSupportMultipleWindows(false);//マルチWindow無効化
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);


        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // The app cache size and smooth transitions are set only on the older levels these guards
        // allow.
        if (API < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            settings.setAppCacheMaxSize(Long.MAX_VALUE);//AppCacheのデータベースの空き容量無制限
        }
        if (API < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setEnableSmoothTransition(true);//スムーズトランジションを有効化
        }
        // Below KitKat the web database lives in the app-private "localstorage" directory obtained
        // from getDir.
        if(API < Build.VERSION_CODES.KITKAT){
            if(API == Build.VERSION_CODES.KITKAT){
                settings.setDatabasePath(getActivity().getCacheDir().getAbsolutePath() + "/databases");
            }else {
                settings.setDatabasePath(getActivity().getApplicationContext().getDir("localstorage", Context.MODE_PRIVATE).getPath());
            }
        }
        // Every load bypasses the HTTP cache and goes to the network, so a reload always fetches
        // fresh content.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);//キャッシュを使用しない

        //Geolocationの設定
        settings.setGeolocationDatabasePath(getActivity().getFilesDir().toString());

        settings.setAllowFileAccess(true);//Fileアクセス可否の設定
        //WebView部分のズーム設定
        settings.setSupportZoom(true);//zoom可否の設定
        settings.setBuiltInZoomControls(true);//WebViewでのZoomを有効化するかどうか
        settings.setDisplayZoomControls(false);//ZoomControl表示の有無
        settings.setAllowContentAccess(true);

        settings.setDefaultTextEncodingName("utf-8");//文字コードをUTF-8とする

        // File-URL cross-origin access is switched on from API 17 on.
        if (API > Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(true);
            settings.setAllowUniversalAccessFromFileURLs(true);
        }
        settings.setSaveFormData(false);//Formの保存はしない 最終情報が保存されてしまうことを防ぐため
        settings.setSavePassword(false);//パスワードの保存はしない 同上


        // Lets pages start audio or video without a tap, so played or spoken content can begin on
        // its own.
        webview.getSettings().setMediaPlaybackRequiresUserGesture(false);

        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setJavaScriptEnabled(true);


        // From Lollipop, third-party cookies are accepted explicitly for this WebView.
        if (API >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webview, true);
        }
    }

    public boolean RunCanBack()//戻るボタン
    {
        // canGoBack is checked at once, while goBack is posted to the view's queue. The return
        // value tells the caller whether this fragment handled Back, so false means the caller
        // should apply its own behaviour.
        if(mWebView != null && mWebView.canGoBack())
        {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.goBack();
                }
            });
            return true;
        }else
        {
            return false;
        }
    }
    public void RunReload()
    {
        if(mWebView!=null) {
            // Posting the reload runs it on the view's thread, so the swipe listener or any other
            // caller can request it without touching the WebView directly.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("", "reload");
                    mWebView.reload();
                }
            });
        }
    }

    //以下、WebViewクラスのMethod

    public boolean isShown(){
        // Each wrapper below does nothing, or returns a neutral value, once the WebView has been
        // destroyed.
        boolean result =false;
        if(mWebView!=null) {
            result = mWebView.isShown();
        }
        return result;
    }

    public int getProgress(){
        // Reports 100 when there is no WebView, so callers treat a destroyed page as finished
        // loading.
        int result =100;
        if(mWebView!=null) {
            result = mWebView.getProgress();
        }
        return result;
    }

    public void stopLoading(){
        if(mWebView!=null) {
            mWebView.stopLoading();
        }
    }

    public void pauseTimers(){
        if(mWebView!=null) {
            mWebView.pauseTimers();
        }
    }

    public void resumeTimers(){
        if(mWebView!=null) {
            mWebView.resumeTimers();
        }
    }

    public void requestFocus(){
        if(mWebView!=null) {
            if(mWebView.hasFocus() ==false){
                mWebView.requestFocus();
            }
        }
    }

    public void setVisibility(int visibility){
        if(mWebView!=null) {
            mWebView.setVisibility(visibility);
        }
    }

    public void clearCache(boolean includeDiskFiles){
        if(mWebView!=null) {
            mWebView.clearCache(includeDiskFiles);
        }
    }

    /**
     * Only this wrapper synchronizes on the fragment instance. The others do not take that lock.
     */
    synchronized public void reload(){
        if(mWebView!=null) {
            mWebView.reload();
        }
    }


    /**
     * Empty hooks called by updateProgress when loading finishes or continues.
     */
    public void setIsFinishedLoading() {
    }

    public void setIsLoading() {
    }
    /**
     * Handles navigation, page-finish, error, auth and SSL callbacks. User-facing reactions are
     * limited to the fragment whose position is currently shown.
     */
    public class WebClient extends WebViewClient{
        Context mActivity;
        private String errorMessage;
        WebClient(Context activity) {
            mActivity = activity;
        }

        /**
         * When the visible fragment starts a new navigation, the activity's player is stopped
         * first. The call then defers to the string overload, which returns super's result, so the
         * WebView loads the URL itself.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if(position == mainActivity.getFragmentPosition()) {
                mainActivity.playerStop();
            }
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
            //If this method returns "true", WebView do nothing.
            //If this method returns "false", WebVew load the url as usual.
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * The spinner is cleared here because RunReload never clears it. The injected script hands
         * document.documentElement.outerHTML back through the CalrarelIoTApplication bridge, which
         * starts robot-tag processing. Before KitKat a javascript: URL is used, because
         * evaluateJavascript is API 19+.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if(mRefresh.isRefreshing()) {
                mRefresh.setRefreshing(false);
            }

            if ((API < android.os.Build.VERSION_CODES.KITKAT)) {
                view.loadUrl("javascript:CalrarelIoTApplication.getHtmlCode(document.documentElement.outerHTML);");
            }else {
                view.evaluateJavascript("CalrarelIoTApplication.getHtmlCode(document.documentElement.outerHTML);", null);
            }
        }

        //旧形式のonReceivedErrorに処理を委ねる
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {
            // Adapts the newer request-based callback to the code/description/URL form, so both
            // paths share one handler.
            onReceivedError(view, error.getErrorCode(), error.getDescription().toString(),
                    request.getUrl().toString());
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (failingUrl.startsWith("market://")) {
                view.stopLoading();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(failingUrl));
                mActivity.startActivity(intent);
                return;
            }

            // Only the visible fragment shows error toasts.
            if(position != mainActivity.getFragmentPosition()) return;

            Log.d("", "failingUrl:"+failingUrl);

            // Maps WebViewClient error codes to localized text through CommonFunction.getLanguage,
            // passing the key name as fallback. For example, ERROR_HOST_LOOKUP selects
            // R.string.ERROR_HOST_LOOKUP. Any code not listed falls through to the ERROR_UNKNOWN
            // text.
            errorMessage = (errorCode == ERROR_UNKNOWN) ? CommonFunction.getLanguage(mActivity, R.string.ERROR_UNKNOWN, "ERROR_UNKNOWN") :
                    (errorCode == ERROR_HOST_LOOKUP) ? CommonFunction.getLanguage(mActivity, R.string.ERROR_HOST_LOOKUP, "ERROR_HOST_LOOKUP") :
                            (errorCode == ERROR_AUTHENTICATION) ? CommonFunction.getLanguage(mActivity, R.string.ERROR_AUTHENTICATION, "ERROR_AUTHENTICATION") :
                                    (errorCode == ERROR_PROXY_AUTHENTICATION) ? CommonFunction.getLanguage(mActivity, R.string.ERROR_PROXY_AUTHENTICATION, "ERROR_PROXY_AUTHENTICATION") :
                                            (errorCode == ERROR_CONNECT) ? CommonFunction.getLanguage(mActivity, R.string.ERROR_CONNECT, "ERROR_CONNECT") :
                                                    (errorCode == ERROR_IO) ? CommonFunction.getLanguage(mActivity, R.string.ERROR_IO, "ERROR_IO") :
                                                            (errorCode == ERROR_TIMEOUT) ? CommonFunction.getLanguage(mActivity, R.string.ERROR_TIMEOUT, "ERROR_TIMEOUT") :
                                                                    (errorCode == ERROR_REDIRECT_LOOP) ? CommonFunction.getLanguage(mActivity, R.string.ERROR_REDIRECT_LOOP, "ERROR_REDIRECT_LOOP") :
                                                                            (errorCode == ERROR_UNSUPPORTED_SCHEME) ? CommonFunction.getLanguage(mActivity, R.string.ERROR_UNSUPPORTED_SCHEME, "ERROR_UNSUPPORTED_SCHEME") :
                                                                                    (errorCode == ERROR_FAILED_SSL_HANDSHAKE) ? CommonFunction.getLanguage(mActivity, R.string.ERROR_FAILED_SSL_HANDSHAKE, "ERROR_FAILED_SSL_HANDSHAKE") :
                                                                                            (errorCode == ERROR_BAD_URL) ? CommonFunction.getLanguage(mActivity, R.string.ERROR_BAD_URL, "ERROR_BAD_URL") :
                                                                                                    (errorCode == ERROR_FILE) ? CommonFunction.getLanguage(mActivity, R.string.ERROR_FILE, "ERROR_FILE") :
                                                                                                            (errorCode == ERROR_FILE_NOT_FOUND) ? CommonFunction.getLanguage(mActivity, R.string.ERROR_FILE_NOT_FOUND, "ERROR_FILE_NOT_FOUND") :
                                                                                                                    (errorCode == ERROR_TOO_MANY_REQUESTS) ? CommonFunction.getLanguage(mActivity, R.string.ERROR_TOO_MANY_REQUESTS, "ERROR_TOO_MANY_REQUESTS") :
                                                                                                                            CommonFunction.getLanguage(mActivity, R.string.ERROR_UNKNOWN, "ERROR_UNKNOWN");
            Toast.makeText(mActivity, errorMessage, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onLoadResource(WebView view, String url) {}

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {

            String userName = "";
            String userPass = "";

            // Saved credentials are matched by exact host. With no break, the last matching entry
            // in the list wins.
            ArrayList<HashMap<String,String>> login_array = mainActivity.getBasicArray();

            for(HashMap<String,String> m : login_array) {
                if(host.equals(m.get("host"))) {
                    userName = m.get("userName");
                    userPass = m.get("userPass");
                }
            }

            // 保存した認証情報が拒否された後（useHttpAuthUsernamePasswordがfalse）は、再度入力を求める
            if("".equals(userName) || "".equals(userPass) || !handler.useHttpAuthUsernamePassword()) {
                // A prompt is shown when either saved value is empty or the handler reports that
                // stored credentials should not be reused.
                showHttpAuthDialog(handler, host, realm, null, null, null);
            } else {
                handler.proceed(userName, userPass);
            }
        }

        /**
         * The dialog cannot be cancelled, so the user must pick Login or Cancel, and one of
         * handler.proceed or handler.cancel is always called. Login saves the host, name and
         * password through the activity so the next challenge for that host can answer
         * automatically.
         */
        private void showHttpAuthDialog(final HttpAuthHandler handler, final String host, final String realm, final String title, final String name, final String password) {

            final LayoutInflater factory = LayoutInflater.from(mActivity);
            final View textEntryView = factory.inflate(R.layout.basic_dialog, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(CommonFunction.getLanguage(mActivity, R.string.BASIC_AUTH_TITLE, "BASIC_AUTH_TITLE"))
                    .setMessage(CommonFunction.getLanguage(mActivity, R.string.BASIC_AUTH_MESSAGE, "BASIC_AUTH_MESSAGE"))
                    .setView(textEntryView)
                    .setCancelable(false);

            builder.setPositiveButton(CommonFunction.getLanguage(mActivity, R.string.DIALOG_BUTTON_LOGIN, "DIALOG_BUTTON_LOGIN"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int whichButton) {
                    EditText nameEdit = textEntryView.findViewById(R.id.username_edit);
                    String username = nameEdit.getText().toString();

                    EditText passwordEdit = textEntryView.findViewById(R.id.password_edit);
                    passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    String password = passwordEdit.getText().toString();

                    HashMap<String,String> map = new HashMap<>();
                    map.put("host", host);
                    map.put("userName", username);
                    map.put("userPass", password);

                    mainActivity.setBasicArray(map); // Basic認証用のユーザ名・パスワードを保存
                    handler.proceed(username, password);
                }
            });

            builder.setNegativeButton(CommonFunction.getLanguage(mActivity, R.string.DIALOG_BUTTON_CANCEL, "DIALOG_BUTTON_CANCEL"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    handler.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            if(view.isShown()) {
                ;
            }
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // The message shows only the host when the URL parses. A malformed URL falls back to
            // the raw string from the error.
            URL url_temp = null;
            try {
                url_temp = new URL(error.getUrl());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            String url = (url_temp != null) ? url_temp.getHost() : error.getUrl();
            String errMessage = CommonFunction.getLanguage(mActivity, R.string.ERROR_SSL_MESSAGE_FRONT, "ERROR_SSL_MESSAGE_FRONT") + url + CommonFunction.getLanguage(mActivity, R.string.ERROR_SSL_MESSAGE_BEHIND, "ERROR_SSL_MESSAGE_BEHIND");

            // The continue/cancel choice is offered only by the visible fragment. The buttons call
            // proceed or cancel on the SSL handler.
            if(position == mainActivity.getFragmentPosition()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle(CommonFunction.getLanguage(mActivity, R.string.ERROR_SSL_TITLE, "ERROR_SSL_TITLE"));
                builder.setMessage(errMessage)
                        .setCancelable(true)
                        .setPositiveButton(CommonFunction.getLanguage(mActivity, R.string.DIALOG_BUTTON_CONTINUE, "DIALOG_BUTTON_CONTINUE"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                handler.proceed();
                            }
                        })
                        .setNegativeButton(CommonFunction.getLanguage(mActivity, R.string.DIALOG_BUTTON_CANCEL, "DIALOG_BUTTON_CANCEL"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                handler.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }//end class

    public class ChromeClient extends WebChromeClient {
        Context context;

        ChromeClient(Context context){
            this.context = context;
        }

        /**
         * Each page request for resources such as camera or microphone shows a dialog titled with
         * the page origin. Continue grants every requested resource and Cancel denies all of them.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onPermissionRequest(final PermissionRequest request) {
            // ページからのカメラ・マイク等の要求は、利用者が許可したときだけ与える
            new AlertDialog.Builder(context)
                    .setTitle(String.valueOf(request.getOrigin()))
                    .setMessage(CommonFunction.getLanguage(context, R.string.PERMISSION_REQUEST_MESSAGE, "PERMISSION_REQUEST_MESSAGE"))
                    .setCancelable(false)
                    .setPositiveButton(CommonFunction.getLanguage(context, R.string.DIALOG_BUTTON_CONTINUE, "DIALOG_BUTTON_CONTINUE"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            request.grant(request.getResources());
                        }
                    })
                    .setNegativeButton(CommonFunction.getLanguage(context, R.string.DIALOG_BUTTON_CANCEL, "DIALOG_BUTTON_CANCEL"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            request.deny();
                        }
                    })
                    .show();
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            Log.d("","onShowCustomView");
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
        }


        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
        }

        /**
         * Every overflow request grants a fixed 5 MB (5 * 1048576 = 5242880 bytes) whatever the
         * estimated size.
         */
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            final int MB = 1024 * 1024;
            long addQuota = 5 * MB; //5MB
            quotaUpdater.updateQuota(addQuota);
        }

        //alert()が呼び出されたとき
        //return "true"if the client will handle the alert dialog, "false" otherwise
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
        {
            // Both branches return super's result, which is false by default, so the WebView shows
            // its own alert dialog.
            if(super.onJsAlert(view, url, message, result))
            {
                return true;
            }
            return false;
        }


        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // The new-window request is served by handing back this fragment's existing WebView as
            // the target.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(mWebView);
            resultMsg.sendToTarget();
            return false;
        }

        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
        }

        /**
         * Older WebViews call these unannotated openFileChooser forms by name. All three forward
         * only the single-Uri callback and ignore the accept type and capture hints.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mainActivity.openFileChooser(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            mainActivity.openFileChooser(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mainActivity.openFileChooser(uploadMsg);
        }

        @Override
        public boolean onShowFileChooser(WebView webView,  ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // Returning true commits the app to invoking filePathCallback later. The activity's
            // OpenFileChooser receives it for that purpose.
            mainActivity.OpenFileChooser(filePathCallback);
            return true;
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Log.d("IoTApp", consoleMessage.message() + " -- From line "
                    + consoleMessage.lineNumber() + " of "
                    + consoleMessage.sourceId() );
            return true;
        }
    }//end class

    /**
     * Bridge methods run on the WebView's JavaScript bridge thread, not the UI thread. Each media
     * call is gated on the visible position so that hidden tabs stay silent.
     */
    public class JavaScriptInterface {

        Context mContext;

        /** Instantiate the interface and set the context */
        JavaScriptInterface(Context c) {
            mContext = c;
        }

        public void showToast(String toast) {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void Sound(String url){
            if(position == mainActivity.getFragmentPosition()) {
                mainActivity.Sound(url);
            }
        }
        @JavascriptInterface
        public void Speak(String text){
            Log.d("",""+"\u3000\u3000:"+text);//無効文字確認
            if(position == mainActivity.getFragmentPosition()) {
                mainActivity.Speak(text);
            }
        }

        @JavascriptInterface
        public void QRCode(){
            if(position == mainActivity.getFragmentPosition()) {
                mainActivity.QRCode();
            }
        }

        //Get [Web]BodyCode
        @JavascriptInterface
        public void getHtmlCode(String html_code){
            // Receives the HTML from the onPageFinished script. VariableChange builds script
            // strings from the HTML and the shared BrowserData, and these are run in the page on
            // the UI thread. RobotHtmlAnalysis then runs on the bridge thread with false as its
            // last argument. Nothing happens for a hidden fragment.
            Log.d("","getHtmlCode:" + position );
            Log.d("","getHtmlCode:" + mainActivity.getFragmentPosition() );

            if(position == mainActivity.getFragmentPosition()) {
                Log.d("","getHtmlCode:" + html_code );

                RobotTagSetting rts = new RobotTagSetting();
                final ArrayList<String> tag_list = rts.VariableChange(html_code,data);
                // ブリッジのスレッドから呼ばれるので、WebViewはUIスレッドで操作する
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for(String tag : tag_list) {
                            if ((API < android.os.Build.VERSION_CODES.KITKAT)) {
                                mWebView.loadUrl(tag);
                            }else {
                                mWebView.evaluateJavascript(tag, null);
                            }
                        }
                    }
                });

                rts.RobotHtmlAnalysis(mWebView,html_code, mainActivity.getFragment(position),false);
            }
        }
    }

    public class RobotBrowserInterface {

        Context mContext;

        /** Instantiate the interface and set the context */
        RobotBrowserInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void getFileData(String file_name,Object data) {
            Log.d("","file_name:" + file_name);
        }

        //Get [Web]BodyCode
        @JavascriptInterface
        public void sendRobotTag(String html_code){
            // Same pipeline as getHtmlCode but without the visible-position check, and
            // RobotHtmlAnalysis receives true as its last argument.
            Log.d("","robotData:" + html_code );
            RobotTagSetting rts = new RobotTagSetting();
            final ArrayList<String> tag_list = rts.VariableChange(html_code,data );
            // ブリッジのスレッドから呼ばれるので、WebViewはUIスレッドで操作する
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for(String tag : tag_list) {
                        if ((API < android.os.Build.VERSION_CODES.KITKAT)) {
                            mWebView.loadUrl(tag);
                        }else {
                            mWebView.evaluateJavascript(tag, null);
                        }
                    }
                }
            });

            rts.RobotHtmlAnalysis(mWebView,html_code, mainActivity.getFragment(position),true);

        }
    }

    /**
     * ダウンロード開始時に、URLを外部アプリで開く
     */
    public class LightningDownloadListener implements DownloadListener {

        private Context mActivity;

        LightningDownloadListener(Context activity) {
            mActivity = activity;
        }

        /**
         * Any download becomes an ACTION_VIEW intent carrying the URL and the server's MIME type,
         * so another app handles the file. The content disposition and length are not used.
         */
        @Override
        public void onDownloadStart(final String url, String userAgent, final String contentDisposition, final String mimetype, long contentLength) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(url), mimetype);
            mActivity.startActivity(intent);
        }
    }

    FloatingActionButton fab;
    /**
     * Last ACTION_DOWN point in WebView pixels, written by the touch listener and read by the
     * long-click hot-zone test.
     */
    private int webview_x;
    private int webview_y;
    ProgressDialog progressDialog;

    /**
     * 読み込みの進捗を表示する
     * @param progress the current progress
     */
    public void updateProgress(int progress) {
        // The bar is shown on every update and hidden once progress reaches exactly 100, which
        // also calls the finished hook.
        mProgress.setVisibility(View.VISIBLE);
        mProgress.setProgress(progress);
        if (progress == 100) {
            mProgress.setVisibility(View.GONE);
            setIsFinishedLoading();
        } else {
            setIsLoading();
        }
    }

    public void ProgressShow() {
    }

    //Robot機能用
    private BrowserData data;

    /**
     * The robot variable store shared by both bridges and the command interpreter, for example as
     * the target of Html's dictionary writes.
     */
    public BrowserData getBrowserData(){return this.data;}


    /**
     * Slot index from the arguments. Compared with mainActivity.getFragmentPosition() to decide
     * whether this fragment is the visible one.
     */
    private int position;
    /**
     * Returns "" rather than null, so Execute's URL comparison cannot fail on a missing page.
     */
    public String getAddress(){return (mWebView != null && mWebView.getUrl() != null) ? mWebView.getUrl() : "";}

    /** WebView上のRobotTagを呼び出す変数 **/

    //今フォーカスされている画面でRobotTag読み込みをする時に使う[SubCommandの場合]
    private void subExecuteCommand(RobotTagClass rtc,ArrayList<CommandClass> command_list)
    {
        // Wraps the nested command list in a new tag that keeps the parent's action name and type,
        // then runs it with an empty name so this object is used instead of a lookup. A nested if
        // or jump is therefore handled by the same interpreter recursively.
        RobotTagClass rtc2 = new RobotTagClass();
        rtc2.setActionName(rtc.getActionName());
        rtc2.setOrderList(command_list);
        rtc2.setType(rtc.getType());
        Execute(rtc2,"",true);
    }

    /**
     * 現在RobotTagsCommandの解釈をしない。最終的にOrderListから取得した方が良いかも
     */

    public int ExecuteCommand(RobotTagClass rtc,String name)
    {
        // Public entry point. It returns 0 when no tag is found or any exception escapes, for
        // example a missing endif or an empty request list, and 1 when the list finishes or stops
        // because the page changed.
        try {
            return Execute(rtc,name,false);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return 0;
    }
    /**
     * A non-empty name replaces rtc with the BrowserData entry of that name. The URL is captured
     * once so that a command that navigates can stop the run. The interpreter is a plain index
     * loop: helpers may return a new index, and the loop's i++ then moves one past it.
     */
    private int Execute(RobotTagClass rtc,String name,boolean sub_command)
    {
        //名前があれば優先して、RobotClassを引っ張ってくる
        if(!"".equals(name)) rtc = getBrowserData().getCommand(name);
        if(rtc == null) return 0;

        int jump = -1;
        ArrayList<CommandClass> command_list = rtc.getOrderList();
        String url = getAddress();

        for(int i = 0;command_list.size() > i;i++)
        {
            CommandClass cc = command_list.get(i);
            ArrayList<String> requestList = cc.getRequest();

            // The flag element is 1 for if, elseif, else and endif. For [if c, A, endif, B] with c
            // true, the sub commands run and i becomes 2, so B runs next. With c false, i stays 0
            // and A at index 1 runs as an ordinary command.
            ArrayList<Integer> if_result = IfCheck(cc,rtc,command_list,i);
            if(if_result.size() == 2 && if_result.get(0) == 1)
            {
                jump = if_result.get(1);
                i = jump;
                continue;
            }

            // jump entries are fully handled by JumpIfCheck and never reach the action switch.
            if(JumpIfCheck(cc,rtc,command_list,i))continue;

            //メインの実行機能
            ArrayList<String> temp_request = new ArrayList<>();

            if(cc.getRequest() != null )
            {
                for (String require : cc.getRequest())
                {
                    // Each request string is resolved through StatusCheck.ResultStr against
                    // BrowserData. The resolved list then replaces the command's own request list,
                    // so the stored CommandClass keeps the resolved values.
                    temp_request.add(StatusCheck.ResultStr(require, cc.getCommand(), require, getBrowserData(),mainActivity));
                }
            }

            cc.setRequest(temp_request);

            rtc.setCommand(cc.getCommand());
            // A 14-digit local timestamp followed by a 36-character random UUID, 50 characters in
            // all, stored on the tag for each command.
            String sendSeqno = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis())) + UUID.randomUUID().toString();
            rtc.setSeqno(sendSeqno);
            //コマンドリストの作成(MultiCommand)
            Commands commands = new Commands();
            commands.setCommand(cc.getCommand());
            commands.setRequest(temp_request);
            HearData hear = new HearData();
            hear.setChoice(cc.getChoice());
            hear.setQuestion(cc.getQuestion());
            hear.setNumber(cc.getNumber() + "");
            commands.setHeardata(hear);

            // Checked before each action: if an earlier command moved the page to another address,
            // the rest of the list is abandoned.
            if(url.equals(getAddress()) == false){
                return 1;
            }

            // ActionCheck returns the same index except for "goto start", which returns -1. The
            // loop's i++ then restarts at index 0.
            jump = ActionCheck(commands,null,i);
            i = jump;

        }
        return 1;

    }


    /**
     * Returns a two-element list: a flag of 1 when the command is if, elseif, else or endif, and
     * the next index. For if and elseif, the first request is resolved and tested, and when it is
     * true the sub commands run and the index advances to the next "endif". The search starts one
     * past the current index, so a list without a following endif throws
     * IndexOutOfBoundsException, which reaches ExecuteCommand. else runs its sub commands
     * unconditionally, and endif is a no-op marker.
     */
    public ArrayList<Integer> IfCheck(CommandClass cc,RobotTagClass rtc,ArrayList<CommandClass> command_list,int i)
    {
        boolean result = false;
        ArrayList<Integer> backResult = new ArrayList<>();
        if("if".equals(cc.getCommand()) || "elseif".equals(cc.getCommand()))
        {
            Boolean check_result = StatusCheck.ConditionalCheck(StatusCheck.ResultStr(cc.getRequest().get(0),cc.getCommand(),cc.getRequest().get(0),getBrowserData(),mainActivity), getBrowserData());
            if(check_result)
            {
                //実行コマンド
                subExecuteCommand(rtc,cc.getSubCommand());
                do{
                    i++;
                }while(!"endif".equals(command_list.get(i).getCommand()));
            }
            result = true;
        }

        if("else".equals(cc.getCommand()))
        {
            subExecuteCommand(rtc,cc.getSubCommand());
            result = true;
        }

        if("endif".equals(cc.getCommand())){
            result = true;
        }

        if(result){
            backResult.add(1);
        }else {
            backResult.add(0);
        }
        backResult.add(i);

        return backResult;
    }


    /**
     * For jump, the first request is resolved and tested, and the sub commands run when it holds.
     * The result is true for every jump, true or false, so the main loop skips it. The index is
     * not changed here.
     */
    public boolean JumpIfCheck(CommandClass cc,RobotTagClass rtc,ArrayList<CommandClass> command_list,int i)
    {
        boolean result = false;

        if("jump".equals(cc.getCommand()))
        {
            if(StatusCheck.ConditionalCheck(StatusCheck.ResultStr(cc.getRequest().get(0),cc.getCommand(),cc.getRequest().get(0),getBrowserData(),mainActivity), getBrowserData())){
                //実行コマンド
                subExecuteCommand(rtc,cc.getSubCommand());
            }
            result = true;
        }
        return result;
    }

    public int ActionCheck(Commands commands, Device2ServerRequest temp, int now_position){
        Log.d("","ActionCheck:"+commands.getCommand());
        // Switching on a String throws for a null command. speak passes each request to the
        // activity in order, html fetches and stores page text, goto start resets the index, and
        // the other listed commands have no effect here.
        switch (commands.getCommand()) {
            case "speak":
                for(String speak_wav:commands.getRequest()) {
                    mainActivity.Speak(speak_wav);
                }
                break;
            case "hear":
                break;
            case "hear3":
                break;
            case "html":
                Html(commands);

                break;
            case "picture":
                break;
            case "sound":
                break;
            case "connectchange":
                break;
            case "redirect":
                break;
            case "recording":
                String url = commands.getRequest().get(0).trim().replace("　","");
                break;
            case "goto start":
                now_position = -1;
                break;
            default:
                break;
        }
        return now_position;
    }

    //指定されたHtmlを取得して、Robotの記録領域に保存する
    public void Html(Commands commands)
    {
        // Request fields are positional: [0] URL, [1] start marker, [2] end marker, [3] dictionary
        // key, [4] return flag. Missing fields default to "" or false. The flag is true whenever
        // the lowercased, trimmed text contains "true", so "TRUE " matches.
        try {
            ArrayList<String> request = commands.getRequest();

            String url = (request.size() >= 1) ? request.get(0) : "";
            String startsWith = (request.size() >= 2) ? request.get(1) : "";
            String endsWith = (request.size() >= 3) ? request.get(2) : "";
            String action = (request.size() >= 4) ? request.get(3) : "";
            boolean isReturn = (request.size() >= 5) && (request.get(4).toLowerCase().trim().indexOf("true") >= 0);

            String response_str = "";
            if(url != null && !"".equals(url)) {
                //Reponse Str
                String[] response = HttpRequestManager.httpGetRequest(url,"CalrarelIoTApplication",url.toLowerCase().startsWith("https://"));
                if(response[0] == "0") {
                    response_str = response[1];
                    Log.d("HTTP", response_str);
                    // For the response "<a>X<b>Y" with start "<a>" and end "<b>", splitting on
                    // "<a>" gives ["", "X<b>Y"], and splitting [1] on "<b>" gives "X". If the
                    // start marker is absent, or appears only at the very end so that split drops
                    // the trailing empty piece, the full response is kept and the end marker is
                    // not applied. A second occurrence of the start marker cuts the text there.
                    if(startsWith != null && !"".equals(startsWith)) {
                        String[] cutResult = response_str.split(Pattern.quote(startsWith));
                        if(cutResult.length >= 2) {
                            response_str = cutResult[1];

                            if(endsWith != null && !"".equals(endsWith)) {
                                cutResult = response_str.split(Pattern.quote(endsWith));
                                response_str = cutResult[0];
                            }
                        }
                    }
                    //Action用変数DictionaryにHtmlの中身を保管
                    data.setDictionary(action, response_str);
                }
            }
            // When the flag is set, the page receives the trimmed text. If the URL was empty or
            // the fetch did not take the success path, it receives "".
            if(isReturn == true) {
                // 呼び出し元にHTML返す場合
                ReturnJS(response_str);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //ページのreturnJSに文字列を渡す
    public void ReturnJS(final String text)
    {
        // Backslashes are escaped before quotes and line breaks, so the backslashes added later
        // are not doubled. For example, it's becomes it\'s, a\b becomes a\\b, and "x\r\ny" becomes
        // x\ny with a single \n. returnJS is called only when the page defines it. The call is
        // posted to the UI thread because Html can run on the bridge thread.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ((API < android.os.Build.VERSION_CODES.KITKAT)) {
                    mWebView.loadUrl("javascript:if(typeof(returnJS) != 'undefined'){returnJS('" + text.replace("\\", "\\\\").replace("'", "\\'").replace("\r\n", "\\n").replace("\n", "\\n").replace("\r", "\\n") + "');}");
                }else {
                    mWebView.evaluateJavascript("if(typeof(returnJS) != 'undefined'){returnJS('" + text.replace("\\", "\\\\").replace("'", "\\'").replace("\r\n", "\\n").replace("\n", "\\n").replace("\r", "\\n") + "');}", null);
                }
            }
        });
    }

}// end class
