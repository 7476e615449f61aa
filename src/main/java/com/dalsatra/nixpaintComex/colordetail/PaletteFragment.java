/*
 * Shows one color-harmony palette of three paint colors as swatches and reports a tapped swatch to
 * the host activity. The owner calls configure with the reference colors, target Lab color and
 * palette index, and then calls generatePalettes. That fills palette from
 * ColorMath.findHarmonyMatches, sets the scheme's display name and type, and builds a neutral
 * counterpart that keeps each color's lightness. onResume, rotatePalette and swapPalettes all
 * redraw through bindSwatches, which turns each color's Lab value into an RGB swatch. The host
 * activity must implement PaletteListener, because onAttach casts it and each swatch click hands
 * the chosen color to it.
 */
package com.dalsatra.nixpaintComex.colordetail;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.nix.dalsatra_lib.ColorConverter;
import com.nix.dalsatra_lib.ReferenceWhite;
import com.dalsatra.nixpaintComex.R;
import com.dalsatra.nixpaintComex.util.AppUtils;
import com.dalsatra.nixpaintComex.util.ColorMath;
import com.dalsatra.nixpaintComex.util.PaintColor;

import java.util.ArrayList;
import java.util.Collections;

public class PaletteFragment extends Fragment
{
	private static final String logTag = PaletteFragment.class.getSimpleName();
	/**
	 * Static, so it is shared by every instance and holds the simple class name of the last
	 * activity that created one of these fragments; it is sent as the screen class to analytics.
	 */
	private static String activityName;

	/**
	 * Candidate paint colors that both the harmony matches and the neutral matches are picked
	 * from; set by configure.
	 */
	private ArrayList<PaintColor> referenceColors;
	/**
	 * Lab color the harmony palette is built around, as passed to configure.
	 */
	private double[] targetColor;
	private FragmentActivity activity;
	private Context context;

	private FirebaseAnalytics analytics;

	PaletteListener listener;

	public String paletteName = "";
	/**
	 * Selects the harmony scheme; applyPaletteType maps 0 through 7 to named schemes and any other
	 * value to empty strings.
	 */
	int paletteIndex;

	ArrayList<PaintColor> palette = new ArrayList<>();
	/**
	 * Gray counterparts of palette, one per entry and in the same order; swapPalettes exchanges
	 * the two lists.
	 */
	private ArrayList<PaintColor> neutralPalette = new ArrayList<>();
	/**
	 * Scheme key such as "triadic", used in the analytics screen name and in each clicked color's
	 * colorSource; it stays null until applyPaletteType runs.
	 */
	private String paletteType;
	
	private RelativeLayout primarySwatchLayout;
	private RelativeLayout secondarySwatchLayout;
	private RelativeLayout tertiarySwatchLayout;
	

	public interface PaletteListener
	{
		void onPaletteColorSelected(PaintColor paintColor);
	}

	static String getLogTag()
	{
		return logTag;
	}

	/**
	 * Each color's Lab value is copied and its a and b channels are zeroed so only lightness
	 * remains, and the reference color that ColorMath.findClosestMatch returns for that gray
	 * becomes the neutral entry; for example Lab (60, 20, -35) is looked up as (60, 0, 0).
	 */
	private void buildNeutralPalette()
	{
		neutralPalette.clear();

		double[] lab;

		for (PaintColor paintColor : palette)
		{
			// Cloned so that zeroing the chroma channels does not alter the palette color's own
			// lab array.
			lab = paintColor.lab.clone();
			lab[1] = 0;
			lab[2] = 0;

			neutralPalette.add(ColorMath.findClosestMatch(lab, referenceColors));
		}
	}

	/**
	 * Draws palette into the primary, secondary and tertiary layouts in list order; a list of any
	 * other size leaves the swatches as they were.
	 */
	private void bindSwatches()
	{
		// Palettes should always have three colors
		if (palette.size() != 3)
			return;

		bindSwatch(primarySwatchLayout, palette.get(0));
		bindSwatch(secondarySwatchLayout, palette.get(1));
		bindSwatch(tertiarySwatchLayout, palette.get(2));
	}



	@Override
	public void onResume()
	{
		super.onResume();
		// Redraws on every resume, so a palette generated before the view existed is shown once
		// the fragment becomes visible.
		bindSwatches();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// activity is set in onAttach, which the fragment lifecycle runs before onCreate.
		activityName = activity.getClass().getSimpleName();
		analytics = FirebaseAnalytics.getInstance(activity);
	}

	void generatePalettes()
	{
		// configure must have run first, because referenceColors, targetColor and paletteIndex all
		// come from it.
		palette = ColorMath.findHarmonyMatches(targetColor, referenceColors, paletteIndex);
		applyPaletteType(context, paletteIndex);

		// Runs after palette is replaced, so the neutral list matches the new colors.
		buildNeutralPalette();
	}

	void rotatePalette()
	{
		// A distance of -1 shifts every entry left: [A, B, C] becomes [B, C, A], so the secondary
		// color moves into the primary swatch.
		Collections.rotate(palette, -1);
		bindSwatches();
	}

	void swapPalettes()
	{
		// Exchanges the list references, so calling this twice restores the original palette; the
		// click handlers read whichever list is current.
		ArrayList<PaintColor> tempPalette = palette;
		palette = neutralPalette;
		neutralPalette = tempPalette;
		bindSwatches();
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);

		this.context = context;
		activity = getActivity();
		try
		{
			// Fails with a ClassCastException when the host activity does not implement
			// PaletteListener.
			listener = (PaletteListener)activity;
		}
		catch(ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement PalettePageListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_palette_page, container, false);

		primarySwatchLayout = v.findViewById(R.id.primary_swatch);
		secondarySwatchLayout = v.findViewById(R.id.secondary_swatch);
		tertiarySwatchLayout = v.findViewById(R.id.tertiary_swatch);

		primarySwatchLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				try
				{
					PaintColor paletteColor;

					paletteColor = palette.get(0);
					// Writes into the PaintColor object held in palette, tagging its slot and
					// scheme; for example paletteIndex 4 gives "palette_0_triadic".
					paletteColor.colorSource = "palette_0_" + paletteType;
					listener.onPaletteColorSelected(paletteColor);
				}
				catch(NullPointerException e)
				{
					Log.e(logTag, "Not able to load palette swatch 0");
				}
			}
		});

		secondarySwatchLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				try
				{
					PaintColor paletteColor;

					paletteColor = palette.get(1);
					paletteColor.colorSource = "palette_1_" + paletteType;
					listener.onPaletteColorSelected(paletteColor);
				}
				catch(NullPointerException e)
				{
					Log.e(logTag, "Not able to load palette swatch 1");
				}
			}
		});

		tertiarySwatchLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				try
				{
					PaintColor paletteColor;

					paletteColor = palette.get(2);
					paletteColor.colorSource = "palette_2_" + paletteType;
					listener.onPaletteColorSelected(paletteColor);
				}
				catch(NullPointerException e)
				{
					Log.e(logTag, "Not able to load palette swatch 2");
				}
			}
		});

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// The screen name includes paletteType, which is set only once generatePalettes (through
		// applyPaletteType) has run.
		analytics.setCurrentScreen(activity, "Palette Page " + paletteType, activityName);
	}



	/**
	 * Only stores its arguments; generatePalettes must be called afterwards to compute the
	 * palettes.
	 */
	void configure(Context mContext, ArrayList<PaintColor> mReferenceColors, double[] mTargetColor, int mPaletteIndex)
	{
		context = mContext;
		referenceColors = mReferenceColors;
		targetColor = mTargetColor;
		paletteIndex = mPaletteIndex;
	}

	/**
	 * Uses mContext to look up the localized paletteName and sets the matching key; for example
	 * index 5 gives "tetradic_A".
	 */
	void applyPaletteType(Context mContext, int mPaletteIndex)
	{
		switch(mPaletteIndex)
		{
			case 0:
				paletteName = mContext.getString(R.string.palette_monochromatic);
				paletteType = "monochromatic";
				break;
			case 1:
				paletteName = mContext.getString(R.string.palette_complementary);
				paletteType = "complementary";
				break;
			case 2:
				paletteName = mContext.getString(R.string.palette_analogous);
				paletteType = "analogous";
				break;
			case 3:
				paletteName = mContext.getString(R.string.palette_split_complementary);
				paletteType = "split_complementary";
				break;
			case 4:
				paletteName = mContext.getString(R.string.palette_triadic);
				paletteType = "triadic";
				break;
			case 5:
				paletteName = mContext.getString(R.string.palette_tetradic_a);
				paletteType = "tetradic_A";
				break;
			case 6:
				paletteName = mContext.getString(R.string.palette_tetradic_b);
				paletteType = "tetradic_B";
				break;
			case 7:
				paletteName = mContext.getString(R.string.palette_square);
				paletteType = "square";
				break;
			default:
				paletteName = "";
				paletteType = "";
				break;
		}
	}

	private void bindSwatch(RelativeLayout swatchLayout, PaintColor color)
	{
		TextView nameLabel = swatchLayout.findViewById(R.id.color_name_label);
		TextView idLabel = swatchLayout.findViewById(R.id.color_id_label);
		View swatch = swatchLayout.findViewById(R.id.swatch);

		// Converts Lab to XYZ and then XYZ to RGB channels, both with the default reference white,
		// and passes the three short channels to Color.rgb.
		short[] rgb = ColorConverter.xyzToRgb(ColorConverter.labToXyz(color.lab, ReferenceWhite.DEFAULT), ReferenceWhite.DEFAULT);
		int intColor = Color.rgb(rgb[0], rgb[1], rgb[2]);
		// Both labels use the text color that AppUtils.contrastTextColor derives from the swatch
		// color.
		int textColor = AppUtils.contrastTextColor(intColor);

		GradientDrawable swatchDrawable = new GradientDrawable();
		swatchDrawable.setColor(intColor);
		swatch.setBackground(swatchDrawable);

		nameLabel.setText(color.name);
		idLabel.setText(color.number);
		nameLabel.setTextColor(textColor);
		idLabel.setTextColor(textColor);

		// The font asset is loaded again on every call, which means three times per bindSwatches.
		final Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/ComexP-Light.otf");
		nameLabel.setTypeface(tf);
		idLabel.setTypeface(tf);
	}

}
