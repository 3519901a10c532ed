/*
 * An immutable result of a successful reservation. The constructor rejects a null cookie or
 * receipt number with IllegalArgumentException, while the HTML body may be null.
 */
package jp.co.telvezo.oru.webapi;

/**
 * 接続予約が成功したことを知らせるデータ構造体。
 *
 */
public class ReserveResult {
    public final String cookie;
    public final String receiptNumber;
    public final String htmlContent;

    public ReserveResult(String cookie, String receiptNumber, String htmlContent) {
        if (cookie == null) {
            throw new IllegalArgumentException("cookie is null.");
        }

        if (receiptNumber == null) {
            throw new IllegalArgumentException("receiptNumber is null.");
        }

        this.cookie = cookie;
        this.receiptNumber = receiptNumber;
        this.htmlContent = htmlContent;
    }

}
