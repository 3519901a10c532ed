package jp.co.telvezo.ore1.host.sysinfo.item;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;

import jp.co.telvezo.ore1.host.sysinfo.ResourcedItem;
import jp.co.telvezo.ore1.host.sysinfo.ResourcedKey;

/**
 * CPU の項目 (/proc/cpuinfo から)
 */
public class Cpu {
    private static final String TAG = "Cpu";

    public static interface IResId extends ResourcedKey.IResId {
        int processor();
        int clockFrequency();
    }

    /** プロセッサ */
    public static class Processor extends ResourcedItem {
        public Processor(Context context, int resId) {
            super(context, resId);
        }

        @Override
        public String getValue() {
            final String processor = cpuinfo("Processor", "model name", "Hardware");
            return (processor != null) ? processor : Build.HARDWARE;
        }
    }

    /** クロック周波数 */
    public static class ClockFrequency extends ResourcedItem {
        public ClockFrequency(Context context, int resId) {
            super(context, resId);
        }

        @Override
        public String getValue() {
            final String mhz = cpuinfo("cpu MHz");
            if (mhz != null) return mhz + " MHz";
            final String bogoMips = cpuinfo("BogoMIPS");
            return (bogoMips != null) ? bogoMips + " BogoMIPS" : Build.UNKNOWN;
        }
    }

    /**
     * /proc/cpuinfo で最初に現れる names のいずれかの値を返します (無ければ null)
     */
    private static String cpuinfo(String... names) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                final String[] pair = line.split(":", 2);
                if (pair.length == 2 && Arrays.asList(names).contains(pair[0].trim())) {
                    return pair[1].trim();
                }
            }
        } catch (IOException e) {
            Log.w(TAG, "cannot read /proc/cpuinfo: " + e);
        }
        return null;
    }

}
