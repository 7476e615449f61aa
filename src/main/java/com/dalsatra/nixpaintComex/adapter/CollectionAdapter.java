/*
 * Binds collection entries to rows of a light-font label and a check box that reflects each
 * entry's selected flag. Views are inflated once per new cell and cached in a holder on the view's
 * tag, so recycled cells are only rebound.
 */
package com.dalsatra.nixpaintComex.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalsatra.nixpaintComex.R;
import com.dalsatra.nixpaintComex.util.CollectionPaint;

import java.util.List;

public class CollectionAdapter extends ArrayAdapter<CollectionPaint> {
	
	private Context context;

	public CollectionAdapter(Context context, int resource, List<CollectionPaint> objects) {
		super(context, resource, objects);
		this.context = context;
	}

	private class CollectionCellHolder {
		TextView label;
		CheckBox checkBox;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CollectionCellHolder holder;
		
		if (convertView == null) {
			holder = new CollectionCellHolder();
			
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.paint_collection_cell, null);
			
			holder.label = convertView.findViewById(R.id.collection_name);
			holder.label.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/ComexP-Light.otf"));
			
			holder.checkBox = convertView.findViewById(R.id.checkBox);
			// Not clickable, so a tap on the box does not toggle it by itself. Its state is set
			// only from the selected flag each time the row is bound.
			holder.checkBox.setClickable(false);
			convertView.setTag(holder);
		} else {
			holder = (CollectionCellHolder)convertView.getTag();
		}
		
		CollectionPaint collection = getItem(position);
		// A null item leaves a recycled row showing its previous text and check state.
		if (collection != null) {
			holder.label.setText(collection.collection);
			holder.checkBox.setChecked(collection.selected);
		}
		
		return convertView;
	}

}
