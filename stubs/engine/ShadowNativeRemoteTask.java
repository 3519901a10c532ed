/*
 * Stand-in for the native methods of jp.co.telvezo.oru.peer.NativeRemoteTask (libtrtc, liboru):
 * the ones the app calls, as a Robolectric shadow. Each routes to the operator
 * session (Operator) the task pointer is connected to; the app's replies are recorded there and
 * advance the protocol. Where a parameter's name disagrees with the call site, the call site rules.
 */
package engine;

import java.util.function.Consumer;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.co.telvezo.orcp1.common.Rtc;

@Implements(className = "jp.co.telvezo.oru.peer.NativeRemoteTask", isInAndroidSdk = false)
public class ShadowNativeRemoteTask {
    private static final String P = "jp.co.telvezo.oru.peer.";

    @Implementation
    protected static int init() {
        return 0;
    }

    /** Call site: (url "orcprs://host:port/", usesRelay, sessionId, rootPem). */
    @Implementation
    protected static long construct(String url, boolean usesRelay, String sessionId, String rootPem) {
        return Operator.connect(url, usesRelay, sessionId, null);
    }

    @Implementation
    protected static long constructWithProxy(String url, boolean usesRelay, String sessionId, String rootPem,
                                             String proxy) {
        return Operator.connect(url, usesRelay, sessionId, proxy);
    }

    @Implementation
    protected static int progress(long ptr) {
        return Operator.progress(ptr);
    }

    @Implementation
    protected static int getStatus(long ptr) {
        Operator.Task t = Operator.task(ptr);
        return t == null ? 0 : t.status;
    }

    @Implementation
    protected static int close(long ptr) {
        return Operator.close(ptr);
    }

    @Implementation
    protected static int destruct(long ptr) {
        return Operator.destruct(ptr);
    }

    // ---- the peers the app registers ----

    @Implementation
    protected static int setRemoteControl(long ptr, @ClassName(P + "RemoteControl") Object peer) {
        return set(ptr, "RemoteControl", peer);
    }

    @Implementation
    protected static int setUrlPush(long ptr, @ClassName(P + "UrlPush") Object peer) {
        return set(ptr, "UrlPush", peer);
    }

    @Implementation
    protected static int setReboot(long ptr, @ClassName(P + "Reboot") Object peer) {
        return set(ptr, "Reboot", peer);
    }

    @Implementation
    protected static int setCommand(long ptr, @ClassName(P + "Command") Object peer) {
        return set(ptr, "Command", peer);
    }

    @Implementation
    protected static int setTimer(long ptr, @ClassName(P + "Timer") Object peer) {
        return set(ptr, "Timer", peer);
    }

    @Implementation
    protected static int setPointIndicator(long ptr, @ClassName(P + "PointIndicator") Object peer) {
        return set(ptr, "PointIndicator", peer);
    }

    @Implementation
    protected static int setDesktopPaint(long ptr, @ClassName(P + "DesktopPaint") Object peer) {
        return set(ptr, "DesktopPaint", peer);
    }

    @Implementation
    protected static int setDesktopSharing(long ptr, @ClassName(P + "DesktopSharing") Object peer) {
        return set(ptr, "DesktopSharing", peer);
    }

    @Implementation
    protected static int setEscalation(long ptr, @ClassName(P + "Escalation") Object peer) {
        return set(ptr, "Escalation", peer);
    }

    @Implementation
    protected static int setClipboardSharing(long ptr, @ClassName(P + "ClipboardSharing") Object peer) {
        return set(ptr, "ClipboardSharing", peer);
    }

    @Implementation
    protected static int setVaccine(long ptr, @ClassName(P + "Vaccine") Object peer) {
        return set(ptr, "Vaccine", peer);
    }

    @Implementation
    protected static int setSupportLog(long ptr, @ClassName(P + "SupportLog") Object peer) {
        return set(ptr, "SupportLog", peer);
    }

    @Implementation
    protected static int setFileTransfer(long ptr, @ClassName(P + "FileTransfer") Object peer) {
        return set(ptr, "FileTransfer", peer);
    }

    @Implementation
    protected static int setFileListTransfer(long ptr, @ClassName(P + "FileListTransfer") Object peer) {
        return set(ptr, "FileListTransfer", peer);
    }

    @Implementation
    protected static int setSystemInformationPush(
            long ptr, @ClassName("jp.co.telvezo.orcp1.host.SysInfo$ICallback") Object callback,
            @ClassName("jp.co.telvezo.orcp1.host.SysInfo$IProvider") Object provider) {
        Operator.Task t = Operator.task(ptr);
        if (t == null) {
            return -1;
        }
        t.sysInfo = provider;
        return 0;
    }

    @Implementation
    protected static int setRTC(long ptr, Rtc.ICallback callback) {
        Operator.Task t = Operator.task(ptr);
        if (t == null) {
            return -1;
        }
        t.rtcCallback = callback;
        return 0;
    }

    /** The frame buffer and the input handler NativeRemoteTask builds around the IUserInput. */
    @Implementation
    protected static int setOda(long ptr, @ClassName("jp.co.telvezo.android.framebuffer.IFrameBuffer") Object frameBuffer,
                                @ClassName(P + "NativeRemoteTask$IUserInputHandler") Object input,
                                String recvDirectory) {
        Operator.Task t = Operator.task(ptr);
        if (t == null) {
            return -1;
        }
        t.frameBuffer = frameBuffer;
        t.input = input;
        return 0;
    }

    // ---- the app's replies ----

    @Implementation
    protected static int permitRemoteControl(long ptr, boolean permit) {
        return reply(ptr, "permitRemoteControl " + permit, null);
    }

    @Implementation
    protected static int resumeRemoteControl(long ptr) {
        return reply(ptr, "resumeRemoteControl", null);
    }

    @Implementation
    protected static int resumeDesktopPaint(long ptr) {
        return reply(ptr, "resumeDesktopPaint", null);
    }

    /** Call site: (key, value) of one desktop-sharing parameter. */
    @Implementation
    protected static int pushDesktopSharingParam(long ptr, int key, int value) {
        return reply(ptr, "pushDesktopSharingParam " + key + " " + value, null);
    }

    @Implementation
    protected static int permitReboot(long ptr, boolean permit) {
        return reply(ptr, "permitReboot " + permit, op -> {
            if (permit) {
                op.later(t -> Operator.call(t.peer("Reboot"), "onReadyToReboot"));
            }
        });
    }

    @Implementation
    protected static int permitFileTransferWithDest(long ptr, boolean permit) {
        return reply(ptr, "permitFileTransferWithDest " + permit, op -> op.sendPermitted(permit));
    }

    @Implementation
    protected static int continueFileTransfer(long ptr) {
        return reply(ptr, "continueFileTransfer", op -> op.later(op::sendNext));
    }

    /** Call site: (ptr, 0, blockSize, block, errCode). */
    @Implementation
    protected static int sendBlockFileTransfer(long ptr, int unused, int size, byte[] block, int errCode) {
        return reply(ptr, "sendBlockFileTransfer " + size + " " + errCode, op -> op.fetchBlock(size, block, errCode));
    }

    @Implementation
    protected static int sendBlockEndFileTransfer(long ptr) {
        return reply(ptr, "sendBlockEndFileTransfer", op -> op.fetchEnded(null));
    }

    @Implementation
    protected static int sendAllEndFileTransfer(long ptr) {
        return reply(ptr, "sendAllEndFileTransfer", op -> op.fetchEnded(true));
    }

    @Implementation
    protected static int sendErrorFileTransfer(long ptr) {
        return reply(ptr, "sendErrorFileTransfer", op -> op.fetchEnded(false));
    }

    /** Call site: (status 0 accept / 1 declined / 2 not readable / 3 invalid, file count). */
    @Implementation
    protected static int permitFileListTransfer(long ptr, int status, int count) {
        return reply(ptr, "permitFileListTransfer " + status + " " + count, op -> op.listPermitted(status));
    }

    /** Call site: (file count, xml, 1 more blocks follow / 0 last). */
    @Implementation
    protected static int sendBlockFileListTransfer(long ptr, int count, String xml, int more) {
        return reply(ptr, "sendBlockFileListTransfer " + count + " " + more, op -> op.listBlock(xml, more == 1));
    }

    @Implementation
    protected static int sendErrorFileListTransfer(long ptr) {
        return reply(ptr, "sendErrorFileListTransfer", op -> op.listBlock(null, false));
    }

    @Implementation
    protected static int reportEscalationEnabled(long ptr) {
        return reply(ptr, "reportEscalationEnabled", null);
    }

    @Implementation
    protected static int reportEscalationReceiptNumber(long ptr, int receiptNumber) {
        return reply(ptr, "reportEscalationReceiptNumber " + receiptNumber, null);
    }

    @Implementation
    protected static int reportEscalationError(long ptr, int errorType) {
        return reply(ptr, "reportEscalationError " + errorType, null);
    }

    @Implementation
    protected static int reportEscalationDisabled(long ptr, String message) {
        return reply(ptr, "reportEscalationDisabled " + message, null);
    }

    private static int set(long ptr, String name, Object peer) {
        Operator.Task t = Operator.task(ptr);
        if (t == null) {
            return -1;
        }
        t.peers.put(name, peer);
        return 0;
    }

    private static int reply(long ptr, String text, Consumer<Operator> then) {
        Operator.Task t = Operator.task(ptr);
        if (t == null) {
            return -1;
        }
        t.op.reply(text);
        if (then != null) {
            then.accept(t.op);
        }
        return 0;
    }
}
