/*
 * Turns the answer to an ad request into one call on the controller. A 301, 302 or 303 response
 * carrying parsed header data becomes onReceived, and any other status becomes onAdFailed with an
 * error code taken from the Pelvarix-Status-Code header, while onFailure reports transport
 * failures. parseAdData reads every ad field from response headers into a fresh AdConfig whatever
 * the status, and that same config then drives installed-app detection after delivery. Every
 * outcome is silently dropped when controller is null.
 */
package pelvarix

import okhttp3.ResponseBody
import okhttp3.Headers
import com.evrerio.ads.VponAdRequest
import retrofit2.Response
import retrofit2.Call

internal class AdnResponseHandler(val controller: AdController<AdConfig>?) :
    AdWrapper.AdRequestCallback<AdConfig> {
    private val tag: String = "AdnAdCallback"

    /**
     * The throwable is not inspected, so every transport failure is reported as NETWORK_ERROR.
     */
    override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
        deliverError(VponAdRequest.VponErrorCode.NETWORK_ERROR)
    }

    override fun onResponse(
        call: Call<ResponseBody>?,
        response: Response<ResponseBody>,
    ) {
        VponLog.verbose(tag, "REQUEST-AD-RESPONSE")
        val statusCode = response.code()
        val header = response.headers()

        // Parsed before the status check, so the app detection at the end of this method runs for
        // error responses too.
        val vponAdData: AdConfig? = parseAdData(header)

        // Only redirects count as success; the ad URL itself comes from the Location header.
        // vponAdData is null here only when the headers are null.
        if (statusCode == 302 || statusCode == 301 || statusCode == 303) {
            if (vponAdData == null) {
                deliverError(VponAdRequest.VponErrorCode.INTERNAL_ERROR)
            }
            else {
                deliverAd(vponAdData)
            }
        }
        else {
            val strVponStatus = header.get("Pelvarix-Status-Code")
            val vponStatus = header.get("Pelvarix-Status")
            var vponStatusDesc = header.get("Pelvarix-Status-Desc")

            // An empty description falls back to Pelvarix-Status, so the log line still has text.
            if (vponStatusDesc.isNullOrEmpty()) {
                vponStatusDesc = vponStatus
            }
            VponLog.warn("AD-REQ-RESPONSE", "[$strVponStatus|$vponStatus|$vponStatusDesc]")

            // For example, "-3" gives NO_FILL, and a missing header gives NETWORK_ERROR.
            val errCode = mapErrorCode(strVponStatus)
            deliverError(errCode)
        }

        // Runs after either delivery, so the controller gets detection settings even right after
        // onAdFailed.
        vponAdData?.let {
            controller?.detectInstalledApps(
                it.isAppDetectionSwitch,
                it.appDetectionUrl,
                it.blockList,
            )
        }
    }

    private fun deliverAd(vponAdData: AdConfig) {
        controller?.onReceived(vponAdData)
    }

    private fun deliverError(vponErrorCode: VponAdRequest.VponErrorCode) {
        controller?.onAdFailed(vponErrorCode)
    }

    /**
     * Returns null only for null headers; otherwise it always returns an AdConfig stamped with the
     * current time, and any field whose header is absent or empty keeps its default.
     */
    private fun parseAdData(h: Headers?): AdConfig? {
        return h?.let {
            val ad = AdConfig()
            ad.responseTime = System.currentTimeMillis()

            val strRetainSecond = it.get("Pelvarix-Refresh-Time")
            // -1 means no value: a missing, empty or non-numeric header keeps the default
            // refreshInterval. For example, "30" sets 30 and "abc" sets nothing, and a literal
            // "-1" header is also ignored.
            var refreshSecond = -1
            if (!strRetainSecond.isNullOrEmpty()) {
                try {
                    refreshSecond = strRetainSecond.toInt()
                }
                catch (e: NumberFormatException) {
                    refreshSecond = -1
                }
            }
            VponLog.verbose(tag, ">>>> LoadAdTask.refreshSecond:$refreshSecond")
            if (refreshSecond != -1) {
                ad.refreshInterval = refreshSecond
            }

            val url = it.get("Location")
            VponLog.verbose(tag, "Ad URL:$url")

            if (!url.isNullOrEmpty()) {
                // The predicate strips spaces and control characters from both ends, the same set
                // Java's String.trim removes.
                ad.bannerUrl = url.trim { c -> c <= ' ' }
            }

            val impUrl = it.get("Pelvarix-Imp")
            VponLog.verbose(tag, "Impression URL:$impUrl")

            if (!impUrl.isNullOrEmpty()) {
                ad.impressionUrl = impUrl.trim { c -> c <= ' ' }
            }

            val clkUrl = it.get("Pelvarix-Clk")
            VponLog.verbose(tag, "Click URL:$clkUrl")

            if (!clkUrl.isNullOrEmpty()) {
                ad.clickUrl = clkUrl.trim { c -> c <= ' ' }
            }

            val visiUrl = it.get("Pelvarix-OnShow")
            VponLog.verbose(tag, "Visible URL:$visiUrl")

            if (!visiUrl.isNullOrEmpty()) {
                ad.exposureUrl = visiUrl.trim { c -> c <= ' ' }
            }

            var appDetectionOn = -1
            val detectionOn = it.get("Pelvarix-Appd-On")
            if (!detectionOn.isNullOrEmpty()) {
                try {
                    appDetectionOn = detectionOn.toInt()
                }
                catch (e: NumberFormatException) {
                    appDetectionOn = -1
                }
            }
            VponLog.verbose(tag, ">>>> LoadAdTask.appDetectionOn:$appDetectionOn")

            // Only exactly 1 turns detection on; 0, other numbers or unparsable text leave the
            // default.
            if (appDetectionOn == 1) {
                ad.isAppDetectionSwitch = true
            }

            val appDetectionUrl = it.get("Pelvarix-Appd-U")
            VponLog.verbose(tag, ">>>> LoadAdTask.appDetectionUrl:$appDetectionUrl")
            if (!appDetectionUrl.isNullOrEmpty()) {
                ad.appDetectionUrl = appDetectionUrl.trim { c -> c <= ' ' }
            }

            val appDetectionMeth = it.get("Pelvarix-Appd-Meth")
            VponLog.verbose(tag, ">>>> LoadAdTask.appDetectionMeth:$appDetectionMeth")
            if (!appDetectionMeth.isNullOrEmpty()) {
                // Unlike the URL headers, the method and block list are stored untrimmed.
                ad.appDetectionMethod = appDetectionMeth
            }

            val appDetectionBlockList = it.get("Pelvarix-Appd-Bl")
            VponLog.verbose(tag, ">>>> LoadAdTask.appDetectionBlockList:$appDetectionBlockList")
            if (!appDetectionBlockList.isNullOrEmpty()) {
                ad.blockList = appDetectionBlockList
            }

            // Stored with no empty check, so a missing req_id header sets null.
            ad.viewabilityUrl = it.get("req_id")
            ad
        }
    }

    /**
     * Codes are matched as exact strings, not numbers, so " -3" or "+3" fall to NETWORK_ERROR, as
     * do null, empty and unlisted codes.
     */
    private fun mapErrorCode(strStatus: String?): VponAdRequest.VponErrorCode {
        return if (strStatus.isNullOrEmpty()) {
            VponAdRequest.VponErrorCode.NETWORK_ERROR
        }
        else {
            when (strStatus) {
                "-1", "-4", "-12", "-101", "-102", "-199", "-112", "-113", "-114", "-115", "-116", "-117", "-123", "-124" -> VponAdRequest.VponErrorCode.INTERNAL_ERROR
                "-2", "-5", "-6", "-8", "-9", "-10", "-45", "-105", "-106", "-110", "-111", "-118", "-119", "-120", "-121", "-122" -> VponAdRequest.VponErrorCode.INVALID_REQUEST
                "-3", "-7", "-25", "-26", "-27", "-28", "-29", "-30", "-31", "-32", "-33", "-34", "-35", "-36", "-37", "-38", "-39", "-40", "-41", "-42", "-43", "-44", "-46", "-47" -> VponAdRequest.VponErrorCode.NO_FILL
                else -> VponAdRequest.VponErrorCode.NETWORK_ERROR
            }
        }
    }

}
