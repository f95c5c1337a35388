/*
 * Builds two dialogs: a yes/no prompt asking the user to log in, and a form for a phone number, an
 * email and a check code. Neither dialog does the work itself; each button passes its values to a
 * CompleteEmailDialog.CallBack, and the button decides whether the no-argument, one-argument or
 * three-argument execute is used. The login prompt is returned unshown, while the form is shown
 * before it is returned.
 */
package com.gartetor.school;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.gartetor.R;
import com.gartetor.document.LoginResultInfo;
import com.gartetor.scholarship.widget.CompleteEmailDialog;
import com.gartetor.util.DisplayUtil;
import com.gartetor.widget.CustomerDialog;

/**
 * 
 * @Description: 该类为完善用户信息的dialog的形成类
 */
public class DialogFactory
{

    /**
     * The caller must show the returned dialog. Only "yes" calls the callback; "no" has no
     * listener.
     */
    public static Dialog createLoginDialog(final Context context, final CompleteEmailDialog.CallBack callBack)
    {

        Dialog dlg = new AlertDialog.Builder(context).setTitle(R.string.please_login)
                .setMessage(R.string.please_login_msg)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        callBack.execute();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .create();
        return dlg;
    }

    public static Dialog createCompleteUserInfoDialog(final Context mContext, final LoginResultInfo resultInfo,
            final CompleteEmailDialog.CallBack callBack)
    {
        final CustomerDialog dlg = new CustomerDialog(mContext);
        LayoutInflater inflater = dlg.getLayoutInflater();
        View view = inflater.inflate(R.layout.info_complete, null);

        // Caps the form at 480 px on wider screens; on a screen 480 px wide or less it fills the
        // width.
        int width;
        if (DisplayUtil.getScreenWidthInPx(mContext) > 480)
        {
            width = 480;
        }
        else
        {
            width = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        view.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

        final EditText etPhone = (EditText) view.findViewById(R.id.info_phone);
        final EditText etMail = (EditText) view.findViewById(R.id.info_mail);
        final EditText etCheckCode = (EditText) view.findViewById(R.id.info_checkcode);
        final Button btnSendCheckCode = (Button) view.findViewById(R.id.btnSendCheckCode);
        // A known phone number (above 0) is filled in and locked; otherwise the field stays
        // editable so one can be typed.
        if (resultInfo.getPhoneNumber() > 0)
        {
            etPhone.setText(resultInfo.getPhoneNumber() + "");
            etPhone.setEnabled(false);
            etPhone.setFocusable(false);
        }
        else
        {
            etPhone.setEnabled(true);
        }
        dlg.addContentView(view);
        dlg.setCanceledOnTouchOutside(true);
        // Submit passes all three raw field strings, which may be empty, to the three-argument
        // execute with no checks here.
        dlg.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                String phone = etPhone.getText().toString();
                String email = etMail.getText().toString();
                String checkCode = etCheckCode.getText().toString();
                callBack.execute(phone,
                        email,
                        checkCode);
            }
        })
                .setNegativeButton(R.string.cancel, null);
        // Sending the check code passes only the phone field's text to the one-argument execute.
        btnSendCheckCode.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                String phone = etPhone.getText().toString();
                callBack.execute(phone);
            }
        });

        dlg.show();
        
        return dlg;
    }

}
