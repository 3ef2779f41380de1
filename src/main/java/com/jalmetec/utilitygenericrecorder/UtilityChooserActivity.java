package com.jalmetec.utilitygenericrecorder;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.jalmetec.utilitygeneral3.AccessibilityChecker;
import com.jalmetec.utilitygeneral3.ActivityLifecycleHelper;
import com.jalmetec.utilitygeneral3.ToastHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * What the chooser screens share: the forced orientation, the Back button, the lifecycle reports
 * and the position launch() hands to the new instance. Stepper adds the screens that step through
 * a catalogue with Previous/Next/Reset and save the entry selected.
 */
public abstract class UtilityChooserActivity extends Activity
{
	/**
	 * Static, per screen, so the position chosen in launch() carries into the new instance and
	 * survives the activity being recreated.
	 */
	static private final Map<Class<?>, Integer> positions = new HashMap<>();

	private final int layoutId;
	private final int backButtonId;
	/**
	 * The position shown when launch() gave none, and the one Reset goes back to.
	 */
	protected final int defaultPosition;

	protected UtilityChooserActivity(int layoutId, int backButtonId, int defaultPosition)
	{
		this.layoutId = layoutId;
		this.backButtonId = backButtonId;
		this.defaultPosition = defaultPosition;
	}

	/**
	 * Binds the screen's own views, once its layout is set.
	 */
	protected abstract void bindViews();

	protected static void start(Context context, Class<? extends UtilityChooserActivity> screen, int position)
	{
		// Stored before the launch so that position() in the new instance finds it. show()
		// overwrites it on every step.
		positions.put(screen, position);
		ActivityLauncher.start(context, screen);
	}

	protected int position()
	{
		Integer position = positions.get(getClass());
		// This screen has no stored position yet, so defaultPosition is used.
		return position != null ? position : defaultPosition;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Set on every create, so a change to the preference takes effect the next time a chooser
		// opens.
		if (PreferenceUtils.getForceLandscape(this)) this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(layoutId);
		// Back finishes without saving. Only Select saves.
		findViewById(backButtonId).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		// Runs after setContentView, because the subclass finds its views in this layout.
		bindViews();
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
	 * A screen that shows one entry at a time (title, preview and Select button), steps with
	 * Previous/Next, goes back to its default with Reset, and saves the entry on Select; an entry
	 * of an unpaid pack opens the store instead.
	 */
	public abstract static class Stepper extends UtilityChooserActivity
	{
		private final int titleButtonId;
		private final int previewButtonId;
		private final int previousButtonId;
		private final int nextButtonId;
		private final int resetButtonId;
		private final int selectButtonId;

		protected Stepper(int layoutId, int titleButtonId, int previewButtonId, int previousButtonId, int nextButtonId,
				int resetButtonId, int selectButtonId, int backButtonId, int defaultPosition)
		{
			super(layoutId, backButtonId, defaultPosition);
			this.titleButtonId = titleButtonId;
			this.previewButtonId = previewButtonId;
			this.previousButtonId = previousButtonId;
			this.nextButtonId = nextButtonId;
			this.resetButtonId = resetButtonId;
			this.selectButtonId = selectButtonId;
		}

		/**
		 * The position one step (delta -1 or 1) from the given one.
		 */
		protected abstract int step(int position, int delta);

		protected abstract String titleOf(int position);

		protected abstract String previewOf(int position);

		protected abstract String selectLabelOf(int position);

		protected abstract int selectBackgroundOf(int position);

		/**
		 * The pack a paid entry needs, or null when it is free.
		 */
		protected abstract String skuOf(int position);

		protected abstract void save(int position);

		protected abstract String savedMessage(int position);

		/**
		 * Shows what else belongs to the entry; called once the position is set.
		 */
		protected void onShow(int position)
		{
		}

		/**
		 * Steps wrap around at both ends.
		 */
		protected static int wrap(int position, int delta, int count)
		{
			// Adding count keeps the left side non-negative, since Java's % keeps its sign. For
			// example, position 0, delta -1 and count 5 give (0 - 1 + 5) % 5 = 4, and position 4
			// with delta 1 gives 0.
			return (position + delta + count) % count;
		}

		@Override
		protected void bindViews()
		{
			findViewById(previousButtonId).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Steps from the position last shown, read back from the static map.
					show(step(position(), -1), false);
				}
			});
			findViewById(nextButtonId).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					show(step(position(), 1), false);
				}
			});
			findViewById(resetButtonId).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Reset only shows the default. Nothing is saved until Select.
					show(defaultPosition, false);
				}
			});
			findViewById(selectButtonId).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					confirmSelection();
				}
			});
		}

		@Override
		protected void onResume()
		{
			super.onResume();
			// Every resume redraws from the stored position. After a return from the store, the
			// same entry shows with its label and background asked for again.
			show(position(), true);
		}

		protected void confirmSelection()
		{
			int position = position();
			String sku = skuOf(position);
			// Only an entry with a product asks the store. When handlePurchaseRequest returns
			// false, the entry is saved like a free one.
			if (sku != null && UtilityStoreShoppingCartActivity.handlePurchaseRequest(this, sku))
			{
				// The shopping cart was started instead
				return;
			}

			save(position);
			// The activity finishes before the message, so it is shown over the screen beneath.
			finish();
			ToastHelper.showDelayedToast(this, savedMessage(position), Toast.LENGTH_SHORT, 1000);
		}

		/**
		 * onResume passes useDelay to announce the entry with a delayed toast, button presses
		 * use a plain Toast; only when accessibility is enabled.
		 */
		protected void show(int position, boolean useDelay)
		{
			// Stored first, so the next Previous, Next or Select and a recreated instance use the
			// entry now shown.
			positions.put(getClass(), position);

			String title = titleOf(position);
			Button titleButton = (Button) findViewById(titleButtonId);
			titleButton.setText(title);
			titleButton.setContentDescription(title);

			// Runs after the position is stored and before the preview is set.
			onShow(position);

			String preview = previewOf(position);
			Button previewButton = (Button) findViewById(previewButtonId);
			previewButton.setText(preview);
			previewButton.setContentDescription(preview);

			String label = selectLabelOf(position);
			Button selectButton = (Button) findViewById(selectButtonId);
			selectButton.setBackgroundResource(selectBackgroundOf(position));
			selectButton.setText(label);
			selectButton.setContentDescription(label);

			if (AccessibilityChecker.isAccessibilityEnabled(this))
			{
				if (useDelay) ToastHelper.showDelayedToast(this, "Showing " + title, Toast.LENGTH_SHORT, 1000);
				else Toast.makeText(this, "Showing " + title, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
