/*
 * Asks for a user name and password for one proxy server in a dialog that cannot be cancelled,
 * with the proxy string placed between two resource texts in the message. OK reads both edits at
 * click time and passes them to the callback. The finish button reports only the click, and
 * search-key presses are consumed. With no callback set, both buttons just close the dialog.
 */
package jp.co.telvezo.orullpp01.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import jp.co.telvezo.orullpp01.R;

public class ProxyServerAccountDialog {

	private final Activity mActivity;
	private final String mProxyUrl;

	private ICallback mCallback = null;

	/** コンストラクタ */
	public ProxyServerAccountDialog(
			Activity context,
			String proxyServer) {

		if (context == null) {
			throw new NullPointerException("context must be not null.");
		}
		// The proxy string is required because it is appended into the message.
		if (proxyServer == null) {
			throw new NullPointerException("proxyServer must be not null.");
		}

		mActivity = context;
		mProxyUrl = proxyServer;
	}

	/** コールバックの設定 */
	public void setCallback(ICallback callback) {
		mCallback = callback;
	}

	public void show() {

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

		/** ダイアログ内のキー押下イベント（検索キーを無効にする） */
		final DialogInterface.OnKeyListener dialogOnKeyListener = new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
					return true;
				} else {
					return false;
				}
			}
		};

		builder.setTitle(R.string.confirm_to_proxy_server_authentication_title);
		// Not cancelable, so the back key does not dismiss it; the buttons are the only way to
		// close it.
		builder.setCancelable(false);
		// The message is content1, then the proxy string, then content2.
		builder.setMessage(
				new StringBuffer().append(
						mActivity.getString(R.string.confirm_to_proxy_server_authentication_content1)).
						append(mProxyUrl).
						append(mActivity.getString(R.string.confirm_to_proxy_server_authentication_content2)).
						toString());
		// Declared final so the OK listener can look up the edits inside this view.
		final View dialogView = mActivity.getLayoutInflater().inflate(R.layout.proxy_server_authentication, null);
		builder.setView(dialogView);

		// set Button Lisners
		setButtonLisners(builder, dialogView);
		builder.setOnKeyListener(dialogOnKeyListener);

		// builder.show() creates and shows the dialog; no reference is kept, so this class cannot
		// dismiss it later.
		builder.show();
	}

	private void setButtonLisners(AlertDialog.Builder builder, final View dialogView) {
		
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				if (mCallback == null) {
					return;
				}

				// The edits are looked up on each click, and their text is passed as entered,
				// without trimming or checks.
				EditText proxyServerUserNameEdit = (EditText) dialogView.findViewById(R.id.proxy_server_user_name_edit);
				EditText proxyServerPasswordEdit = (EditText) dialogView.findViewById(R.id.proxy_server_password_edit);

				String proxyUserName = proxyServerUserNameEdit.getText().toString();
				String proxyPassword = proxyServerPasswordEdit.getText().toString();

				mCallback.onPositiveButtonClicked(dialog, which, proxyUserName, proxyPassword);
			}
		});

		// The negative button is labelled with R.string.finish and only notifies the callback.
		builder.setNegativeButton(R.string.finish, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				if (mCallback == null) {
					return;
				}
				mCallback.onNegativeButtonClicked(dialog, which);
			}
		});
	}

	public interface ICallback {
		public void onPositiveButtonClicked(
				DialogInterface dialog,	int which,
				String userName, String password);

		public void onNegativeButtonClicked(
				DialogInterface dialog, int which);
	}

}
