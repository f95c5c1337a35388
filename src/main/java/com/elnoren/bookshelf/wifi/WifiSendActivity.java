/*
 * Runs the Wi-Fi transfer screen. It starts a SimpleWebServer on the device's local IP when Wi-Fi
 * is available and shows the address a PC can open. The server reports through the ServerListener
 * callbacks, which may run off the UI thread, so each callback only posts a numbered message to
 * mHandler, and mHandler does all view updates. A connectivity receiver starts the server when
 * Wi-Fi comes back and stops it when Wi-Fi is lost; onDestroy stops the server and removes the
 * receiver.
 */
package com.elnoren.bookshelf.wifi;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.bookshelf.wifi.util.CommonUtil;
import com.elnoren.core.DefaultActivity;
import com.elnoren.core.Res;
import com.elnoren.other.dao.IBookDao;
import com.elnoren.other.dao.IShelfDao;
import com.gartetor.util.MyGestureListener;
import com.gartetor.widget.GestureRelativeLayout;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.IOException;

public class WifiSendActivity extends DefaultActivity implements View.OnClickListener,ServerListener {

	private LinearLayout llBeforeSend,llWifi_connnect;
	private CirceScaleView circeView;
	private TextView tv_pc_input,tv_severAddress,tv_wifi_open_state,tv_wifi_name;
	private TextView tvSendState,tvSendTip;
	private ImageView btnBack;
	private ProgressBar uploadProBar;
	/**
	 * Created only by startSocketServer and set back to null in Onstop and onDestroy; a null value
	 * is the only state in which startSocketServer builds a new server.
	 */
	private SimpleWebServer server;
	@Inject
	private IShelfDao bookShlefDao;
	@Inject
	private IBookDao bookDao;
	@Inject
	@Named("uniqueId")
	private String uniqueId;
	
	/**
	 * Totals for the whole life of the activity, raised by handler cases 6 and 5, and shown
	 * together in the tip text.
	 */
	private int sendSuccessCount = 0;
	private int sendFailCount = 0;
	private WebNetBroadcastReceiver mWebNetBroadcastReceiver = new WebNetBroadcastReceiver();
	private IntentFilter filter;
	private Context mContext = this;
	
	private GestureDetector gestureDetector;
	
	private GestureRelativeLayout subscriptionContentConter;
	
	  @SuppressLint("HandlerLeak")
	  private Handler mHandler = new Handler(){
	         public void handleMessage(Message msg) {
	            switch (msg.what) {
	            case 0:
	            	int port = (Integer) msg.obj;
					StringBuilder text = new StringBuilder();
					text.append("已连接WI-FI名称为");
					text.append(CommonUtil.getWifiName(mContext));
					tv_wifi_name.setText(text);
					tv_pc_input.setText(Res.getResourceId(mContext, "string", "pc_input"));
					tv_severAddress.setText("http://" + CommonUtil.getLocalIp(mContext) + ":" + port);
	            	break;
				case 1:
					llWifi_connnect.setVisibility(View.VISIBLE);
					tvSendTip.setText(getString(Res.getResourceId(mContext, "string", "noclose")));
					tvSendState.setText(Res.getResourceId(mContext, "string", "wifi_connected"));
					break;
				case 2:
					circeView.reStart();
					uploadProBar.setVisibility(View.VISIBLE);
					uploadProBar.setMax(100);
					break;
				case 3:
					String fName = (String) msg.obj;
					tvSendState.setText(fName);
					break;
				case 4:
					int totalCount = msg.arg2;
					int exitCount = msg.arg1;
					// The division is done in double so that integer division does not truncate
					// it; for example, arg1 250 and arg2 1000 give 25.0, which sets progress 25 on
					// the max of 100 set in case 2.
					double per = (double)exitCount/totalCount * 100;
					uploadProBar.setProgress((int)per);
					break;
				case 5:
					String fname1 = (String) msg.obj;
					uploadProBar.setVisibility(View.INVISIBLE);
					circeView.stopAll();
					tvSendState.setText("传输失败"+fname1);
					sendFailCount++;
					// The format arguments are the attempts so far (successes plus failures) and
					// the failure count, while case 6 passes the success and failure counts.
					tvSendTip.setText(getString(Res.getResourceId(mContext, "string", "wifi_send_over"), sendSuccessCount + sendFailCount,sendFailCount));
					break;
				case 6:
					circeView.stopAll();
					uploadProBar.setVisibility(View.INVISIBLE);
					uploadProBar.setProgress(0);
					String fname = (String) msg.obj;
					tvSendState.setText("传输完成"+fname);
					sendSuccessCount++;
					tvSendTip.setText(getString(Res.getResourceId(mContext, "string", "wifi_send_over"), sendSuccessCount,sendFailCount));
					break;
				case 7:
	            	tv_wifi_open_state.setText("WIFI服务已关闭");
	            	tv_severAddress.setText("网络连接异常");
	            	break;	
	            }
	         };
	  };
	  
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
 		setContentView(Res.getResourceId(this, "layout", "activity_wifi_send"));
 		injectView();
 		initData();
 		setListener();
 		// Registration is paired with unregisterReceiver in onDestroy; each connectivity broadcast
 		// is handled by WebNetBroadcastReceiver.
 		filter = new IntentFilter();
 		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
 	    registerReceiver(mWebNetBroadcastReceiver, filter); 
    }
    
    private void injectView(){
    	btnBack = (ImageView) findViewById(Res.getResourceId(this, "id", "btnBack"));
    	tv_pc_input = (TextView) findViewById(Res.getResourceId(this, "id", "tv_pc_input"));
    	tv_severAddress = (TextView) findViewById(Res.getResourceId(this, "id", "tv_severAddress"));
    	tv_wifi_open_state = (TextView) findViewById(Res.getResourceId(this, "id", "tv_wifi_open_state"));
    	tv_wifi_name = (TextView) findViewById(Res.getResourceId(this, "id", "tv_wifi_name"));
    	tvSendState = (TextView) findViewById(Res.getResourceId(this, "id", "tvSendState"));
    	tvSendTip = (TextView) findViewById(Res.getResourceId(this, "id", "tvSendTip"));
    	uploadProBar =(ProgressBar) findViewById(Res.getResourceId(this, "id", "upload_proBar"));
    	llBeforeSend = (LinearLayout) findViewById(Res.getResourceId(this, "id", "llBeforeSend"));
    	llWifi_connnect = (LinearLayout) findViewById(Res.getResourceId(this, "id", "llWifi_connnect"));
    	circeView = (CirceScaleView) findViewById(Res.getResourceId(this, "id", "circeView"));
    	btnBack.setOnClickListener(this);
    }
    
    private void setListener(){
    	btnBack.setOnClickListener(this);
    	subscriptionContentConter = (GestureRelativeLayout) findViewById(Res.getResourceId(this,"id","libContentConter"));
    	gestureDetector = new GestureDetector(this, new MyGestureListener(WifiSendActivity.this) {
    		
    		@Override
    		public void onFling2RightDetected() {
    			finish();
    			overridePendingTransition(Res.getResourceId(WifiSendActivity.this,
    					"anim", "scale_in_left"), Res.getResourceId(
    							WifiSendActivity.this, "anim", "slide_out_right"));
    		}
    	});
    	
    	subscriptionContentConter.setGestureDetector(gestureDetector);
    }

	@Override
	public void onClick(View v) {
		if(v.getId() == Res.getResourceId(this, "id", "btnBack")){
			finish();
		}
	}
    
    public void initData(){
    	// Without Wi-Fi no server is created here; the receiver starts one later if Wi-Fi becomes
    	// available.
    	if(CommonUtil.wifiAvailable(mContext)){
    		tv_pc_input.setText("正在获取地址..");
        	startSocketServer();
    	}else{
    		tv_pc_input.setText("");
    		tv_wifi_open_state.setText("WIFI服务未开启");
    	}
    }

	
	public void startSocketServer(){
		// Does nothing when a server object already exists. An IOException from startServer shows
		// the failure text, while any other exception is only logged.
		if(server==null){
			if(server==null){
				server = new SimpleWebServer(CommonUtil.getLocalIp(mContext), bookShlefDao, bookDao, this, uniqueId, mContext);
			}
			if(!server.isAlive()){
				try {
					server.startServer();
				} catch (IOException e) {
					e.printStackTrace();
					tv_pc_input.setText("创建服务失败");
				} catch (Exception e) {
					Log.e("server", e.toString());
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Setting server to null after stop lets a later start build a fresh instance.
		if(server!=null){
			server.stop();
			server = null;
		}
		unregisterReceiver(mWebNetBroadcastReceiver); 
	}

	@Override
	public void OnServerShutDown() {

	}

	@Override
	public void Onstart(int port) {
		// Called by the server, so the port is passed to the UI thread through message 0 instead
		// of touching views here.
		mHandler.obtainMessage(0, port).sendToTarget();
	}

	@Override
	public void Onstop() {
		// Detaching this listener and dropping the reference means later connectivity changes
		// build a new server instead of reusing the stopped one.
		server.removeServerListener();
		server = null;
	}

	@Override
	public void OnCilentConnect() {
		mHandler.sendEmptyMessage(1);
	}

	@Override
	public void OnSendBookProgress(long existLength, long totalLength) {
		// Both lengths are narrowed to int so they fit the message's arg1 and arg2; case 4 turns
		// them into a percentage.
		mHandler.obtainMessage(4, (int)existLength,(int) totalLength).sendToTarget();
	}
	
	@Override
	public void OnSendBookError(Throwable error, String fileName) {
		mHandler.obtainMessage(5, fileName).sendToTarget();
	}
	
	@Override
	public void OnSendBookStart(long totalLength) {
		mHandler.sendEmptyMessage(2);
	}
	
	@Override
	public void OnSendBookFileName(String fileName) {
		mHandler.obtainMessage(3, fileName).sendToTarget();
	}
	
	@Override
	public void OnSendBookFinish(String fileName) {
		mHandler.obtainMessage(6, fileName).sendToTarget();
	}
	
	
	public class WebNetBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
					if(CommonUtil.wifiAvailable(mContext)){
						// startSocketServer only builds a server when the field is null, so this
						// branch relies on Onstop or onDestroy having cleared it.
						if(server==null || !server.isAlive()){
					        startSocketServer();
					    }
					}else{
						// The server field is not cleared here; message 7 only changes the state
						// texts.
						if(server!=null){
							server.stop();
						}
						mHandler.sendEmptyMessage(7);
					}
				}
		}
	}
	
	@Override
	public void finish() {
		// Because finish is overridden, every way of closing the screen plays the same exit
		// animation, including the back button and the right fling.
		super.finish();
	    overridePendingTransition(Res.getResourceId(this,
    			"anim", "scale_in_left"), Res.getResourceId(
    	    			this, "anim", "slide_out_right"));
	}

}
