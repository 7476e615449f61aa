/*
 * Shows regulatory information. onCreateView inflates the layout and applies the bold and light
 * asset fonts to its title and body, and onResume sets the action bar title in the bold font. Both
 * rely on activity, which onAttach stores before either of them runs.
 */
package com.dalsatra.nixpaintComex.colordetail;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dalsatra.nixpaintComex.R;
import com.dalsatra.nixpaintComex.util.AppUtils;

public class RegulatoryFragment extends Fragment
{
	private FragmentActivity activity;

	@Override
	public void onResume()
	{
		super.onResume();

		// The host must be an AppCompatActivity for this cast; the title is set only when that
		// activity has a support action bar.
		ActionBar ab = ((AppCompatActivity)activity).getSupportActionBar();
		if (ab != null)
		{
			ab.setTitle(AppUtils.applyFont(activity, "fonts/ComexP-Bold.otf", getString(R.string.title_regulatory_information)));
		}
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		this.activity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_regulatory, container, false);

		TextView regInfoTitleView = v.findViewById(R.id.reg_info_title_view);
		TextView regInfoTextView = v.findViewById(R.id.textView);

		regInfoTitleView.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/ComexP-Bold.otf"));
		regInfoTextView.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/ComexP-Light.otf"));

		return v;
	}
}
