/*
 * Lists saved entry titles, one string per row, each in a light-font label. A new row is inflated
 * and its label cached in a holder on the view's tag; recycled rows reuse the holder and only get
 * new text.
 */
package com.dalsatra.nixpaintComex.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalsatra.nixpaintComex.R;

import java.util.List;

public class SavedEntryAdapter extends ArrayAdapter<String> {
	
	private Context context;
	
	public SavedEntryAdapter(Context context, int resource, List<String> objects) {
		super(context, resource, objects);
		this.context = context;
	}

	private class SavedEntryHolder {
		TextView titleLabel;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SavedEntryHolder holder;

		if (convertView == null) {
			holder = new SavedEntryHolder();

			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.swatch_browser_row, null);
			
			holder.titleLabel = convertView.findViewById(R.id.saved_entry_title);
			holder.titleLabel.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/ComexP-Light.otf"));
			
			convertView.setTag(holder);
		} else {
			holder = (SavedEntryHolder)convertView.getTag();
		}
		
		// Setting the text on every call overwrites whatever a recycled row showed before.
		holder.titleLabel.setText(getItem(position));
		
		return convertView;
	}
	
}
