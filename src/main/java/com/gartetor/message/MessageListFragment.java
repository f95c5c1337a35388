/*
 * A fragment that shows messages in a pull-to-refresh list. onCreateView inflates the message_list
 * layout and keeps references to the list and the wait indicator. onActivityCreated then binds a
 * MessageListAdapter over a new, empty list of MessageInfo, so the list shows nothing until that
 * list is filled.
 */
package com.gartetor.message;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartetor.widget.PullToRefreshListView;
import com.superlib.R;

import java.util.ArrayList;
import java.util.List;

public class MessageListFragment extends Fragment {
	
	private View vWait;
	
	private PullToRefreshListView listView;
	private MessageListAdapter adapter;
	private List<MessageInfo> messages;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.message_list, container, false);
		listView = (PullToRefreshListView) rootView.findViewById(R.id.list);
		vWait = rootView.findViewById(R.id.pbWait);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		messages = new ArrayList<MessageInfo>();
		adapter = new MessageListAdapter(getActivity(), messages);
		// listView is already set at this point, because Android calls onCreateView before
		// onActivityCreated.
		listView.setAdapter(adapter);
	}
	
}
