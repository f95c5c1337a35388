/*
 * Runnable that closes the detail fragment's progress dialog when it runs.
 */
package com.gartetor.opds;

class OpdsBookDetailActivityOpdsBookDetailFragmentClosure7 implements Runnable {

	final OpdsBookDetailActivity.OpdsBookDetailFragment fragment;

	OpdsBookDetailActivityOpdsBookDetailFragmentClosure7(
			OpdsBookDetailActivity.OpdsBookDetailFragment fragment) {
		this.fragment = fragment;
	}

	public void run() {
		fragment.progressDlg.dismiss();
	}
}
