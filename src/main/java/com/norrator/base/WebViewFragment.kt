/*
 * Base class for fragments hosting one WebView. A subclass passes its view to initWebView, which
 * applies settings and picks a cache mode. getWebView hands the view out only from that call until
 * onDestroyView. Pause and resume are forwarded to the WebView, and onDestroy destroys it.
 */
package com.norrator.base

import android.annotation.SuppressLint
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView

abstract class WebViewFragment : BaseAdFragment() {

    private var wvMain: WebView? = null
    /**
     * Cleared in onDestroyView so that getWebView returns null once the view is gone, while wvMain
     * itself is kept until onDestroy.
     */
    private var isInitialized = false

    override fun onDestroy() {
        if(wvMain != null) {
            wvMain!!.destroy()
            wvMain = null
        }

        super.onDestroy()
    }

    override fun onDestroyView() {
        isInitialized = false
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        wvMain?.onPause()
    }

    override fun onResume() {
        wvMain?.onResume()
        super.onResume()
    }

    /**
     * Return WebView if it's ready, otherwise return null.
     */
    fun getWebView(): WebView? {
        return if(isInitialized) wvMain
        else null
    }

    /**
     * Initialize WebView Setting
     */
    @SuppressLint("SetJavaScriptEnabled")
    protected fun initWebView(mWebView: WebView) {
        wvMain = mWebView
        wvMain?.apply {
            settings.textZoom = 100
            settings.setSupportZoom(true)
            settings.javaScriptEnabled = true

            val lastCheck: Long = AppUtils.getExpireTime(activity)
            var iExpire2 = 0
            // A missing expiry string becomes "0", so expire is never null below.
            val expire: String? = if (AppUtils.getExpireString(activity) == null) "0" else AppUtils.getExpireString(activity)

            try {
                // Converts minutes to milliseconds: "5" gives 300000. A non-numeric string leaves
                // iExpire2 at 0, which forces the no-cache branch.
                iExpire2 = expire!!.toInt() * 60 * 1000
            } catch (ig: Exception) {
                Logger.logWarningWithThrowable(logTag, ig.message, ig)
            }

            Logger.logInfo(logTag, "lastCheck2 : $lastCheck")
            Logger.logInfo(logTag, "expire2 : $expire")
            Logger.logInfo(logTag, "(System.currentTimeMillis() - lastCheck2) >= iExpire2 : ${System.currentTimeMillis() - lastCheck >= iExpire2}")

            // A stored time of 0 or an expiry of "0" always lands here. With a 5-minute expiry, a
            // page opened 6 minutes after the stored time also lands here. The current time is
            // then stored, which restarts the window.
            if (lastCheck == 0L || expire == null || System.currentTimeMillis() - lastCheck >= iExpire2) {
                Logger.logInfo(logTag, "set webview2 as no_cache mode")
                // 無緩存，從網路取得最新資料
                wvMain?.settings?.cacheMode = WebSettings.LOAD_NO_CACHE
                wvMain?.clearCache(true) // 清除暫存
                AppUtils.setExpireTime(activity, System.currentTimeMillis())
            } else {
                Logger.logInfo(logTag, "set webview1 as cache mode")
                // 有緩存時，優先從快取獲取資料。
                wvMain?.settings?.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            }
            wvMain?.isLongClickable = false
            wvMain?.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
            // Set last, so getWebView returns the view only after every setting above has been
            // applied.
            isInitialized = true
        }
    }

}
