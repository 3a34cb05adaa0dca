package app.terms

import android.content.SharedPreferences
import com.norrator.base.logInfo
import com.norrator.room.Marker
import g5.G_2
import T4.B_2
import i5.k_2
import j5.f_2
import j5.s_2
import java.util.concurrent.TimeUnit

// A concrete implementation of the repository
class TermsRepository(
    private val sharedPreferences: SharedPreferences,
) : Marker {
    /**
     * Created lazily, so no client is built until the first remote fetch.
     */
    private val serviceHolder = lazy { createService() }

    private val service: TermsApi
        get() = serviceHolder.value

    interface TermsApi {
        @f_2("/{terms}")
        suspend fun fetchTerms(
            @s_2("terms") terms: String?,
        ): String
    }

    companion object {
        private fun createService(): TermsApi {
            // Each 5000 ms setting equals five seconds.
            val okHttpClient =
                B_2.b_2()
                    .d(5000, TimeUnit.MILLISECONDS)
                    .h(5000, TimeUnit.MILLISECONDS)
            return G_2
                .b_2()
                .f(okHttpClient.b())
                .c("https://lottery.example")
                .a(k_2.f())
                .d()
                .b(TermsApi::class.java)
        }
    }

    suspend fun fetchRemoteContent(terms: String?): String {
        logInfo("BigPackRepository", "fetchRemoteContent($terms)")
        // This suspends, and errors from the call are not caught here. They reach the caller.
        return service.fetchTerms(terms)
    }

    // Function to save a string using SharedPreferences
    fun saveContent(
        terms: String,
        content: String,
    ) {
        val editor = sharedPreferences.edit()
        editor.putString(terms, content)
        // apply writes to disk in the background, but an immediate getContent already sees the new
        // value.
        editor.apply()
    }

    // Function to retrieve a string from SharedPreferences
    fun getContent(terms: String): String = sharedPreferences.getString(terms, "")!!
}
