package pelvarix

import android.app.Activity
import android.content.Context
import android.view.View
import com.evrerio.ads.VponAdListener
import com.evrerio.ads.VponAdRequest
import g5.F_2
import g5.d_2
import g5.f_2
import T4.H_2

/**
 * Base Wrapper Interface
 * 表示任何廣告實體的封裝層。
 */
interface AdWrapper<T> : AdLifecycle {

    fun setAdUnitId(adUnitId : String)

    fun attachActivity(activity : Activity?)

    fun getAdData() : T?

    fun getContext(): Context?

    fun isReady(): Boolean

    fun getAdView(): View?

    fun loadAd(params: RequestParams, callback: AdRequestCallback<T>)

    /**
     * showAd takes the same ad data type that getAdData returns and onAdLoaded receives.
     */
    fun showAd(data: T)

    fun onAdLoaded(data: T)

    fun onAdFailed(errorCode: VponAdRequest.VponErrorCode)

    fun setAdListener(adListener: VponAdListener)

    /**
     * The callback fixes f_2 to H_2, so results arrive as onResponse or onFailure on d_2<H_2>.
     */
    interface AdRequestCallback<T> : f_2<H_2> {
        override fun onResponse(
          call: d_2<H_2>?,
          response: F_2<H_2>
        )

        override fun onFailure(call: d_2<H_2>?, t: Throwable?)
    }
}
