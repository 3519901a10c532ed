/*
 * Binds to OruService on a background thread at creation and unbinds on destruction, letting
 * subclasses adjust the bind intent in onSetupServiceIntent and react in onServiceConnected, which
 * is posted to the main thread after the binder is stored. mServiceLock guards mService and
 * mServiceBound, which the connection callbacks and unbindService change. The options menu is
 * built from the application's VoIP state, with both items hidden while an interrupted remote
 * control is awaited.
 */
package jp.co.telvezo.orullpp01.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;

import jp.co.telvezo.orullpp01.CheckTargetDevice;
import jp.co.telvezo.orullpp01.IntentFactory;
import jp.co.telvezo.orullpp01.OruApplication;
import jp.co.telvezo.orullpp01.OruService;
import jp.co.telvezo.orullpp01.R;
import jp.co.telvezo.oru.service.IOruService;

public class ServiceBindedActivity extends BaseActivity {
	/**
	 * Created on the activity's thread, so the onServiceConnected hook is delivered on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler();

	protected final Object mServiceLock = new Object();
	protected boolean mServiceBound = false;
	protected IOruService mService = null;
	protected Intent mServiceIntent = null;

	/**
	 * On disconnect the fields are cleared but no subclass hook is called.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection(){
		public void onServiceConnected(ComponentName name, IBinder binder){
			synchronized(mServiceLock){
				mService = IOruService.Stub.asInterface(binder);
				mServiceBound = true;
			}
			mHandler.post(new Runnable(){
				public void run(){
					ServiceBindedActivity.this.onServiceConnected();
				}
			});
		}
		public void onServiceDisconnected(ComponentName name){
			synchronized (mServiceLock){
				mService = null;
				mServiceBound = false;
			}
		}
    };

    protected void onSetupServiceIntent(Intent intent){
    	// サブクラスオーバライド用
    }

    protected void onServiceConnected(){
    	// サブクラスオーバライド用
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 対象端末であるかチェック
        if (!CheckTargetDevice.isTargetDevice()){
        	finish();
        }

        // 別スレッドでサービスにバインドする
        new Thread(new Runnable(){
        	public void run(){
        		// Skips binding when already bound. BIND_AUTO_CREATE creates the service if it is
        		// not running, and the intent is kept for a later stopService.
        		if (!mServiceBound){
		        	mServiceIntent = new Intent(ServiceBindedActivity.this, OruService.class);
		        	onSetupServiceIntent(mServiceIntent);
		        	bindService(mServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
        		}
        	}
        }).start();
    }

    @Override
    public void onDestroy(){
    	super.onDestroy();
    	// Passing false drops only the binding, so a service started elsewhere keeps running.
    	unbindService(false);
    }

    /**
     * Clearing the flag first makes repeated calls do nothing. With stopRunning, the service is
     * also stopped using the same intent it was bound with.
     */
    protected void unbindService(boolean stopRunning){
    	synchronized (mServiceLock){
	    	if (mServiceBound){
	    		mServiceBound = false;
	    		unbindService(mServiceConnection);
	    		if (stopRunning){
	    			stopService(mServiceIntent);
	    		}
	    	}
    	}
    }

 // メニュー準備完了通知
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
    	// Menuを取得する
    	final MenuItem voipItem = menu.findItem(R.id.menuitem_voip);
    	final MenuItem muteItem = menu.findItem(R.id.menuitem_mute);

    	// The menu is left untouched unless both items exist in it.
    	if (voipItem != null && muteItem != null){

    		// リモートコントロール中断待ちの場合は非表示に
    		boolean isRemoteControlInterruptedWait = IntentFactory.isRemoteControlInterruptedWait(getIntent());
    		if (isRemoteControlInterruptedWait){
    			voipItem.setVisible(false);
    			muteItem.setVisible(false);
    		} else {

	    		// VoiP状態を取得
	    		final OruApplication application = (OruApplication)getApplication();
	    		final int voipState = application.getVoipConnectState();

	    		// 状態判定
	    		switch (voipState){
	    		case OruApplication.RTC_VOIP_STATE_INVALID:
	    			// 非表示
	    			voipItem.setVisible(false);
	    			muteItem.setVisible(false);
	    			break;
	    		case OruApplication.RTC_VOIP_STATE_IDLE:
	    			// 開始中ボタン表示(無効)
	    			voipItem.setVisible(true);
	    			voipItem.setEnabled(false);
	    			muteItem.setVisible(false);
	    			break;
	    		case OruApplication.RTC_VOIP_STATE_ANSWER_READY:
	    			// 開始ボタン表示
	    			voipItem.setVisible(true);
	    			voipItem.setEnabled(true);
	    			voipItem.setTitle(R.string.menu_voip_start);
	    			muteItem.setVisible(false);
	    			break;
	    		case OruApplication.RTC_VOIP_STATE_CONNECTING:
	    			// 開始ボタン表示(無効)
	    			voipItem.setVisible(true);
	    			voipItem.setEnabled(false);
	    			voipItem.setTitle(R.string.menu_voip_start);
	    			muteItem.setVisible(false);
	    			break;
	    		case OruApplication.RTC_VOIP_STATE_CONNECTED:
	    			// ミュート
	    			voipItem.setVisible(false);
	    			muteItem.setVisible(true);
	    			muteItem.setEnabled(true);
	    			boolean isOn = application.getIsMuteOn();
	    			if (isOn){
	    				muteItem.setTitle(R.string.menu_mute_off);
	    			} else {
			    		muteItem.setTitle(R.string.menu_mute_on);
			    	}
	    			break;
	    		case OruApplication.RTC_VOIP_STATE_DISCONNECTED:
	    			// ミュート(無効)
	    			voipItem.setVisible(false);
	    			muteItem.setVisible(true);
	    			muteItem.setEnabled(false);
	    			break;
	    		}
    		}
    	}

		return super.onPrepareOptionsMenu(menu);
	}
}
