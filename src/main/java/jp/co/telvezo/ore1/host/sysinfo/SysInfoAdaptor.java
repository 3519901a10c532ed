/*
 * Serves system information to a peer by category. Iterators are registered per selector byte;
 * pushItems picks the iterator for the first selector, rewinds it and makes it active.
 * hasMoreItems and popItem then read that iterator's items as key/value pairs. getCaps returns a
 * fixed capability string, while setPeerCaps parses the peer's capability bytes for a role list
 * that goes to the callback. encodeForPeer converts text with the charset that the encoding source
 * reports.
 */
package jp.co.telvezo.ore1.host.sysinfo;

import android.util.Log;
import android.util.SparseArray;

import java.io.UnsupportedEncodingException;
import java.text.StringCharacterIterator;

import jp.co.telvezo.orcp1.host.SysInfo;

/**
 * Basic implementation of SysInfo Interface
 */
public class SysInfoAdaptor implements SysInfo.IProvider {

    private static final String FORMAT = "FMT1";
    /**
     * The capability text is the format marker followed by a version attribute, with its quotes
     * written as &quot; entities in the same style that escape produces.
     */
    private static final String CAPS_BASE_1_1
        = FORMAT + "SystemInfoPushProtocolVersion=&quot;1.1&quot;";

    private final ICallback mCallback;
    private final SysInfo.CallbackProtocolEncoding mCallbackProtocolEncoding;
    private final byte[] mCapsBytes;
    private final SparseArray<IItemIterator> mIterators;
    private IItemIterator mActiveIterator;

    public static interface ICallback {
        void onRoles(String[] roles);
    }

    /**
     * This no-op callback is used when no callback is given, so setPeerCaps can call onRoles
     * without a null check.
     */
    private static class CallbackBase implements ICallback {
        @Override
        public void onRoles(String[] roles) {
            // do nothing
        }
    }

    public SysInfoAdaptor(ICallback callback, SysInfo.CallbackProtocolEncoding callbackProtocolEncoding) {
        mActiveIterator = null;
        // The text is plain ASCII, so the platform default charset does not change its bytes on
        // ASCII-compatible platforms.
        mCapsBytes = CAPS_BASE_1_1.getBytes();
        mIterators = new SparseArray<IItemIterator>();
        mCallback = callback;
        mCallbackProtocolEncoding = callbackProtocolEncoding;
    }
    
    public SysInfoAdaptor(ICallback callback) {
        this(callback, null);
    }
    
    public SysInfoAdaptor(SysInfo.CallbackProtocolEncoding callbackProtocolEncoding) {
        this(new CallbackBase(), callbackProtocolEncoding);
    }
    
    public SysInfoAdaptor() {
        this(new CallbackBase(), null);
    }
    
    /**
     * Add an instance of IItemIterator to interact 
     * with a system like following series, for example OS, Connectivity etc.
     * 
     * @param selector category value, see SysInfoCategory
     * @return true if the iterator is stored, false if the selector is already registered.
     */
    public boolean add(byte selector, IItemIterator iterator) {
        if (iterator == null) {
            throw new IllegalArgumentException("iterator is null.");
        }
        // SparseArray keys are ints, so a byte selector is sign-extended: RESERVED (0xff) is
        // stored under -1. The first iterator registered for a selector is kept.
        if (mIterators.indexOfKey(selector) >= 0) {
            return false;
        }
        // SparseArray.append is optimized for keys in increasing order and falls back to an
        // ordinary insert otherwise.
        mIterators.append(selector, iterator);
        return true;
    }

    /**
     * Convert the string with a byte array encoded by callback receiver
     */
    @Override
    public byte[] encodeForPeer(String s) {
        try {
            // A null encoding source means MS932. A source that reports a null charset, or a
            // charset name that is not supported, yields null.
            if (mCallbackProtocolEncoding == null) {
                // default it to MS932 when callback doesn't say encoding.
                return s.getBytes("MS932");
            }
            final String charset = mCallbackProtocolEncoding.getProtocolEncoding();
            if (charset != null) {
                return s.getBytes(charset);
            }
        }
        catch (UnsupportedEncodingException e) {
            // unsupported charset: return null
        }
        return null;
    }

    @Override
    public byte[] getCaps() {
        // The same array is returned on every call, not a copy.
        return mCapsBytes;
    }

    @Override
    public void setPeerCaps(byte[] bytes) {
        final String[] roles = extractRoles(bytes);
        if (roles != null) {
            mCallback.onRoles(roles);
        }
    }

    @Override
    public void pushItems(byte[] selectors) {
        // Only the first selector is used, and an empty array throws
        // ArrayIndexOutOfBoundsException. The return value of update is not checked.
        final byte selector = selectors[0];
        final IItemIterator iterator = mIterators.get(selector);
        if (iterator != null) {
            iterator.update();
            mActiveIterator = iterator;
        }
        else {
            // An unregistered selector clears the active iterator, so reads return nothing instead
            // of the previous category's items.
            mActiveIterator = null;
        }
    }

    @Override
    public boolean hasMoreItems() {
        if (mActiveIterator == null) return false;
        return mActiveIterator.hasNext();
    }

    @Override
    public SysInfo.Item popItem() {
        if (!hasMoreItems()) return null;
        SysInfo.IItem item = mActiveIterator.next();
        // A null item is returned as null, the same as when no items remain.
        if (item == null) return null;
        // Key and value are read at this moment and copied into a new Item.
        return new SysInfo.Item(item.getKey(), item.getValue());
    }

    /**
     * ピアの caps からカンマ区切りのロール一覧を取り出す。
     */
    private static String[] extractRoles(byte[] bytes) {
        // The expected layout is byte 0 equal to 1, byte 1 equal to the ROLES selector, then
        // comma-separated role names in the default charset. For example, 1, 0x63 followed by
        // "a,b" yields {"a", "b"}. Any other layout, or an empty tail, yields null, and the
        // callback is skipped.
        if (bytes == null) return null;
        if (bytes.length < 2) return null;
        if (bytes[0] != 1) return null;
        if (bytes[1] != SysInfoCategory.ROLES) return null;
        final String s = new String(bytes, 2, bytes.length - 2);
        if (s.length() == 0) return null;
        Log.i("SysInfoAdaptor.extractRoles", s);
        // split drops trailing empty strings, so "a,b," also yields two roles.
        return s.split(",");
    }

    /**
     * 文字列をエスケープする。
     * 
     * <pre>
     * &amp; -> &amp;amp;
     * &quot; -> &amp;quot;
     * space -> &amp;nbsp;
     * </pre>
     */
    public static String escape(String s) {
        StringBuilder sb = new StringBuilder();
        StringCharacterIterator si = new StringCharacterIterator(s);
        for (char ch = si.current(); ch != '\uFFFF'; ch = si.next()) {
            if (ch == '&') {
                sb.append("&amp;");
            }
            else if (ch == '"') {
                sb.append("&quot;");
            }
            else if (ch == ' ') {
                sb.append("&nbsp;");
            }
            else
                sb.append(ch);
        }
        return sb.toString();
    }

    @Override
    public void abort() {
        // do nothing.
    }
}
