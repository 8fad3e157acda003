/*
 * Builds list rows for sound entries. Rows before arraySize show a numbered label and the entry's
 * key, and the row at index arraySize becomes the add row with the key hidden.
 */
package jp.co.calrarel.sateraitoiotapplication;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import jp.co.calrarel.sateraitoiotapplication.db.Settingdb;
import jp.co.calrarel.sateraitoiotapplication.db.SoundInformation;

/**
 * Lists one row per sound plus a trailing "add" row; arraySize is the number of real entries.
 */
public class SoundListAdapter extends ArrayAdapter<SoundInformation> {
	int arraySize;
	Context context;
	LayoutInflater mInflater;
	Settingdb helpers;
	PackageManager packageManager;

	public SoundListAdapter(Context context, int arraySize) {
		super(context, 0);
		this.arraySize = arraySize;
		this.context = context;

		helpers = new	Settingdb(this.context);
		mInflater = LayoutInflater.from(this.context);

		packageManager = this.context.getPackageManager();
	}

	@Override
	public View	getView(int position, View convertView, ViewGroup parent)	{
		// A fresh row is inflated on every call, and convertView is not reused.
		View view = mInflater.inflate(R.layout.adapter_list_item_sound, parent, false);
		TextView SettingText = view.findViewById(R.id.textSettingSound);
		TextView InitKeyText = view.findViewById(R.id.textInitKey);

		// Labels are one-based and appended to the layout's own text, e.g. position 0 shows that
		// text followed by "1".
		int pos = position + 1;
		if	(this.arraySize != position)	{
			SettingText.setText(SettingText.getText().toString() +  pos);
			// getItem reads the adapter's own items, so an entry must have been added for every
			// position below arraySize.
			InitKeyText.setText(getItem(position).getFileKey());
		}	else	{
			// The row after the last entry is the "add" row
			SettingText.setText(CommonFunction.getLanguage(this.context, R.string.SETTING_TEXT_ADD, "SETTING_TEXT_ADD"));
			InitKeyText.setVisibility(View.GONE);
		}
		return view;
	}
}
