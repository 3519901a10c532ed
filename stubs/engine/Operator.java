/*
 * Stand-in for the operator at the far end of the native remote-support engine (libtrtc, liboru):
 * the operator's console, its session and the engine's side of each connection.
 * ShadowNativeRemoteTask and ShadowRtc route the app's native calls here. The public methods are
 * the operator's actions and the reads of what came back; an action is queued and delivered inside
 * the next NativeRemoteTask.progress() on the task's thread, by calling the app's peers as the
 * engine does. Calls wait for their answer at most TIMEOUT_MS (null / false / -1 when none came).
 */
package engine;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import jp.co.telvezo.orcp1.common.Rtc;
import jp.co.telvezo.oru.base.OruStatus;
import jp.co.telvezo.oru.peer.Command;

public final class Operator {
    private static final String TAG = "Operator";

    /** How long a call waits for its answer. */
    public static final long TIMEOUT_MS = 10000;

    /** Bytes per block when the operator sends a file. */
    private static final int BLOCK = 4096;

    /** The roles the operator's console declares in its SysInfo caps (it speaks Unicode). */
    private static final String ROLES = "Unicode";

    /** Rtc.Status values the engine passes through. */
    static final int RTC_IDLE = Rtc.Status.IDLE, RTC_ANSWER_READY = Rtc.Status.ANSWER_READY,
            RTC_ANSWER_SENT = Rtc.Status.ANSWER_SENT, RTC_CONNECTED = Rtc.Status.CONNECTED,
            RTC_DISCONNECTED = Rtc.Status.DISCONNECTED;

    /** A step's result meaning "run me again in the next progress()". */
    static final Object AGAIN = new Object();

    /** One piece of engine work done inside progress(), on the task's thread. */
    interface Step {
        Object run(Task t) throws Exception;
    }

    private static final class Op {
        final Step step;
        final CompletableFuture<Object> done = new CompletableFuture<>();

        Op(Step step) {
            this.step = step;
        }
    }

    /** The engine's side of one connection: one native task pointer. */
    static final class Task {
        final long ptr;
        final Operator op;
        final Map<String, Object> peers = new LinkedHashMap<>();
        volatile int status = OruStatus.FULL_DUPLEX_SETUP;
        volatile boolean closed, dropped;
        Object frameBuffer, input, sysInfo;
        Rtc.ICallback rtcCallback;
        Rtc rtc;
        int rtcState;
        boolean screenStarted, pointing, painting;

        Task(long ptr, Operator op) {
            this.ptr = ptr;
            this.op = op;
        }

        Object peer(String name) {
            return peers.get(name);
        }
    }

    private static final AtomicLong sNextPtr = new AtomicLong(0x7f000000L);
    private static final AtomicInteger sSerial = new AtomicInteger();
    private static final Map<Long, Task> sTasks = new ConcurrentHashMap<>();
    private static final Map<String, Operator> sSessions = new ConcurrentHashMap<>();

    private final int mSerial;
    private final String mId;
    private final ServerSocket mSocket;
    private volatile Task mTask;
    private volatile boolean mEnded;
    private final Queue<Op> mOps = new ConcurrentLinkedQueue<>();
    private final List<String> mReplies = new ArrayList<>();
    private final List<String> mUnread = new ArrayList<>();

    // file sent by the operator, file fetched from the device, folder listing
    private volatile ArrayDeque<byte[]> mOutBlocks;
    private volatile boolean mOutPushed;
    private volatile Boolean mOutResult, mInResult, mListResult;
    private final ByteArrayOutputStream mIn = new ByteArrayOutputStream();
    private final List<String> mListing = new ArrayList<>();
    private volatile long mTimerStart;

    private Operator() {
        mSerial = sSerial.incrementAndGet();
        mId = String.format("op%d%08x", mSerial, (int) System.nanoTime());
        try {
            mSocket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- session ----

    /** Opens an operator session; hand its address, port and id to the web API stand-in (takeCall). */
    public static Operator openSession() {
        Operator op = new Operator();
        sSessions.put(op.mId, op);
        return op;
    }

    public String id() {
        return mId;
    }

    public String address() {
        return mSocket.getInetAddress().getHostAddress();
    }

    public int port() {
        return mSocket.getLocalPort();
    }

    /** Status (OruStatus) of the device's current connection; 0 while none. */
    public int status() {
        Task t = mTask;
        return t == null ? 0 : t.status;
    }

    /** Waits until a device is connected and the session is open (810). */
    public boolean awaitOpen() {
        return await(() -> status() == OruStatus.FULL_DUPLEX ? Boolean.TRUE : null) != null;
    }

    /** The operator ends the session: the device sees 811. */
    public void endSession() {
        mEnded = true;
        try {
            mSocket.close();
        } catch (IOException ignored) {
        }
    }

    /** The link to the device drops (812); the session stays open for the device to reconnect. */
    public void dropLink() {
        Task t = mTask;
        if (t != null) {
            mTask = null;
            t.dropped = true;
        }
    }

    /** Waits until no device is connected (after an end, a drop or the device's close). */
    public boolean awaitDisconnected() {
        return await(() -> mTask == null ? Boolean.TRUE : null) != null;
    }

    /** Every native call the app made on this session's connections, in order. */
    public List<String> replies() {
        synchronized (mReplies) {
            return new ArrayList<>(mReplies);
        }
    }

    /** Waits for the next reply (not taken before) that starts with prefix, and takes it. */
    public String takeReply(String prefix) {
        return await(() -> {
            synchronized (mReplies) {
                for (Iterator<String> i = mUnread.iterator(); i.hasNext(); ) {
                    String s = i.next();
                    if (s.startsWith(prefix)) {
                        i.remove();
                        return s;
                    }
                }
                return null;
            }
        });
    }

    // ---- operator actions ----

    public boolean requestRemoteControl(boolean needConfirm, boolean permitPermanently) {
        return deliver("RemoteControl", "onRequested", needConfirm, permitPermanently);
    }

    public boolean cancelRemoteControl() {
        return deliver("RemoteControl", "onCanceled");
    }

    public boolean finishRemoteControl() {
        return deliver("RemoteControl", "onFinished");
    }

    /** Moves the operator's pointer: the input handler's mouse event and the cursor overlay. */
    public boolean movePointer(int x, int y) {
        return Boolean.TRUE.equals(run(t -> {
            Object r = call(t.input, "onMouseEvent", x, y, 0, 0);
            call(t.peer("RemoteControl"), "onCursorMoved", x, y);
            return r;
        }));
    }

    public boolean tap(int x, int y) {
        return Boolean.TRUE.equals(run(t -> (Boolean) call(t.input, "onTouchEventStarted", 0, x, y)
                & (Boolean) call(t.input, "onTouchEventFinished")));
    }

    public boolean key(int keyCode) {
        return Boolean.TRUE.equals(run(t -> (Boolean) call(t.input, "onKeyboardEvent", true, keyCode)
                & (Boolean) call(t.input, "onKeyboardEvent", false, keyCode)));
    }

    public boolean paste(String text) {
        return Boolean.TRUE.equals(run(t -> call(t.input, "onClipboardTextEvent", 1,
                text.getBytes(StandardCharsets.UTF_8))));
    }

    public boolean pushUrl(String url) {
        return deliver("UrlPush", "onPushed", url);
    }

    /** Runs a command (wantsResult) or a settings shortcut; waits for the app's result. */
    public Command.Result runCommand(String command, boolean wantsResult) {
        boolean[] started = {false};
        return (Command.Result) run(t -> {
            Object c = t.peer("Command");
            if (!started[0]) {
                started[0] = true;
                call(c, "onExecuteStart", command, wantsResult);
            }
            Object r = call(c, "onCheckExecuted");
            return r == null ? AGAIN : r;
        });
    }

    /** Offers a file for the device folder destDir; the blocks follow once the app permits. */
    public boolean sendFile(String destDir, String name, byte[] data) {
        ArrayDeque<byte[]> blocks = new ArrayDeque<>();
        for (int i = 0; i == 0 || i < data.length; i += BLOCK) {
            blocks.add(Arrays.copyOfRange(data, i, Math.min(data.length, i + BLOCK)));
        }
        mOutBlocks = blocks;
        mOutPushed = false;
        mOutResult = null;
        return deliver("FileTransfer", "onSendRequestWithDest", destDir, new String[] {name});
    }

    /** Waits for the end of the file sent: true when pushed, false when refused or failed. */
    public boolean awaitFileSent() {
        return Boolean.TRUE.equals(await(() -> mOutResult));
    }

    /** Asks for a device file; its blocks come once the app permits. */
    public boolean fetchFile(String path) {
        synchronized (mIn) {
            mIn.reset();
        }
        mInResult = null;
        return deliver("FileTransfer", "onReceiveRequest", (Object) new String[] {path});
    }

    /** Waits for the file asked for: its bytes, or null when refused or failed. */
    public byte[] awaitFetchedFile() {
        if (!Boolean.TRUE.equals(await(() -> mInResult))) {
            return null;
        }
        synchronized (mIn) {
            return mIn.toByteArray();
        }
    }

    /** Lists a device folder: the XML blocks the app sends until the last; null when refused. */
    public List<String> listFolder(String dir) {
        synchronized (mListing) {
            mListing.clear();
        }
        mListResult = null;
        if (!deliver("FileListTransfer", "onFileListTransferEvent", dir)
                || !Boolean.TRUE.equals(await(() -> mListResult))) {
            return null;
        }
        synchronized (mListing) {
            return new ArrayList<>(mListing);
        }
    }

    /** Points at x, y (the point indicator starts and shows on the first call). */
    public boolean point(int x, int y) {
        return Boolean.TRUE.equals(run(t -> {
            Object pi = t.peer("PointIndicator");
            if (!t.pointing) {
                t.pointing = true;
                call(pi, "onStarted");
                call(pi, "onShow");
            }
            call(pi, "onIndicate", x, y);
            return true;
        }));
    }

    public boolean stopPointing() {
        return Boolean.TRUE.equals(run(t -> {
            t.pointing = false;
            call(t.peer("PointIndicator"), "onHide");
            call(t.peer("PointIndicator"), "onStopped");
            return true;
        }));
    }

    /**
     * Draws one stroke through the points x0, y0, x1, y1, ... When painting has not started, the operator
     * first picks the pen (its own step, as the engine delivers it) and draws once the app shows the overlay.
     */
    public boolean paint(int... xy) {
        Object picked = run(t -> {
            if (t.painting) {
                return false;
            }
            t.painting = true;
            call(t.peer("DesktopPaint"), "onStarted");
            return true;
        });
        if (picked == null || (Boolean) picked && await(Operator::paintAreaShown) == null) {
            return false;
        }
        return Boolean.TRUE.equals(run(t -> {
            Object dp = t.peer("DesktopPaint");
            call(dp, "onStartedDraw", xy[0], xy[1]);
            for (int i = 2; i + 2 < xy.length; i += 2) {
                call(dp, "onIndicated", xy[i], xy[i + 1]);
            }
            call(dp, "onStoppedDraw", xy[xy.length - 2], xy[xy.length - 1]);
            return true;
        }));
    }

    /** What the operator sees of the device's screen: the paint overlay (a plain SurfaceView window) shown. */
    private static Boolean paintAreaShown() {
        WindowManager wm = RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v instanceof SurfaceView && !(v instanceof GLSurfaceView) && v.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return null;
    }

    public boolean clearPaint() {
        return deliver("DesktopPaint", "onCleared");
    }

    public boolean stopPainting() {
        return Boolean.TRUE.equals(run(t -> {
            t.painting = false;
            call(t.peer("DesktopPaint"), "onStopped");
            return true;
        }));
    }

    /** Shows the operator's timer; while shown, the elapsed time is sent every second. */
    public boolean showTimer() {
        return Boolean.TRUE.equals(run(t -> {
            call(t.peer("Timer"), "onVisibleChanged", true);
            long start = System.currentTimeMillis();
            mTimerStart = start;
            long[] sent = {-1};
            later(u -> {
                if (mTimerStart != start) {
                    return null;
                }
                long elapsed = System.currentTimeMillis() - start;
                if (elapsed / 1000 != sent[0]) {
                    sent[0] = elapsed / 1000;
                    call(u.peer("Timer"), "onUpdated", elapsed);
                }
                return AGAIN;
            });
            return true;
        }));
    }

    public boolean hideTimer() {
        mTimerStart = 0;
        return deliver("Timer", "onVisibleChanged", false);
    }

    public boolean requestReboot(boolean requesterIsController) {
        return deliver("Reboot", "onRequested", requesterIsController);
    }

    /** System information of a selector (0-4): the device's items as {key, value}. */
    @SuppressWarnings("unchecked")
    public List<String[]> systemInformation(int selector) {
        List<String[]> items = new ArrayList<>();
        boolean[] pushed = {false};
        return (List<String[]>) run(t -> {
            if (!pushed[0]) {
                pushed[0] = true;
                call(t.sysInfo, "pushItems", (Object) new byte[] {(byte) selector});
            }
            while ((Boolean) call(t.sysInfo, "hasMoreItems")) {
                Object item = call(t.sysInfo, "popItem");
                if (item == null) {
                    return AGAIN; // still being gathered: the next progress() asks again
                }
                items.add(new String[] {(String) call(item, "getKey"), (String) call(item, "getValue")});
            }
            return items;
        });
    }

    /** Hands the session over; the app reports the new receipt number (reportEscalationReceiptNumber). */
    public boolean escalate(int receiptNumber) {
        return deliver("Escalation", "onStartRequested", String.format(
                "ReceiptNumber=%d\r\nSessionID=%s\r\nSupportLogId=%d\r\n", receiptNumber, mId, mSerial));
    }

    public boolean setClipboard(String text) {
        return deliver("ClipboardSharing", "onSetClipboard", text);
    }

    /** The desktop orientation the app answers (0-3), -1 when none came. */
    public int requestOrientation() {
        Object r = run(t -> call(t.peer("DesktopSharing"), "OnRequestOrientation"));
        return r == null ? -1 : (Integer) r;
    }

    /** Views the screen through the app's frame buffer; a copy of the frame it gives. */
    public Bitmap viewScreen() {
        return (Bitmap) run(t -> {
            Object fb = t.frameBuffer;
            if (!t.screenStarted) {
                Object info = Class.forName("jp.co.telvezo.android.framebuffer.FrameBufferInfo")
                        .getDeclaredConstructor().newInstance();
                call(fb, "connect");
                call(fb, "getMonitorInfo", 0, info);
                if ((Integer) call(fb, "start", 0, info) != 0) {
                    return null;
                }
                t.screenStarted = true;
            }
            int r = (Integer) call(fb, "update");
            if (r == 7) {
                call(fb, "stop");
                t.screenStarted = false;
                return AGAIN;
            }
            if (r != 0) {
                return r == 6 ? AGAIN : null;
            }
            Bitmap frame = (Bitmap) call(fb, "getBitmap");
            return frame == null ? null : frame.copy(Bitmap.Config.ARGB_8888, false);
        });
    }

    /** Interrupt: the vaccine is requested and interrupts the session. */
    public boolean interrupt() {
        return Boolean.TRUE.equals(run(t -> {
            call(t.peer("Vaccine"), "onRequested");
            call(t.peer("Vaccine"), "onInterrupted");
            return true;
        }));
    }

    /** Offers a voice call: the app's Rtc callback sees ANSWER_READY. */
    public boolean offerVoiceCall() {
        return Boolean.TRUE.equals(run(t -> {
            if (t.rtc == null) {
                return false;
            }
            rtcState(t, RTC_ANSWER_READY);
            return true;
        }));
    }

    // ---- engine side (ShadowNativeRemoteTask, ShadowRtc) ----

    static Task task(long ptr) {
        return sTasks.get(ptr);
    }

    /** construct / constructWithProxy: connects to the session; 0 when there is none to join. */
    static long connect(String url, boolean usesRelay, String sessionId, String proxy) {
        Operator op = sessionId == null ? null : sSessions.get(sessionId);
        if (op == null || op.mEnded || op.mTask != null || !url.contains(":" + op.port() + "/")) {
            return 0;
        }
        Task t = new Task(sNextPtr.incrementAndGet(), op);
        sTasks.put(t.ptr, t);
        op.mTask = t;
        op.reply("construct " + url + " " + usesRelay + (proxy == null ? "" : " " + proxy));
        return t.ptr;
    }

    static int progress(long ptr) {
        Task t = sTasks.get(ptr);
        if (t == null) {
            return -1;
        }
        Operator op = t.op;
        if (t.dropped || t.closed) {
            t.status = t.dropped ? OruStatus.FULL_DUPLEX_NG : OruStatus.FULL_DUPLEX_OK;
            return 1;
        }
        if (op.mEnded) {
            if (t.status == OruStatus.FULL_DUPLEX_OK) {
                return 1;
            }
            t.status = OruStatus.FULL_DUPLEX_OK;
            return 0;
        }
        try {
            if (t.status == OruStatus.FULL_DUPLEX_SETUP) {
                t.status = OruStatus.FULL_DUPLEX;
                for (Object peer : t.peers.values()) {
                    call(peer, "onInitialized");
                }
                if (t.sysInfo != null) {
                    op.reply("caps " + new String((byte[]) call(t.sysInfo, "getCaps"), StandardCharsets.UTF_8));
                    byte[] roles = ("\u0001\u0063" + ROLES).getBytes(StandardCharsets.UTF_8);
                    call(t.sysInfo, "setPeerCaps", (Object) roles);
                }
                if (t.rtcCallback != null) {
                    java.lang.reflect.Constructor<Rtc> k = Rtc.class.getDeclaredConstructor(long.class);
                    k.setAccessible(true);
                    t.rtc = k.newInstance(t.ptr);
                    t.rtcCallback.onCreate(t.rtc);
                    rtcState(t, RTC_IDLE);
                }
                return 0;
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        if (op.mTask == t) {
            for (int n = op.mOps.size(); n > 0; n--) {
                Op o = op.mOps.poll();
                if (o == null) {
                    break;
                }
                try {
                    Object r = o.step.run(t);
                    if (r == AGAIN) {
                        op.mOps.add(o);
                    } else {
                        o.done.complete(r);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "step failed", e);
                    o.done.completeExceptionally(e);
                }
            }
        }
        return 0;
    }

    /** close(): the device leaves the session (it may join it again, e.g. after an interrupt). */
    static int close(long ptr) {
        Task t = sTasks.get(ptr);
        if (t == null) {
            return -1;
        }
        t.closed = true;
        t.op.reply("close");
        if (t.op.mTask == t) {
            t.op.mTask = null;
        }
        return 0;
    }

    /** destruct(): the connection's peers are closed and the pointer freed. */
    static int destruct(long ptr) {
        Task t = sTasks.remove(ptr);
        if (t == null) {
            return -1;
        }
        try {
            for (Object peer : t.peers.values()) {
                call(peer, "onClosed");
            }
            if (t.screenStarted) {
                call(t.frameBuffer, "stop");
            }
            if (t.rtc != null) {
                if (t.rtcState == RTC_CONNECTED) {
                    rtcState(t, RTC_DISCONNECTED);
                }
                t.rtcCallback.onDestroy();
            }
        } catch (Exception e) {
            Log.e(TAG, "destruct", e);
        }
        if (t.op.mTask == t) {
            t.op.mTask = null;
        }
        return 0;
    }

    static void rtcState(Task t, int state) {
        int old = t.rtcState;
        t.rtcState = state;
        t.rtcCallback.onStateChanged(old, state);
    }

    void reply(String text) {
        Log.v(TAG, mId + ": " + text);
        synchronized (mReplies) {
            mReplies.add(text);
            mUnread.add(text);
        }
    }

    /** Queues engine work for the next progress(), without waiting for it. */
    void later(Step step) {
        mOps.add(new Op(step));
    }

    /** The app permitted (or refused) the file the operator offered. */
    void sendPermitted(boolean permit) {
        if (permit) {
            later(this::sendNext);
        } else {
            mOutBlocks = null;
            mOutResult = false;
            later(t -> call(t.peer("FileTransfer"), "onCanceled"));
        }
    }

    /** continueFileTransfer: the next block, then the push, then the end. */
    Object sendNext(Task t) throws Exception {
        ArrayDeque<byte[]> blocks = mOutBlocks;
        Object ft = t.peer("FileTransfer");
        if (blocks == null) {
            return null;
        }
        if (!blocks.isEmpty()) {
            byte[] b = blocks.poll();
            call(ft, "onFileReceived", b.length, b);
        } else if (!mOutPushed) {
            mOutPushed = true;
            call(ft, "onFilePushed");
        } else {
            mOutBlocks = null;
            mOutResult = true;
            call(ft, "onEnded");
        }
        return null;
    }

    /** sendBlockFileTransfer (call site: size, bytes, errCode 0 ok / 1 refused / 2 error). */
    void fetchBlock(int size, byte[] block, int errCode) {
        if (errCode == 0) {
            synchronized (mIn) {
                mIn.write(block, 0, size);
            }
            later(t -> call(t.peer("FileTransfer"), "onContinued"));
        } else {
            mInResult = false;
            later(t -> call(t.peer("FileTransfer"), errCode == 1 ? "onCanceled" : "onErrored"));
        }
    }

    /** sendBlockEndFileTransfer continues; sendAllEndFileTransfer / sendErrorFileTransfer end the fetch. */
    void fetchEnded(Boolean result) {
        mInResult = result;
        if (result == null) {
            later(t -> call(t.peer("FileTransfer"), "onContinued"));
        } else if (result) {
            later(t -> call(t.peer("FileTransfer"), "onEnded"));
        }
    }

    /** permitFileListTransfer (call site: status 0 accepted, else refused/invalid; count). */
    void listPermitted(int status) {
        if (status == 0) {
            later(t -> call(t.peer("FileListTransfer"), "onContinued"));
        } else {
            mListResult = false;
        }
    }

    /** sendBlockFileListTransfer (call site: count, xml, 1 more / 0 last); xml null: the app's error. */
    void listBlock(String xml, boolean more) {
        if (xml == null) {
            mListResult = false;
            return;
        }
        synchronized (mListing) {
            mListing.add(xml);
        }
        if (!more) {
            mListResult = true;
        }
        later(t -> call(t.peer("FileListTransfer"), more ? "onContinued" : "onEnded"));
    }

    // ---- helpers ----

    private boolean deliver(String peer, String method, Object... args) {
        return Boolean.TRUE.equals(run(t -> {
            call(t.peer(peer), method, args);
            return true;
        }));
    }

    /** Queues a step and waits until it is done; its result, or null after TIMEOUT_MS. */
    private Object run(Step step) {
        Op o = new Op(step);
        mOps.add(o);
        if (await(() -> o.done.isDone() ? Boolean.TRUE : null) == null) {
            mOps.remove(o);
            return null;
        }
        try {
            return o.done.getNow(null);
        } catch (CompletionException e) {
            throw new RuntimeException(e.getCause());
        }
    }

    /** Polls until probe gives non-null or TIMEOUT_MS passes; on the main thread the main looper runs meanwhile. */
    static <T> T await(Supplier<T> probe) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        for (;;) {
            T v = probe.get();
            if (v != null || System.currentTimeMillis() > end) {
                return v;
            }
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ShadowLooper.shadowMainLooper().idleFor(10, TimeUnit.MILLISECONDS);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return null;
            }
        }
    }

    /**
     * Calls target's method by name with args (package-private peer methods included), as the engine
     * calls the app's Java objects. Lifecycle calls (onInitialized, onClosed) are skipped where absent.
     */
    static Object call(Object target, String name, Object... args) throws Exception {
        if (target == null) {
            throw new IllegalStateException("the app registered no object for " + name);
        }
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && fits(m.getParameterTypes(), args)) {
                    m.setAccessible(true);
                    try {
                        return m.invoke(target, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
                    }
                }
            }
        }
        if (name.equals("onInitialized") || name.equals("onClosed")) {
            return null;
        }
        throw new NoSuchMethodException(target.getClass().getName() + "." + name);
    }

    private static boolean fits(Class<?>[] params, Object[] args) {
        if (params.length != args.length) {
            return false;
        }
        for (int i = 0; i < args.length; i++) {
            if (args[i] != null && !MethodType.methodType(params[i]).wrap().returnType().isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }
}
