/*
 * Reads the entries of one directory into plain records and turns a slice of those records into
 * XML. This lets a long listing go out in pages of at most ten entries. createFileList() takes a
 * one-time snapshot of the directory; later changes on disk do not reach records already built.
 * buildFileListXml() writes the page that starts at a given index and reports its size through
 * out_num[0]. It returns 1 while entries remain past the page and 0 on the last page, so paging
 * works by moving the index forward by out_num[0] until 0 or -1 comes back.
 */
package jp.co.telvezo.oru.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * ファイルリストのヘルパクラス。
 */
public class FileListHelper {

    private final static String TAG = "FileListHelper";

    /**
     * ファイルリストデータ。
     *
     */
    public static class FileListData {
        public String mFileName = "";
        public String mTypeName = "";
        public long mSize = 0;
        /**
         * Last-modified time, formatted in the default time zone as yyyy-MM-dd'T'HH:mm:ss with no
         * zone suffix.
         */
        public String mTime = "";
        public String cTime = "";
    }

    /**
     * 指定ディレクトリを探索し、ファイル・ディレクトリ一覧を作成する。
     * @param path ディレクトリ探索対象
     * @return ディレクトリ一覧
     */
    public static ArrayList<FileListData> createFileList(String path) {
        Log.d(TAG, "createFileList() path = " + path);

        // A null or empty path returns null, not an empty list. A path that is not a readable
        // directory also returns null, because listFiles() gives null there. Callers must check
        // for null.
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        ArrayList<FileListData> out_fileList = new ArrayList<FileListData>();
        File dir = new File(path);
        File[] fileList = dir.listFiles();
        if (fileList == null) {
            return null;
        }

        // Order follows listFiles(), which guarantees none. Entries that are neither a regular
        // file nor a directory are skipped.
        for (int i=0; i<fileList.length; i++) {
            // @protocol ディレクトリとファイルのみをリストに追加する
            // @protocol ファイルの大きさを取得する（ディレクトリは0）
            if (fileList[i].isFile() == true || fileList[i].isDirectory() == true) {
                FileListData data = new FileListData();
                data.mFileName = fileList[i].getName();
                data.mSize = (fileList[i].isDirectory() == true) ? 0 : fileList[i].length();
                data.mTypeName = (fileList[i].isFile() == true) ? "file" : (fileList[i].isDirectory() == true) ? "dir" : "unknown";
                data.mTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(fileList[i].lastModified());
                data.cTime = "";

                out_fileList.add(data);
            }
        }

        return out_fileList;
    }

    /**
     * ファイルリストデータからXMLを生成する。
     * @param path ファイルリストを取得したディレクトリ
     * @param in_fileList ファイルリストデータ
     * @param index ファイルリスト中の探索開始位置
     * @param out_xml 生成されたXML
     * @param out_num 取得ファイル数[10件or未満]
     * @return 処理状態 [1:残りが10件を超える（次の取得が有り得る）, 0:残りが10件以下（最後の取得）, -1:エラー]
     */
    public static int buildFileListXml(String path, ArrayList<FileListData> in_fileList, int index, StringBuilder out_xml, int[] out_num) {
        // in_fileList must be non-null: its size is read here, outside the try, so a null list
        // throws NullPointerException instead of returning -1.
        Log.d(TAG, "buildFileListXml: in_fileList size = " + in_fileList.size() + ", index = " + index);

        int forSize = 0;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db;

        try {
            db = dbf.newDocumentBuilder();
            Document doc = db.newDocument();

            Element rootNode = doc.createElement("FileList");
            rootNode.setAttribute("path", path);

            // @protocol ファイル・ディレクトリ数は最大10個にする
            // @protocol 保持しているリストの数が10個未満の場合は、リスト出力数を調整する
            if (in_fileList.size() - index >= 10) {
                forSize = 10;
            } else {
                forSize = in_fileList.size() - index;
            }

            for (int i=index; i<index + forSize; ++i) {
                FileListData data = in_fileList.get(i);

                Element fileNode = doc.createElement("File");
                fileNode.setAttribute("name", data.mFileName);
                fileNode.setAttribute("type", data.mTypeName);
                fileNode.setAttribute("size", Long.toString(data.mSize));
                fileNode.setAttribute("mtime", data.mTime);
                fileNode.setAttribute("ctime", data.mTime);

                rootNode.appendChild(fileNode);
            }
            doc.appendChild(rootNode);

            // The default Transformer copies the DOM as is into the string.
            StringWriter xmlString = new StringWriter();
            TransformerFactory tff = TransformerFactory.newInstance();
            Transformer tf = tff.newTransformer();
            tf.transform(new DOMSource(doc), new StreamResult(xmlString));
            // This appends rather than replaces, so out_xml should be empty on entry or the new
            // document follows earlier text.
            out_xml.append(xmlString.toString());

            // Set only on success; on -1, out_num[0] keeps whatever the caller put there.
            out_num[0] = forSize;

            // @protocol PC側からリストの最終まで送信完了したことを表す
            if (in_fileList.size() - index <= 10) {
                Log.d(TAG, "build xml finish");
                return 0;
            } else {
                Log.d(TAG, "build xml continue");
                return 1;
            }
        } catch (ParserConfigurationException pce) {
            pce.printStackTrace();
        } catch (TransformerConfigurationException tce) {
            tce.printStackTrace();
        } catch (TransformerException te) {
            te.printStackTrace();
        }

        // Reached only after a parser or transformer exception. Both throw before the append, so
        // out_xml and out_num are left untouched.
        return -1;
    }
}
