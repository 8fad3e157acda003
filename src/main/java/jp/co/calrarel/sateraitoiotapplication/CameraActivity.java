/*
 * Hosts one camera fragment chosen by the launching intent and drives it with one-shot timers.
 * onCreate puts a video fragment in the container when the "mode" extra is "movie" and a photo
 * fragment otherwise, hands both the "file" and "command" extras on, then schedules a
 * CameraTimerTask one second later. That task either takes a picture, or starts recording and
 * schedules a second task that stops it. onDestroy cancels any pending timer.
 */
package jp.co.calrarel.sateraitoiotapplication;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.calrarel.sateraitoiotapplication.cameara.Camera2BasicFragment;
import jp.co.calrarel.sateraitoiotapplication.cameara.Camera2Fragment;

/**
 * CameraClient起動
 *
 */
public class CameraActivity extends Activity {
	private String CameraMode = "";

	private Timer cameraTimer;
	private CameraTimerTask cameraTimerTask;
	private Camera2BasicFragment baseFragment;
	private Camera2Fragment fragment;

	private int stopTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);

		Intent intent = getIntent();
		CameraMode = intent.getStringExtra("mode");
		// The "file" extra must be present, since new File(null) throws NullPointerException.
		File sendFile = new File(intent.getStringExtra("file"));
		String sendCommand = intent.getStringExtra("command");

		// 写真
		if (!"movie".equals(CameraMode)) {
			baseFragment = Camera2BasicFragment.newInstance();
			baseFragment.setValue(sendFile, sendCommand);
			getFragmentManager().beginTransaction().replace(R.id.container, baseFragment).commit();
		} else {
			// 動画
			fragment = Camera2Fragment.newInstance();
			fragment.setValue(sendFile, sendCommand);
			getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
		}

		// タイマー起動
		cameraTimer = new Timer();
		cameraTimerTask = new CameraTimerTask(true);
		cameraTimer.schedule(cameraTimerTask, 1000L);
	}

	/**
	 * 画面を離れる処理
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// タイマー停止
		if (cameraTimer != null) {
			cameraTimer.cancel();
			cameraTimer = null;
		}
		baseFragment = null;
		fragment = null;
	}

	/**
	 * タイマー処理
	 *
	 */
	@SuppressLint("CommitPrefEdits")
	public class CameraTimerTask extends TimerTask {
		/**
		 * true marks the task that starts recording; false marks the follow-up that stops it.
		 */
		private boolean timerCheck = true;

		public CameraTimerTask(boolean flg) {
			timerCheck = flg;
		}

		@SuppressLint("NewApi")
		public void run() {
			// タイマー停止
			if (cameraTimer != null) {
				// A cancelled Timer cannot schedule again, so it is replaced before a follow-up
				// task is queued; run itself executes on the Timer's background thread.
				cameraTimer.cancel();
				cameraTimer = null;
				cameraTimer = new Timer();
			}

			// 動画
			if ("movie".equals(CameraMode)) {

				if (timerCheck) {
					// ビデオ記録開始
					fragment.startRecordingVideo();
					// 次のタイマー処理
					cameraTimerTask = new CameraTimerTask(false);
					// stopTime stays 0 here, so the stop task gets a delay of 0 × 1000 = 0 ms and
					// runs right after recording starts.
					cameraTimer.schedule(cameraTimerTask, stopTime * 1000);
				} else {
					// ビデオ記録停止
					fragment.stopRecordingVideo();
				}
			} else {
				// 通常の写真
				baseFragment.takePicture();
			}

		}
	}

}
