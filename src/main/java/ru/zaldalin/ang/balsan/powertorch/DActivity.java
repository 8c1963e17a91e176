/*
 * Shows a read-only list with one row per key in SettingsUtils.bootActions, each as "key = value"
 * using the long stored under that key in the "default" PreferenceStore.
 */
package ru.zaldalin.ang.balsan.powertorch;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import ru.zaldalin.ang.balsan.powertorch.dpref.PreferenceStore;
import ru.zaldalin.ang.balsan.powertorch.utils.SettingsUtils;

public class DActivity extends ListActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PreferenceStore prefs = new PreferenceStore(getApplicationContext(), "default");
		String[] action = SettingsUtils.bootActions;
		String[] keyValue = new String[action.length];
		for (int i = 0; i < action.length; i++) {
			StringBuilder str = new StringBuilder(action[i]);
			// A key with nothing stored shows 0.
			str.append(" = ").append(prefs.getLong(action[i], 0L));
			keyValue[i] = str.toString();
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, keyValue));
	}
}
