/*
 * Browses saved paint swatches at three levels chosen by two fields: with no customer set it lists
 * customer names, with a customer but no room it lists that customer's rooms, and with both it
 * lists that room's swatches. The host calls setCustomer or setSelection before the fragment
 * resumes. onResume then calls refreshList, which reloads from InteriorDatabaseHelper, swaps the
 * adapter, sets the action bar title and switches between the list and the empty panel. Taps and
 * long presses branch on the same two fields: they either pass the choice to the host through
 * SwatchBrowserListener, or delete or rename an entry in place and reload.
 */
package com.dalsatra.nixpaintComex.colordetail;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalsatra.nixpaintComex.R;
import com.dalsatra.nixpaintComex.adapter.LibraryBrowserAdapter;
import com.dalsatra.nixpaintComex.adapter.SavedEntryAdapter;
import com.dalsatra.nixpaintComex.provider.InteriorDatabaseHelper;
import com.dalsatra.nixpaintComex.util.AppUtils;
import com.dalsatra.nixpaintComex.util.PaintAnalytics;
import com.dalsatra.nixpaintComex.util.PaintColor;

import java.util.ArrayList;

public class SwatchBrowserFragment extends Fragment {

	private View rootView;
	private ListView listView;
	private InteriorDatabaseHelper dbHelper;
	/**
	 * Stays null until the swatch level has been loaded once; onResume uses that null to decide
	 * whether to touch the options menu.
	 */
	private ArrayList<PaintColor> swatches;
	/**
	 * Names shown at the customer or room level; the click handlers index it by row position, so
	 * it must be the same list the current adapter holds.
	 */
	private ArrayList<String> items;
	private FragmentActivity activity;
	/**
	 * An empty string means the customer level has not been chosen yet; the fields must never be
	 * null, because every branch calls isEmpty on them.
	 */
	private String customerName = "";
	private String roomName = "";
	private Context context;
	private RelativeLayout emptyContainer;
	/**
	 * Static, so it is shared by all instances; each onCreate overwrites it with the host class's
	 * simple name.
	 */
	private static String screenName;
	private FirebaseAnalytics analytics;
	/**
	 * Assigned in onAttach from the host activity, which must implement the interface.
	 */
	SwatchBrowserFragment.SwatchBrowserListener listener;

	/**
	 * The int is stored under "argsInstance", but this class never reads it back.
	 */
	public static SwatchBrowserFragment newInstance(int instance) {
		//Return an instance
		Bundle bundle = new Bundle();
		bundle.putInt("argsInstance", instance);
		SwatchBrowserFragment swatchFragment = new SwatchBrowserFragment();
		swatchFragment.setArguments(bundle);
		return swatchFragment;
	}

	public SwatchBrowserFragment() {
		// Required empty public constructor
	}

	/**
	 * Needs rootView and context to be set; onCreateView calls it only once per fragment, right
	 * after inflating.
	 */
	private void initViews() {
		listView = rootView.findViewById(R.id.swatch_browser_list);
		emptyContainer = rootView.findViewById(R.id.info_container);
		TextView emptyText = rootView.findViewById(R.id.info_hint);
		TextView emptyTitle = rootView.findViewById(R.id.info_header);
		Typeface headerFont = Typeface.createFromAsset(context.getAssets(), "fonts/ComexP-Bold.otf");
		emptyTitle.setTypeface(headerFont);
		Typeface hintFont = Typeface.createFromAsset(context.getAssets(), "fonts/ComexP-Light.otf");
		emptyText.setTypeface(hintFont);
		// The hint is a format string whose argument is the scan-color title.
		emptyText.setText(context.getString(R.string.hint_no_saved, context.getString(R.string.title_scan_color)));
		// refreshList depends on this helper, so onCreateView must run before any reload.
		dbHelper = InteriorDatabaseHelper.getInstance(context);
	}

	/**
	 * Rebuilds the list for the level given by customerName and roomName. An empty result hides
	 * the list and shows the info panel in its place.
	 */
	private void refreshList() {
		String title;

		if (customerName.isEmpty()) {
			items = dbHelper.getCustomerNames();
			SavedEntryAdapter adapter = new SavedEntryAdapter(context, R.layout.swatch_browser_row, items);
			listView.setAdapter(adapter);
			title = context.getString(R.string.title_select_customer);

			if (items.isEmpty()) {
				listView.setVisibility(View.INVISIBLE);
				emptyContainer.setVisibility(View.VISIBLE);
			} else {
				listView.setVisibility(View.VISIBLE);
				emptyContainer.setVisibility(View.GONE);
			}
		} else if (roomName.isEmpty()) {
			items = dbHelper.getRoomNames(customerName);
			SavedEntryAdapter adapter = new SavedEntryAdapter(context, R.layout.swatch_browser_row, items);
			listView.setAdapter(adapter);
			title = context.getString(R.string.title_select_room);

			if (items.isEmpty()) {
				listView.setVisibility(View.INVISIBLE);
				emptyContainer.setVisibility(View.VISIBLE);
			} else {
				listView.setVisibility(View.VISIBLE);
				emptyContainer.setVisibility(View.GONE);
			}
		} else {
			title = roomName;
			swatches = dbHelper.getSwatches(customerName, roomName);
			LibraryBrowserAdapter adapter = new LibraryBrowserAdapter(context, R.layout.library_browser_cell, swatches, false);
			listView.setAdapter(adapter);
			// Dividers are removed only for swatch cells; the name levels keep the ListView's own
			// divider.
			listView.setDividerHeight(0);
			listView.setDivider(null);

			if (swatches.isEmpty()) {
				listView.setVisibility(View.INVISIBLE);
				emptyContainer.setVisibility(View.VISIBLE);
			} else {
				listView.setVisibility(View.VISIBLE);
				emptyContainer.setVisibility(View.GONE);
			}
		}

		// The cast assumes the host is an AppCompatActivity; any other host throws
		// ClassCastException.
		ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();

		if (actionBar != null) {
			actionBar.setTitle(AppUtils.applyFont(context, "fonts/ComexP-Bold.otf", title));
		}

		// This runs after every reload, including reloads after a delete or rename, so the host
		// hears onEmpty whenever the last entry disappears.
		if (listView.getAdapter().isEmpty()) {
			listener.onEmpty();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshList();

		// The share menu is offered only once swatches have been loaded and the list is not empty.
		if (swatches != null) {
			setHasOptionsMenu(!swatches.isEmpty());
		}

		// The handlers are set again on each resume and read the fields when the tap happens, so a
		// level changed through setSelection applies on the next tap.
		listView.setOnItemClickListener(
			new ListView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					if (customerName.isEmpty()) {
						listener.onCustomerSelected(items.get(position));
					} else if (roomName.isEmpty()) {
						listener.onRoomSelected(customerName, items.get(position));
					} else {
						listener.onSwatchSelected(swatches.get(position));
					}
				}
			}
		);
		listView.setOnItemLongClickListener(
			new ListView.OnItemLongClickListener() {

				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long menuId) {

					// Customer and room rows get the inflated edit menu with delete and rename;
					// swatch rows get a built menu with a single delete item.
					if (customerName.isEmpty()) {
						final String target = items.get(position);
						PopupMenu popup = new PopupMenu(context, view);
						popup.getMenuInflater().inflate(R.menu.menu_swatch_edit, popup.getMenu());
						popup.setOnMenuItemClickListener(
							new PopupMenu.OnMenuItemClickListener() {

								public boolean onMenuItemClick(MenuItem item) {
									int id = item.getItemId();

									switch (id) {
										case R.id.delete:
											// The list is reloaded at once so the removed name
											// disappears from items and the adapter together.
											dbHelper.deleteCustomer(target);
											refreshList();
											break;
										case R.id.rename:
											RenameDialogFragment dialog = new RenameDialogFragment();
											dialog.setListener(renameListener);
											dialog.setName(target);
											// The customer-mode flag travels back through
											// renameListener.onConfirmed and decides whether a
											// customer or a room is renamed.
											dialog.setCustomerMode(true);
											dialog.show(activity.getSupportFragmentManager(), "rename_dialog");
											break;
									}

									return true;
								}
							}
						);

						// Menu titles are restyled after inflation because the inflated titles
						// carry no custom font.
						for (int i = 0; i < popup.getMenu().size(); i++) {
							MenuItem menuItem = popup.getMenu().getItem(i);
							menuItem.setTitle(AppUtils.applyFont(context, "fonts/ComexP-Light.otf", menuItem.getTitle()));
						}

						popup.show();
					} else if (roomName.isEmpty()) {
						final String target = items.get(position);
						PopupMenu popup = new PopupMenu(context, view);
						popup.getMenuInflater().inflate(R.menu.menu_swatch_edit, popup.getMenu());
						popup.setOnMenuItemClickListener(
							new PopupMenu.OnMenuItemClickListener() {

								public boolean onMenuItemClick(MenuItem item) {
									int id = item.getItemId();

									switch (id) {
										case R.id.delete:
											dbHelper.deleteRoom(customerName, target);
											refreshList();
											break;
										case R.id.rename:
											RenameDialogFragment dialog = new RenameDialogFragment();
											dialog.setListener(renameListener);
											dialog.setName(target);
											dialog.setCustomerMode(false);
											dialog.show(activity.getSupportFragmentManager(), "rename_dialog");
											break;
									}

									return true;
								}
							}
						);

						for (int i = 0; i < popup.getMenu().size(); i++) {
							MenuItem menuItem = popup.getMenu().getItem(i);
							menuItem.setTitle(AppUtils.applyFont(context, "fonts/ComexP-Light.otf", menuItem.getTitle()));
						}

						popup.show();
					} else {
						// sortIndex is read before the popup opens, so the delete still targets
						// the swatch that was pressed even if the list changes while the popup is
						// open.
						final int sortIndex = swatches.get(position).sortIndex;
						PopupMenu popup = new PopupMenu(context, view);
						popup.getMenu().add(context.getString(R.string.action_delete));
						popup.setOnMenuItemClickListener(
							new PopupMenu.OnMenuItemClickListener() {

								public boolean onMenuItemClick(MenuItem item) {
									dbHelper.deleteSwatch(sortIndex);
									refreshList();

									return true;
								}
							}
						);

						for (int i = 0; i < popup.getMenu().size(); i++) {
							MenuItem menuItem = popup.getMenu().getItem(i);
							// Apply font
							menuItem.setTitle(AppUtils.applyFont(context, "fonts/ComexP-Light.otf", menuItem.getTitle()));
						}

						popup.show();
					}

					// Returning true consumes the long press, so the normal item click does not
					// fire as well.
					return true;
				}
			}
		);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
		activity = getActivity();

		try {
			// Add the listener
			listener = (SwatchBrowserListener) activity;
		} catch (ClassCastException e) {
			// The cast failure is rethrown with a message that names the host.
			throw new ClassCastException(activity.toString() + " must implement SwatchBrowserListener");
		}
	}

	/**
	 * Changes only the customer and leaves roomName as it was.
	 */
	public void setCustomer(String customerName) {
		this.customerName = customerName;
	}

	/**
	 * The old name comes from the dialog's name field and the new name from its text field; a room
	 * rename is limited to the current customer.
	 */
	private RenameDialogFragment.RenameListener renameListener = new RenameDialogFragment.RenameListener() {

		@Override
		public void onConfirmed(DialogFragment dialog, Boolean isCustomer) {
			String oldName = ((RenameDialogFragment) dialog).name;
			String newName = ((RenameDialogFragment) dialog).nameField.getText().toString();

			if (isCustomer) {
				dbHelper.renameCustomer(oldName, newName);
			} else {
				dbHelper.renameRoom(customerName, oldName, newName);
			}

			refreshList();
		}

		@Override
		public void onCancelled(DialogFragment dialog) {

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		screenName = context.getClass().getSimpleName();
		analytics = FirebaseAnalytics.getInstance(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The root view is kept when the view is recreated, so inflation and initViews run once
		// per fragment instance and the same view is returned each time.
		if (rootView == null) {
			// Inflate the layout for this fragment
			rootView = inflater.inflate(R.layout.fragment_swatches_browser, container, false);
			initViews();
		}

		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.fragment_swatch_browser_action_items, menu);
		MenuItem shareItem = menu.findItem(R.id.action_share);
		shareItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		// Shares every swatch loaded for the current room and logs the share, doing nothing if the
		// list is empty.
		shareItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {

				//Share the entire list in the current view
				if (!swatches.isEmpty()) {
					AppUtils.shareSwatches(context, swatches);
					PaintAnalytics.logPaintColorListShared(analytics, swatches);
				}

				return true;
			}
		});
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		//Log Screen View
		analytics.setCurrentScreen(activity, "Swatches Browser", screenName);
	}

	/**
	 * Implemented by the host activity, which receives each selection and the signal that the
	 * current list is empty.
	 */
	public interface SwatchBrowserListener {

		void onCustomerSelected(String customerName);

		void onRoomSelected(String customerName, String roomName);

		void onSwatchSelected(PaintColor paintColor);

		void onEmpty();
	}

	/**
	 * Empty strings pick the level: for example ("A", "") shows the rooms of customer A, and ("",
	 * "") shows the customer list.
	 */
	public void setSelection(String customerName, String roomName) {
		this.customerName = customerName;
		this.roomName = roomName;
	}
}
