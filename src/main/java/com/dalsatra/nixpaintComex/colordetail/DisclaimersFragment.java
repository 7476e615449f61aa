/*
 * Shows the usage disclaimer screen: on each resume it sets the action bar title in the bold font,
 * and when it builds its view it sets the disclaimer text in the light font.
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

public class DisclaimersFragment extends Fragment {

    private FragmentActivity activity;

    @Override
    public void onResume() {
        super.onResume();
        // The host must be an AppCompatActivity, or this cast throws; if there is no action bar,
        // the title is left unchanged.
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        if(actionBar != null) {
            actionBar.setTitle(AppUtils.applyFont(
                    activity, "fonts/ComexP-Bold.otf",
                    getString(R.string.title_disclaimers)
            ));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached here because onResume() and the view builder both read it.
        this.activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_disclaimers, container, false);
        TextView disclaimerView = view.findViewById(R.id.usage_disclaimer);
        // Uses the activity cached in onAttach, which runs before onCreateView.
        Typeface lightFont = Typeface.createFromAsset(activity.getAssets(), "fonts/ComexP-Light.otf");
        disclaimerView.setTypeface(lightFont);
        return view;
    }
}
