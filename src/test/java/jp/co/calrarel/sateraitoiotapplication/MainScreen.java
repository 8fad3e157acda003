package jp.co.calrarel.sateraitoiotapplication;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import jp.co.calrarel.sateraitoiotapplication.db.SettingInformation;
import jp.co.calrarel.sateraitoiotapplication.db.Settingdb;

/** MainActivity started as the app starts it, over settings stored beforehand; close() ends it. */
final class MainScreen implements AutoCloseable {

    final ActivityController<MainActivity> controller;
    final MainActivity activity;

    /** Stores one setting per URL ("" for none), each with the given reload seconds, then starts. */
    MainScreen(int reloadSeconds, String... urls) {
        Settingdb settingdb = new Settingdb(RuntimeEnvironment.getApplication());
        for (String url : urls) {
            SettingInformation setting = new SettingInformation();
            setting.setURL(url);
            setting.setReloadTime(reloadSeconds);
            settingdb.insert(setting);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // a few frames, so the pager's pages are laid out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    WebView webView(int page) {
        return activity.getFragment(page).getView().findViewById(R.id.webview);
    }

    ShadowWebView shadowWebView(int page) {
        return shadowOf(webView(page));
    }

    @Override
    public void close() {
        controller.pause().stop().destroy();
    }
}
