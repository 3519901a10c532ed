package jp.co.telvezo.android.securirty;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * ZIP (apk) のユーティリティ。
 */
public class ZipUtil {
    /**
     * ZIP が開けて、エントリ名に重複がなく、その数が ZIP の示すエントリ数と一致するか判定します。
     */
    public static boolean hasValidNumberOfEntries(String apkPath) {
        try (ZipFile zip = new ZipFile(apkPath)) {
            final Set<String> names = new HashSet<String>();
            final Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                if (!names.add(entries.nextElement().getName())) {
                    return false;
                }
            }
            return names.size() == zip.size();
        } catch (IOException e) {
            return false;
        }
    }
}
