/*
 * Serves bundled app assets to a WebView from a fixed https host, reports page-load errors to
 * Crashlytics and rewrites plain-http navigations to https. shouldInterceptRequest hands every
 * request URL to the asset loader, which answers only for its domain and path prefix and otherwise
 * yields null so the WebView loads the URL itself. onReceivedError logs and records the failure,
 * then for some connectivity errors on the main frame loads a bundled page on that same host,
 * which the interceptor then serves from assets.
 */
package com.norrator.base

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient.ERROR_BAD_URL
import android.webkit.WebViewClient.ERROR_CONNECT
import android.webkit.WebViewClient.ERROR_FILE_NOT_FOUND
import android.webkit.WebViewClient.ERROR_HOST_LOOKUP
import android.webkit.WebViewClient.ERROR_TIMEOUT
import androidx.webkit.WebResourceErrorCompat
import androidx.webkit.WebViewAssetLoader
import androidx.webkit.WebViewAssetLoader.AssetsPathHandler
import androidx.webkit.WebViewClientCompat
import androidx.webkit.WebViewFeature
import com.google.firebase.crashlytics.FirebaseCrashlytics

@SuppressLint("RequiresFeature")
open class LocalAssetWebViewClient(context: Context) : WebViewClientCompat() {
    private val assetLoader = WebViewAssetLoader.Builder().setDomain("assets-host.example")
        .addPathHandler("/local_assets/", AssetsPathHandler(context)).build()

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceErrorCompat) {
        super.onReceivedError(view, request, error)
        // When the error-code feature is unsupported nothing is logged or recorded and no fallback
        // page is loaded.
        val isWebResourceErrorGetCodeSupported = WebViewFeature.isFeatureSupported(WebViewFeature.WEB_RESOURCE_ERROR_GET_CODE)
        if (isWebResourceErrorGetCodeSupported) {
            val errorCode = error.errorCode
            FirebaseCrashlytics.getInstance().log("errorCode : $errorCode")
            val isWebResourceErrorGetDescriptionSupported = WebViewFeature.isFeatureSupported(WebViewFeature.WEB_RESOURCE_ERROR_GET_DESCRIPTION)
            if (isWebResourceErrorGetDescriptionSupported) {
                FirebaseCrashlytics.getInstance().log("error.description : " + error.description)
            }
            FirebaseCrashlytics.getInstance().log("request.url : " + request.url)
            // Records a non-fatal with a fixed message; the log lines above travel with it as
            // context.
            FirebaseCrashlytics.getInstance().recordException(Exception("WebView.onReceivedError"))
            // fall back to the bundled page on connectivity-related errors of the page itself; a
            // failed subresource such as an image leaves the page in place
            when (errorCode) {
                ERROR_CONNECT, ERROR_HOST_LOOKUP, ERROR_BAD_URL, ERROR_TIMEOUT, ERROR_FILE_NOT_FOUND -> {
                    if (request.isForMainFrame) view.loadUrl("https://assets-host.example/local_assets/data_show.html")
                }
            }
        }
    }

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        // A null request or URL returns null, and so does any URL outside the loader's domain and
        // prefix, leaving the WebView to fetch it normally.
        return request?.url?.let { assetLoader.shouldInterceptRequest(it) }
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val originalUrl = request.url.toString()
        if (!originalUrl.startsWith("https")) {
            FirebaseCrashlytics.getInstance().log("originalUrl : ${request.url}")
            FirebaseCrashlytics.getInstance().recordException(Exception("UnSafeURLError"))
            if (!request.url.toString().contains("api-host.example") && !request.url.toString().contains("assets-host.example")) {
                val url = request.url.toString().replaceFirst("http", "https")
                view.loadUrl(url)
                return true
            }
        }
        return super.shouldOverrideUrlLoading(view, request)
    }
}
