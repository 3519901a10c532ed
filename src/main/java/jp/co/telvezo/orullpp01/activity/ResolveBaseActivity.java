/*
 * Shows the resolver's overlay when a resolver screen goes to the background and hides it when the
 * screen returns, through an IResolverView held in a static field shared by every instance.
 * onPause skips showing when finishing or while any of the three static flags is set. show also
 * requires overlay-window permission.
 */
package jp.co.telvezo.orullpp01.activity;

import android.os.RemoteException;
import android.util.Log;

import jp.co.telvezo.oru.service.IResolverView;

public class ResolveBaseActivity extends BaseActivity {

	private static final String TAG = "ResolveActivity";

	protected static IResolverView mService = null;
	protected static boolean mIsShowInformation = false;
	protected static boolean mIsShowLicense = false;
	protected static boolean mIsShowEula = false;

	@Override
	public void onPause(){
		super.onPause();

		if (!mIsShowInformation && !mIsShowLicense && !mIsShowEula){
			// Finishingでないときのみ表示を試みる
			if (!isFinishing()){
				show();
			}
		}
	}

	@Override
	public void onResume(){
		super.onResume();
		hide();
	}

	protected void show(){
		if (mService != null){
			try {
				if (!hasWindowOverlayPermission()){
					Log.d(TAG, "There is no permission to show an overlay view.");
					return;
				}
				mService.show();
			} catch (RemoteException e){
				Log.e(TAG, e.toString());
			}
		}
	}

	/**
	 * Returns true whenever a service is bound, even if the remote hide call failed;
	 * ResolveActivity uses false only to defer the hide.
	 */
	protected boolean hide(){
		// サービスが無ければ失敗
		if (mService == null) return false;
		// リソルバー隠す
		try {
			mService.hide();
		} catch (RemoteException e){
			Log.e(TAG, e.toString());
		}
		// バインド済みの場合のみ成功
		return true;
	}
}
