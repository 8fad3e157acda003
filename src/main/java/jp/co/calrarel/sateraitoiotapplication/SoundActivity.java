/*
 * Edits one stored sound entry, which is a key plus an audio file copied into a CalrarelOffice
 * folder under the public Documents directory. onCreate loads all entries from Sounddb and takes
 * the one at the intent's POSITION, or starts a blank entry when POSITION equals the list size.
 * Picking a file runs through selectSound, then the system picker, then onActivityResult, which
 * copies the chosen audio and keeps its new path in filePath. save checks the key and file against
 * the loaded list and then inserts or updates through Sounddb. Delete removes the entry, and both
 * save and Delete finish the activity.
 */
package jp.co.calrarel.sateraitoiotapplication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import jp.co.calrarel.sateraitoiotapplication.db.SoundInformation;
import jp.co.calrarel.sateraitoiotapplication.db.Sounddb;

public class SoundActivity extends Activity implements View.OnClickListener {
	//INTENT FILE SELECT
	static final int REQUEST_SOUND_GET = 1;

	/**
	 * True while the screen edits an entry not yet in the database; save uses it to choose insert
	 * over update.
	 */
	boolean NewSound = true;
	/**
	 * Path of the copied audio file that save stores; an empty value means no file has been
	 * picked, and save rejects it.
	 */
	String filePath;

	/**
	 * All stored entries, loaded once in onCreate; they serve both the position lookup and the
	 * duplicate-key check.
	 */
	List<SoundInformation> soundInfoList;
	SoundInformation sound;
	Sounddb soundHelpers;

	//ACTIVITY
	Activity mActivity;

	EditText editSoundKey;
    TextView textFileName;
    Button btnFileSelect;
    Button btnFileSave;
    Button btnFileDelete;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sound);

		editSoundKey = findViewById(R.id.editFileKey);
		textFileName = findViewById(R.id.textFileName);
		btnFileSelect = findViewById(R.id.btnFileSelect);
		btnFileSave = findViewById(R.id.btnSave);
		btnFileDelete = findViewById(R.id.btnDelete);

		//ロゴ
		ImageView imgLogo = findViewById(R.id.imgSetting2);
		Bitmap bmImg = BitmapFactory.decodeResource(getResources(), R.drawable.calrarel_logo_touka);
		Display disp = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		disp.getSize(size);
		// The logo is scaled to half the screen width and a tenth of it in height, e.g. a 1080 px
		// wide screen gives 540 x 108.
		Bitmap scaleImg = Bitmap.createScaledBitmap(bmImg, size.x/2, size.x/10, false);
		imgLogo.setImageBitmap(scaleImg);

		mActivity = this;
		soundHelpers = new Sounddb(this);

		//GET SOUND INFORMATION
		soundInfoList = new ArrayList<SoundInformation>();
		if	(soundInfoList != null)	{
			soundInfoList.clear();
		}

		soundInfoList.addAll(soundHelpers.selectAll(this));

		Intent intent = getIntent();
		// With no extra the position is 0, so an empty list (size 0) opens a new entry instead of
		// reaching get.
		int position = intent.getIntExtra("POSITION", 0);

		// The position after the last entry means a new sound
		if	(soundInfoList.size() == position)	{
			sound = new SoundInformation();
			NewSound = true;
			// A new entry has nothing stored to delete, so the button is hidden and Delete only
			// runs for existing entries.
			btnFileDelete.setVisibility(View.GONE);
		}	else	{
			sound = soundInfoList.get(position);
			NewSound = false;
		}

		filePath = "";

		editSoundKey.setText(sound.getFileKey());
		if	(!"".equals(sound.getFileName()))	{
			textFileName.setText(sound.getFileName());
		}
		// Starts from the stored path, so saving an existing entry without picking a new file
		// keeps its old file.
		filePath = sound.getFileData();

		btnFileSelect.setOnClickListener(this);
		btnFileSave.setOnClickListener(this);
		btnFileDelete.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch	(v.getId())	{
			case R.id.btnFileSelect:
				selectSound();
				break;
			case R.id.btnSave:
				save();
				break;
			case R.id.btnDelete:
				Delete();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if	((requestCode == REQUEST_SOUND_GET)
			&& (resultCode == Activity.RESULT_OK))	{
			if	(data != null)	{
				Uri uriFilePath = data.getData();
				String soundName = null;
				Cursor cursor = null;
				File file;
				String path;

				String fPath = uriFilePath.toString();
				file = new File(fPath);
				path = file.getAbsolutePath();

				// Content URIs take their name from the provider's display-name column on the
				// first row, and file URIs use the last path segment.
				if  (fPath.startsWith("content://")) {
					try {
						cursor = this.mActivity.getContentResolver().query(uriFilePath, null, null, null, null);
						if (cursor != null && cursor.moveToFirst()) {
							soundName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
						}
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
				} else if (fPath.startsWith("file://")) {
					soundName = file.getName();
				}

				Log.d("","displayName:" + soundName);
				Log.d("","path:" + path);
				Log.d("","uri:" + uriFilePath.getPath());

				// Documents is created first and then the CalrarelOffice folder inside it; the
				// mkdirs results are not checked.
				File saveDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getPath());
				if(!saveDir.exists()){
					saveDir.mkdirs();
				}
				saveDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getPath() + "/CalrarelOffice");
				if(!saveDir.exists()){
					saveDir.mkdirs();
				}

				if	(soundName != null)	{
					// Keeps only the last path segment, so a display name such as "a/b.mp3"
					// becomes "b.mp3" and cannot point into a subfolder.
					soundName = new File(soundName).getName();
				}

				String saveFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getPath() + "/CalrarelOffice/" + soundName;
				File saveFile = new File(saveFilePath);
				try	{
					// Refuses any target that does not resolve inside CalrarelOffice, e.g. a name
					// of ".." resolves to Documents itself and is rejected.
					if	(!saveFile.getCanonicalPath().startsWith(saveDir.getCanonicalPath() + File.separator))	{
						Log.d("","ERROR");
						return;
					}
				}	catch (IOException e)	{
					e.printStackTrace();
					return;
				}
				// A name already in use gets a number in front, so the file of another stored sound
				// is never overwritten.
				for	(int n = 1; saveFile.exists(); n++)	{
					// For "song.mp3" the tries are "1_song.mp3", "2_song.mp3" and so on, each
					// built from the original name, until one is free.
					saveFile = new File(saveDir, n + "_" + soundName);
				}
				saveFilePath = saveFile.getPath();
				if	(!saveFile.exists())	{
					try	{
						// Creates the empty target so the name is taken before the copy writes
						// into it.
						saveFile.createNewFile();
					}	catch (IOException e)	{
						e.printStackTrace();
						return;
					}
				}

				Log.d("","saveFilePath:" + saveFilePath);

				// filePath changes only when the copy succeeds, so after a failed copy the
				// previous selection is still the one save would store.
				boolean isSuccess = copy(uriFilePath, saveFilePath);
				if	(isSuccess)	{
					filePath = saveFilePath;
					Log.d("","filePath:" + filePath);
					textFileName.setText(soundName);
					Log.d("","file.getName():" + soundName);
				}	else	{
					Log.d("","ERROR");
				}
			}
		}
	}

	private void selectSound() {

		// setType below clears the data URI given here, so only the audio MIME type and the
		// openable category shape the picker.
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		// Filter to only show results that can be "opened", such as a
		// file (as opposed to a list of contacts or timezones)
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("audio/*");

		Log.d("","selectSound():" + intent.resolveActivity(this.getPackageManager()));
		// When no app can handle the picker, the click does nothing.
		if	(intent.resolveActivity(this.getPackageManager()) != null)	{
			startActivityForResult(intent, REQUEST_SOUND_GET);
		}
	}

	private void save() {
		String key = editSoundKey.getText().toString();

		//キー入力なし場合
		if	("".equals(key))	{
			AlertMessage(
                    CommonFunction.getLanguage(this, R.string.SETTING_SOUND_FILE, "SETTING_SOUND_FILE"),
                    CommonFunction.getLanguage(this, R.string.SETTING_SOUND_NOT_KEY, "SETTING_SOUND_NOT_KEY")
            );
			return;
		}

		//SOUNDが選択されていない場合
		if	("".equals(filePath))	{
			AlertMessage(
                    CommonFunction.getLanguage(this, R.string.SETTING_SOUND_FILE, "SETTING_SOUND_FILE"),
                    CommonFunction.getLanguage(this, R.string.SETTING_SOUND_NOT_SELECT, "SETTING_SOUND_NOT_SELECT")
            );
			return;
		}

		//キー存在チェック
		if	(!SoundKeyCheck(key, sound.getNumber()))	{
			AlertMessage(
                    CommonFunction.getLanguage(this, R.string.SETTING_SOUND_FILE, "SETTING_SOUND_FILE"),
                    CommonFunction.getLanguage(this, R.string.SETTING_SOUND_NOT_KEY_EXISTS, "SETTING_SOUND_NOT_KEY_EXISTS")
            );
			return;
		}

		Log.d("","textFileName.getText().toString():" + textFileName.getText().toString());
		Log.d("","key:" + key);
		Log.d("","filePath:" + filePath);
		// The shown file name is stored as the name, and filePath is stored as the data.
		sound.setFileName(textFileName.getText().toString());
		sound.setFileKey(key);
		sound.setFileData(filePath);
		if	(NewSound)	{
			soundHelpers.insert(sound);
		}	else	{
			soundHelpers.update(sound);
		}
		finish();
	}

	//DELETE SOUND
	private void Delete() {
		soundHelpers.delete(sound);
		finish();
	}

	//SOUND LIST CHECK
	private boolean SoundKeyCheck(String key, int number) {
		for	(SoundInformation sd : soundInfoList)	{
			if	(key.equals(sd.getFileKey()))	{
				if	(sd.getNumber() != number)	{
					return	false;
				}
			}
		}
		return	true;
	}

	private void AlertMessage(String strTitle, String strMsg)	{
		AlertDialog.Builder alertDialog = new	AlertDialog.Builder(SoundActivity.this);
		alertDialog.setTitle(strTitle);
		alertDialog.setMessage(strMsg);
		alertDialog.setPositiveButton(CommonFunction.getLanguage(this, R.string.DIALOG_BUTTON_CLOSE, "DIALOG_BUTTON_CLOSE"),
			new	DialogInterface.OnClickListener()	{
					@Override
					public void onClick(DialogInterface dialog, int which)	{
						// Closing the dialog only sets RESULT_OK; the activity stays open so the
						// input can be corrected.
						SoundActivity.this.setResult(RESULT_OK);
					}
				});
		alertDialog.create();
		alertDialog.show();
	}

	/**
	 * Copies the source URI to dstPath through file channels with a single transferTo call and
	 * returns whether it succeeded.
	 */
	private boolean copy(Uri srcUri, String dstPath) {
		FileChannel src = null;
		FileChannel dst = null;
		try {
			try {
				// The resolver stream is cast to FileInputStream to reach its channel. A stream of
				// another type throws ClassCastException, which the Throwable handler below turns
				// into false.
				src = ((FileInputStream)this.mActivity.getContentResolver().openInputStream(srcUri)).getChannel();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}

			try {
				dst = new FileOutputStream(dstPath).getChannel();
				src.transferTo(0, src.size(), dst);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		} catch (Throwable e) {
			return false;
		} finally {
			// A failure to close either channel returns false, even when the transfer itself
			// completed.
			if (src != null) {
				try {src.close();} catch (IOException e) {return false;}
			}
			if (dst != null) {
				try {dst.close();} catch (IOException e) {return false;}
			}
		}
		return true;
	}
}
