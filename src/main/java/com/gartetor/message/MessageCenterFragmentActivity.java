/*
 * An activity type that adds nothing to DefaultFragmentActivity, so all of its behaviour is
 * inherited.
 */
package com.gartetor.message;

import com.elnoren.core.DefaultFragmentActivity;

public class MessageCenterFragmentActivity extends DefaultFragmentActivity {

}
