/*
 * Loads native ads and fetches their images. A VponAdLoader, usually made through its Builder,
 * carries the context, the license key and two listeners, and loadAd creates a fresh VponNativeAd
 * from them and hands it the request parameters. Image fetching runs on IO coroutines and returns
 * to the main thread for results. downloadAndDisplayImage puts one bitmap on an ImageView, while
 * DownloadImagesTask fetches a keyed map of URLs and reports all or nothing to an
 * ImageDownloadListener.
 */
package com.evrerio.ads

import android.content.Context
import android.content.res.Resources
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.DisplayMetrics
import android.widget.ImageView
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.io.IOException
import java.io.InputStream
import java.net.URL
import java.net.URLConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pelvarix.VponLog

class VponAdLoader constructor(
    private var context: Context,
    private var licenseKey: String?,
    private var adListener: VponAdListener?,
    private var nativeAdLoadedListener: VponNativeAd.OnNativeAdLoadedListener?
) {

    companion object {

        private const val TAG = "VponAdLoader"


        @JvmStatic
        fun downloadAndDisplayImage(image: VponNativeAd.Image?, imageView: ImageView) {
            // Also rejects the text null, treating it like a missing URL. In every rejected case
            // the method logs and returns without touching the view.
            if (image == null || image.url == null || image.url == "null") {
                VponLog.error(
                    TAG,
                    "downloadAndDisplayImage [ (image == null || image.getUrl() == null) || image.getUrl().equals(\"null\") ]"
                )
                return
            }
            // The launched coroutine is not tied to any lifecycle, and the caller gets no result
            // or completion signal.
            CoroutineScope(Dispatchers.IO).launch {
                val url = URL(image.url)
                try {
                    // Opens the connection through Firebase Performance instrumentation so the
                    // request is measured, then decodes the whole stream into a bitmap.
                    val connection = FirebasePerfUrlConnection.instrument(url.openConnection()) as URLConnection
                    val input: InputStream = connection.inputStream
                    val myBitmap = BitmapFactory.decodeStream(input)

                    // Display the image in the main thread
                    withContext(Dispatchers.Main) {
                        imageView.setImageBitmap(myBitmap)
                    }
                } catch (e: IOException) {
                    // A failed download leaves the view unchanged
                }
            }
        }

    }

    // Method to get the image URL from a VponNativeAd object
    fun getNativeAdCoverUrl(ad: VponNativeAd?): String? {
        return ad?.coverUrl
    }

    /**
     * Holds the loader's constructor arguments while the listeners are chosen. The two-argument
     * constructor starts both listeners as null, and build passes on whatever is set at that
     * moment.
     */
    data class Builder(
        var context: Context, var licenseKey: String?,
        private var adListener: VponAdListener?,
        private var onVponNativeAdLoadedListener: VponNativeAd.OnNativeAdLoadedListener?
    ) {
        constructor(context: Context, licenseKey: String?) : this(context, licenseKey, null, null)

        fun forNativeAd(listener: VponNativeAd.OnNativeAdLoadedListener): Builder {
            this.onVponNativeAdLoadedListener = listener
            return this
        }

        fun withAdListener(listener: VponAdListener): Builder {
            this.adListener = listener
            return this
        }

        fun build(): VponAdLoader {
            return VponAdLoader(context, licenseKey, adListener, onVponNativeAdLoadedListener)
        }

    }

    /**
     * Each call builds a new VponNativeAd, so separate requests share no ad object. The ad is both
     * the receiver and an argument of requestNativeAd.
     */
    fun loadAd(adRequest: VponAdRequest) {
        VponLog.verbose(TAG, "loadAd invoked!!");
        var vponNativeAd = VponNativeAd(context, licenseKey, adListener, nativeAdLoadedListener)
        vponNativeAd.requestNativeAd(adRequest.requestParams, vponNativeAd)
    }

    class DownloadImagesTask(mListener: ImageDownloadListener) {
        private val listener: ImageDownloadListener = mListener
        /**
         * Uses the main dispatcher with a SupervisorJob, so listener callbacks run on the main
         * thread and one failed launch does not cancel other launches in this scope.
         */
        private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

        /**
         * Downloads the URLs one after another on the IO dispatcher and keeps the map's keys. The
         * result is all or nothing: an exception for any key returns null and drops what was
         * already fetched. For example, with keys icon and cover, a failed cover gives null rather
         * than a map holding only icon. An empty input map gives an empty map.
         */
        suspend fun downloadImages(urls: HashMap<String, String>): HashMap<String, Drawable>? {
            return withContext(Dispatchers.IO) {
                val drawables: HashMap<String, Drawable> = hashMapOf()

                for (key in urls.keys) {
                    try {
                        val url = urls[key]
                        drawables[key] = downloadDrawable(url)
                    } catch (e: Exception) {
                        VponLog.error("DownloadImagesTask", e.message ?: "Unknown error", e)
                        return@withContext null
                    }
                }
                drawables
            }
        }

        /**
         * Can be called from any thread. The coroutine starts on the main thread, switches to IO
         * inside downloadImages, and reports back on the main thread.
         */
        fun execute(urlsMap: HashMap<String, String>) {
            scope.launch {
                val drawables = downloadImages(urlsMap)
                if (drawables != null) {
                    listener.onDownloadSuccess(drawables)
                } else {
                    listener.onDownloadFailed()
                }
            }
        }

        /**
         * Marks the bitmap as default density (160 dpi), so a drawable built with the system
         * resources scales its intrinsic size to the screen density. A null decode result throws
         * at the density assignment, which makes the whole batch fail.
         */
        private fun downloadDrawable(url: String?): Drawable {
            val bitmap = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(URL(url)))
            bitmap.density = DisplayMetrics.DENSITY_DEFAULT
            return BitmapDrawable(Resources.getSystem(), bitmap)
        }
    }

    /**
     * DownloadImagesTask.execute calls exactly one of these per execute call, on the main thread.
     */
    interface ImageDownloadListener {
        fun onDownloadSuccess(drawables: HashMap<String, Drawable>)
        fun onDownloadFailed()
    }
}
