package com.elnoren.widget;

import com.gartetor.ui.LoginActivity;

/**
 * The login that the reader opens when a book is bound to a user whose library binding this device doesn't hold
 * (extras loginType, userName, fromType, ssid): the app's own login screen.
 */
public class Login extends LoginActivity {
}
