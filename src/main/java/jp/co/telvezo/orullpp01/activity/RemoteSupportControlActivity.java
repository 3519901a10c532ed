package jp.co.telvezo.orullpp01.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.telvezo.oru.service.IOruService;
import jp.co.telvezo.oru.service.IOruServiceCallback;
import jp.co.telvezo.oru.service.OruServiceBase;
import jp.co.telvezo.orullpp01.FloatingIconViewService;
import jp.co.telvezo.orullpp01.IntentFactory;
import jp.co.telvezo.orullpp01.OruApplication;
import jp.co.telvezo.orullpp01.R;

/**
 * 遠隔支援中の画面の基底クラス。<br>
 * サービスにコールバックを登録し、オペレータからの要求(遠隔操作、ファイル転送、ファイル一覧、再起動)を
 * ダイアログで確認して回答をサービスに伝える。バックグラウンドに回ると再開アイコンを表示する。
 */
public class RemoteSupportControlActivity extends ServiceBindedActivity {
    private static final String TAG = RemoteSupportControlActivity.class.getSimpleName();

    // 音声通話の要求 (setVoipStateFromApp)
    private static final int VOIP_START = 0;
    private static final int VOIP_MUTE_ON = 1;
    private static final int VOIP_MUTE_OFF = 2;

    /** 画面内遷移中の表示フラグ (バックグラウンドへの移行と区別する) */
    protected static boolean mIsShowEula = false;
    protected static boolean mIsShowLicense = false;
    protected static boolean mIsShowInformation = false;

    /** 最後に再開した画面 (要求のダイアログはこの画面だけが表示する) */
    private static RemoteSupportControlActivity mTop = null;

    protected final Object mPausedLock = new Object();
    protected boolean mPaused = false;
    /** 中断画面(遠隔支援の中断中)か否か */
    protected boolean mInterrupt = false;

    /** 表示中のダイアログと、一時停止中に届いた要求 (キーは要求の種類: レイアウトID・文字列ID) */
    private final SparseArray<AlertDialog> mDialogs = new SparseArray<AlertDialog>();
    private final SparseArray<Object[]> mPending = new SparseArray<Object[]>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInterrupt = IntentFactory.isRemoteControlInterruptedWait(getIntent());
    }

    @Override
    protected void onServiceConnected() {
        new ServiceCall() {
            @Override
            void send(IOruService service, boolean yes) throws RemoteException {
                service.registerCallback(mCallback);
            }
        }.run(true);
    }

    @Override
    public void onDestroy() {
        for (int i = 0; i < mDialogs.size(); i++) {
            dismiss(mDialogs.keyAt(i));
        }
        if (mTop == this) {
            mTop = null;
        }
        new ServiceCall() {
            @Override
            void send(IOruService service, boolean yes) throws RemoteException {
                service.unregisterCallback(mCallback);
            }
        }.run(true);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        mTop = this;
        hide();
        invalidateOptionsMenu();
        // 一時停止中に届いた要求を表示する
        for (int i = 0; i < mPending.size(); i++) {
            showRequest(mPending.keyAt(i), mPending.valueAt(i));
        }
        mPending.clear();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 画面内の遷移でも終了でもなければ(バックグラウンドへの移行)、再開アイコンを表示する
        if (!mIsShowInformation && !mIsShowLicense && !mIsShowEula && !isFinishing()) {
            show();
        }
    }

    /**
     * 再開アイコンを表示する。中断画面では一時停止のアイコンになる
     * (画面のインテントの追加情報をそのまま渡す)。
     */
    private void show() {
        if (!hasWindowOverlayPermission()) {
            Log.d(TAG, "There is no permission to show an overlay view.");
            return;
        }
        startServiceOnSDKVersion(new Intent(this, FloatingIconViewService.class).putExtras(getIntent()));
    }

    /** 再開アイコンを消す。 */
    protected void hide() {
        startServiceOnSDKVersion(IntentFactory.createStopInterruptedViewIntent(this));
    }

    /**
     * 中断ボタン(終了確認でOK)。<br>
     * 遠隔支援中はセッションを終了し(サービスがサンクス画面を開く)、中断画面では復帰せずに終了する。
     */
    @Override
    protected void onConfirmAbortAccepted() {
        if (!mInterrupt) {
            new ServiceCall() {
                @Override
                void send(IOruService service, boolean yes) throws RemoteException {
                    service.stop();
                }
            }.run(true);
        }
        finishByResult(RESULT_OK);
    }

    /** メニュー: 音声通話の開始、ミュートの切替、情報画面。 */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menuitem_voip:
            showRequest(R.layout.voip_confirm_dialog, new Object[] { R.string.rtc_voip_dialog_start_voip, VOIP_START });
            break;
        case R.id.menuitem_mute:
            final boolean isMuteOn = ((OruApplication) getApplication()).getIsMuteOn();
            showRequest(R.layout.voip_confirm_dialog, isMuteOn
                    ? new Object[] { R.string.rtc_voip_dialog_mute_off, VOIP_MUTE_OFF }
                    : new Object[] { R.string.rtc_voip_dialog_mute_on, VOIP_MUTE_ON });
            break;
        default:
            mIsShowInformation = true;
            startActivity(IntentFactory.createRemoteSupportInformationIntent(getApplicationContext(), mInterrupt));
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    /** 要求をUIスレッドで受け付ける。最前面の画面だけが扱い、一時停止中なら再開時に表示する。 */
    private void request(final int kind, final Object... args) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || (mTop != null && mTop != RemoteSupportControlActivity.this && !mTop.isFinishing())) {
                    return;
                }
                synchronized (mPausedLock) {
                    if (mPaused) {
                        mPending.put(kind, args);
                        return;
                    }
                }
                showRequest(kind, args);
            }
        });
    }

    /** 要求を取り下げる(回答済み、または相手が取り消した)。 */
    private void cancel(final int... kinds) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int kind : kinds) {
                    mPending.remove(kind);
                    dismiss(kind);
                }
            }
        });
    }

    /** セッションが終了した。遠隔支援中の画面を閉じる(中断画面は残す)。 */
    private void finishSession() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!mInterrupt) {
                    finishByResult(RESULT_OK);
                }
            }
        });
    }

    /**
     * 要求のダイアログを表示する。
     * @param kind 要求の種類 (レイアウトID、またはレイアウトを持たないものはタイトルの文字列ID)
     * @param args 要求の内容
     */
    private void showRequest(final int kind, final Object[] args) {
        final OruApplication app = (OruApplication) getApplication();
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = null;
        ServiceCall answer = null;
        int positive = R.string.accept;
        int negative = R.string.decline;

        switch (kind) {
        case R.layout.remote_control_permission_dialog: {
            // 遠隔操作 (「次回も確認する」を外して許可すると永続的に許可)
            builder.setTitle(R.string.remote_control_permission_dialog_title);
            view = inflate(kind, R.id.remote_control_permission_dialog_text_view,
                    getString(R.string.remote_control_permission_dialog_desc));
            final CheckBox next = checkBox(view, R.string.remote_control_permission_dialog_confirm_next, true);
            next.setVisibility((Boolean) args[0] ? View.VISIBLE : View.GONE);
            answer = new ServiceCall() {
                @Override
                void send(IOruService service, boolean yes) throws RemoteException {
                    service.permitRemoteControl(!yes ? OruServiceBase.REMOTE_CONTROL_PERMISSION_DECLINE
                            : next.isChecked() ? OruServiceBase.REMOTE_CONTROL_PERMISSION_ACCEPT
                            : OruServiceBase.REMOTE_CONTROL_PERMISSION_ACCEPT_PERMANENTLY);
                }
            };
            break;
        }
        case R.layout.filelist_transfer_permission_dialog: {
            // ファイル一覧 (「次回も確認する」の選択はセッション中記憶する)
            builder.setTitle(R.string.filelist_transfer_permission_dialog_title);
            view = inflate(kind, R.id.textView1, getString(R.string.filelist_transfer_permission_dialog_desc));
            final CheckBox next = checkBox(view, R.string.filelist_transfer_permission_dialog_confirm_next,
                    app.getIsFirstFileListTransferPermissionDialog()
                            ? (Boolean) args[0] : app.getFileListTransferPermissionNextConfirmFlag());
            answer = new ServiceCall() {
                @Override
                void send(IOruService service, boolean yes) throws RemoteException {
                    app.setIsFirstFileListTransferPermissionDialog(false);
                    app.setFileListTransferPermissionNextConfirmFlag(next.isChecked());
                    service.permitFileListTransfer(!yes ? OruServiceBase.FILELIST_TRANSFER_PERMISSION_DECLINE
                            : next.isChecked() ? OruServiceBase.FILELIST_TRANSFER_PERMISSION_ACCEPT
                            : OruServiceBase.FILELIST_TRANSFER_PERMISSION_ACCEPT_PERMANENTLY);
                }
            };
            break;
        }
        case R.layout.file_transfer_receive_confirm_dialog:
            // 端末のファイルをオペレータに送る
            builder.setTitle(R.string.confirm_to_file_transfer_title);
            view = inflate(kind, R.id.receiveConfirmTextView, getString(R.string.confirm_to_file_transfer_desc));
            ((ListView) view.findViewById(R.id.receiveConfirmListView)).setAdapter(
                    new ArrayAdapter<String>(this, R.layout.file_transfer_list_item, (String[]) args[0]));
            answer = new ServiceCall() {
                @Override
                void send(IOruService service, boolean yes) throws RemoteException {
                    service.permitFileTransfer(yes);
                }
            };
            break;
        case R.layout.file_transfer_send_confirm_dialog:
            // オペレータのファイルを端末のフォルダに受け取る
            builder.setTitle(R.string.confirm_to_file_transfer_send_title);
            view = inflate(kind, R.id.sendConfirmTextView, getString(R.string.confirm_to_file_transfer_send_desc, args[0]));
            ((ListView) view.findViewById(R.id.sendConfirmListView)).setAdapter(
                    new ArrayAdapter<String>(this, R.layout.file_transfer_list_item, (String[]) args[1]));
            answer = new ServiceCall() {
                @Override
                void send(IOruService service, boolean yes) throws RemoteException {
                    service.permitFileTransferWithDest(yes);
                }
            };
            break;
        case R.string.reboot_permission_dialog_title:
            builder.setTitle(kind).setMessage(R.string.reboot_permission_dialog_desc);
            answer = new ServiceCall() {
                @Override
                void send(IOruService service, boolean yes) throws RemoteException {
                    service.permitReboot(yes);
                }
            };
            break;
        case R.layout.voip_confirm_dialog:
            builder.setTitle(R.string.rtc_voip_dialog_title);
            view = inflate(kind, R.id.textView1, getString((Integer) args[0]));
            positive = R.string.yes;
            negative = R.string.no;
            answer = new ServiceCall() {
                @Override
                void send(IOruService service, boolean yes) throws RemoteException {
                    if (yes) {
                        service.setVoipStateFromApp((Integer) args[1]);
                    }
                }
            };
            break;
        case R.string.mediaprojection_stopped_title:
            builder.setTitle(kind).setMessage(R.string.mediaprojection_stopped_message);
            break;
        default:
            // R.string.confirm_to_file_transfer_error
            builder.setTitle(R.string.confirm_to_file_transfer_title).setMessage(kind);
            break;
        }

        if (answer != null) {
            builder.setPositiveButton(positive, answer).setNegativeButton(negative, answer);
        } else {
            builder.setPositiveButton(R.string.ok, null);
        }
        dismiss(kind);
        final AlertDialog dialog = builder.setView(view).setCancelable(false)
                .setOnKeyListener(getDialogOnKeyListener()).create();
        mDialogs.put(kind, dialog);
        dialog.show();
    }

    private void dismiss(int kind) {
        if (mDialogs.get(kind) != null) {
            mDialogs.get(kind).dismiss();
        }
    }

    /** レイアウトを展開し、説明文を設定する */
    private View inflate(int layout, int textViewId, CharSequence text) {
        final View view = getLayoutInflator().inflate(layout, null);
        ((TextView) view.findViewById(textViewId)).setText(text);
        return view;
    }

    /** 「次回も確認する」チェックボックスを設定する */
    private CheckBox checkBox(View view, int text, boolean checked) {
        final CheckBox box = (CheckBox) view.findViewById(R.id.confirmNextTimeCheckBox);
        box.setText(text);
        box.setChecked(checked);
        return box;
    }

    /** サービスを呼び出す。ダイアログのボタン(肯定: yes)にも使う。 */
    private abstract class ServiceCall implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            run(which == DialogInterface.BUTTON_POSITIVE);
        }

        void run(boolean yes) {
            synchronized (mServiceLock) {
                if (mService == null) {
                    Log.w(TAG, "service is not bound.");
                    return;
                }
                try {
                    send(mService, yes);
                } catch (RemoteException e) {
                    Log.e(TAG, e.toString());
                }
            }
        }

        abstract void send(IOruService service, boolean yes) throws RemoteException;
    }

    private final IOruServiceCallback mCallback = new IOruServiceCallback.Stub() {
        @Override
        public void onConnected() {
        }

        @Override
        public void onStopRequested() {
            finishSession();
        }

        @Override
        public void onStopped() {
            finishSession();
        }

        @Override
        public void onInterruptRequested() {
            // セッション終了後、サービスが中断画面を開く
            Log.i(TAG, "onInterruptRequested()");
        }

        @Override
        public void onRemoteControlRequested(boolean acceptsPermanently) {
            request(R.layout.remote_control_permission_dialog, acceptsPermanently);
        }

        @Override
        public void onRemoteControlPermitted(int permission) {
            cancel(R.layout.remote_control_permission_dialog);
        }

        @Override
        public void onFileListTransferRequested(boolean nextConfirm) {
            request(R.layout.filelist_transfer_permission_dialog, nextConfirm);
        }

        @Override
        public void onFileListTransferPermitted(int permission) {
            cancel(R.layout.filelist_transfer_permission_dialog);
        }

        @Override
        public void onFileTransferReceiveRequested(String[] fileNames) {
            request(R.layout.file_transfer_receive_confirm_dialog, (Object) fileNames);
        }

        @Override
        public void onFileTransferSendRequestedWithDest(String destDir, String[] fileNames) {
            request(R.layout.file_transfer_send_confirm_dialog, destDir, fileNames);
        }

        @Override
        public void onFileTransferError() {
            cancel(R.layout.file_transfer_receive_confirm_dialog, R.layout.file_transfer_send_confirm_dialog);
            request(R.string.confirm_to_file_transfer_error);
        }

        @Override
        public void onRebootRequested() {
            request(R.string.reboot_permission_dialog_title);
        }

        @Override
        public void onRebootPermitted(boolean permitted) {
            cancel(R.string.reboot_permission_dialog_title);
        }

        @Override
        public void onMediaProjectionStopped() {
            request(R.string.mediaprojection_stopped_title);
        }
    };
}
