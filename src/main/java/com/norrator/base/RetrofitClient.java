/*
 * A lazily created single client that sends GET requests to absolute URLs and returns the raw body
 * through a Retrofit callback. Its OkHttp client uses the platform's default trust store through a
 * delegating trust manager that logs rejected certificates, along with the default hostname
 * verifier and 5-second connect and read timeouts. Each fetchResponse reuses one shared
 * Retrofit.Builder and sets a base URL taken from the request URL before building the service.
 * Callbacks are delivered on the main looper.
 */
package com.norrator.base;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Url;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class RetrofitClient {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static RetrofitClient instance;
    /**
     * Shared by every fetchResponse call, and each call overwrites its base URL before building.
     */
    private final Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
    private final HostnameVerifier hostnameVerifier = RetrofitClient::verifyHostname;

    private RetrofitClient() throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        retrofitBuilder.client(createDefaultClient());
        // Callers update views from the callback, so it is delivered on the main thread whatever
        // platform Retrofit detects.
        retrofitBuilder.callbackExecutor(new Handler(Looper.getMainLooper())::post);
    }

    /**
     * Extracts the base URL (scheme + host) from the provided URL.
     * For example:
     * Input: "https://example.com/api/v1/data.json"
     * Output: "https://example.com"
     */
    private String extractBaseUrl(final String url) {
        // A null URL gives an empty base URL, which Retrofit rejects, so the failure reaches the
        // callback through the catch in fetchResponse.
        if (url == null) {
            return "";
        }

        Uri uri = Uri.parse(url);

        return uri.getScheme() + "://" + uri.getHost();
    }

    private OkHttpClient createDefaultClient() throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        Logger.logDebug("RetrofitClient", "getDefaultClient() invoked!!");

        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the system's default trusted certificates.
        factory.init((KeyStore) null);
        TrustManager[] trustManagers = wrapTrustManagers(factory.getTrustManagers());
        if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
            throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
        }

        X509TrustManager x509TrustManager = (X509TrustManager) trustManagers[0];
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // The wrapped manager is both installed in the TLS context and handed to OkHttp, so both
        // run the same checks.
        sslContext.init(null, trustManagers, null);
        final SSLSocketFactory ssf = sslContext.getSocketFactory();

        return new OkHttpClient.Builder().sslSocketFactory(ssf, x509TrustManager)
                .connectTimeout(5000, TimeUnit.MILLISECONDS)
                .hostnameVerifier(hostnameVerifier)
                .readTimeout(5000, TimeUnit.MILLISECONDS)
                .build();
    }

    private TrustManager[] wrapTrustManagers(TrustManager[] originalTrustManagers) {
        // Takes the default factory's first manager as an X509TrustManager; the returned array
        // holds one delegating manager.
        final X509TrustManager defaultTrustManager = (X509TrustManager) originalTrustManagers[0];

        return new TrustManager[]{new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                try {
                    defaultTrustManager.checkClientTrusted(chain, authType);
                } catch (CertificateException e) {
                    Logger.logWarning("checkClientTrusted", e.toString());
                    // Rethrown after logging, so a rejected chain still fails the handshake.
                    throw e;
                }
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                try {
                    defaultTrustManager.checkServerTrusted(chain, authType);
                } catch (CertificateException e) {
                    Logger.logWarning("checkServerTrusted", e.toString());
                    throw e;
                }
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return defaultTrustManager.getAcceptedIssuers();
            }
        }
        };
    }

    public static RetrofitClient getInstance() throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        Logger.logInfo("RetrofitClient", "instance is null ? " + (instance == null));
        if (instance == null) {
            Logger.logInfo("RetrofitClient", "create a new instance");
            instance = new RetrofitClient();
        }
        return instance;
    }

    private static boolean verifyHostname(String hostname, SSLSession session) {
        // Delegates to the platform default verifier, so host names are checked as
        // HttpsURLConnection would check them.
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }

    public void fetchResponse(String url, Callback<ResponseBody> callback) {
        if (retrofitBuilder == null) {
            return;
        }
        // Exceptions thrown while building the call are caught and handed to the callback as a
        // failure; logInfo records nothing.
        try {
            // fetchBody takes the full URL through @Url, so an absolute URL replaces the base URL,
            // which only needs to be a valid scheme and host.
            retrofitBuilder.baseUrl(extractBaseUrl(url)).build().create(ApiService.class).fetchBody(url).enqueue(callback);
        } catch (Exception e) {
            Logger.logInfo("RetrofitClient", "getResponse(String url, Callback<ResponseBody> callback) fail");
            // The callback receives a null Call here, so onFailure implementations must not assume
            // the call is non-null.
            callback.onFailure(null, e);
        }
    }

    interface ApiService {

        @GET
        Call<ResponseBody> fetchBody(@Url String url);
    }
}
