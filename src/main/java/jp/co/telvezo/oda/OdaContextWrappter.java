package jp.co.telvezo.oda;

/**
 * IOdaContext の候補から使えるものを選びます。
 */
public class OdaContextWrappter {
    /** 候補のうち最初の使えるもの。なければ null。 */
    public static IOdaContext findFirstAvailable(IOdaContext[] contexts) {
        for (IOdaContext context : contexts) {
            if (context.isAvailable()) {
                return context;
            }
        }
        return null;
    }

    public static boolean hasAvailable(IOdaContext[] contexts) {
        return findFirstAvailable(contexts) != null;
    }
}
