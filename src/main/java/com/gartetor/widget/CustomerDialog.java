/*
 * A dialog whose layout, style and view ids are looked up by name through Res. Both constructors
 * inflate the content and bind the title, the message container and two buttons, so setters can be
 * chained right after construction; each setter returns the dialog. Setting a title also makes the
 * title view visible, and each setMessage call appends another message view. Either button runs
 * its registered listener and then dismisses the dialog.
 */
package com.gartetor.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.Res;

public class CustomerDialog extends Dialog {
	private TextView tvTitle;
	private Button btnCancel, btnOk;
	private Context mContext;
	private LinearLayout vContent;
	private DialogInterface.OnClickListener onPositiveButtonClickListener,onNegativeButtonClickListener;

	/**
	 * This constructor keeps the default dialog theme, unlike the single-argument one, which
	 * applies the customer_dialog style.
	 */
	public CustomerDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		mContext = context;
		initChilds();
	}

	public CustomerDialog(Context context) {
		super(context, Res.getResourceId(context,"style", "customer_dialog"));
		mContext = context;
		initChilds();
	}

	private void initChilds() {
		// Must run before any setter, because every setter dereferences the views bound here.
		super.setContentView(Res.getResourceId(mContext,"layout", "customer_dialog"));
		tvTitle = (TextView) findViewById(Res.getResourceId(mContext,"id", "tvTitle"));
		btnCancel = (Button) findViewById(Res.getResourceId(mContext,"id", "btnCancel"));
		btnOk = (Button) findViewById(Res.getResourceId(mContext,"id", "btnOk"));
		vContent = (LinearLayout) findViewById(Res.getResourceId(mContext,"id", "vContent"));
		ButtonClickListener l = new ButtonClickListener();
		btnCancel.setOnClickListener(l);
		btnOk.setOnClickListener(l);
	}

	public CustomerDialog setDialogTitle(String title) {
		tvTitle.setText(title);
		tvTitle.setVisibility(View.VISIBLE);
		return this;
	}

	public CustomerDialog setDialogTitle(int title) {
		tvTitle.setText(title);
		tvTitle.setVisibility(View.VISIBLE);
		return this;
	}

	public CustomerDialog setMessage(String message) {
		// Appends a new view rather than replacing text, so calling setMessage twice shows two
		// messages.
		TextView tvMsg = addMessageView();
		tvMsg.setText(message);
		return this;
	}

	public CustomerDialog setMessage(int message) {
		TextView tvMsg = addMessageView();
		tvMsg.setText(message);
		return this;
	}

	private TextView addMessageView() {
		LayoutInflater in = LayoutInflater.from(getContext());
		// Inflated with no parent; the view gets its layout params from vContent when it is added
		// there.
		View vMsg = in.inflate(Res.getResourceId(mContext,"layout", "customer_dialog_message"), null);
		TextView tvMsg = (TextView) vMsg.findViewById(Res.getResourceId(mContext,"id", "tvMessage"));
		addContentView(vMsg);
		return tvMsg;
	}

	public CustomerDialog setPositiveButton(String text,
			DialogInterface.OnClickListener listener) {
		btnOk.setText(text);
		onPositiveButtonClickListener = listener;
		return this;
	}

	public CustomerDialog setPositiveButton(int textId,
			DialogInterface.OnClickListener listener) {
		btnOk.setText(textId);
		onPositiveButtonClickListener = listener;
		return this;
	}

	public CustomerDialog setNegativeButton(String text,
			DialogInterface.OnClickListener listener) {
		btnCancel.setText(text);
		onNegativeButtonClickListener = listener;
		return this;
	}

	public CustomerDialog setNegativeButton(int textId,
			DialogInterface.OnClickListener listener) {
		btnCancel.setText(textId);
		onNegativeButtonClickListener = listener;
		return this;
	}

	class ButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Compared against the two bound buttons; a click from any other view does nothing.
			if (v.equals(btnOk)) {
				if (onPositiveButtonClickListener != null) {
					onPositiveButtonClickListener.onClick(
							CustomerDialog.this, DialogInterface.BUTTON_POSITIVE);
				}
				// The dialog is dismissed after the listener returns, and also when no listener
				// was set.
				dismiss();
			} else if (v.equals(btnCancel)) {
				if (onNegativeButtonClickListener != null) {
					onNegativeButtonClickListener.onClick(
							CustomerDialog.this, DialogInterface.BUTTON_NEGATIVE);
				}
				dismiss();
			}
		}

	}

	/**
	 * Places v inside the vContent container after any views already there, the same place
	 * setMessage puts its text.
	 */
	public void addContentView(View v) {
		vContent.addView(v);
	}
}
