/*
 * Tracks visited URLs on a stack so back navigation can skip groups of in-page steps.
 * onUpdateVisitedHistory pushes a URL unless it equals the top, and back pops either the single
 * top URL or every consecutive top URL containing "#INNER", then moves the WebView back that many
 * entries.
 */
package com.gartetor.ui;

import android.webkit.WebView;

import java.util.Stack;

public class WebAppHierarchy {
	private Stack<String> stackBack = new Stack<String>();
	private WebView webView;
	public final static String INNER = "#INNER";
	public final static String NEXTFUNC = "#NEXTFUNC";
	
	public WebAppHierarchy(WebView webView) {
		this.webView = webView;
	}
	
	public void onUpdateVisitedHistory(String url) {
		if (stackBack.isEmpty()) {
			stackBack.push(url);
		} else {
			String topUrl = stackBack.peek();
			if (!topUrl.equals(url)) {
				stackBack.push(url);
			}
		}
	}
	
	public boolean back() {
		boolean result = false;
		if (stackBack.size() > 1) {
			int step = 0;
			String topUrl = stackBack.peek();
			if (topUrl.contains(INNER)) { //允许内部跳转
				while (!stackBack.isEmpty() && stackBack.peek().contains(INNER)) {
					topUrl = stackBack.pop();
					step = step - 1;
				}
			} else {
				stackBack.pop();
				step = step - 1;
			}
			
			// Example: stack [a, b#INNER, c#INNER] pops two and calls goBackOrForward(-2).
			webView.goBackOrForward(step);
			if (step < 0) {
				result = true;
			}
		}
		return result;
	}
	
	public boolean isFirstPage() {
		return stackBack.size() <= 1;
	}
}
