/*
 * Submits a user's real name, sn, school id and verification code to complete the personal info.
 * It builds the request URL from a WebInterfaces format string, and JsonParser turns the reply
 * into a PersonalInfoModifyResult for the listener. execute needs five strings in this order:
 * realname, sn, schoolid, vfcode, code; code may be null.
 */
package com.gartetor.logic;

import com.gartetor.WebInterfaces;
import com.gartetor.document.PersonalInfoModifyResult;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.JsonParser;
import com.gartetor.util.NetUtil;

public class PersonalInfoSubmitTask extends
	MyAsyncTask<String, Void, PersonalInfoModifyResult> {

    private static final String TAG = PersonalInfoSubmitTask.class
	    .getSimpleName();

    private AsyncTaskListener asyncTaskListener;

    @Override
    protected PersonalInfoModifyResult doInBackground(String... params) {
	String realname = params[0];
	String sn = params[1];
	String schoolid = params[2];
	String vfcode = params[3];
	String code = params[4];
	String personurl = "";
	// A null code selects the format without it. Otherwise code fills the first placeholder of the
	// other format and is inserted without encodeParamter, unlike the other values.
	if (code == null) {
	    // Arguments go in the order sn, vfcode, realname, schoolid, which differs from the order
	    // of params and must match the placeholders of the format string.
	    personurl = String.format(WebInterfaces.COMPLETE_USERINFO,
		    NetUtil.encodeParamter(sn), NetUtil.encodeParamter(vfcode),
		    NetUtil.encodeParamter(realname), NetUtil.encodeParamter(schoolid));
	} else {
	    personurl = String.format(WebInterfaces.COMPLETE_USERINFO_WITH_CODE,
		    code, NetUtil.encodeParamter(sn),
		    NetUtil.encodeParamter(vfcode),
		    NetUtil.encodeParamter(realname), NetUtil.encodeParamter(schoolid));

	}
	PersonalInfoModifyResult result = JsonParser
		.getPersonInfoModifyResult(personurl);
	return result;
    }

    @Override
    protected void onPostExecute(PersonalInfoModifyResult result) {
	super.onPostExecute(result);
	if (asyncTaskListener != null) {
	    asyncTaskListener.onPostExecute(result);
	}
	// The listener is dropped after one delivery, so the finished task holds no reference to it.
	asyncTaskListener = null;
    }

    @Override
    public AsyncTaskListener getAsyncTaskListener() {
	return asyncTaskListener;
    }

    /**
     * Takes AsyncTaskListenerImpl, so it overloads the base setAsyncTaskListener rather than
     * overriding it; only calls whose argument is statically an AsyncTaskListenerImpl set this
     * field.
     */
    public void setAsyncTaskListener(AsyncTaskListenerImpl l) {
	this.asyncTaskListener = l;
    }

}
