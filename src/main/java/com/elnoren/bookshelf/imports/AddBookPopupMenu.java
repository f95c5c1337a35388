/*
 * Shows a full-width popup listing three ways to add a book and routes the tapped row. The
 * constructor inflates the layout, sets up window behaviour, and attaches PopMenuAdapter and the
 * click listener to the list. Every resource is looked up by name through Res.getResourceId. Row 0
 * hands off to BookShelfManager, rows 1 and 2 start the Wi-Fi transfer or local import screen, and
 * the popup closes after any tap.
 */
package com.elnoren.bookshelf.imports;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.bookshelf.BookShelfManager;
import com.elnoren.bookshelf.wifi.WifiSendActivity;
import com.elnoren.core.Res;

import java.util.List;
import java.util.Map;

/**
 * 添加书弹出菜单
 * @see WifiSendActivity
 * @see ImportLocalBooksActivity
 */
public class AddBookPopupMenu extends PopupWindow {

	private Context context;

	/**
	 * Labels are in row order, and each index is the position that the click listener and getView
	 * branch on. Reordering this array needs matching changes in both.
	 */
	private String[] menuStrs = new String[] { "在线书城", "wifi传书", "本地导入" };
	private ListView lvMenu;
	private List<Map<String, String>> menus;

	public AddBookPopupMenu(Context context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup view = (ViewGroup) inflater.inflate(
				Res.getResourceId(context, "layout", "add_book_menu"), null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable together with a non-null background and outside-touchable lets a touch outside
		// the window dismiss it.
		setFocusable(true);

		ColorDrawable dw = new ColorDrawable(context.getResources().getColor(
				android.R.color.transparent));

		this.setBackgroundDrawable(dw);
		this.setOutsideTouchable(true);
		this.setAnimationStyle(Res.getResourceId(context, "style",
				"popupwindow_bottom_anmation"));

		lvMenu = (ListView) view.findViewById(Res.getResourceId(context, "id",
				"lvMenu"));
		adapter = new PopMenuAdapter();
		lvMenu.setAdapter(adapter);
		// onMenuClickListener is a field initializer, which runs before this constructor body, so
		// it is already set here.
		lvMenu.setOnItemClickListener(onMenuClickListener);
	}

	private AdapterView.OnItemClickListener onMenuClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (position == 0) {
				BookShelfManager.getInstance().onAddBookAction(context);
			} else if (position == 1) {

				// The context is cast to Activity for the transition, so positions 1 and 2 require
				// an Activity context.
				Intent intent = new Intent(context, WifiSendActivity.class);
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(Res
						.getResourceId(context, "anim", "slide_in_right"), Res
						.getResourceId(context, "anim", "scale_out_left"));
			} else if (position == 2) {
				Intent intent = new Intent(context,
						ImportLocalBooksActivity.class);
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(Res
						.getResourceId(context, "anim", "slide_in_right"), Res
						.getResourceId(context, "anim", "scale_out_left"));
			}
			// This runs for any position, including one that matches no branch.
			dismiss();
		}
	};

	/**
	 * Declared without an initializer, so the value assigned in the constructor is not
	 * overwritten.
	 */
	private PopMenuAdapter adapter;

	private class PopMenuAdapter extends BaseAdapter {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		@Override
		public int getCount() {
			return menuStrs.length;
		}

		@Override
		public Object getItem(int position) {
			return menuStrs[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The icon and label are set only when a row is first inflated, and a recycled
			// convertView is returned as it is.
			if (convertView == null) {
				convertView = inflater.inflate(Res.getResourceId(context,
						"layout", "add_book_menu_item"), null);
				MenuView menuView = new MenuView();
				menuView.icon = (ImageView) convertView.findViewById(Res
						.getResourceId(context, "id", "opicon"));
				menuView.text = (TextView) convertView.findViewById(Res
						.getResourceId(context, "id", "text"));
				if (position == 0) {
					menuView.icon.setImageResource(Res.getResourceId(context,
							"drawable", "add_book_online"));
					menuView.text.setText(menuStrs[position]);
				} else if (position == 1) {
					menuView.icon.setImageResource(Res.getResourceId(context,
							"drawable", "shelf_wifi"));
					menuView.text.setText(menuStrs[position]);
				} else {
					menuView.icon.setImageResource(Res.getResourceId(context,
							"drawable", "shelf_local_import"));
					menuView.text.setText(menuStrs[position]);
				}
				convertView.setTag(menuView);
			}
			return convertView;
		}

		class MenuView {
			public ImageView icon;
			public TextView text;
		}
	}
}
