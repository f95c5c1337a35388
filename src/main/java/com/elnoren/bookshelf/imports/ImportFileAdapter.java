/*
 * Adapts the caller's list of ImportFileInfo entries into rows of the import_file_item layout. The
 * list and the selected set are kept by reference and never changed here, so the caller edits them
 * and then refreshes the adapter. Rows are recycled, so getView resets the icon, info text and
 * checkbox visibility on every call.
 */
package com.elnoren.bookshelf.imports;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.bookshelf.R;

import java.util.List;
import java.util.Set;

/**
 * Rows of files and folders offered for importing: a folder shows how many entries it holds,
 * a file its size, whether it is on the shelf already, and (when selectable) whether it is selected.
 */
class ImportFileAdapter extends BaseAdapter {

	private final Context context;
	private final List<ImportFileInfo> files;
	/**
	 * Read only, through contains, to tick the checkboxes.
	 */
	private final Set<ImportFileInfo> selected;
	/**
	 * When false, no file row shows a checkbox.
	 */
	private boolean selectable = true;

	ImportFileAdapter(Context context, List<ImportFileInfo> files, Set<ImportFileInfo> selected) {
		this.context = context;
		this.files = files;
		this.selected = selected;
	}

	void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order, not the files themselves.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against the parent for its layout params but not attached; the list
			// attaches the row.
			convertView = LayoutInflater.from(context).inflate(R.layout.import_file_item, parent, false);
		}
		ImportFileInfo file = files.get(position);
		ImageView ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
		TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
		TextView tvInfo = (TextView) convertView.findViewById(R.id.tvInfo);
		CheckBox cbSelected = (CheckBox) convertView.findViewById(R.id.cbSelected);
		tvName.setText(file.getName());
		if (file.isDirectory()) {
			ivIcon.setImageResource(R.drawable.import_folder_icon);
			// A folder row shows its child count and never shows a checkbox.
			tvInfo.setText(context.getString(R.string.import_folder_items, file.getChildCount()));
			cbSelected.setVisibility(View.GONE);
		} else {
			ivIcon.setImageResource(R.drawable.import_file_icon);
			String size = FileManager.formatFileSize(file.length());
			if (file.isImported()) {
				// Files already on the shelf show a note instead of a checkbox and cannot be
				// selected.
				tvInfo.setText(size + "  " + context.getString(R.string.import_on_shelf));
				cbSelected.setVisibility(View.GONE);
			} else {
				tvInfo.setText(size);
				cbSelected.setVisibility(selectable ? View.VISIBLE : View.GONE);
				// The checked state is set each time because a recycled row may still carry
				// another file's tick.
				cbSelected.setChecked(selected.contains(file));
			}
		}
		return convertView;
	}
}
