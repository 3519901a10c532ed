/*
 * Calls a web API over HTTPS on port 443 of the configured host in three steps: reserve a
 * connection, resolve it into an OperatorEndPoint, or cancel it. Each step is a Request wrapping a
 * POST with a protocol-version header. Reserve adds identity headers, while resolve and cancel
 * carry the cookie returned by reserve. Every call uses a fresh DefaultHttpClient, routed through
 * the proxy when the proxy settings apply to the host, and records the proxy outcome for
 * getProxyStatus(). The OrNull and OrFalse wrappers turn exceptions into log lines, except that
 * resolveOrNull() rethrows the code-3000 error.
 */
package jp.co.telvezo.oru.webapi;

import android.util.Log;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;

import jp.co.telvezo.net.proxy.ProxyProperties;
import jp.co.telvezo.ore1.host.sysinfo.item.Os;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * WebAPIのクライアントクラス。
 *
 *
 */
public class Client {
    /**
     * Proxy使用状態
     *
     */
    public enum ProxyStatus {
        /**
         * 通信に成功。Proxyは使用されていないか、Proxyは使用されたが問題は発生しなかった。
         */
        PASSED,

        /**
         * Proxy認証が必要、または認証に失敗した。
         */
        AUTH_REQUIRED,

        /**
         * Proxy指定されたホストへの接続に失敗した。
         */
        UNRESOLVED,

        /**
         * Proxyは使用されていない。
         */
        UNUSED,
    }

    /**
     * A non-static inner class, so each instance needs an enclosing Client. It wraps one Apache
     * request object so callers can hold and abort it without touching HttpClient types.
     */
    public class Request {
        private final HttpRequestBase mRequest;

        public Request(HttpRequestBase request) {
            if (request == null) {
                throw new IllegalArgumentException("request is null.");
            }

            mRequest = request;
        }

        /**
         * このRequestを破棄する。
         * 
         * 破棄後は、reserve()、resolve()、cancel()呼び出し時に例外が発生するようになる。
         */
        public void abort() {
            mRequest.abort();
        }

        /**
         * Private, yet Client can call it, because an outer class may reach private members of its
         * inner classes.
         */
        private HttpUriRequest getInnerRequest() {
            return mRequest;
        }
    }

    private static final String SCHEME = "https";
    private static final int PORT = 443;
    private static final String URI_RESERVE = "/client/reserve";
    private static final String URI_RESOLVE = "/client/resolve";
    private static final String URI_CANCEL = "/client/cancel";
    private static final String DEFAULT_CHARSET = "UTF-8";
    private static final String PROTOCOL_VER ="1.5.0.0";
    private static final String OS_TYPE="2";
    private static final String TAG = "Client";

    private final ServerConfig mConfig;
    /**
     * The target of every call. The request URIs are bare paths, so HttpClient joins them with
     * this host's scheme, name and port.
     */
    private final HttpHost mHost;
    private final String mUserId;
    private final ProxyProperties mProxyProperties;
    /**
     * Set by execute() whenever a proxy is applied. reserve() and resolve() compare it with the
     * host in a connect failure to tell a proxy failure from a server failure.
     */
    private HttpHost mProxyHost = null;
    private ProxyStatus mProxyStatus = ProxyStatus.UNUSED;

    /**
     * インスタンスを生成する。
     *
     * @param config Webサーバの設定
     * @param userId ユーザID
     * @param proxyProperties Proxyの設定
     */
    public Client(ServerConfig config, String userId, ProxyProperties proxyProperties) {
        if (config == null) {
            throw new IllegalArgumentException("config is null.");
        }

        if (proxyProperties == null) {
            throw new IllegalArgumentException("proxyProperties is null.");
        }

        mConfig = config;
        mHost = new HttpHost(mConfig.getHostName(), PORT, SCHEME);
        mUserId = userId;
        mProxyProperties =proxyProperties;

        // Request生成
        createRequest(URI_RESERVE);
        createRequest(URI_RESOLVE);
        createRequest(URI_CANCEL);
    }

    /**
     * 接続予約用のRequestを生成する。
     * 
     * 接続予約が正常に成功すれば、接続予約ができたことを表すCookieや受付番号などのデータがサーバから返される。
     *
     * @return 接続予約リクエスト
     */
    public Request createReserveRequest() {
        // Reserve requests carry identity headers but no cookie. The cookie from the reserve
        // response is what createResolveRequest() and createCancelRequest() need.
        return createRequestForReserve(URI_RESERVE);
    }

    /**
     * 接続先解決用のRequestを生成する。
     * 
     * 接続先解決が正常に成功すれば、接続先解決の結果を表すOperatorEndPoint(IPアドレス、ポート番号などの接続先のデータ)
     * がサーバから返される。
     *
     * @param cookie 接続予約時に受信した接続予約を表すCookie。
     * @return 接続先解決リクエスト
     * @throw cookieがnullのときIllegalArgumentExceptionを発生させる。
     */
    public Request createResolveRequest(String cookie) throws IllegalArgumentException {
        return createRequestWithCookie(URI_RESOLVE, cookie);
    }

    /**
     * 接続予約キャンセル用のRequestを生成する。
     * 
     * 接続予約キャンセルが正常に成功すれば、接続予約キャンセル完了を表すHTTP Resoponseがサーバから返される。
     *
     * @param cookie 接続予約時に受信し、接続先解決時に送信された接続予約を表すCookie。
     * @return 接続予約キャンセルリクエスト
     * @throw cookieがnullのときIllegalArgumentExceptionを発生させる。
     */
    public Request createCancelRequest(String cookie) throws IllegalArgumentException {
        return createRequestWithCookie(URI_CANCEL, cookie);
    }

    /**
     * 接続予約用のRequestを使って、接続予約を行う。
     * 
     * @param request createReserveRequest()で作成したRequest
     * @return 接続成功時
     * @throw 正常な接続先の解決を還せないときClientProtocolExceptionを発生させる。
     * @throw requestがnullのときIllegalArgumentExceptionを発生させる。
     * @throw 接続できないときHttpHostConnectExceptionを発生させる。 <- Proxy設定が不正なときもこの例外が発生するので注意。
     * @throw Reserve処理の失敗などのレスポンスが正しくなかったときHttpExceptionを発生させる。
     * @throw 通信時にI/Oエラーが発生したときIOExceptionを発生させる。
     */
    public ReserveResult reserve(Request request) throws IllegalArgumentException, ClientProtocolException, HttpHostConnectException, IOException, HttpException {
        // Reset first so a status left by an earlier call is not reported if this one fails before
        // execute() sets it.
        mProxyStatus = ProxyStatus.UNUSED;
        HttpResponse response;
        try {
            response = execute(request.getInnerRequest());
        } catch (HttpHostConnectException e) {
            // If the failed host equals the proxy host, the proxy itself could not be reached, so
            // the status becomes UNRESOLVED. A failure to reach the API host leaves whatever
            // execute() set, PASSED or UNUSED.
            if (e.getHost().equals(mProxyHost)) {
                Log.e(TAG, String.format("Unresolved proxy host: %s", mProxyHost.toHostString()));
                mProxyStatus = ProxyStatus.UNRESOLVED;
            }

            // 元の例外のメッセージのみを引き継いだConnectExceptionで投げ直す。
            throw new HttpHostConnectException(e.getHost(), new ConnectException(e.getMessage()));
        }

        StatusLine status = response.getStatusLine();
        // Case order matters. 407 sets AUTH_REQUIRED and then falls into default, so it is still
        // thrown as HttpResponseException. Every code other than 200 is thrown the same way.
        switch (status.getStatusCode()) {
        case HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED:
            Log.e(TAG, "HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED");
            mProxyStatus = ProxyStatus.AUTH_REQUIRED;
            // XXX: through.

        default:
            throw new HttpResponseException(
                status.getStatusCode(),
                status.toString()
            );

        // Both the cookie and receipt headers are required. getHeaderValue() throws
        // HttpResponseException with the 200 status if either is missing. The HTML body may be
        // null when it is absent or unreadable.
        case HttpStatus.SC_OK:
            return new ReserveResult(
                getHeaderValue(response, "Set-Cookie"),
                getHeaderValue(response, "X-Optimal-Remote-Receipt-Number"),
                extractHtmlContentAsString(response)
            );
        }
    }

    /**
     * 接続先解決用のRequestを使って、予約状況の確認を行う。
     *
     * @param request createResolveRequest()で作成したRequest
     * @return 接続成功かつ接続先が決まっていた場合
     * @throw 正常な接続先の解決を還せないときClientProtocolExceptionを発生させる。
     * @throw requestがnullのときIllegalArgumentExceptionを発生させる。
     * @throw 接続できないときHttpHostConnectExceptionを発生させる。 <- Proxy設定が不正なときもこの例外が発生するので注意。
     * @throw Resolve処理の失敗などのレスポンスが正しくなかったときHttpExceptionを発生させる。
     * @throw 通信時にI/Oエラーが発生したときIOExceptionを発生させる。
     */
    public OperatorEndPoint resolve(Request request) throws IllegalArgumentException, ClientProtocolException, HttpHostConnectException, IOException, HttpException {
        mProxyStatus = ProxyStatus.UNUSED;
        HttpResponse response;
        try {
            response = execute(request.getInnerRequest());
        } catch (HttpHostConnectException e) {
            if (e.getHost().equals(mProxyHost)) {
                Log.e(TAG, String.format("Unresolved proxy host: %s", mProxyHost.toHostString()));
                mProxyStatus = ProxyStatus.UNRESOLVED;
            }

            // 元の例外のメッセージのみを引き継いだConnectExceptionで投げ直す。
            throw new HttpHostConnectException(e.getHost(), new ConnectException(e.getMessage()));
        }

        StatusLine status = response.getStatusLine();
        switch (status.getStatusCode()) {
        case HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED:
            Log.e(TAG, "HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED");
            mProxyStatus = ProxyStatus.AUTH_REQUIRED;
            // XXX: through.

        default:
            throw new HttpResponseException(
                status.getStatusCode(),
                status.toString()
            );

        case HttpStatus.SC_BAD_REQUEST:
            Log.e(TAG, "HttpStatus.SC_BAD_REQUEST");
            // A missing error-code header throws HttpResponseException from getHeaderValue(). A
            // non-numeric value throws NumberFormatException, which is an
            // IllegalArgumentException, so resolveOrNull() logs it and returns null.
            int errCd =Integer.parseInt( getHeaderValue(response, "X-Optimal-Remote-Error-Code"));
            if (errCd == 3000) {
                // This message text is the marker resolveOrNull() searches for to decide whether
                // to rethrow, so the two strings must stay identical.
                throw new HttpResponseException(
                    status.getStatusCode(),
                    "X-Optimal-Remote-Error-Code: 3000"
                );
            } else {
                throw new HttpResponseException(
                    status.getStatusCode(),
                    status.toString()
                );
            }

        case HttpStatus.SC_OK:
            Log.e(TAG, "HttpStatus.SC_OK");
            // All four headers are required. The port must parse as an int, and the relay flag is
            // true only for the text "true" in any letter case; anything else gives false.
            return new OperatorEndPoint(
                getHeaderValue(response, "X-Optimal-Remote-Address"),
                Integer.parseInt( getHeaderValue(response, "X-Optimal-Remote-Port")),
                Boolean.parseBoolean( getHeaderValue(response, "X-Optimal-Remote-Use-Relay")),
                getHeaderValue(response, "X-Optimal-Remote-Relay-Session-Id")
            );
        }
    }

    /**
     * 接続予約キャンセル用のRequestを使って、接続予約を解除する。
     * 
     * キャンセル処理を行う。
     *
     * @param request createCancelRequest()で作成したRequest
     * @throw 正常な接続先の解決を還せないときClientProtocolExceptionを発生させる。
     * @throw requestがnullのときIllegalArgumentExceptionを発生させる。
     * @throw 接続できないときUnknownHostExceptionを発生させる。
     * @throw Cancel処理の失敗などのレスポンスが正しくなかったときHttpExceptionを発生させる。
     * @throw 通信時にI/Oエラーが発生したときIOExceptionを発生させる。
     */
    public void cancel(Request request) throws IllegalArgumentException, ClientProtocolException, IOException, HttpException, UnknownHostException {
        // Unlike reserve() and resolve(), this neither resets mProxyStatus first nor maps a proxy
        // connect failure to UNRESOLVED; execute() still sets PASSED or UNUSED.
        HttpResponse response = execute(request.getInnerRequest());
        StatusLine status = response.getStatusLine();

        switch (status.getStatusCode()) {
        default:
            throw new HttpResponseException(
                status.getStatusCode(),
                status.toString()
            );

        // A 404 returns normally just like 200, so only other status codes throw.
        case HttpStatus.SC_OK:
        case HttpStatus.SC_NOT_FOUND:
            return;
        }
    }

    /**
     * reserve()をラップして、Exceptionを投げない関数。呼び出し側でExceptionハンドリングする労力を削るためだけに存在。
     * 
     * reserve()参照。
     * 
     * @return 接続に成功した場合接続予約した情報、そうでなければnull
     */
    public ReserveResult reserveOrNull(Request request) {
        // Subclasses must be caught before their superclasses or the code will not compile.
        // HttpHostConnectException comes before IOException, which it extends through
        // ConnectException. Non-200 responses arrive as HttpResponseException, a
        // ClientProtocolException, and so end up as null.
        try {
            return reserve(request);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, e.toString());
        } catch (ClientProtocolException e) {
            Log.e(TAG, e.toString());
        } catch (HttpHostConnectException e) {
            Log.e(TAG, e.toString());
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        } catch (HttpException e) {
            Log.e(TAG, e.toString());
        }

        return null;
    }

    /**
     * resolve()をラップして、Exceptionを投げない関数。呼び出し側でExceptionハンドリングする労力を削るためだけに存在。
     * 
     * 接続先が決まっていない場合は接続先を表すOperatorEndPointの代わりにnullを返す。
     * Exceptionはキャンセルされた場合だけにスローする。
     * 
     * resolve()参照。
     * 
     * @return 接続に成功し、かつ、接続先が決まっていた場合OperatorEndPointインスタンス
     * @throw 処理がキャンセルされていたとき、HttpResponseExceptionを発生させる。 <- X-Opt...-Error-Code: 3000
     */
    public OperatorEndPoint resolveOrNull(Request request) throws HttpResponseException {
        try {
            return resolve(request);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, e.toString());
        } catch (HttpResponseException e) {
            Log.e(TAG, e.toString());
            if ((e.getStatusCode() == HttpStatus.SC_BAD_REQUEST) && (e.toString().indexOf("X-Optimal-Remote-Error-Code: 3000") != -1)) {
                Log.e(TAG, "Http Status:400 X-Optimal-Remote-Error-Code: 3000"); 
                throw e;
            } else {
                Log.e(TAG, "Http Status:400 X-Optimal-Remote-Error-Code: 3100"); 
            }
        } catch (ClientProtocolException e) {
            Log.e(TAG, e.toString());
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        } catch (HttpException e) {
            Log.e(TAG, e.toString());
        }

        // Reached for every other caught failure. For example, a 400 with another error code, or a
        // 200 missing one of the endpoint headers, both give null.
        return null;
    }

    /**
     * cancel()をラップして、Exceptionを投げない関数。呼び出し側でExceptionハンドリングする労力を削るためだけに存在。
     * 
     * cancel()参照
     * 
     * @return キャンセルが成功したならtrue、そうでないならfalse
     */
    public boolean cancelOrFalse(Request request) {
        try {
            cancel(request);
            return true;
        } catch (IllegalArgumentException e) {
            Log.e(TAG, e.toString());
        } catch (ClientProtocolException e) {
            Log.e(TAG, e.toString());
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        } catch (HttpException e) {
            Log.e(TAG, e.toString());
        }

        return false;
    }

    /**
     * Base headers shared by resolve and cancel requests. The URI is a path only and is joined
     * with mHost when the request runs.
     */
    private Request createRequest(String uri) {
        HttpRequestBase request  = new HttpPost(uri);
        request.addHeader("X-Optimal-Remote-Protocol-Version", PROTOCOL_VER);
        return new Request(request);
    }

    private Request createRequestForReserve(String uri) {
        HttpRequestBase request = new HttpPost(uri);
        request.addHeader("X-Optimal-Remote-Protocol-Version", PROTOCOL_VER);
        request.addHeader("X-Optimal-Remote-Galaxy-Code", mConfig.getCompanyCode());
        request.addHeader("X-Optimal-Remote-User-ID", mUserId);
        request.addHeader("X-Optimal-Remote-Os", Os.Name.get());
        request.addHeader("X-Optimal-Remote-OsType", OS_TYPE);
        return new Request(request);
    }

    private Request createRequestWithCookie(String uri, String cookie) throws IllegalArgumentException {
        if (cookie == null) {
            throw new IllegalArgumentException("cookie is null.");
        }

        Request request = createRequest(uri);
        // The cookie is sent as given in a Cookie header, with no parsing or attribute stripping.
        request.getInnerRequest().addHeader("Cookie", cookie);
        return request;
    }

    private HttpResponse execute(HttpRequest request) throws IllegalArgumentException, ClientProtocolException, HttpHostConnectException, IOException {
        if (request == null) {
            throw new IllegalArgumentException("request is null.");
        }

        // A new client per call means connections and stored cookies are not reused between calls.
        // Later calls are tied to the reservation only through the explicit Cookie header.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        if (mustSetProxy()) {
            mProxyHost = new HttpHost(mProxyProperties.host, mProxyProperties.port);
            httpClient.getParams()
                .setParameter(ConnRoutePNames.DEFAULT_PROXY, mProxyHost);
            // Credentials are scoped to the proxy host and port, so they are offered only to that
            // proxy.
            if (mProxyProperties.hasCredential()) {
                httpClient.getCredentialsProvider().setCredentials(
                    new AuthScope(mProxyProperties.host, mProxyProperties.port),
                    new UsernamePasswordCredentials(mProxyProperties.userName, mProxyProperties.password)
                );
            }
            // PASSED is set before the request runs. reserve() and resolve() change it to
            // UNRESOLVED or AUTH_REQUIRED only after a matching failure.
            mProxyStatus = ProxyStatus.PASSED;
        } else {
            mProxyStatus = ProxyStatus.UNUSED;
        }

        return httpClient.execute(mHost, request);
    }

    private boolean mustSetProxy() {
        // The proxy is applied only when it is enabled and its settings accept the API host URI
        // built by mHost.toURI().
        return (mProxyProperties.isEnabled() && mProxyProperties.shouldPassProxy(mHost.toURI()));
    }

    /**
     * レスポンスヘッダからヘッダフィールドを取得する。
     * 
     * フィールドが存在しなければHttpResponseExceptionを発生させる。
     *
     * @param response レスポンス
     * @param headerName 取得したいフィールド名
     * @return レスポンスの値
     */
    private String getHeaderValue(HttpResponse response, String headerName) throws HttpResponseException {
        // Only the first header with this name is used. If it is absent, the exception carries the
        // response's own status, so a 200 missing a header still fails as a status error.
        Header h = response.getFirstHeader(headerName);
        if (h == null) {
            throw new HttpResponseException(
                response.getStatusLine().getStatusCode(),
                response.getStatusLine().toString()
            );
        }

        return h.getValue();
    }

    /**
     * レスポンスボディをHTML文書として取得する。
     *
     * @param response レスポンス
     * @return レスポンスボディに含まれるHTML文書
     */
    private String extractHtmlContentAsString(HttpResponse response) {
        HttpEntity entity = response.getEntity();
        if (entity == null) {
            return null;
        }

        try {
            // Decodes with UTF-8 only when the entity declares no charset. Read errors return null
            // instead of failing the reserve.
            return EntityUtils.toString(entity, DEFAULT_CHARSET);
        } catch (IllegalStateException e) {
            Log.e(TAG, e.toString());
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }

        return null;
    }

    /**
     * Proxy使用状態を取得する。
     * 
     * reserve()など通信を行うメソッド呼び出し後に使用すること。それ以外のタイミングでは使用を保証しない。
     */
    public ProxyStatus getProxyStatus() {
        return mProxyStatus;
    }
}
