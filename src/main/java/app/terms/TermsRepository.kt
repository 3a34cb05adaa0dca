/*
 * Fetches terms text over HTTP and caches it in SharedPreferences by key. The Retrofit service is
 * built lazily on first fetch with five-second timeouts. Callers fetch remote content and then
 * save it under the same key. getContent reads the stored text back, giving an empty string when
 * nothing is stored.
 */
package app.terms

import android.content.SharedPreferences
import com.norrator.base.Logger.logInfo
import com.norrator.room.Marker
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path
import java.util.concurrent.TimeUnit

// A concrete implementation of the repository
class TermsRepository(
    private val sharedPreferences: SharedPreferences,
) : Marker {
    /**
     * The lazy holder delays building the HTTP client until fetchRemoteContent first runs, and
     * later calls reuse it.
     */
    private val serviceHolder = lazy { createService() }

    private val service: TermsApi
        get() = serviceHolder.value

    interface TermsApi {
        /**
         * The terms argument fills the single path segment after the base URL.
         */
        @GET("/{terms}")
        suspend fun fetchTerms(
            @Path("terms") terms: String?,
        ): String
    }

    companion object {
        private fun createService(): TermsApi {
            val okHttpClient =
                OkHttpClient.Builder()
                    .connectTimeout(5000, TimeUnit.MILLISECONDS)
                    .readTimeout(5000, TimeUnit.MILLISECONDS)
            return Retrofit
                .Builder()
                .client(okHttpClient.build())
                .baseUrl("https://lottery.example")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
                .create(TermsApi::class.java)
        }
    }

    suspend fun fetchRemoteContent(terms: String?): String {
        logInfo("BigPackRepository", "fetchRemoteContent($terms)")
        return service.fetchTerms(terms)
    }

    // Function to save a string using SharedPreferences
    fun saveContent(
        terms: String,
        content: String,
    ) {
        val editor = sharedPreferences.edit()
        editor.putString(terms, content)
        // apply() writes in the background and does not report whether the write succeeded.
        editor.apply()
    }

    // Function to retrieve a string from SharedPreferences
    fun getContent(terms: String): String = sharedPreferences.getString(terms, "")!!
}
