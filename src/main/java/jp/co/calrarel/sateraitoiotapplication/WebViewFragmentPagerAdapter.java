/*
 * Pages one WebViewFragment per setting with a non-empty URL, giving each a "Position" argument
 * equal to its page index. When no setting qualifies, it falls back to a single fragment built
 * from a default SettingInformation. onResume reloads each page's URL and starts a repeating Timer
 * for each page that wants periodic reloads, and onPause cancels those timers. Both the
 * constructor and onResume skip empty URLs, so page indexes line up only when onResume gets the
 * same settings the adapter was built with. Each timer task reloads its page only while
 * MainActivity reports that page as the one shown.
 */
package jp.co.calrarel.sateraitoiotapplication;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.calrarel.sateraitoiotapplication.db.SettingInformation;

public class WebViewFragmentPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<WebViewFragment> fragmentList;

    /**
     * Timers started by the last onResume. A cancelled Timer cannot be scheduled again, so
     * onResume replaces the whole list.
     */
    private ArrayList<Timer> mainTimers;
    MainActivity mActivity;

    public WebViewFragmentPagerAdapter(FragmentManager fm, ArrayList<SettingInformation> settingList, MainActivity activity) {
        super(fm);
		mActivity = activity;

        //WEBVIEW FRAGMENT CREATE
        fragmentList = new ArrayList<WebViewFragment>();
        mainTimers = new ArrayList<Timer>();
        int i = 0;
        for (SettingInformation info : settingList) {
            if	("".equals(info.getURL()))	{
            	continue;
            }

            Log.d("","WebViewFragmentPagerAdapter:" + info.getURL());

            WebViewFragment fragment = WebViewFragment.newInstance(info, activity);
            Bundle	argument = new	Bundle();
            argument.putInt("Position",i);
            fragment.setArguments(argument);
            fragmentList.add(fragment);
            i++;
        }

        if (fragmentList.size() == 0) {
            SettingInformation info = new SettingInformation();
            Log.d("","WebViewFragmentPagerAdapter:" + info.getURL());
            WebViewFragment fragment = WebViewFragment.newInstance(info, activity);
            Bundle	argument = new	Bundle();
            // No fragment was added before this point, so i is 0 here.
            argument.putInt("Position", i);
            fragment.setArguments(argument);
            fragmentList.add(fragment);
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // For example, position 0 gives "ページ1".
        return "ページ" + (position + 1);
    }

    public void onResume(ArrayList<SettingInformation> settingList)	{
        if	(mainTimers != null)	{
        	Log.d("","mainTimers.size():" + mainTimers.size());
	        for	(Timer timer: mainTimers)	{
	        	if	(timer != null)	{
	        		timer.cancel();
	        	}
	        }

	        int i = 0;
	        mainTimers = new ArrayList<Timer>();
            for (SettingInformation info : settingList) {

        		if	("".equals(info.getURL()))	{
        			// The constructor made no page for it, so i, which counts kept pages only, stays.
        			continue;
        		}

        		//URL
                WebViewFragment fragment = getFragment(i);
                if (fragment != null) {
                    String initURL = info.getURL();
                    Log.d("","initURL:" + initURL);
                    fragment.loadUrl(initURL, true);
                }

                //更新設定の確認
                if	(info.getReloadCheck() == 1)	{
                	i++;
                	continue;
                }

                Timer mainTimer = new Timer();
                CheckTimerTask timerTask = new CheckTimerTask(i);
                // The setting is in seconds, e.g. 30 gives 30000 ms, so the first reload comes
                // after 30 s and then every 30 s.
                int time = info.getReloadTime() * 1000;

                // 再描画のタイマー設定
                if	(time == 0)	{
                	// A zero interval gets no timer, and the unused Timer is cancelled so its
                	// thread ends.
                	mainTimer.cancel();
                	i++;
                	continue;
                }

                Log.d("","time:" + time);
                mainTimer.schedule(timerTask, time, time);
                mainTimers.add(mainTimer);
                i++;
            }
        }
    }
    
    public void onPause()	{
        for	(Timer timer: mainTimers)	{
        	if	(timer != null)	{
        		timer.cancel();
        	}
        }
    }

    // 指定した位置のWebViewFragmentを取得
    public WebViewFragment getFragment(int position) {
        // Returns null for a position past the last page.
        if (fragmentList.size() > position) {
            return fragmentList.get(position);
        }
        return null;
    }

    // タイマーで一定時間ごとに表示中のWebViewを再読み込みするクラス
    public class CheckTimerTask extends TimerTask {
        private int position;

        public CheckTimerTask(int position) {
            this.position = position;
        }

        @Override
        public void run() {
            Log.d("","position:" + position);
            Log.d("","mActivity.getFragmentPosition()" + mActivity.getFragmentPosition());
            // Runs on the Timer's own thread, and only the page currently shown is reloaded.
            if	(position == mActivity.getFragmentPosition())	{
	            // An exception escaping run would end the Timer's thread and all its later
	            // reloads, so any failure here is dropped.
	            try	{
		        	fragmentList.get(position).RunReload();
	            }	catch	(Exception	e)	{
	            	
	            }
            }
        }
    }
}
