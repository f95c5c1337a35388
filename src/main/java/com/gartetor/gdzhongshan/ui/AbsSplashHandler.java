/*
 * Subclasses supply guide-page fragments: a default one, and one chosen by an integer index.
 */
package com.gartetor.gdzhongshan.ui;

import android.support.v4.app.Fragment;

public abstract class AbsSplashHandler {
	/**
	 * 引导页默认页面
	 * 
	 * @return
	 */
	abstract public Fragment getFragment();

	abstract public Fragment getFragment(int index) ;

}
