/*
 * Wraps one Retrofit builder backed by an OkHttp client that adds a user-agent interceptor, a
 * cookie jar, 3-second connect and read timeouts and no automatic retries. Callers pass a full
 * URL. Its scheme and host become the base URL, and the full URL is sent through the @Url
 * parameter, either synchronously or through an enqueued callback.
 */
package pelvarix

import android.net.Uri
import okhttp3.CookieJar
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Url
import java.util.concurrent.TimeUnit
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession

/**
 * This class used by the app to call Retrofit.
 */

class RetrofitClient(userAgent: String) {

    companion object {
        @Volatile
        private var instance: RetrofitClient? = null

        /**
         * Records the user agent of the latest instance; init sets it and getInstance compares
         * against it.
         */
        private var userAgent: String? = null

        fun getInstance(userAgent: String): RetrofitClient {
            // A different user agent replaces the shared instance with a new client, so callers
            // holding the old one keep its old settings.
            synchronized(this) {
                if (null == instance
                    || this.userAgent != userAgent) {
                    instance = RetrofitClient(userAgent)
                    VponLog.verbose("RetrofitClient", "create a new instance")
                }
                return instance!!
            }
        }

        /**
         * Delegates to the platform's default HTTPS hostname verifier.
         */
        private fun verifyHostname(host: String?,
                                   session: SSLSession?): Boolean {

            val hv: HostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier()
            return hv.verify(host, session)
        }
    }

    private val hostnameVerifier = HostnameVerifier { hostname, session ->
        verifyHostname(hostname, session)
    }

    interface ResponseService {
        @GET
        fun fetchUrl(@Url url: String?): Call<ResponseBody>
    }

    private var retrofitBuilder: Retrofit.Builder? = null

    fun createOkHttpClient(interceptor: Interceptor,
                           cookieJar: CookieJar
    ): OkHttpClient {

        return OkHttpClient.Builder().apply {
            addInterceptor(interceptor)
            // Connection failures are reported to the caller instead of being retried by OkHttp.
            retryOnConnectionFailure(false)
            cookieJar(cookieJar)
            connectTimeout(3000, TimeUnit.MILLISECONDS)
            hostnameVerifier(hostnameVerifier)
            readTimeout(3000, TimeUnit.MILLISECONDS)
        }.build()
    }

    /**
     * Every construction rewrites the companion's user agent, which is what getInstance checks.
     */
    init {
        Companion.userAgent = userAgent

        retrofitBuilder = Retrofit.Builder()
        retrofitBuilder?.client(createOkHttpClient(UserAgentInterceptor(userAgent), VponCookieJar()))
    }

    fun extractBaseUrl(url: String?): String {
        url?.let {
            val uri = Uri.parse(url)
            val baseurl = uri.scheme + "://" + uri.host
            return baseurl
        } ?: run {
            return ""
        }
    }

    fun getResponse(url: String?): Response<ResponseBody>? {
        retrofitBuilder?.let {
            try {
                // Any exception, whether from building with an unusable base URL or from executing
                // the call, is logged and turned into null.
                val retrofit = it.baseUrl(extractBaseUrl(url)).build()
                return retrofit.create(ResponseService::class.java).fetchUrl(url).execute()
            } catch (e: Exception) {
                VponLog.verbose("RetrofitClient", "Response<ResponseBody> getResponse(String url) fail")
                return null
            }
        } ?: run {
            return null
        }
    }

    fun getResponseAsync(url: String?, callback: Callback<ResponseBody>) {
        retrofitBuilder?.let {
            try {
                val retrofit = it.baseUrl(extractBaseUrl(url)).build()
                // Runs on OkHttp's threads; if setup throws, the failure is logged and handed to
                // the callback.
                retrofit.create(ResponseService::class.java).fetchUrl(url).enqueue(callback)
            } catch (e: Exception) {
                VponLog.verbose("RetrofitClient", "getResponse(String url, Callback<ResponseBody> callback) fail")
                callback.onFailure(null, e)
            }
        }
    }

}
