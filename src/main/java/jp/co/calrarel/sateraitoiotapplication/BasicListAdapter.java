/*
 * Renders a list row whose spinner picks a voice name and keeps the chosen index in the default
 * shared preferences, under the fourth key of the preference_ary_basic_setting array. getView
 * restores the saved index, the selection listener stages a new one on an editor, and
 * saveBasicListAdapter writes that staged value with commit.
 */
package jp.co.calrarel.sateraitoiotapplication;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

public class BasicListAdapter extends ArrayAdapter<String> {
	//音声名
	private static String[] voiceNames = {
		"女性（アナウンサー：声通常）",
		"女性（アナウンサー：声高い）",
		"女性（ナレーション：声通常）",
		"女性（ナレーション：声高い）",
		"女性（高校生）",
		"女性（中学生）",
		"女性（小学生）",
		"女性（小学校低学年）",
		"男性（小学校低学年）",
		"男性（アナウンサー：声通常）",
	};
	Context context;
	PackageManager packageManager;
	LayoutInflater mInflater;
	SharedPreferences pref;
	SharedPreferences.Editor edi;

	public BasicListAdapter(Context Context) {
		super(Context, 0);
		context = Context;
		mInflater = LayoutInflater.from(context);
		packageManager = context.getPackageManager();

		pref = PreferenceManager.getDefaultSharedPreferences(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is not reused, so each call builds
		// a new spinner adapter and listener.
		convertView = mInflater.inflate(R.layout.adapter_list_item_basic, parent, false);

		Spinner spinner = convertView.findViewById(R.id.spinnerVoiceName);
		ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);
		for (String lang : voiceNames) {
			adapter.add(lang);
		}
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);

		// The index is stored as text; a missing or empty value falls back to "0", the first
		// voice, and a stored "4" selects the fifth entry.
		String voiceName = pref.getString(context.getResources().getStringArray(R.array.preference_ary_basic_setting)[3], "");
		if ("".equals(voiceName) || voiceName == null) {
			voiceName = "0";
		}
		spinner.setSelection(Integer.parseInt(voiceName));

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Each selection takes a new editor and replaces edi, so only the latest selection
				// is committed, and nothing is written until saveBasicListAdapter runs.
				edi = pref.edit();
				edi.putString(context.getResources().getStringArray(R.array.preference_ary_basic_setting)[3], position + "");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		return convertView;
	}

	public void saveBasicListAdapter() {
		// edi is assigned only in the selection listener, so this commits whatever the most recent
		// selection staged.
		edi.commit();
	}
}
