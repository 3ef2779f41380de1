package com.jalmetec.utilitygenericrecorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmetec.utilitygeneral3.ActivityLifecycleHelper;
import com.jalmetec.utilitygeneral3.ToastHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the installed apps that can be started, and saves the one picked in RunAppPrefs for one of
 * the three shortcut buttons of the main screen.
 */
public class UtilityChooseAppActivity extends Activity
{
	/**
	 * Static, so the slot chosen in launch() carries into the new instance.
	 */
	static private int currentSlot = 1;

	static final private int titleTextId = R.id.textView_ChooseAppTitle;
	static final private int listViewId = R.id.listView_ChooseApp;
	static final private int backButtonId = R.id.button_ChooseAppBackButton;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (PreferenceUtils.getForceLandscape(this)) this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_utility_choose_app);
		((TextView) findViewById(titleTextId)).setText(getString(R.string.choose_app_title, currentSlot));

		final List<RecorderAppItem> items = loadApps(this);
		AppListAdapter adapter = new AppListAdapter(this);
		adapter.setItems(items);
		ListView listView = (ListView) findViewById(listViewId);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				RecorderAppItem item = items.get(position);
				RunAppPrefs.setRunAppName(UtilityChooseAppActivity.this, item.getLabel(), currentSlot);
				RunAppPrefs.setRunAppPackageName(UtilityChooseAppActivity.this, item.getPackageName(), currentSlot);
				finish();
				ToastHelper.showDelayedToast(UtilityChooseAppActivity.this, "App " + currentSlot + " set to:\n\n  " + item.getLabel(), Toast.LENGTH_SHORT, 1000);
			}
		});

		findViewById(backButtonId).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		ActivityLifecycleHelper.showMainScreen(this);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		ActivityLifecycleHelper.showSettingsScreen(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		ActivityLifecycleHelper.showAboutScreen(this);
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
		currentSlot = slot;
		ActivityLauncher.start(context, UtilityChooseAppActivity.class);
	}
}
