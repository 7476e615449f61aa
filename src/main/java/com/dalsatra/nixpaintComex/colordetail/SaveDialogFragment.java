/*
 * Dialog that collects a customer, a room and an optional note before saving. bindViews prefills
 * customer and room from the values stored under "last_customer" and "last_room" in the default
 * shared preferences. It also wires two picker buttons: one lists customer names from
 * InteriorDatabaseHelper, and the other lists the built-in room names merged with the rooms stored
 * for the typed customer. onCreateDialog builds and caches the AlertDialog, and onStart takes over
 * the OK button so that saving requires both customer and room. On success the listener's onSaved
 * receives this fragment, and the dialog then dismisses itself.
 */
package com.dalsatra.nixpaintComex.colordetail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.dalsatra.nixpaintComex.R;
import com.dalsatra.nixpaintComex.provider.InteriorDatabaseHelper;
import com.dalsatra.nixpaintComex.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;

public class SaveDialogFragment extends DialogFragment
{
	private AlertDialog dialog;
	private View dialogView;
	private Context context;
	private FragmentActivity activity;

	/**
	 * Package-visible, so same-package code such as a SaveListener can read the entries from the
	 * fragment passed to onSaved.
	 */
	EditText customerField;
	EditText roomField;
	EditText noteField;

	private ImageButton customerButton;
	private ImageButton roomButton;

	SaveListener listener;

	public interface SaveListener
	{
		void onSaved(DialogFragment dialogFragment);
		void onCancelled(DialogFragment dialogFragment);
	}

	private void bindViews()
	{
		customerField = dialogView.findViewById(R.id.customer_field);
		roomField = dialogView.findViewById(R.id.room_field);
		noteField = dialogView.findViewById(R.id.note_field);

		final Typeface boldFont = Typeface.createFromAsset(context.getAssets(), "fonts/ComexP-Bold.otf");
		final Typeface lightFont = Typeface.createFromAsset(context.getAssets(), "fonts/ComexP-Light.otf");
		customerField.setTypeface(lightFont);
		roomField.setTypeface(lightFont);
		noteField.setTypeface(lightFont);

		TextView customerHeading = dialogView.findViewById(R.id.customer_heading);
		TextView roomHeading = dialogView.findViewById(R.id.room_heading);
		TextView noteHeading = dialogView.findViewById(R.id.note_heading);
		customerHeading.setTypeface(boldFont);
		roomHeading.setTypeface(boldFont);
		noteHeading.setTypeface(boldFont);

		customerButton = dialogView.findViewById(R.id.customer_button);
		roomButton = dialogView.findViewById(R.id.room_button);

		// Keys that are missing fall back to empty strings and leave the fields blank; clearing
		// and then appending replaces any earlier text.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		customerField.setText("");
		customerField.append(prefs.getString("last_customer", ""));
		roomField.setText("");
		roomField.append(prefs.getString("last_room", ""));

		customerButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Queried on every tap, not once when the views are bound.
				InteriorDatabaseHelper db = InteriorDatabaseHelper.getInstance(context);
				ArrayList<String> customerNames = db.getCustomerNames();

				// No popup appears when there are no saved customers.
				if (customerNames.isEmpty())
					return;

				PopupMenu popupMenu = new PopupMenu(context, customerButton);
				Menu parentMenu = popupMenu.getMenu();

				for (String customerName : customerNames)
					parentMenu.add(AppUtils.applyFont(context, "fonts/ComexP-Light.otf",customerName));

				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
				{
					public boolean onMenuItemClick(MenuItem item)
					{
						customerField.setText("");
						// Picking an entry replaces the field's whole text with the chosen name.
						customerField.append(item.getTitle());
						return true;
					}
				});
				popupMenu.show();
			}
		});

		roomButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts from the rooms resource array; the list is sorted again after merging, so
				// the order at this point is not what is shown.
				ArrayList<String> roomNames = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.rooms)));
				Collections.sort(roomNames);

				// If there is a customer entered, get its rooms
				if (!customerField.getText().toString().isEmpty()) {
					InteriorDatabaseHelper db = InteriorDatabaseHelper.getInstance(context);
					// Adds the rooms already stored for the typed customer, which may repeat
					// built-in names.
					roomNames.addAll(db.getRoomNames(customerField.getText().toString()));
				}

				// Sorting before de-duplication keeps the result ordered, because the
				// LinkedHashSet below keeps the first position of each name: [Bath, Kitchen] plus
				// [Bath, Office] sorts to [Bath, Bath, Kitchen, Office] and becomes [Bath,
				// Kitchen, Office].
				Collections.sort(roomNames);

				// Remove duplicate values
				LinkedHashSet<String> set = new LinkedHashSet<>(roomNames);
				roomNames = new ArrayList<>(set);

				PopupMenu popupMenu = new PopupMenu(context, roomButton);
				Menu parentMenu = popupMenu.getMenu();

				for (String roomName : roomNames)
					parentMenu.add(AppUtils.applyFont(context, "fonts/ComexP-Light.otf",roomName));

				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
				{
					public boolean onMenuItemClick(MenuItem item)
					{
						roomField.setText("");
						roomField.append(item.getTitle());
						return true;
					}
				});
				popupMenu.show();
			}
		});
	}



	@Override
	public void onResume()
	{
		super.onResume();
		AppUtils.configureDialog(dialog, false);
	}

	@Override
	public void onStart()
	{
		super.onStart();

		AlertDialog alertDialog = (AlertDialog)getDialog();
		if (alertDialog != null)
		{
			Button positiveButton = alertDialog.getButton(Dialog.BUTTON_POSITIVE);
			// Overrides the builder's handler, which would dismiss the dialog on every tap, so a
			// failed check keeps the dialog open.
			positiveButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Customer is checked before room, so with both empty only the customer toast
					// shows; the note field is never checked.
					if (customerField.getText().toString().isEmpty())
					{
						Toast.makeText(context, AppUtils.applyFont(context, "fonts/ComexP-Light.otf", context.getString(R.string.save_empty_customer)), Toast.LENGTH_LONG).show();
					}
					else if (roomField.getText().toString().isEmpty())
					{
						Toast.makeText(context, AppUtils.applyFont(context, "fonts/ComexP-Light.otf", context.getString(R.string.save_empty_room)), Toast.LENGTH_LONG).show();
					}
					// If both fields are filled
					else
					{
						listener.onSaved(SaveDialogFragment.this);
						SaveDialogFragment.this.dismiss();
					}
				}
			});
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Built once and cached, so later calls return the same dialog with its current field
		// contents.
		if (dialog == null)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);

			// Inflate the layout
			dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_save, null);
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
						listener.onCancelled(SaveDialogFragment.this);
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
		// Uses getContext(), which returns the host context once super.onAttach has run.
		this.context = getContext();
		activity = getActivity();
	}

	/**
	 * Must be set before OK or Cancel is tapped, since both handlers call listener directly.
	 */
	void setListener(SaveListener mListener)
	{
		listener = mListener;
	}
}
