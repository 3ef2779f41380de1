package com.jalmetec.utilitygenericrecorder;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;

/**
 * Steps through CompressionTypes' recording formats, and saves the one selected; an unpaid MP3
 * opens the store instead. An overlay offers the three formats at once on every resume. Codes
 * used here: 0 OGG, 1 MP3, 2 WAV, which is also the reset default.
 */
public class UtilityChooseCompressTypesActivity extends UtilityChooserActivity.Stepper
{
	// The overlay View
	final static private int overlayLayoutId = R.id.layout_CompressOverlay1;

	// The overlay's type buttons, by type code
	static final private int[] overlayButtonIds = new int[]{R.id.button_OverlayOGG, R.id.button_OverlayMP3, R.id.button_OverlayWAV};

	/**
	 * Created in bindViews, released and cleared in onDestroy.
	 */
	private CompressionTypes compressTypeHelper = null;

	public UtilityChooseCompressTypesActivity()
	{
		super(R.layout.activity_utility_choose_compress_types, R.id.button_CompressTypesTitle2,
				R.id.button_CompressTypesPreview, R.id.imageButton_CompressTypesPrevious,
				R.id.imageButton_CompressTypesNext, R.id.button_CompressTypesReset,
				R.id.button_CompressTypesSelect, R.id.button_OverlayBackButton, 2);
	}

	@Override
	protected void bindViews()
	{
		// The helper is created only once per instance and released in onDestroy.
		if (this.compressTypeHelper==null) this.compressTypeHelper = new CompressionTypes(this);

		super.bindViews();
		for (int i = 0; i < overlayButtonIds.length; i++)
		{
			// The loop index is also the type code, because overlayButtonIds is in code order 0
			// OGG, 1 MP3, 2 WAV.
			final int type = i;
			findViewById(overlayButtonIds[type]).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Picking a type in the overlay saves it and closes at once, the same as the
					// select button.
					show(type, false);
					confirmSelection();
				}
			});
		}

		// Setup the onclick to dismiss the overlay
		findViewById(R.id.button_OverlayMore).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Hidden only until the next onResume, which shows the overlay again.
				findViewById(overlayLayoutId).setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onDestroy()
	{
		CompressionTypes tempref = this.compressTypeHelper;
		if (tempref!=null) tempref.release(this);
		// Cleared after release, so a later onResume skips the preload.
		this.compressTypeHelper = null;

		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The preload only runs while the helper exists, which is between bindViews and onDestroy.
		if (this.compressTypeHelper!=null) CompressionTypes.preloadCompressionType(this);
		// The overlay is shown again on every resume.
		findViewById(overlayLayoutId).setVisibility(View.VISIBLE);
	}

	@Override
	protected int step(int type, int delta)
	{
		// Only the sign of delta counts; any negative step goes back one type and any other goes
		// forward one.
		return delta < 0 ? CompressionTypes.getPreviousType(type) : CompressionTypes.getNextType(type);
	}

	@Override
	protected String titleOf(int type)
	{
		return CompressionTypes.getShortName(type);
	}

	/**
	 * Only the overlay button of the shown type is drawn as selected; content descriptions add
	 * "is selected" for screen readers.
	 */
	@Override
	protected void onShow(int shownType)
	{
		for (int type = 0; type < overlayButtonIds.length; type++)
		{
			final Button button = (Button)findViewById(overlayButtonIds[type]);
			boolean selected = (shownType==type);
			button.setBackgroundResource(CompressionTypes.getButtonBackground(this, type, selected));
			final String overlayText = CompressionTypes.getShortName(type)+"\n"+CompressionTypes.getPurchaseStatus(this, type);
			// Each button shows the type's name above its purchase status.
			button.setText(overlayText); button.setContentDescription(overlayText+(selected?" is selected":""));
		}
	}

	@Override
	protected String previewOf(int type)
	{
		return CompressionTypes.getTypeDescription(type);
	}

	@Override
	protected String selectLabelOf(int type)
	{
		return CompressionTypes.getSelectLabel(this, type);
	}

	@Override
	protected int selectBackgroundOf(int type)
	{
		return CompressionTypes.getButtonBackground(this, type, false);
	}

	@Override
	protected String skuOf(int type)
	{
		// Only the paid type has a product; free types return null.
		return CompressionTypes.isPaidType(type) ? "mp3_0001" : null;
	}

	@Override
	protected void save(int type)
	{
		CompressionTypes.setCompressionType(this, type);
	}

	@Override
	protected String savedMessage(int type)
	{
		return "File Format set to:\n\n  "+CompressionTypes.getShortName(type);
	}

	/**
	 * Function set for user to launch this Activity
	 */
	public static void launch(Context context)
	{
		// Set the record type to whatever has been chosen already
		start(context, UtilityChooseCompressTypesActivity.class, CompressionTypes.getCompressionType(context));
	}

	/**
	 * Opens on the given type, as the store's "Show" button does for MP3 (1).
	 */
	public static void launch(Activity activity, int type)
	{
		start(activity, UtilityChooseCompressTypesActivity.class, CompressionTypes.sanitizeType(type));
	}
}
