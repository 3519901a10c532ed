package jp.co.telvezo.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** <p>Proxy class of android.os.SystemProperties.</p>
 *
 */
public class SystemPropertiesProxy {
    /** <p>Get the value for the given key.</p>
     *
     * @param key
     * @return Returns an empty string if the key isn't found
     * @throws IllegalArgumentException
     * @throws UnsupportedOperationException
     */
    public static String get(String key) throws UnsupportedOperationException, IllegalArgumentException {
        // new String(key) throws NullPointerException for a null key before any reflection.
        return (String)invoke("get", new Class[] { String.class }, new Object[] { new String(key) });
    }

    /** <p>Get the value for the given key.</p>
     *
     * @param key
     * @param def The default value in case the property is not set or empty
     * @return If the key isn't found, return def if it isn't null, or an empty string otherwise
     * @throws IllegalArgumentException
     * @throws UnsupportedOperationException
     */
    public static String get(String key, String def) throws UnsupportedOperationException, IllegalArgumentException {
        // def may be null. The documented result then becomes an empty string for a missing key.
        return (String)invoke("get", new Class[] { String.class, String.class }, new Object[] { new String(key), def });
    }

    /** <p>Get the value for the given key, and return as an integer.</p>
     *
     * @param key
     * @param def The default value in case the property is not set or not a number
     * @return the key parsed as an integer, or def if the key isn't found or cannot be parsed
     * @throws IllegalArgumentException
     * @throws UnsupportedOperationException
     */
    public static Integer getInt(String key, int def) throws UnsupportedOperationException, IllegalArgumentException {
        // def is boxed here and unboxed by Method.invoke to match the int parameter.
        return (Integer)invoke("getInt", new Class[] { String.class, int.class }, new Object[] { new String(key), def });
    }

    /** <p>Get the value for the given key, and return as a long.</p>
     *
     * @param key
     * @param def The default value in case the property is not set or not a number
     * @return the key parsed as a long, or def if the key isn't found or cannot be parsed
     * @throws IllegalArgumentException
     * @throws UnsupportedOperationException
     */
    public static Long getLong(String key, long def) throws UnsupportedOperationException, IllegalArgumentException {
        return (Long)invoke("getLong", new Class[] { String.class, long.class }, new Object[] { new String(key), def });
    }

    /** <p>Get the value for the given key, returned as a boolean.
     * Values 'n', 'no', '0', 'false' or 'off' are considered false.
     * Values 'y', 'yes', '1', 'true' or 'on' are considered true.
     * (case insensitive).
     * If the key does not exist, or has any other value, then the default result is returned.</p>
     *
     * @param key
     * @param def The default value in case the property is not set or not a boolean
     * @return the key parsed as a boolean, or def if the key isn't found or is
     *         not able to be parsed as a boolean.
     * @throws IllegalArgumentException
     * @throws UnsupportedOperationException
     */
    public static Boolean getBoolean(String key, boolean def) throws UnsupportedOperationException, IllegalArgumentException {
        return (Boolean)invoke("getBoolean", new Class[] { String.class, boolean.class }, new Object[] { new String(key), def });
    }

    // = private =============================================================================================================
    private static Object invoke(String methodName, Class[] argsTypes, Object[] args) throws UnsupportedOperationException, IllegalArgumentException {
        try {
            // The class is looked up through the system class loader on every call, with nothing
            // cached.
            Class clazz = ClassLoader.getSystemClassLoader().loadClass("android.os.SystemProperties");
            Method method = clazz.getMethod(methodName, argsTypes);
            return method.invoke(clazz, args);  // static メソッドなので第一引数は無視される
        } catch (ClassNotFoundException e) {
            throw new UnsupportedOperationException(e);
        } catch (NoSuchMethodException e) {
            throw new UnsupportedOperationException(e);
        } catch (InvocationTargetException e) {
            throw new UnsupportedOperationException(e);
        } catch (IllegalAccessException e) {
            throw new UnsupportedOperationException(e);
        }
    }

    // 静的クラス
    private SystemPropertiesProxy() {}

}
