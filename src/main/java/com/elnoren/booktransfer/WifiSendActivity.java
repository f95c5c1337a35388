package com.elnoren.booktransfer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.core.Res;
import com.elnoren.other.document.Book;
import com.elnoren.util.CommonUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class WifiSendActivity extends Activity {
	private Context mContext;
	private TextView tv_booksend;
	private Book book;
	private TextView tv_wifi_status;
	private LinearLayout ll_wifi_tip;
	private ListView lv_wifi_list;
	private WifiManager wifiManager;
	/**
	 * Written by accept worker threads and read on the UI thread; findWifiDev replaces it with a
	 * new Vector, so each search starts empty.
	 */
	private List<WifiBean> list_wifi;
	private static final String TAG = "WifiSendActivity";
	/**
	 * What 3 shows the search result and what 4 shows the searching status; both are posted from
	 * Timer threads.
	 */
	private Handler handler;
	private ProgressBar pb_wifi_pro;
	private LinearLayout ll_bs;
	private LinearLayout ll_booksend;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		setContentView(Res.getResourceId(this,"layout", "activity_wifi_send_file"));
		initViews();

		Intent intent = getIntent();

		// The launch Intent must carry a Book extra under "book"; the layout's text is then used
		// as a format string with the title as its argument.
		book = (Book) intent.getExtras().getSerializable("book");
		String booksend = tv_booksend.getText().toString();
		tv_booksend.setText(String.format(booksend, book.title));
		
		// Created on the UI thread, so messages sent from Timer threads run their view updates on
		// the main thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 3:
					showWifiDevList();
					break;
				case 4:
					tv_wifi_status.setText(Res.getResourceId(mContext,"string", "search_wifi"));
					break;

				default:
					break;
				}
			};
		};
		
		// An ACTION_UP on the outer layout outside the inner panel ll_booksend plays the closing
		// animation and finishes the activity; returning true consumes every touch event.
		ll_bs.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int id = v.getId();
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_UP:
					if (id == Res.getResourceId(WifiSendActivity.this,"id", "ll_bs")) {
						float x = event.getX();
						float y = event.getY();
						// beyond is true when the point lies strictly inside the panel, so false
						// means the tap fell outside it.
						boolean b = beyond(x, y, ll_booksend);
						Log.d(TAG, "notColseFileSendWidow:"  + b);
						if (!b) {
							TimerTask task = new TimerTask() {
								@Override
								public void run() {
									finish();
								}
							};
							// finish() runs on the Timer thread 450 ms later, while the animation
							// plays.
							Timer timer = new Timer();
							finishAnimation();
							timer.schedule(task, 450);
						}
					}
					break;

				default:
					break;
				}
				return true;
			}

			// The panel's left/top/right/bottom are relative to its parent ll_bs, which matches
			// the event coordinates because v is ll_bs.
			private boolean beyond(float x, float y, View view) {
				return x > view.getLeft() && x < view.getRight()
						&& y > view.getTop() && y < view.getBottom();
			}
			
			private void finishAnimation() {
				Animation recentFinish = AnimationUtils.loadAnimation(WifiSendActivity.this, Res.getResourceId(mContext,"anim", "recent_finish"));
				ll_booksend.startAnimation(recentFinish);
			}
		});

		
		// Starts the device search, either at once or after the user agrees to enable Wi-Fi.
		openWifi();
		
		
	}

	private void initViews() {
		tv_booksend = (TextView) findViewById(Res.getResourceId(this,"id", "book_on_send"));
		pb_wifi_pro = (ProgressBar) findViewById(Res.getResourceId(this,"id", "wifi_pro"));
		tv_wifi_status = (TextView) findViewById(Res.getResourceId(this,"id", "wifi_status"));
		ll_wifi_tip = (LinearLayout) findViewById(Res.getResourceId(this,"id", "wifi_tip"));
		lv_wifi_list = (ListView) findViewById(Res.getResourceId(this,"id", "wifi_list"));
		ll_bs = (LinearLayout) findViewById(Res.getResourceId(this,"id", "ll_bs"));
		ll_booksend = (LinearLayout) findViewById(Res.getResourceId(this,"id", "ll_booksend"));
	}

	/*
	 * 搜索wifi设备并显示 
	 */
	private void findWifiDev(int waitTime){
		// wifi连接设备列表
		list_wifi = new Vector<WifiBean>();

		handler.sendEmptyMessage(4);

		// The listener and the multicast run on separate Timer threads with the same delay (12000
		// ms when Wi-Fi was just enabled, 100 ms otherwise), so nothing orders the two.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				startWifiListener();
			}
		}, waitTime);

		// 发送组播,如果接收方不在同一网段接收不到
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				sendNetBroadcast();
			}
		}, waitTime);
	}
	/**
	 * 在局域网中发送一个局域网广播
	 * 
	 */
	private void sendNetBroadcast() {
		Log.d(TAG, "sendNetBroadcast....");
		MulticastSocket multicastSocket = null;// 组播
		DhcpInfo di = wifiManager.getDhcpInfo();
		// The DHCP integer address is converted to a string, and that string is the whole packet
		// payload.
		String ipAddress = CommonUtil.getIpAdress(di.ipAddress);
		InetAddress broadcastAddress = null;
		try {
			broadcastAddress = InetAddress.getByName("224.0.0.122");
			multicastSocket = new MulticastSocket(20453);
			multicastSocket.joinGroup(broadcastAddress);
			// The length counts characters, which equals the byte count for a dotted ASCII
			// address.
			DatagramPacket dp = new DatagramPacket(ipAddress.getBytes(),
					ipAddress.length(), broadcastAddress, 20453);
			multicastSocket.send(dp);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Leaving the group and closing in finally releases the socket even when the send
			// fails; broadcastAddress is already set whenever the socket exists.
			if (multicastSocket != null) {
				try {
					multicastSocket.leaveGroup(broadcastAddress);// 离开该组播
				} catch (IOException e) {
					e.printStackTrace();
				}
				multicastSocket.close();
			}
		}
	}
	
	/**
	 * 开启服务器侦听，等待发送方连接
	 */
	private void startWifiListener() {
		try {
			final ServerSocket ss = new ServerSocket(20389);
			//给serversocket设置超时时间
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						ss.close();
						handler.sendEmptyMessage(3);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}, 8000);
			while (true) {
				// Each connection gets its own thread, so a slow peer does not hold up further
				// accepts.
				final Socket socket = ss.accept();
				new Thread(new Runnable() {
					@Override
					public void run() {
						addWifiUser(socket);
					}
				}).start();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加wifi用户
	 * 
	 * @param socket
	 */
	private void addWifiUser(Socket socket) {
		DataInputStream dis = null;
		try {
			dis = new DataInputStream(socket.getInputStream());
			// readUTF expects a two-byte length followed by a modified UTF-8 name; the peer's
			// address is taken from the socket.
			WifiBean wifiBean = new WifiBean(dis.readUTF(),
					socket.getInetAddress());
			// Vector.add is synchronized, so concurrent worker threads can append safely.
			list_wifi.add(wifiBean);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (dis != null) {
				try {
					// Closing the stream also closes the underlying socket.
					dis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 显示搜索到的wifi设备
	 */
	private void showWifiDevList() {
		Log.d(TAG, "showWifiDevList()");
		// The adapter reads list_wifi directly, with entries in the order their names finished
		// arriving.
		if (null != list_wifi && !list_wifi.isEmpty()) {
			Log.d(TAG, "wifiCount:" + list_wifi.size());
			ll_wifi_tip.setVisibility(View.GONE);
			lv_wifi_list.setVisibility(View.VISIBLE);
			WifiUserAdapter wua = new WifiUserAdapter();
			lv_wifi_list.setAdapter(wua);
			lv_wifi_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The position indexes list_wifi, the adapter's backing list.
					connectWifiDev(list_wifi.get(position)); 
				}
			});
		} else {
			// 说明没有发现wifi设备做出提示
			pb_wifi_pro.setVisibility(View.INVISIBLE);
			tv_wifi_status.setText(Res.getResourceId(mContext,"string", "wifi_dev_not_found"));
		}
	}

	/**
	 * 连接选中wifi设备
	 * 
	 * @param wifiBean
	 */
	private void connectWifiDev(WifiBean wifiBean) {
		
		Log.d(TAG,"userName:" + wifiBean.getUsername());
		// The transfer targets port 20386 on the peer, not the port this device listened on.
		final SocketAddress sa = new InetSocketAddress(wifiBean.getIpAddress(),
				20386);
		final Context context = getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// run() is called inside the new thread so the transfer stays off the UI thread;
				// the application context is passed because this activity finishes on the next
				// line.
				new FileSendByWifi(sa, book, context).run();
			}
		}).start();
		finish();
		
	}

	private boolean openWifi() {
		// 开启wifi
		wifiManager = (WifiManager) getSystemService(Activity.WIFI_SERVICE);
		
		// The dialog cannot be dismissed: yes enables Wi-Fi and searches after 12000 ms, and
		// cancel closes the activity.
		if (!wifiManager.isWifiEnabled()) {
			new AlertDialog.Builder(this).setTitle(Res.getResourceId(mContext,"string", "info"))
					.setCancelable(false)
					.setMessage(Res.getResourceId(mContext,"string", "wifi_not_open"))
					.setPositiveButton(Res.getResourceId(mContext,"string", "yes"),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface,
								int i) {
							wifiManager.setWifiEnabled(true);
							findWifiDev(12000);
						}
					}).setNegativeButton(Res.getResourceId(mContext,"string", "cancel"),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							finish();
						}
					}).show();
			
		} else {
			//打开寻找wifi设备
			findWifiDev(100);
		}
		// Always true; onCreate ignores the result.
		return true;
	}

	/**
	 * Reads list_wifi on every call, with no copy of its own.
	 */
	class WifiUserAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list_wifi.size();
		}

		@Override
		public Object getItem(int position) {
			return list_wifi.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused, and a new one is inflated only when none is supplied.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						Res.getResourceId(parent.getContext(),"layout", "file_send_item"), null);
			}
			TextView tv = (TextView) convertView.findViewById(Res.getResourceId(WifiSendActivity.this,"id", "tv_item"));
			
			Log.d(TAG, "wifiDev:" + list_wifi.get(position));
			
			tv.setText(list_wifi.get(position).getUsername());
			return convertView;
		}
	}
}
