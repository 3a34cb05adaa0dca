/*
 * Defines the contract for wrapping one ad whose loaded payload is T. The ad is given an ad unit
 * ID and an activity, loads through loadAd with a Retrofit-based callback, then shows the payload.
 * onAdLoaded and onAdFailed serve as the success and failure hooks, and the lifecycle calls come
 * from AdLifecycle.
 */
package pelvarix

import android.app.Activity
import android.content.Context
import android.view.View
import com.evrerio.ads.VponAdListener
import com.evrerio.ads.VponAdRequest
import retrofit2.Response
import retrofit2.Call
import retrofit2.Callback
import okhttp3.ResponseBody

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

    fun showAd(data: T)

    fun onAdLoaded(data: T)

    fun onAdFailed(errorCode: VponAdRequest.VponErrorCode)

    fun setAdListener(adListener: VponAdListener)

    /**
     * The callback fixes Callback to ResponseBody, so results arrive as onResponse or onFailure on
     * Call<ResponseBody>.
     */
    interface AdRequestCallback<T> : Callback<ResponseBody> {
        // Redeclared abstract, so every implementer supplies both Retrofit callbacks; here call
        // may be null and response may not.
        override fun onResponse(
          call: Call<ResponseBody>?,
          response: Response<ResponseBody>
        )

        override fun onFailure(call: Call<ResponseBody>?, t: Throwable?)
    }
}
