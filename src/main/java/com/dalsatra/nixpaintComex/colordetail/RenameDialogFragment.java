/*
 * Dialog that edits one name, either a customer name or a room name depending on setCustomerMode.
 * Callers set the name, listener and mode before showing it. onCreateDialog builds the AlertDialog
 * once and caches it, and onResume fills in the heading and the current name. onStart takes over
 * the OK button, so an empty field shows a toast instead of closing the dialog. When the entry is
 * not empty, the listener receives this fragment and the mode flag, and the dialog then dismisses
 * itself.
 */
package com.dalsatra.nixpaintComex.colordetail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.dalsatra.nixpaintComex.R;
import com.dalsatra.nixpaintComex.util.AppUtils;

public class RenameDialogFragment extends DialogFragment
{
	private AlertDialog dialog;
	private View dialogView;
	private Context context;
	private FragmentActivity activity;

	/**
	 * Package-visible, so code in this package can read the entered text from the fragment passed
	 * to onConfirmed.
	 */
	EditText nameField;
	private TextView headingView;

	String name = "";
	/**
	 * Defaults to customer mode; false switches the heading to the room title.
	 */
	private Boolean isCustomerName = true;

	RenameListener listener;

	public interface RenameListener
	{
		void onConfirmed(DialogFragment dialogFragment, Boolean isCustomer);
		void onCancelled(DialogFragment dialogFragment);
	}

	private void bindViews()
	{
		nameField = dialogView.findViewById(R.id.name_field);
		headingView = dialogView.findViewById(R.id.name_heading);

		nameField.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/ComexP-Light.otf"));
		headingView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/ComexP-Bold.otf"));
	}



	@Override
	public void onResume()
	{
		super.onResume();

		AppUtils.configureDialog(dialog, false);

		if (isCustomerName)
		{
			headingView.setText(context.getString(R.string.title_customer_name));
		}
		else
		{
			headingView.setText(context.getString(R.string.title_room));
		}

		// Resets the field to name on every resume, which discards anything typed before the
		// dialog was paused.
		nameField.setText("");
		nameField.append(name);
	}

	@Override
	public void onStart()
	{
		super.onStart();

		AlertDialog alertDialog = (AlertDialog)getDialog();
		if (alertDialog != null)
		{
			Button positiveButton = alertDialog.getButton(Dialog.BUTTON_POSITIVE);
			// Replaces the handler the builder installed. A builder-supplied AlertDialog button
			// dismisses the dialog after any click, whereas this one stays open when the text is
			// empty.
			positiveButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					if (nameField.getText().toString().isEmpty())
					{
						Toast.makeText(context, AppUtils.applyFont(context, "fonts/ComexP-Light.otf", context.getString(R.string.save_empty_name)), Toast.LENGTH_LONG).show();
					}
					else
					{
						listener.onConfirmed(RenameDialogFragment.this, isCustomerName);
						RenameDialogFragment.this.dismiss();
					}
				}
			});
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Reuses the cached dialog if the framework asks again, so the same views and field
		// contents come back.
		if (dialog == null)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);

			// Inflate the layout
			dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_rename, null);
			builder.setView(dialogView)
				.setPositiveButton(AppUtils.applyFont(context, "fonts/ComexP-Bold.otf", context.getString(R.string.ok)), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
					}
				})
				.setNegativeButton(AppUtils.applyFont(context, "fonts/ComexP-Bold.otf", context.getString(R.string.cancel)), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						listener.onCancelled(RenameDialogFragment.this);
					}
				});

			bindViews();

			dialog = builder.create();
		}
		return dialog;
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		this.context = context;
		activity = getActivity();
	}

	void setName(String mName)
	{
		name = mName;
	}

	/**
	 * Must be called before either button is tapped, since both handlers call listener directly.
	 */
	void setListener(RenameListener mListener)
	{
		listener = mListener;
	}

	void setCustomerMode(Boolean mIsCustomerName)
	{
		isCustomerName = mIsCustomerName;
	}
}
