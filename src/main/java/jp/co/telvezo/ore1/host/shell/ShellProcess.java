/*
 * Runs a command from a fixed allow-list as a child process and collects its standard output
 * without blocking the caller. popen splits the command on spaces, checks the first word with
 * canOpen and starts the process. pwait is then polled: each call reads whatever output is
 * available and returns EINPROGRESS until the process exits, a read fails or the timeout passes.
 * pclose then hands over the stored result and resets the status to IDLE. The status moves from
 * IDLE to OPENED to DONE and back, and popen is refused with EILLSTAT unless the status is IDLE.
 */
package jp.co.telvezo.ore1.host.shell;

import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import jp.co.telvezo.orcp1.host.Shell;

/**
 * Basic IShellProcess implementation
 */
public class ShellProcess implements Shell.IShellProcess {
    private static final String TAG = "ShellProcess";

    /**
     * IDLE accepts popen, OPENED means a process is running and pwait polls it, and DONE holds a
     * result waiting for pclose.
     */
    private class Status {
        private static final int IDLE = 0;
        private static final int OPENED = 1;
        private static final int DONE = 2;
    }
    
    /**
     * default timeout millis
     */
    public static final int DEFAULT_TIMEOUT_MILLIS = 1 * 60 * 1000;
    
    /**
     * default open/pwait buffer size (bytes)
     */
    public static final int DEFAULT_BUFFER_SIZE = 1024;
    
    /**
     * EOK means the call itself succeeded and any command outcome is in the stored Result.
     * EINPROGRESS tells the caller to call pwait again. EILLSTAT means the call does not fit the
     * current status.
     */
    private static final int EOK = 0;
    private static final int EINPROGRESS = 3;
    private static final int EILLSTAT = 7;

    /**
     * A timeout and a refused command report -1 as the second field with a message; a failed
     * process start puts -1 in both fields with an empty message.
     */
    private static final Shell.Result RESULT_TIMEOUT = new Shell.Result(EOK, -1, "Timeout");
    private static final Shell.Result RESULT_NOT_PERMITTED = new Shell.Result(EOK, -1, "This command is not permitted");
    private static final Shell.Result RESULT_OPEN_FAILED = new Shell.Result(-1, -1, "");

    private final long mTimeoutMillis;
    /**
     * This chunk buffer is reused by every read, so its length caps how many bytes one
     * appendResponse call can take.
     */
    private final byte[] mBuffer;
    private int mStatus = Status.IDLE;
    private Process mProcess = null;
    private InputStream mInputStream = null;
    /**
     * The start time is taken from the uptime clock, which wall-clock changes do not move, and
     * pwait measures the timeout from it.
     */
    private long mStartMillis = 0;
    private StringBuffer mResponseBuilder = null;
    private Shell.Result mResult = null;
    
    public ShellProcess(long timeoutMillis, int bufferSize) {
        mTimeoutMillis = timeoutMillis;
        mBuffer = new byte[bufferSize];
    }
    
    public ShellProcess() {
        this(DEFAULT_TIMEOUT_MILLIS, DEFAULT_BUFFER_SIZE);
    }

    /**
     * backend implementation of Shell::popen()
     */
    @Override
    public int popen(String command) {
        // split command line into arguments
        String[] cmdArray = command.split(" ");
        String fname = cmdArray[0];
        if (mStatus != Status.IDLE) {
            Log.e(TAG, String.format("command is still runnning. ignore '%s'.", fname));
            return EILLSTAT;
        }
        // check command name
        if (!canOpen(fname)) {
            // A refused command still completes a cycle: the status becomes DONE and popen returns
            // EOK, so the refusal shows only in the Result from pclose.
            return setResult(RESULT_NOT_PERMITTED);
        }
        // execute process
        ProcessBuilder pb = new ProcessBuilder(cmdArray);
        try {
            mProcess = pb.start();
        }
        catch (IOException e) {
            Log.e(TAG, "ProcessBuilder#start() failed." + e);
            // A failed start is also reported through the stored Result, which leaves the object
            // in DONE until pclose is called.
            return setResult(RESULT_OPEN_FAILED);
        }
        // initialize local variables
        mInputStream = mProcess.getInputStream();
        mStartMillis = SystemClock.uptimeMillis();
        mResponseBuilder = new StringBuffer();
        setStatus(Status.OPENED);
        return EOK;
    }

    /**
     * backend implementation of Shell::pwait()
     */
    @Override
    public int pwait() {
        // After a result is stored, repeated pwait calls keep returning EOK until pclose resets
        // the status.
        if (mStatus == Status.DONE) {
            return EOK;
        }
        else if (mStatus != Status.OPENED) {
            return EILLSTAT;
        }
        // read available response into buffer (all of it once the process has terminated)
        final boolean terminated = isTerminated();
        try {
            // The loop body is empty and the condition does the work; while the process runs, the
            // short-circuit ends the loop after the first appendResponse.
            while (appendResponse() && terminated) {
            }
        }
        catch (IOException e) {
            // On a read error, the output gathered so far is returned with -1 in both fields.
            e.printStackTrace();
            mProcess.destroy();
            String response = mResponseBuilder.toString();
            return setResult(new Shell.Result(-1, -1, response));
        }
        // return result
        if (terminated) {
            // exitValue cannot throw here, because isTerminated has just obtained it.
            int status = mProcess.exitValue();
            mProcess.destroy();
            String response = mResponseBuilder.toString();
            return setResult(new Shell.Result(EOK, status, response));
        }
        
        // With the default 60000 ms and a start at uptime 5000, a pwait at uptime 65001 times out.
        // Any output gathered is dropped and the fixed timeout result is stored.
        if (SystemClock.uptimeMillis() > mStartMillis + mTimeoutMillis) {
            // timeout
            try {
                mInputStream.close();
            }
            catch (IOException e) {
                // A close failure is only logged, so the process is still destroyed.
                Log.e(TAG, "failed to close mInputStream." + e);
            }
            mProcess.destroy();
            return setResult(RESULT_TIMEOUT);
        }
        return EINPROGRESS;
    }

    /**
     * backend implementation of Shell::pclose()
     */
    @Override
    public Shell.Result pclose() {
        // When no result is ready, pclose returns null and leaves the status unchanged, so a
        // running process keeps running.
        if (mStatus == Status.DONE) {
            setStatus(Status.IDLE);
            return mResult;
        }
        else {
            return null;
        }
    }
    
    /**
     * 実行を許可されたコマンドかどうかを返します
     */
    protected boolean canOpen(String cmd) {
        // The first word must match one of five names exactly and case-sensitively, so a path such
        // as /system/bin/ping is refused; subclasses may override this check.
        String permissions[] = {
                "netcfg",
                "ifconfig",
                "netstat",
                "ping",
                "route"
        };
        
        for (int i = 0; i < permissions.length; i++) {
            if (cmd.equals(permissions[i]))
                return true;
        }
        
        return false;
    }

    /**
     * Returns true only when at least one byte was appended. It returns false when there is no
     * stream, nothing is available, or the stream has ended; the bytes are decoded with the
     * platform default charset.
     */
    private boolean appendResponse() throws IOException {
        if (mInputStream == null) return false;
        if (mInputStream.available() <= 0) return false;
        int size = mInputStream.read(mBuffer);
        if (size <= 0) return false;
        mResponseBuilder.append(new String(mBuffer, 0, size));
        return true;
    }

    /**
     * Uses the exception from exitValue to test for exit without blocking; having no process
     * counts as terminated.
     */
    private boolean isTerminated() {
        if (mProcess == null)
            return true;
        else {
            try {
                mProcess.exitValue();
                return true;
            }
            catch (IllegalThreadStateException e) {
                return false;
            }
        }
    }
    
    private void setStatus(int status) {
        mStatus = status;
    }
    
    /**
     * Every path that finishes a cycle passes through here, so a returned EOK from popen or pwait
     * can mean a result is stored and awaits pclose.
     */
    private int setResult(Shell.Result result) {
        mResult = result;
        setStatus(Status.DONE);
        return EOK;
    }
}
