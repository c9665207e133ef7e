/*
 * Works like MultiSelectLP, but for the "critical_alert_type_preference" key. A framework
 * AlertDialog is shown instead of the androidx one, its rows are pre-checked from the stored
 * string set, and on OK the checked rows' values replace that set. showDialog must run before
 * onDialogClosed because the saved ListView field is what the save step reads. Row i is tied to
 * value i of getEntryValues() when loading and of R.array.entries_critical_alert_type_value when
 * saving, so both arrays must follow the order of getEntries().
 */
package com.torbelia.trackvisionidn.Navigation.Settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckedTextView;
import android.widget.ListView;

import androidx.preference.MultiSelectListPreference;

import com.torbelia.trackvisionidn.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MultiSelectLPCritical extends MultiSelectListPreference {

	/**
	 * Null until showDialog has run; onDialogClosed reads the checked positions from it.
	 */
	private ListView listView;
	/**
	 * A new dialog is built on each click.
	 */
	private AlertDialog dialog;

	public MultiSelectLPCritical(Context context) {
		super(context);
	}

	public MultiSelectLPCritical(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MultiSelectLPCritical(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public MultiSelectLPCritical(Context context, AttributeSet attrs, int defStyleAttr,
								 int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/** androidx shows its own dialog fragment; this preference shows the framework dialog below. */
	@Override
	protected void onClick() {
		showDialog(null);
	}

	protected void showDialog(Bundle state) {
		// No initial checks and no per-item listener. The ListView tracks toggles itself, and
		// show() returns the displayed dialog so its list view can be fetched at once.
		dialog = new AlertDialog.Builder(getContext()).setTitle(getDialogTitle())
				.setMultiChoiceItems(getEntries(), null, null)
				.setPositiveButton(android.R.string.ok, (d, which) -> onDialogClosed(true))
				.setNegativeButton(android.R.string.cancel, (d, which) -> onDialogClosed(false)).show();
		if (dialog == null) {
			return;
		}
		listView = dialog.getListView();
		// Each scroll event makes every visible checked row refresh its drawable state so the
		// checkbox matches the row's checked flag.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// refresh all checkbox states
				int childCount = view.getChildCount();
				for (int i = 0; i < childCount; i++) {
					View child = view.getChildAt(i);
					if (child instanceof CheckedTextView) {
						((CheckedTextView) child).refreshDrawableState();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				// refresh all checkbox states
				int childCount = view.getChildCount();
				for (int i = 0; i < childCount; i++) {
					View child = view.getChildAt(i);
					if (child instanceof CheckedTextView) {
						((CheckedTextView) child).refreshDrawableState();
					}
				}
			}
		});

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
		// show checked items according to the selected entry values stored in the shared preferences
		Set<String> selectedValues = sharedPreferences.getStringSet("critical_alert_type_preference", null);
		// A missing or empty stored set leaves every row unchecked; otherwise each row is checked
		// exactly when its entry value is in the set.
		if (selectedValues != null && selectedValues.size() > 0) {
			List<String> selectedValueList = new ArrayList<String>(selectedValues);
			// Indexes into getEntryValues() by row position. For example, stored {"X","Z"} with
			// values ["X","Y","Z"] checks rows 0 and 2 only.
			for (int i = 0; i < listView.getAdapter().getCount(); i++) {
				if (selectedValueList.contains(getEntryValues()[i].toString())) {
					listView.setItemChecked(i, true);
				} else {
					listView.setItemChecked(i, false);
				}
			}
		}
	}

	/**
	 * Only OK saves. The set is rebuilt from scratch, so unchecking every row stores an empty set
	 * rather than removing the key.
	 */
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			String[] mEntryValues = getContext().getResources().getStringArray(R.array.entries_critical_alert_type_value);

			SharedPreferences.Editor editor = this.getPreferenceManager().getSharedPreferences().edit();
			Set<String> set = new HashSet<String>();

			SparseBooleanArray sba = listView.getCheckedItemPositions();

			for (int i = 0; i < listView.getAdapter().getCount(); i++) {
				// Rows never touched read as false in the sparse array.
				if (sba.get(i)) {
					set.add(mEntryValues[i]);
				}
			}

			editor.putStringSet("critical_alert_type_preference", set);
			editor.commit();
		}
	}
}
