/*
 * Sends one Book, taken from the "book" serializable extra, to a nearby Bluetooth device from a
 * panel drawn over a transparent background. findBluetoothDev checks for an adapter and asks the
 * user to turn Bluetooth on if it is off; searchBluetoothDev then runs discovery and collects
 * devices through a broadcast receiver. When discovery ends, message 2 shows the list, and tapping
 * an entry builds a FileSendByBluetooth that gets this activity's handler. Handler message 3 runs
 * that sender on a new thread and closes the screen, while messages 1, 4 and 5 report failures. A
 * tap outside the panel plays an exit animation and finishes the activity.
 */
package com.elnoren.booktransfer;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.Toast;

import com.elnoren.core.Res;
import com.elnoren.other.document.Book;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BluetoothSendActivity extends Activity{
    private static final int ACTION_REQUEST_ENABLE_CODE = 0;
    private  static final String TAG = "BluetoothSendActivity";
    private LinearLayout ll_booksend;
    private TextView tv_booksend;
    private ProgressBar pb_bluetooth_pro;
    private TextView tv_bluetooth_status;
    private LinearLayout ll_bluetooth_tip;
    private ListView lv_bluetooth_list;
    private LinearLayout ll_bs;
    /**
     * Read once in onCreate from the intent extras; its title fills the header and it is handed to
     * FileSendByBluetooth.
     */
    private Book book;

    private BluetoothAdapter ba;
    private BroadcastReceiver bcr;
    /**
     * Left null until the first ACTION_FOUND broadcast, so every reader checks for null or only
     * runs after a device was added.
     */
    private List<BluetoothDevice> list_bd;
    private Handler handler;
    private Context mContext;
    /**
     * Set only when a list entry is tapped; handler case 3 runs it, so that message must come
     * after a device was chosen.
     */
    private FileSend fs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;
        setContentView(Res.getResourceId(this, "layout", "activity_bluetooth_send"));
        initViews();
        Intent intent = getIntent();
        Bundle extra = intent.getExtras();
        book = (Book) extra.getSerializable("book");
        // The layout's text acts as a format pattern, and String.format fills it with the book
        // title.
        String booksend = tv_booksend.getText().toString();
        tv_booksend.setText(String.format(booksend, book.title));
        // Created on the main thread in onCreate and passed to FileSendByBluetooth, so posts from
        // the sending side update the UI here.
        handler = new Handler() {
        	@Override
    		public void handleMessage(Message msg) {
    			switch(msg.what){
    			case 1:
    				pb_bluetooth_pro.setVisibility(View.INVISIBLE);
    				tv_bluetooth_status.setText(Res.getResourceId(mContext, "string", "bluetooth_dev_not_found"));
    				break;
    			case 2:
    		        showBtDevList();
    				break;
    			case 3:
    				// The sender keeps running on its own thread after the activity finishes.
    				new Thread(fs).start();
    				finish();
    				break;
    			case 4:
    				connectBluetoothDevFail();
    				break;
    			case 5:
    				Toast toast = Toast.makeText(BluetoothSendActivity.this, Res.getResourceId(mContext, "string", "bluetooth_connect_fail"), Toast.LENGTH_LONG);
    				toast.show();
    				Log.d(TAG, "show Toast!");
    				// Unlike case 4, which only shows the toast and leaves the device list open,
    				// this case also closes the screen.
    				finish();
    				break;
    			}
    		}
        };
        
        //点击透明区域，关闭当前的View
        ll_bs.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                
                int id = v.getId();
                // Returning true for every action, ACTION_DOWN included, keeps the gesture
                // delivered to this listener, so ACTION_UP arrives here.
                switch(event.getAction() & MotionEvent.ACTION_MASK){
                case MotionEvent.ACTION_UP:
                        if(id == Res.getResourceId(BluetoothSendActivity.this, "id", "ll_bs")){
                            //是一个点击事件
                            float downX = event.getX();
                            float downY = event.getY();
                            // beyond is true when the touch lies strictly inside ll_booksend's
                            // left, top, right and bottom, which are in its parent's coordinates.
                            // With left 100 and right 500, x 100 counts as outside and closes the
                            // screen.
                            boolean b = beyond(downX, downY, ll_booksend);
                            Log.d(TAG, "notColseFileSendWidow:" + b);
                            if(!b){
                              //在一定时间后进行退出Activity操作
                              TimerTask finishActivity = new TimerTask() {
                                  @Override
                                  public void run() {
                                      BluetoothSendActivity.this.finish();
                                  }
                              };
                              // The exit animation is started first, and finish is delayed 450 ms
                              // on the Timer's thread so the animation can play before the
                              // activity goes.
                              Timer timer = new Timer();
                              finishAnimation();
                              timer.schedule(finishActivity, 450);
                            }
                        }
                        break;
                case MotionEvent.ACTION_DOWN:
                        break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_OUTSIDE:
                        break;
                }
                return true;
            }
            
            private boolean beyond(float x,float y,View view){
                boolean b = x > view.getLeft() && x < view.getRight() 
                        && y > view.getTop() && y < view.getBottom();
                
                return b;
            }
            //关闭时的滑出动画
            private void finishAnimation(){
                Animation mAnimation = AnimationUtils.loadAnimation(BluetoothSendActivity.this, Res.getResourceId(mContext, "anim", "recent_finish"));
                ll_booksend.startAnimation(mAnimation);
            }
        });
        findBluetoothDev();
    }
    
    /**
     * 初始化视图控件
     */
    private void initViews()
    {
        tv_booksend = (TextView) findViewById(Res.getResourceId(this, "id", "book_on_send"));
        pb_bluetooth_pro = (ProgressBar) findViewById(Res.getResourceId(this, "id", "bluetooth_pro"));
        tv_bluetooth_status = (TextView) findViewById(Res.getResourceId(this, "id", "bluetooth_status"));
        ll_bluetooth_tip = (LinearLayout) findViewById(Res.getResourceId(this, "id", "bluetooth_tip"));
        lv_bluetooth_list = (ListView)findViewById(Res.getResourceId(this, "id", "bluetooth_list"));
        ll_bs = (LinearLayout) findViewById(Res.getResourceId(this, "id", "ll_bs"));
        ll_booksend = (LinearLayout)findViewById(Res.getResourceId(this, "id", "ll_booksend"));
    }
    
    /**
     * 查询本机是否存在蓝牙设备
     */
    private void findBluetoothDev(){
        ba = BluetoothAdapter.getDefaultAdapter();
        if(ba == null){
            //未发现蓝牙设备
            pb_bluetooth_pro.setVisibility(View.INVISIBLE);
            tv_bluetooth_status.setText(Res.getResourceId(mContext, "string", "bluetooth_not_found"));
            return ;
        }
        // The request result is handled in onActivityResult with ACTION_REQUEST_ENABLE_CODE.
        if(!ba.isEnabled()){
            Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enabler, ACTION_REQUEST_ENABLE_CODE);
        }else{
            //可以查询
            searchBluetoothDev();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The adapter state is checked instead of resultCode, so discovery starts whenever
        // Bluetooth ended up enabled.
        if(requestCode == ACTION_REQUEST_ENABLE_CODE){
            //开启蓝牙的请求返回
            if(ba.isEnabled()){
                //确认开启蓝牙,开始查询蓝牙
                searchBluetoothDev();
            }else{
                //蓝牙未开启
                pb_bluetooth_pro.setVisibility(View.INVISIBLE);
                tv_bluetooth_status.setText(Res.getResourceId(mContext, "string", "bluetooth_open_fail"));
                return ;
            }
        }
    }
    
    
    /**
     * 查询蓝牙设备
     */
    private void searchBluetoothDev(){
      tv_bluetooth_status.setText(Res.getResourceId(mContext, "string", "search_bluetooth"));
      // Discovery is only started when none is running; the receiver below is registered either
      // way.
      if(!ba.isDiscovering()){
          ba.startDiscovery();
      }
      IntentFilter itf = new IntentFilter();
      itf.addAction(BluetoothDevice.ACTION_FOUND);
      itf.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
      bcr = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(BluetoothDevice.ACTION_FOUND.equals(action) ){
                //发现设备
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                //添加到集合
                Log.v(TAG, "find device:" + device.getName() + device.getAddress());
                if(list_bd == null){
                    list_bd = new ArrayList<BluetoothDevice>();
                }
                //将相同设备去除
                List<BluetoothDevice> bdNeedRemoved = new ArrayList<BluetoothDevice>();
                for(BluetoothDevice bd : list_bd){
                    if(bd.getAddress().equals(device.getAddress())){
                        bdNeedRemoved.add(bd);
                    }
                }
                // A repeated address replaces the older entry and moves to the end; for example,
                // [A, B] with A found again becomes [B, A].
                list_bd.removeAll(bdNeedRemoved);
                list_bd.add(device);
            }else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)){
            	Log.v(TAG, "find device over!");
                // The receiver removes itself once discovery ends, so later ACTION_FOUND
                // broadcasts are not collected.
                BluetoothSendActivity.this.unregisterReceiver(this);
                handler.sendEmptyMessage(2);
            }
        }
    };
    registerReceiver(bcr, itf);
    }
    
    
    
    /**
     * 展示查找到的蓝牙设备
     */
    private void showBtDevList(){
        Log.d(TAG, "showBtDevList()");
        // Covers both cases: no device was ever found (list still null), or the list is empty.
        if(list_bd == null || list_bd.isEmpty()){
            //未发现蓝牙设备
            pb_bluetooth_pro.setVisibility(View.INVISIBLE);
            tv_bluetooth_status.setText(Res.getResourceId(mContext, "string", "bluetooth_dev_not_found"));
            return ;
        }
        //展示设备
        ll_bluetooth_tip.setVisibility(View.GONE);
        lv_bluetooth_list.setVisibility(View.VISIBLE);
        BtUserAdapter bua = new BtUserAdapter();
        lv_bluetooth_list.setAdapter(bua);
        lv_bluetooth_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The ListView position indexes list_bd directly, because BtUserAdapter shows
                // list_bd in order.
                connectBluetoothDev(list_bd.get(position));
            }
        });
    }
    
    /**
     * 连接蓝牙设备
     */
    private void connectBluetoothDev(BluetoothDevice device){
        Log.d(TAG, "devName:" + device.getName());
        // Only builds the sender; the transfer starts when handler message 3 arrives.
        fs = new FileSendByBluetooth(device, book, this, handler);
    }
    class BtUserAdapter extends BaseAdapter{
        public int getCount(){
            return list_bd.size();
        }
        public Object getItem(int n){
            return list_bd.get(n);
        }
        /**
         * Every row reports id 0; the click handler uses position, not id.
         */
        public long getItemId(int id){
            return 0;
        }
        public View getView(int p, View cv, ViewGroup vg){
            // A recycled row view is reused, and only a new one is inflated.
            if(cv == null){
                cv = getLayoutInflater().inflate(Res.getResourceId(vg.getContext(), "layout", "file_send_item"),null);
            }
            TextView tv = (TextView)cv.findViewById(Res.getResourceId(BluetoothSendActivity.this, "id", "tv_item"));
            tv.setText(list_bd.get(p).getName());
            return cv;
        }
    }
    
    private void connectBluetoothDevFail(){
        Toast toast = Toast.makeText(BluetoothSendActivity.this, Res.getResourceId(mContext, "string", "bluetooth_connect_fail"), Toast.LENGTH_LONG);
        toast.show();
    }
    
    protected void onDestroy() {
      // The try is there because the receiver may already have unregistered itself after discovery
      // finished, and a second unregisterReceiver call throws IllegalArgumentException.
      if(bcr != null){
          try{
              unregisterReceiver(bcr);
          }catch(Exception e){}
      }
      super.onDestroy();
    }
}
