/*
 * Lets the user choose the recording file format from three numbered types: 2 is WAV, 0 is OGG and
 * 1 is MP3. launch copies the saved type into the static currentType before starting the activity.
 * onResume then shows that type through setType, shows the overlay and redraws the format buttons.
 * Previous, next and reset change only the displayed type. The format buttons and select go
 * through confirmSelection, which either hands a paid type to the shopping cart or saves the type
 * and finishes. currentType is static, so launch can set it before any instance exists, and every
 * instance shares it.
 */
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

public class UtilityChooseCallCompressTypesActivity extends Activity
{
	
	/**
	 * This is the static value that launch sets and setType rewrites. It is 2 until launch has
	 * run.
	 */
	static private int currentType = 2;

	// The overlay View
	final static private int overlayLayoutId = R.id.layout_CompressOverlay1;

	static final private int wavOverlayButtonId = R.id.button_OverlayWAV;
	static final private int oggOverlayButtonId = R.id.button_OverlayOGG;
	static final private int mp3OverlayButtonId = R.id.button_OverlayMP3;
	static final private int moreOverlayButtonId = R.id.button_OverlayMore;
	static final private int overlayBackButtonId = R.id.button_OverlayBackButton;
	
	// First View
	static final private int titleButtonId = R.id.button_CompressTypesTitle2;
	static final private int previewButtonId = R.id.button_CompressTypesPreview;
	static final private int previousButtonId = R.id.imageButton_CompressTypesPrevious;
	static final private int nextButtonId = R.id.imageButton_CompressTypesNext;
	static final private int resetButtonId = R.id.button_CompressTypesReset;
	static final private int selectButtonId = R.id.button_CompressTypesSelect;

	private CallCompressionTypes compressTypeHelper = null;
	
	/**
	 * Only the "More" button hides the overlay, and every onResume shows it again.
	 */
	private void hideOverlay()
	{
		findViewById(overlayLayoutId).setVisibility(View.GONE);
	}
	
	private void bindOverlayButtons()
	{
		// Initialize all the buttons of this overlay View
		final Button wavButton = (Button)findViewById(wavOverlayButtonId);
		// Setup the onclick to pick the type of the WAV compression (uncompressed)
		wavButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Each format button selects its type and confirms right away, like the select
				// button does.
				setType(2, false);
				refreshTypeButtons();
				confirmSelection();
			}
		});
		
		// Setup the onclick to pick the type of the OGG VORBIS compression
		final Button oggButton = (Button)findViewById(oggOverlayButtonId);
		oggButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setType(0, false);
				refreshTypeButtons();
				confirmSelection();
			}
		});
		
		// Setup the onclick to pick the type of the MP3 compression
		final Button mp3Button = (Button)findViewById(mp3OverlayButtonId);
		mp3Button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setType(1, false);
				refreshTypeButtons();
				confirmSelection();
			}
		});

		// Setup the onclick to dismiss the overlay
		final Button moreButton = (Button)findViewById(moreOverlayButtonId);
		moreButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Dismiss the overlay
				hideOverlay();
			}
		});
		// Setup the onclick to close the Activity
		final Button backButton = (Button)findViewById(overlayBackButtonId);
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// close entire view
				closeActivity();
			}
		});
	}
	
	private void showOverlay()
	{
		findViewById(overlayLayoutId).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Redraws all three buttons from currentType. Only the matching button gets the selected
	 * background and the " is selected" suffix. For example, with currentType 0 the OGG button
	 * reads "OGG" plus its purchase status, and its description ends in " is selected".
	 */
	private void refreshTypeButtons()
	{
		{
			// Setup the WAV button's background and text etc.
			final Button wavButton = (Button)findViewById(wavOverlayButtonId);
			boolean selected = (currentType==2);
			wavButton.setBackgroundResource(CallCompressionTypes.getButtonBackground(this, 2, selected));
			final String wavOverlayText = "WAV\n"+CallCompressionTypes.getPurchaseStatus(this, 2); 
			wavButton.setText(wavOverlayText); wavButton.setContentDescription(wavOverlayText+(selected?" is selected":""));
		}
		{
			// Setup the OGG button's background and text etc.
			final Button oggButton = (Button)findViewById(oggOverlayButtonId);
			boolean selected = (currentType==0);
			oggButton.setBackgroundResource(CallCompressionTypes.getButtonBackground(this, 0, selected));
			final String oggOverlayText= "OGG\n"+CallCompressionTypes.getPurchaseStatus(this, 0); 
			oggButton.setText(oggOverlayText); oggButton.setContentDescription(oggOverlayText+(selected?" is selected":""));
		}
		{
			// Setup the MP3 button's background and text etc.
			final Button mp3Button = (Button)findViewById(mp3OverlayButtonId);
			boolean selected = (currentType==1);
			mp3Button.setBackgroundResource(CallCompressionTypes.getButtonBackground(this, 1, selected));
			final String mp3OverlayText= "MP3\n"+CallCompressionTypes.getPurchaseStatus(this, 1); 
				mp3Button.setText(mp3OverlayText); mp3Button.setContentDescription(mp3OverlayText+(selected?" is selected":""));
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		boolean landscape_orientation = PreferenceUtils.getForceLandscape(this);
		if (landscape_orientation) this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// The layout must be set before the bind methods, because they look up views by id.
		setContentView(R.layout.activity_utility_choose_compress_types);
		
		// The helper is created once here and released in onDestroy.
		if (this.compressTypeHelper==null) this.compressTypeHelper = new CallCompressionTypes(this);
		
		bindNavButtons();
		bindOverlayButtons();
		
    	ActivityLifecycleHelper.showMainScreen(this);
	}
	
	@Override
	public void onDestroy()
	{
		// The field is cleared after release, so the null checks in onResume skip the preload
		// afterwards.
		CallCompressionTypes tempref = this.compressTypeHelper;
		if (tempref!=null) tempref.release(this);
		this.compressTypeHelper = null;
		
		super.onDestroy();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		if (this.compressTypeHelper!=null)
		{
			CallCompressionTypes.preloadCompressionType(this);
		}
		
		ignoreActivity(this);
		if (this.compressTypeHelper!=null) CallCompressionTypes.preloadCompressionType(this);
		// Passing true makes the accessibility announcement use the delayed toast. This fills the
		// title, preview and select buttons before the overlay is shown and redrawn.
		setType(currentType, true);
		this.showOverlay();
		refreshTypeButtons();	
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
	
	
	private void bindNavButtons()
	{
		// Previous Button
		this.findViewById(previousButtonId).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The neighbouring type comes from CallCompressionTypes, and setType sanitizes it
				// before showing it. Nothing is saved until the user confirms.
				int prev = CallCompressionTypes.getPreviousType(currentType);
				setType(prev, false);
				refreshTypeButtons();
			}
		});
		
		// Next Button
		this.findViewById(nextButtonId).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int next = CallCompressionTypes.getNextType(currentType);
				setType(next, false);
				refreshTypeButtons();
			}
		});
		
		// Reset Button
		final Button resetButton = (Button)findViewById(resetButtonId);
		resetButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Reset shows type 2, the WAV format, without saving it.
				setType(2, false);
				refreshTypeButtons();
			}
		});
		
		// Select Button
		final View selectButton = findViewById(selectButtonId);
		selectButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				confirmSelection();
			}
		});
	}
	
	private void closeActivity()
	{
		finish();
	}
	
	private void confirmSelection()
	{
		{
			// Types that need a purchase go through the shopping cart first
			if (CallCompressionTypes.isPaidType(currentType))
			if (UtilityStoreShoppingCartActivity.handlePurchaseRequest(this, "mp3_0001"))
			{
				// The shopping cart was started instead
				return;
			}
			
			CallCompressionTypes.setCompressionType(this, currentType);
		}
		// finish is requested first. The confirmation toast is queued after it, with the type's
		// short name.
		this.closeActivity();
		
		// Confirm the chosen format
		ToastHelper.showDelayedToast(this, "File Format set to:\n\n  "+
			CallCompressionTypes.getShortName(currentType), 
			Toast.LENGTH_SHORT, 1000);
	}
	
	private void setType(int new_type, boolean toast_megafile_version)
	{
		// currentType only ever holds the sanitized result, so the display helpers below and later
		// confirms see the same value.
		this.currentType = CallCompressionTypes.sanitizeType(new_type);
		
		// Setup the title button's text
		String title_overlay_text = CallCompressionTypes.getShortName(this.currentType);
		{
			final Button titleButton = (Button)findViewById(titleButtonId);

			titleButton.setText(title_overlay_text); titleButton.setContentDescription(title_overlay_text);
		}

		{	// Setup the preview button's text
			String preview_overlay_text = CallCompressionTypes.getTypeDescription(this.currentType);
			final Button previewButton = (Button)findViewById(previewButtonId);

			previewButton.setText(preview_overlay_text); previewButton.setContentDescription(preview_overlay_text);
		}

		{	// Setup the selected button's background and text etc.
			String button_overlay_text = CallCompressionTypes.getSelectLabel(this, this.currentType);
			final Button selectButton = (Button)findViewById(selectButtonId);
			// The select button uses the unselected background for the current type.
			selectButton.setBackgroundResource(CallCompressionTypes.getButtonBackground(this, this.currentType, false));

			selectButton.setText(button_overlay_text); selectButton.setContentDescription(button_overlay_text);
		}
		
		// The name is announced only when accessibility is enabled; onResume passes true to use
		// ToastHelper.showDelayedToast, and button presses use a plain Toast.
		if (AccessibilityChecker.isAccessibilityEnabled(this))
		{
			if (toast_megafile_version)
				ToastHelper.showDelayedToast(this, "Showing "+title_overlay_text, Toast.LENGTH_SHORT, 1000);
			else Toast.makeText(this, "Showing "+title_overlay_text, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Function set for user to launch this Activity
	 */
	public static void launch(Context context)
	{
		// Set the record type to whatever has been chosen already
		currentType = CallCompressionTypes.getCompressionType(context);
		// The saved type is copied into the static field before the start, so the first onResume
		// shows the stored format.
		ActivityLauncher.start(context, UtilityChooseCallCompressTypesActivity.class);
	}
	
	private void ignoreActivity(Activity current)
	{
	}
	
}
