/*
 * Declares an entry activity that inherits all of its behaviour from WXEntryActivity2 and adds
 * nothing.
 */
package com.gartetor.gdzhongshan.wxapi;

import com.gartetor.weixin.WXEntryActivity2;

public class WXEntryActivity extends WXEntryActivity2 {

}
