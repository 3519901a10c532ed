/*
 * Shows a proxy-settings dialog and reports the user's choice through ICallback; it writes nothing
 * itself. show inflates the layout, finds the two edits and fills them and a spinner from the
 * given AppPreferences, then creates the AlertDialog. mProxyAutomatic follows the spinner. In
 * manual mode the spinner handler and the text watchers enable OK only when ProxyProperties
 * accepts both the host and the port. On OK a new AppPreferences is built from the edits, the
 * mode, and the uuid and agent-install flag re-read from storage.
 */
package jp.co.telvezo.orullpp01.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import jp.co.telvezo.net.proxy.ProxyProperties;
import jp.co.telvezo.orullpp01.AppPreferences;
import jp.co.telvezo.orullpp01.R;

public class PreferencesDialog {

	/** ログ出力タグ */
	private static final String TAG = PreferencesDialog.class.getName();

	/** コンテキスト */
	private final Activity mActivity;

	/** アプリケーション共有設定情報 */
	private final AppPreferences mPreferences;

	/** プロキシポートの入力文字数の最大値 */
	private final int mMaxLengthPreferencesProxyPortEdit;

	
	/**
	 * When no callback is set, both buttons only close the dialog.
	 */
	private ICallback mCallback = null;
	private View mDialogView = null;
	private EditText mProxyHostEdit = null;
	private EditText mProxyPortEdit = null;
	private AlertDialog mAlertDialog = null;
	/**
	 * True means automatic detection; the OK handler copies it into the new preferences.
	 */
	private boolean mProxyAutomatic = true;

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param preferences アプリケーション共有設定情報
	 */
	public PreferencesDialog(Activity context, AppPreferences preferences) {
		if (context == null) {
			throw new NullPointerException("context must be not null.");
		}
		if (preferences == null) {
			throw new NullPointerException("preferences must be not null.");
		}
		mActivity = context;
		mPreferences = preferences;
		// Read once from resources; getIntegerSafety truncates port text to this length.
		mMaxLengthPreferencesProxyPortEdit = 
			mActivity.
				getResources().
					getInteger(R.integer.max_length_preferences_proxy_port_edit);
	}

	/**
	 * コールバックの設定
	 * @param callback コールバック
	 */
	public void setCallback(ICallback callback) {
		mCallback = callback;
	}
	
	/**
	 * ダイアログ表示
	 */
	public void show() {

		/** ダイアログ内のキー押下イベント（検索キーを無効にする） */
		final DialogInterface.OnKeyListener dialogOnKeyListener = new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Consumes search-key presses so they do nothing while the dialog is open; every
				// other key gets default handling.
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
					return true;
				} else {
					return false;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(R.string.preferences);
		mDialogView =
				mActivity.getLayoutInflater().inflate(R.layout.preferences, null);

		// Must run before initProxyPreferenceViews, which uses both edits; throws if the layout
		// lacks either one.
		findViews();

		initProxyPreferenceViews();

		builder.setView(mDialogView);

		setButtonLisners(builder);

		builder.setOnKeyListener(dialogOnKeyListener);

		// mAlertDialog is null until this line, and setPositiveButtonEnabled depends on it. That
		// is why nothing in the init path may trigger validation.
		mAlertDialog = builder.create();
		mAlertDialog.show();

	}

	/**
	 * 子Viewをメンバに設定する
	 */
	private void findViews() {
		mProxyHostEdit = (EditText)mDialogView.findViewById(R.id.preferences_proxy_host_edit);
		mProxyPortEdit = (EditText)mDialogView.findViewById(R.id.preferences_proxy_port_edit);
		if (mProxyHostEdit == null) {
			throw new NullPointerException(
					String.format("The view ID(%d) is not exitst.", R.id.preferences_proxy_host_edit));
		}
		if (mProxyPortEdit == null) {
			throw new NullPointerException(
					String.format("The view ID(%d) is not exitst.", R.id.preferences_proxy_port_edit));
		}
	}

	private void initProxyPreferenceViews() {
		// In automatic mode the edits stay disabled and empty. In manual mode they are filled from
		// the stored host and port.
		if (mPreferences.automaticProxySetting) {
			setProxyEditsEnabled(false);
			mProxyAutomatic = true;
		} else {
			setProxyEditsEnabled(true);
			mProxyAutomatic = false;
			mProxyHostEdit.setText(mPreferences.proxyHost);
			mProxyPortEdit.setText(Integer.toString(mPreferences.proxyPort));
		}
		setProxyDetectionMethodSpiner();
		// The watchers are added after setText, so filling the edits does not run validation while
		// mAlertDialog is still null.
		setProxyEditsListener();
	}

	/**
	 * プロキシホストとポートのEditの有効・無効を設定する
	 * @param enabled ture:有効,false:無効
	 */
	private void setProxyEditsEnabled(boolean enabled) {
		mProxyHostEdit.setEnabled(enabled);
		mProxyPortEdit.setEnabled(enabled);
	}

	/**
	 * プロキシのホストとポートのEditのリスナーを設定する。
	 */
	private void setProxyEditsListener() {
		mProxyHostEdit.addTextChangedListener(new MyTextWatcher());
		mProxyPortEdit.addTextChangedListener(new MyTextWatcher());
	}

	/** ダイアログのポジティブ・ボタンの有効・無効を切替 */
	private void setPositiveButtonEnabled(boolean enabled) {
		Button button = mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		button.setEnabled(enabled);
	}

	private void setProxyDetectionMethodSpiner() {
		final Spinner spinner = (Spinner)mDialogView.findViewById(R.id.preferences_proxy_detection_method_spiner);

		// The array index equals the spinner position: 0 is automatic and 1 is manual, matching
		// the setSelection call in the listener.
		final int[] itemIds = new int[] {
				R.string.preferences_proxy_automation,
				R.string.preferences_proxy_manual,
		};

		String[] items = new String[]{ mActivity.getString(itemIds[0]), mActivity.getString(itemIds[1]) };

		ArrayAdapter<String> adapter = new ArrayAdapter<String>
			(mActivity, android.R.layout.simple_spinner_item, items);

		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			// The spinner fires onItemSelected for its initial position 0. That first event is
			// swallowed and replaced by selecting the stored mode. For example, a stored manual
			// setting calls setSelection(1), and the next event runs the manual branch, which
			// validates the edits.
			private boolean mBlockEvent = true;

			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (mBlockEvent) {
					// スピナの初期状態をプリファレンスに合わせる
					mBlockEvent = false;
					spinner.setSelection(mPreferences.automaticProxySetting ? 0 : 1);
					return;
				}
				if (itemIds[position] == R.string.preferences_proxy_automation) {
					// 自動検出
					setProxyEditsEnabled(false);
					// Clearing fires the watchers. OK is enabled afterwards, so whatever the
					// watchers decided on the empty text is overridden, because automatic mode
					// needs no host or port.
					mProxyHostEdit.setText("");	// 戻した時に前に入力した値を復元しない様に
					mProxyPortEdit.setText("");	// 戻した時に前に入力した値を復元しない様に
					setPositiveButtonEnabled(true);
					mProxyAutomatic = true;
				} else if (itemIds[position] == R.string.preferences_proxy_manual) {
					 // 手動設定
					setProxyEditsEnabled(true);
					// Switching to manual re-validates the current text at once, so OK matches the
					// fields.
					setPositiveButtonAutomatically(
							getStringSafety(mProxyHostEdit),
							getIntegerSafety(mProxyPortEdit));
					mProxyAutomatic = false;
				} else {
					Log.e(TAG, "Unexpected item." + view.toString());
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	/**
	 * ダイアログのボタンが押された時のリスナーを設定します。
	 */
	private void setButtonLisners(AlertDialog.Builder builder) {
		
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (mCallback == null) {
					return;
				}
				
				// In automatic mode the edits are empty, so the host is "" and the port is -1,
				// passed along with mProxyAutomatic true.
				String proxyHost = getStringSafety(mProxyHostEdit);
				int proxyPort = getIntegerSafety(mProxyPortEdit);
				// The uuid and showAgentInstallDialog come from a fresh read of storage rather
				// than from mPreferences.
				AppPreferences preferences = AppPreferences.read(mActivity);
				String uuid = preferences.uuid;
				boolean showAgentInstallDialog = preferences.showAgentInstallDialog;
				AppPreferences newPreferences =
						new AppPreferences(mProxyAutomatic, proxyHost, proxyPort, uuid, showAgentInstallDialog);
				
				mCallback.onPositiveButtonClicked(dialog, which, newPreferences);
			}
		});
		
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				if (mCallback == null) {
					return;
				}
				mCallback.onNegativeButtonClicked(dialog, which);
			}
		});
		
	}

	/**
	 *  TextViewからの文字列の取得
	 *  null返却時の処理が漏れる場合があるので、非null時の処理を強制する。
	 * @param textView テキストのViewオブジェクト
	 * @return 文字列(nullの場合は空文字)
	 */
	private String getStringSafety(TextView textView) {
		String result = textView.getText().toString();
		if (result == null) {
			result = "";
		}
		return result;
	}

	/**
	 * TextViewからの数値の取得
	 * エラー時の処理が漏れる場合があるので、エラー時には-1が返却される
	 * @param textView テキストのViewオブジェクト
	 * @return 文字列→Integer変換結果(エラー時は-1)
	 */
	private int getIntegerSafety(TextView textView) {
		// Returns -1 for empty or unparsable text. Text is first cut to the configured length:
		// with a limit of 5, "123456" becomes "12345", which parses to 12345.
		String s =  getStringSafety(textView);
		int length = s.length();
		// maxLengthだけだと、数値形式に変換できるが整数の範囲を超えるエラーが発生するタイミングがある。
		if (length > mMaxLengthPreferencesProxyPortEdit) {
			s = s.substring(0, mMaxLengthPreferencesProxyPortEdit);
		}
		if ( TextUtils.isEmpty(s)) {
			return -1;
		} else {
			try {
				return Integer.valueOf(s);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				return -1;
			}
		}
	}

	private void setPositiveButtonAutomatically(
			String proxyHost,
			int proxyPort) {

		// The host is checked first, then the port; if either fails, OK is disabled.
		if (!ProxyProperties.isValidHost(proxyHost)) {
			setPositiveButtonEnabled(false);
			return;
		}
		if (!ProxyProperties.isValidPort(proxyPort)) {
			setPositiveButtonEnabled(false);
			return;
		}

		setPositiveButtonEnabled(true);
	}

	private class MyTextWatcher implements TextWatcher {
		/**
		 * Any change in either edit re-validates both fields together.
		 */
		public void afterTextChanged(Editable s) {
			setPositiveButtonAutomatically(
					getStringSafety(mProxyHostEdit),
					getIntegerSafety(mProxyPortEdit));
		}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

	/** ダイアログ押下イベントを通知するためのコールバックインタフェース */
	public interface ICallback {

		public void onPositiveButtonClicked(
				DialogInterface dialog, int which,
				AppPreferences preferences);

		public void onNegativeButtonClicked(
				DialogInterface dialog, int which);

	}

}
