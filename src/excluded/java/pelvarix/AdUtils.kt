/*
 * Static helpers for the ad code. They run work on the main thread, read bundled assets as text,
 * and check that the interstitial activity is declared correctly in the manifest. They also fetch
 * a text body through the RetrofitClient instance and map a URL's extension to a MIME type.
 * checkActivityRegistered throws IllegalStateException when the activity can't be resolved or its
 * declaration lacks a required flag or theme, and hasConfigChange does the per-flag test and logs
 * each flag that is missing. readAssetText builds on openAsset, and loadStoredValue turns failures
 * into an empty string.
 */
package pelvarix

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.webkit.MimeTypeMap
import okhttp3.ResponseBody
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.lang.ref.WeakReference
import java.security.KeyManagementException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException

class AdUtils {

    companion object {

        /**
         * Runs the action inline when already on the main looper. Otherwise it posts the action
         * and returns at once, so the caller can't assume it has run.
         */
        fun runOnUiThread(action: () -> Unit) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                Handler(Looper.getMainLooper()).post { action() }
            } else {
                action()
            }
        }

        /**
         * Returns "" for a null context or on IOException. Lines are joined without separators, so
         * "a\nb" becomes "ab". assetName must be non-null: openAsset's !! throws
         * NullPointerException, which this catch does not cover.
         */
        fun readAssetText(contextRef: Context?, assetName: String?): String {
            // The weak reference is read right after it is created, so this yields the argument
            // itself.
            val context = WeakReference(contextRef).get() ?: return ""
            return try {
                val reader = BufferedReader(InputStreamReader(openAsset(context, assetName)))
                buildString {
                    var line = reader.readLine()
                    while (line != null) {
                        append(line)
                        line = reader.readLine()
                    }
                }
            } catch (e: IOException) {
                ""
            }
        }

        @Throws(IOException::class)
        fun openAsset(context: Context, assetName: String?): InputStream {
            return WeakReference(context).get()!!.assets.open(assetName!!)
        }

        /**
         * Does nothing if either argument is null. Otherwise it resolves an explicit intent for
         * the class and throws IllegalStateException if no activity matches.
         */
        fun checkActivityRegistered(context: Context?, activityClass: Class<*>?) {
            if (context == null || activityClass == null) return

            val activityName = activityClass.name
            val app = WeakReference(context).get()!!
            val resolved = app.packageManager
                .resolveActivity(Intent(context, activityClass), PackageManager.MATCH_DEFAULT_ONLY)
            val info = resolved?.activityInfo

            if (info == null) {
                throw IllegalStateException(
                    "\n" + "******************************************************************************\n" +
                        "* Could not find " + activityName + ",                                *\n" +
                        "* please make sure it is registered in AndroidManifest.xml.                  *\n" +
                        "* The Acme Ads SDK(InterstitialAd) was initialized incorrectly.              *\n" +
                        "* Acme publishers should follow the instructions here:                       *\n" +
                        "* https://wiki.acme.example/android/integration-guide/                       *\n" +
                        "******************************************************************************\n",
                )
            }

            // Every check runs before the throw, so all missing configChanges flags and a wrong
            // theme are logged together. For example, a declaration lacking uiMode and screenSize
            // logs two warnings, reaches a count of 2 and throws once.
            var mismatchCount = 0
            if (!hasConfigChange(activityName, info.configChanges, ActivityInfo.CONFIG_KEYBOARD, "keyboard")) mismatchCount++
            if (!hasConfigChange(activityName, info.configChanges, ActivityInfo.CONFIG_KEYBOARD_HIDDEN, "keyboardHidden")) mismatchCount++
            if (!hasConfigChange(activityName, info.configChanges, ActivityInfo.CONFIG_NAVIGATION, "navigation")) mismatchCount++
            if (!hasConfigChange(activityName, info.configChanges, ActivityInfo.CONFIG_ORIENTATION, "orientation")) mismatchCount++
            if (!hasConfigChange(activityName, info.configChanges, ActivityInfo.CONFIG_SCREEN_LAYOUT, "screenLayout")) mismatchCount++
            if (!hasConfigChange(activityName, info.configChanges, ActivityInfo.CONFIG_UI_MODE, "uiMode")) mismatchCount++
            if (!hasConfigChange(activityName, info.configChanges, ActivityInfo.CONFIG_SCREEN_SIZE, "screenSize")) mismatchCount++
            if (!hasConfigChange(activityName, info.configChanges, ActivityInfo.CONFIG_SMALLEST_SCREEN_SIZE, "smallestScreenSize")) mismatchCount++

            if (info.theme != android.R.style.Theme_Translucent) {
                // The theme resource id must equal Theme_Translucent exactly; any other theme id,
                // including one derived from it, counts as a mismatch.
                AdLog.warn(
                    "ACME",
                    "The android:theme value of the $activityName must include @android:style/Theme.Translucent .",
                )
                mismatchCount++
            }

            if (mismatchCount > 0) {
                throw IllegalStateException(
                    "\n" + "******************************************************************************\n" +
                        "* The android:configChanges value of the " + activityName + "         *\n" +
                        "* must include \"orientation,keyboardHidden,navigation,keyboard,screenLayout  *\n" +
                        "* ,uiMode,screenSize,smallestScreenSize\"                                     *\n" +
                        "* please make sure it is registered in AndroidManifest.xml.                  *\n" +
                        "* The Acme Ads SDK(InterstitialAd) was initialized incorrectly.              *\n" +
                        "* Acme publishers should follow the instructions here:                       *\n" +
                        "* https://wiki.acme.example/android/integration-guide/                       *\n" +
                        "******************************************************************************\n",
                )
            }
        }

        fun hasConfigChange(
            cls: String,
            configChanges: Int,
            expectedMask: Int,
            expectedName: String,
        ): Boolean {
            // Tests a single bit. For example, configChanges of orientation|screenSize tested
            // against CONFIG_KEYBOARD gives 0, so the method logs a warning and returns false.
            return if ((configChanges and expectedMask) != 0) {
                true
            } else {
                AdLog.warn("Acme", "The android:configChanges value of the $cls must include $expectedName.")
                false
            }
        }

        /**
         * Returns the body text only for HTTP 200 with a body. A null response, any other status
         * code, a null body, or one of the three security exceptions from building the client all
         * give "". IOException is not caught and reaches the caller.
         */
        @Throws(IOException::class)
        fun loadStoredValue(context: Context?, url: String?): String {
            val contextRef = WeakReference(context)
            var body: ResponseBody? = null
            try {
                val response = RetrofitClient
                    .getInstance(KeyStoreProvider.getInstance(contextRef.get()))
                    .fetch(url)
                if (response != null && response.code() == 200) {
                    body = response.body()
                    if (body != null) {
                        return body.string()
                    }
                }
            } catch (e: NoSuchAlgorithmException) {
            } catch (e: KeyStoreException) {
            } catch (e: KeyManagementException) {
            } finally {
                // Runs after body.string() as well, so the body is closed on every path that
                // obtained one.
                body?.close()
            }
            return ""
        }

        /**
         * getFileExtensionFromUrl gives "" when the URL has no extension; the lookup then returns
         * null and the result is "". A URL ending in "photo.png" maps through "png" to
         * "image/png".
         */
        fun getMimeType(url: String?): String {
            return MimeTypeMap.getFileExtensionFromUrl(url)
                ?.let { MimeTypeMap.getSingleton().getMimeTypeFromExtension(it) }
                ?: ""
        }
    }
}
