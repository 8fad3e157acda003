/*
 * Shows one editable card per SettingInformation entry, with a URL field, a reload-time field and
 * a checkbox, and persists a card through Settingdb. getView fills the row from its item and
 * attaches listeners that copy edits into that same in-memory item, applying reload-time rules as
 * the user types. Nothing reaches the database until saveCardListAdapter is called with a position
 * and its row view, which reads the fields again and calls update.
 */
package jp.co.calrarel.sateraitoiotapplication;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import jp.co.calrarel.sateraitoiotapplication.db.SettingInformation;
import jp.co.calrarel.sateraitoiotapplication.db.Settingdb;

public class CardListAdapter extends ArrayAdapter<SettingInformation> {
	Context context;
	PackageManager packageManager;
	Settingdb helpers;
	LayoutInflater mInflater;

	public CardListAdapter(Context Context) {
		super(Context, 0);
		context = Context;
		helpers = new Settingdb(context);
		mInflater = LayoutInflater.from(context);
		packageManager = context.getPackageManager();
	}

	@SuppressLint("SetTextI18n")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Each call inflates a new row instead of reusing convertView, so every row gets its own
		// listeners bound to its own item.
		convertView = mInflater.inflate(R.layout.adapter_list_item_card, parent, false);

		SettingInformation item = getItem(position);
		// Cards are numbered from 1: position 0 gets the localized label followed by 1.
		String num = CommonFunction.getLanguage(context, R.string.SETTING_TEXT_BASIC, "SETTING_TEXT_BASIC") + (position + 1);

		TextView textSetting = convertView.findViewById(R.id.textSetting);
		textSetting.setText(num);

		final TextView textInitURL = convertView.findViewById(R.id.textInitURL);
		textInitURL.setText(CommonFunction.getLanguage(context, R.string.SETTING_TEXT_INIT_URL, "SETTING_TEXT_INIT_URL"));
		final EditText editInitURL = convertView.findViewById(R.id.editInitURL);
		editInitURL.setText(item.getURL());

		final TextView textReloadTimer = convertView.findViewById(R.id.textReloadTimer);
		textReloadTimer.setText(CommonFunction.getLanguage(context, R.string.SETTING_TEXT_RELOAD_TIMER, "SETTING_TEXT_RELOAD_TIMER"));
		final EditText editReloadTimer = convertView.findViewById(R.id.editReloadTimer);
		editReloadTimer.setText(item.getReloadTime() + "");

		editInitURL.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The URL is always copied into the item; the reload time is touched here only
				// when the URL contains "nextset-robot".
				Log.d("", "editInitURL.getText():" + editInitURL.getText());
				String init_url = editInitURL.getText().toString();
				String reload_time = editReloadTimer.getText().toString();
				// An empty reload field counts as 0.
				if ("".equals(reload_time)) {
					reload_time = "0";
				}
				item.setURL(init_url);

				if (init_url.indexOf("nextset-robot") != -1) {
					if (Integer.parseInt(reload_time) > 0) {
						item.setReloadTime(Integer.valueOf(reload_time));
					} else {
						// For such a URL a reload time of 0 or less becomes 60, so an empty field
						// turns into "60"; setting that text also fires the reload-time watcher
						// below, which stores 60 again.
						item.setReloadTime(60);
						editReloadTimer.setText("60");
					}
				}
			}
		});

		editReloadTimer.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				Log.d("", "editReloadTimer.getText():" + editReloadTimer.getText());
				String reload_time = editReloadTimer.getText().toString();
				if ("".equals(reload_time)) {
					reload_time = "0";
				}
				String init_url = editInitURL.getText().toString();

				// Both branches keep only positive values, so typing 0 or clearing the field
				// leaves the item's earlier reload time unchanged.
				if (init_url.indexOf("nextset-robot") != -1) {
					if (Integer.parseInt(reload_time) > 0) {
						item.setReloadTime(Integer.valueOf(reload_time));
					}
				} else {
					if (Integer.parseInt(reload_time) > 0) {
						item.setReloadTime(Integer.valueOf(reload_time));
					}
				}
			}
		});

		final CheckBox checkDefault = convertView.findViewById(R.id.checkclient);
		// The checkbox is inverted against the stored flag: reloadCheck 1 shows unchecked, any
		// other value shows checked.
		if (item.getReloadCheck() == 1) {
			checkDefault.setChecked(false);
		} else {
			checkDefault.setChecked(true);
		}
		checkDefault.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Log.d("", "checkDefault.isChecked():" + checkDefault.isChecked());
				// Clicking keeps the same inverted mapping: checked stores 0, unchecked stores 1.
				if (checkDefault.isChecked()) {
					// チェックがON
					item.setReloadCheck(0);
				} else {
					item.setReloadCheck(1);
				}
			}
		});

		return convertView;
	}

	/**
	 * convertView must be the row shown for position, because the values are read from its views
	 * rather than from what the watchers put in the item.
	 */
	public void saveCardListAdapter(int position, View convertView) {

		EditText editInitURL = convertView.findViewById(R.id.editInitURL);
		String inurl = editInitURL.getText().toString();
		EditText editReloadTimer = convertView.findViewById(R.id.editReloadTimer);
		String newtime = editReloadTimer.getText().toString();
		CheckBox checkDefault = convertView.findViewById(R.id.checkclient);

		Log.d("editInitURL", "editInitURL:" + inurl);
		Log.d("editReloadTimer", "editReloadTimer:" + newtime);

		SettingInformation item = getItem(position);

		if (checkDefault.isChecked()) {
			// チェックがON
			item.setReloadCheck(0);
		} else {
			item.setReloadCheck(1);
		}

		item.setURL(inurl);
		// Unlike the watchers, this writes the reload number as typed, so 0 is stored too, before
		// update persists the whole item.
		item.setReloadTime(Integer.valueOf(newtime));
		helpers.update(item);
	}

}
