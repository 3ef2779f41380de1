package com.jalmetec.utilitygenericrecorder;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmetec.utilitygeneral3.ToastHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the installed apps that can be started, and saves the one picked in RunAppPrefs for one of
 * the three shortcut buttons of the main screen.
 */
public class UtilityChooseAppActivity extends UtilityChooserActivity
{
	public UtilityChooseAppActivity()
	{
		// The position is the shortcut slot, 1 unless launch() gave another.
		super(R.layout.activity_utility_choose_app, R.id.button_ChooseAppBackButton, 1);
	}

	@Override
	protected void bindViews()
	{
		((TextView) findViewById(R.id.textView_ChooseAppTitle)).setText(getString(R.string.choose_app_title, position()));

		// The adapter and the click listener share this sorted list, so a row number picks the
		// matching app.
		final List<RecorderAppItem> items = loadApps(this);
		AppListAdapter adapter = new AppListAdapter(this);
		adapter.setItems(items);
		ListView listView = (ListView) findViewById(R.id.listView_ChooseApp);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int row, long id)
			{
				RecorderAppItem item = items.get(row);
				int slot = position();
				// Name and package go to the same slot; PowerButtonShortcut reads slot 1 back by
				// package name.
				RunAppPrefs.setRunAppName(UtilityChooseAppActivity.this, item.getLabel(), slot);
				RunAppPrefs.setRunAppPackageName(UtilityChooseAppActivity.this, item.getPackageName(), slot);
				// The toast is requested after finish(), with a delay argument of 1000.
				finish();
				ToastHelper.showDelayedToast(UtilityChooseAppActivity.this, "App " + slot + " set to:\n\n  " + item.getLabel(), Toast.LENGTH_SHORT, 1000);
			}
		});
	}

	/**
	 * The apps the launcher shows, by label.
	 */
	private static List<RecorderAppItem> loadApps(Context context)
	{
		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<RecorderAppItem> items = new ArrayList<>();
		// One entry per launcher activity, so a package with two of them is listed twice.
		for (ResolveInfo info : pm.queryIntentActivities(intent, 0))
		{
			RecorderAppItem item = new RecorderAppItem();
			item.setPackageName(info.activityInfo.packageName);
			item.setLabel(String.valueOf(info.loadLabel(pm)));
			items.add(item);
		}
		Collections.sort(items, new Comparator<RecorderAppItem>()
		{
			@Override
			public int compare(RecorderAppItem a, RecorderAppItem b)
			{
				// Case is ignored when sorting. Labels are never null, because String.valueOf
				// always returns a string.
				return a.getLabel().compareToIgnoreCase(b.getLabel());
			}
		});
		return items;
	}

	/**
	 * The screen is the same whether it is opened from the settings or from the main screen.
	 */
	public static void launch(Context context, int slot, boolean fromSettings)
	{
		start(context, UtilityChooseAppActivity.class, slot);
	}
}
