/*
 * Reads a text file line by line into one string, joining lines with "\n" and dropping the final
 * line terminator; readFirstLine is the one-line case.
 */
package jp.co.telvezo.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/** <p>ファイルを読み込んで文字列として返します。</p>
 *
 */
public class FileUtils {

    public static String read(String path, int maxLine, int bufferSize) throws IOException {
        FileReader file = new FileReader(path);
        try {
            BufferedReader reader = new BufferedReader(file, bufferSize);
            StringBuilder out = new StringBuilder();
            // maxLine of zero or less means no limit; for a file "a\nb\nc" with maxLine 2 the
            // result is "a\nb".
            for (int line = 0; (maxLine <= 0) || (line < maxLine); line++) {
                String str = reader.readLine();
                if (str == null) {
                    break;
                }
                if (line > 0) {
                    out.append("\n");
                }
                out.append(str);
            }
            return out.toString();
        } finally {
            // Closing the FileReader in finally releases the file even when readLine throws.
            file.close();
        }
    }

    public static String readFirstLine(String path, int bufferSize) throws IOException {
        return FileUtils.read(path, 1, bufferSize);
    }
}
