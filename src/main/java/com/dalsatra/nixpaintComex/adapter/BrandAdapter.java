/*
 * Renders each brand name in a list as a cell that shows the brand's logo drawable when one
 * exists, and the bold-styled name text otherwise. The first call for a cell inflates the layout
 * and caches its two views in a holder stored as the view's tag. Later calls with a recycled view
 * reuse that holder and only rebind the text, logo and visibility.
 */
package com.dalsatra.nixpaintComex.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dalsatra.nixpaintComex.R;

import java.util.List;

public class BrandAdapter extends ArrayAdapter<String> {

	private Context context;
	
	public BrandAdapter(Context context, int resource, List<String> objects) {
		super(context, resource, objects);
		this.context = context;
	}
	
	private class BrandCellHolder {
		TextView label;
		ImageView logo;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BrandCellHolder holder;
		
		if (convertView == null) {
			holder = new BrandCellHolder();
			
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.paint_brand_cell, null);
			
			holder.label = convertView.findViewById(R.id.brand_label);
			holder.logo = convertView.findViewById(R.id.brand_logo);

			Typeface fontBold = Typeface.createFromAsset(context.getAssets(), "fonts/ComexP-Bold.otf");
 			
			holder.label.setTypeface(fontBold);
			
			convertView.setTag(holder);
		} else {
			holder = (BrandCellHolder)convertView.getTag();
		}
		
		String brandName = getItem(position);
		if (brandName != null) {
			holder.label.setText(brandName);
			// Brand logos are drawables named after the normalized brand name
			String newName = brandName.toLowerCase().replaceAll("\\s+", "").replaceAll("-", "").replaceAll("\\.", "_");
			// Example: "Fine Paint-Co. 2" is lowercased, loses its space and hyphen, and has its
			// dot turned into an underscore, giving the lookup name finepaintco_2. getIdentifier
			// returns 0 when no drawable has that name.
			int resID = context.getResources().getIdentifier(newName, "drawable", context.getPackageName());
			// Logo and label swap visibility in both branches, so a recycled cell never keeps the
			// previous brand's state. INVISIBLE keeps the hidden view's space in the layout.
			if (resID != 0) {
				holder.logo.setImageDrawable(ContextCompat.getDrawable(context, resID));
				holder.logo.setVisibility(View.VISIBLE);
				holder.label.setVisibility(View.INVISIBLE);
			} else {
				holder.logo.setVisibility(View.INVISIBLE);
				holder.label.setVisibility(View.VISIBLE);
			}
		}
		
		return convertView;
	}
}
