/*
 * Builds and shows a confirm/cancel dialog with one email field; pressing the positive button
 * hands the typed text to the caller's CallBack, and cancel does nothing.
 */
package com.gartetor.scholarship.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.gartetor.scholarshipbase.R;
import com.gartetor.util.DisplayUtil;
import com.gartetor.widget.CustomerDialog;

public class CompleteEmailDialog {

	public static Dialog createCompleteEmailDialog(final Context mContext,
			final CallBack callBack) {
		final CustomerDialog dlg = new CustomerDialog(mContext);
		dlg.setDialogTitle(mContext.getResources().getString(R.string.bind_email_tips));
		LayoutInflater inflater = dlg.getLayoutInflater();
		final View view = inflater.inflate(R.layout.complete_email, null);
		// -1 is MATCH_PARENT; on screens wider than 480 px the content is capped at 480. Example:
		// 720 px gives 480, while 480 px keeps MATCH_PARENT.
		int width = -1;
		if (DisplayUtil.getScreenWidthInPx(mContext) > 480) {
			width = 480;
		}
		view.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		final EditText etMail = (EditText) view.findViewById(R.id.info_mail);
		dlg.addContentView(view);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The text is passed on unchecked, so an empty field yields an empty
						// string.
						String email = etMail.getText().toString();
						callBack.execute(email);
					}
				}).setNegativeButton(
				R.string.cancel, null);
		// The dialog is already showing when it is returned.
		dlg.show();
		return dlg;
	}
	
	
	/**
	 * 回调执行
	 * 
	 */
	public interface CallBack {
		/**
		 * This dialog always passes a single String argument.
		 */
		void execute(final Object... args);
		
	}

}
