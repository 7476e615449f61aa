/*
 * Shows paint colours as cells whose background is the colour itself, converted from Lab, with
 * brand, collection, name and number labels in a text colour picked against that background. When
 * dividers are enabled, the list is expected to be sorted by deltaE. A titled divider then appears
 * on a cell whose neighbour below falls into a different deltaE band, as decided by
 * isDifferentBand. New cells are inflated once and their views cached in a holder on the view's
 * tag.
 */
package com.dalsatra.nixpaintComex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nix.dalsatra_lib.ColorConverter;
import com.nix.dalsatra_lib.ReferenceWhite;
import com.dalsatra.nixpaintComex.R;
import com.dalsatra.nixpaintComex.util.AppUtils;
import com.dalsatra.nixpaintComex.util.PaintColor;

import java.util.List;

public class LibraryBrowserAdapter extends ArrayAdapter<PaintColor> {
	
	private Context context;
	/**
	 * Item count captured at construction; it tells getView whether a next item exists for the
	 * band comparison.
	 */
	private int count;
	private Boolean showDividers;
	
	public LibraryBrowserAdapter(Context context, int resource, List<PaintColor> objects, boolean showDividers) {
		super(context, resource, objects);
		this.context = context;
		this.count = objects.size();
		this.showDividers = showDividers;
	}
	
	/**
	 * Maps each value to band 0 (below 2.0), band 1 (2.0 up to but not including 5.0) or band 2
	 * (5.0 and above), then reports whether the two bands differ. Example: 1.5 and 3.0 give bands
	 * 0 and 1, so the result is true; 2.0 and 4.9 both give band 1, so it is false.
	 */
	private boolean isDifferentBand(double d1, double d2) {
		
		// d1 and d2 are 2 adjacent values of deltaE for already sorted paintColor list
		// Thresholds are set at 2.0 and 5.0
				
		int band[] = new int[2];
		double d[] = new double[2];
		d[0] = d1;
		d[1] = d2;
		
		for (int i = 0; i < 2; i++) {
			if (d[i] < 2.0) 
				band[i] = 0;
			else if (d[i] < 5.0) 
				band[i] = 1;
			else
				band[i] = 2;
		}
		
		return band[0] != band[1];
	}
	
	private class ColorCellHolder {
		TextView brandLabel;
		TextView collectionLabel;
		TextView nameLabel;
		TextView idLabel;
		View swatch;
		TextView dividerTitle;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ColorCellHolder holder;
		
		if (convertView == null) {
			holder = new ColorCellHolder();
			
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.library_browser_cell, null);
			
			holder.brandLabel = convertView.findViewById(R.id.color_brand_label);
			holder.collectionLabel = convertView.findViewById(R.id.color_collection_label);
			holder.nameLabel = convertView.findViewById(R.id.color_name_label);
			holder.idLabel = convertView.findViewById(R.id.color_id_label);
			holder.swatch = convertView.findViewById(R.id.swatch);
			holder.dividerTitle = convertView.findViewById(R.id.divider_title);
			
			Typeface boldFont = Typeface.createFromAsset(context.getAssets(), "fonts/ComexP-Bold.otf");
			Typeface fontLight = Typeface.createFromAsset(context.getAssets(), "fonts/ComexP-Light.otf");

			holder.brandLabel.setTypeface(fontLight);
			holder.collectionLabel.setTypeface(fontLight);
			holder.nameLabel.setTypeface(fontLight);
			holder.idLabel.setTypeface(fontLight);
			holder.dividerTitle.setTypeface(boldFont);
			
			convertView.setTag(holder);
		} else {
			holder = (ColorCellHolder)convertView.getTag();
		}
		
		PaintColor paintColor = getItem(position);
		if (paintColor == null)
			return convertView;
		
		// Lab is converted under the default reference white to RGB channels for the swatch fill.
		short rgbVal[] = ColorConverter.xyzToRgb(ColorConverter.labToXyz(paintColor.lab, ReferenceWhite.DEFAULT), ReferenceWhite.DEFAULT);
		// The converter returns shorts; Color.rgb packs the three channels into an opaque ARGB
		// int.
		int swatchColor = Color.rgb(rgbVal[0], rgbVal[1], rgbVal[2]);
		
		int textColor = AppUtils.contrastTextColor(swatchColor);

		GradientDrawable gd = new GradientDrawable();
		gd.setColor(swatchColor);
		
		holder.swatch.setBackground(gd);
		
		
		holder.brandLabel.setText(paintColor.brand);
		holder.collectionLabel.setText(paintColor.collection);
		holder.nameLabel.setText(paintColor.name);
		holder.idLabel.setText(paintColor.number);

		holder.brandLabel.setTextColor(textColor);
		holder.collectionLabel.setTextColor(textColor);
		holder.nameLabel.setTextColor(textColor);
		holder.idLabel.setTextColor(textColor);

		
		// Labels are set visible on every bind, so a reused cell always shows them.
		holder.brandLabel.setVisibility(View.VISIBLE);
		holder.collectionLabel.setVisibility(View.VISIBLE);
		holder.nameLabel.setVisibility(View.VISIBLE);
		holder.idLabel.setVisibility(View.VISIBLE);

		
		// A divider marks the last cell of a band, when the next item falls in another band. The
		// final position never gets one, nor does a list without dividers; a recycled cell's is hidden.
		if (showDividers && position < count - 1) {
			PaintColor p = getItem(position + 1);
			if (isDifferentBand(paintColor.deltaE, p.deltaE)) {
				holder.dividerTitle.setVisibility(View.VISIBLE);
				// The title depends only on the current item's deltaE. For example, 1.8 followed
				// by 2.4 gets the good-matches title, while 3.0 followed by 6.0 gets the
				// poor-matches title, because any value of 2 or more takes the else branch.
				if (paintColor.deltaE < 2)
					holder.dividerTitle.setText(context.getString(R.string.title_good_matches));
				else
					holder.dividerTitle.setText(context.getString(R.string.title_poor_matches));
			} else {
				holder.dividerTitle.setVisibility(View.GONE);
			}
		} else {
			holder.dividerTitle.setVisibility(View.GONE);
		}
		return convertView;
	}
	
}
