/*
 * Holds one ad's settings and tracking URLs, which are filled in by setters after the ad response
 * is read. Setting bannerUrl parses its "om" query parameter into omInfo through parseOmQuery and
 * parseOmJson, then sets omEnabled from hasValidOmData, so those two fields always follow the last
 * banner URL assigned. The exposure setters fill placeholders in impressionUrl and exposureUrl in
 * place, so those URLs must be assigned before the setters are called. blockList is a synchronized
 * list that setBlockList only ever appends to.
 */
package pelvarix

import android.net.Uri
import java.util.Collections
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class AdConfig {

    private var currentExposurePercent = 0
    private var maxExposurePercent = 0
    /**
     * Readable from outside but written only through applyCurrentExposure.
     */
    var exposurePercent = 0
        private set

    var adId: String? = null
    var impressionUrl: String? = null
    var clickUrl: String? = null
    var clickAction: AdController.ForceOrientation = AdController.ForceOrientation.NONE
    var bannerUrl: String? = null
        set(value) {
            field = value
            // Runs on every assignment, so a null URL or one without "om" resets omInfo to null
            // and omEnabled to false. omInfo is assigned first, and hasValidOmData is given that
            // same object.
            omInfo = parseOmQuery(value)
            omEnabled = hasValidOmData(omInfo)
        }
    var enabled = true
    var dispatched = false
    var pageContent: String? = null
    var appDetectionSwitch = false
    var appDetectionUrl: String? = null
    var appDetectionMethod: String? = null
    /**
     * Wrapped with Collections.synchronizedList so each single call holds the list's lock;
     * setBlockList adds its entries one call at a time.
     */
    val blockList: MutableList<String> = Collections.synchronizedList(ArrayList<String>())
    var responseTimeMs: Long = 0
    var refreshInterval = 0
    var omInfo: AdVerificationConfig? = null
    var omEnabled = false
    var exposureUrl: String? = null
    var viewabilityUrl: String? = null

    fun hasClickUrl(): Boolean = !clickUrl.isNullOrEmpty()

    fun isImpressionUrlEmpty(): Boolean = impressionUrl.isNullOrEmpty()

    /**
     * Compares only the parsed adType with the two verified types; unlike hasValidOmData, it never
     * looks at the verification entries.
     */
    fun isOmVerified(): Boolean = omInfo?.adType in setOf(
        AdVerificationConfig.firstVerifiedType(),
        AdVerificationConfig.secondVerifiedType(),
    )

    // Reads the verification JSON carried in the "om" query parameter.
    fun parseOmQuery(value: String?): AdVerificationConfig? {
        if (value != null) {
            // getQueryParameter returns the decoded value, so percent-encoded JSON in the URL
            // arrives here as plain text.
            val omData = Uri.parse(value).getQueryParameter("om")
            if (omData != null && !omData.isBlank()) {
                return parseOmJson(omData)
            }
        }
        return null
    }

    /**
     * Splits on ";" and appends, never clearing earlier entries. For "a;b;" the split yields "a",
     * "b" and "", and dropLastWhile removes the trailing empty string, so two entries are added;
     * an inner empty string, as in "a;;b", is kept. Null or empty input adds nothing.
     */
    fun setBlockList(blocklist: String?) {
        if (!blocklist.isNullOrEmpty()) {
            val strs = Regex(";").split(blocklist, 0)
                .dropLastWhile { it.isEmpty() }
                .toTypedArray()
            Collections.addAll(this.blockList, *strs)
        }
    }

    /**
     * The token is replaced only once: after the first call it is gone from impressionUrl, so a
     * later call changes the field but not the URL. For example, "&max=[max_exposure_percent]"
     * with 80 becomes "&max=80". While impressionUrl is null, the call only records the value.
     */
    fun setMaxExposurePercent(value: Int) {
        maxExposurePercent = value
        impressionUrl = impressionUrl?.replace("[max_exposure_percent]", value.toString())
    }

    fun setCurrentExposurePercent(value: Int) {
        currentExposurePercent = value
        impressionUrl = impressionUrl?.replace("[current_exposure_percent]", value.toString())
    }

    /**
     * Also substitutes responseTimeMs, so that field must be set first. With value 60 and
     * responseTimeMs 250, the two tokens become "60" and "250". As with the other setters, a token
     * that has been consumed is not filled in again.
     */
    fun applyCurrentExposure(value: Int) {
        exposurePercent = value
        exposureUrl = exposureUrl
            ?.replace("[current_exposure_percent]", value.toString())
            ?.replace("[get_resp_time]", responseTimeMs.toString())
    }

    /**
     * Returns null if the JSON is malformed, if it lacks the ad type or the verifications array,
     * or if no entry yields a resource. A JSONException from reading an array element outside the
     * inner try aborts the whole parse.
     */
    fun parseOmJson(jsonData: String?): AdVerificationConfig? {
        try {
            val jsonObj = JSONObject(jsonData)
            val adCdata = jsonObj.getString(AdVerificationConfig.adTypeKey())
            val verificationsArry: JSONArray = jsonObj.getJSONArray(AdVerificationConfig.verificationsKey())

            val size = verificationsArry.length()
            val verificationResources = ArrayList<VerificationResource>()
            for (i in 0 until size) {
                val verificationObj = verificationsArry.getJSONObject(i)
                val tracking = ArrayList<String>()
                // Entries without the tracking key are skipped entirely, and so is an entry whose
                // tracking array can't be read. Empty strings inside the array are dropped, so
                // ["", "u"] keeps only "u".
                if (verificationObj.has(AdVerificationConfig.trackingKey())) {
                    try {
                        val trackingArry = verificationObj.getJSONArray(AdVerificationConfig.trackingKey())
                        val trackingSize = trackingArry.length()
                        for (index in 0 until trackingSize) {
                            if (trackingArry.getString(index).isNotEmpty()) {
                                tracking.add(trackingArry.getString(index))
                            }
                        }
                    } catch (e: JSONException) {
                        continue
                    }

                    val clickthroughUrl: String
                    val contentUrl: String
                    // For every type except urlOnlyType, an entry missing either the clickthrough
                    // key or the content key is skipped; urlOnlyType entries get empty strings for
                    // both.
                    if (AdVerificationConfig.urlOnlyType() != adCdata) {
                        if (!verificationObj.has(AdVerificationConfig.clickthroughUrlKey()) ||
                            !verificationObj.has(AdVerificationConfig.contentUrlKey())
                        ) {
                            continue
                        }
                        clickthroughUrl = verificationObj.getString(AdVerificationConfig.clickthroughUrlKey())
                        contentUrl = verificationObj.getString(AdVerificationConfig.contentUrlKey())
                    } else {
                        clickthroughUrl = ""
                        contentUrl = ""
                    }

                    // An entry whose tracking list came out empty adds no resource.
                    if (tracking.isNotEmpty()) {
                        verificationResources.add(VerificationResource(clickthroughUrl, contentUrl, tracking))
                    }
                }
            }

            if (verificationResources.isNotEmpty()) {
                return AdVerificationConfig(
                    adCdata,
                    verificationResources,
                )
            }
        } catch (e: JSONException) {
        }
        return null
    }

    fun hasValidOmData(omInfo: AdVerificationConfig?): Boolean {
        val config = omInfo ?: return false
        if (config.verifications.isEmpty()) return false

        // These four types need at least one verification with a non-empty clickthrough URL, a
        // non-empty content URL and a non-empty tracking URL. Entries parsed under urlOnlyType
        // carry empty strings in the first two, so they can pass only through the urlOnlyType
        // branch.
        val validType = when (config.adType) {
            AdVerificationConfig.firstVerifiedType(),
            AdVerificationConfig.firstResourceType(),
            AdVerificationConfig.secondResourceType(),
            AdVerificationConfig.secondVerifiedType(),
            -> config.verifications.any {
                !it.clickthroughUrl.isNullOrEmpty() &&
                    !it.contentUrl.isNullOrEmpty() &&
                    !it.trackingUrls.isNullOrEmpty() &&
                    it.trackingUrls.orEmpty().any { url -> url.isNotEmpty() }
            }

            // The first verification with a non-empty URL decides; one without URLs fails the check.
            AdVerificationConfig.urlOnlyType() -> {
                // A verification whose tracking list holds only empty strings neither passes nor
                // fails the check; the loop moves on to the next one, and false is returned if
                // none decides.
                for (verification in config.verifications) {
                    if (verification.trackingUrls.isNullOrEmpty()) return false
                    if (verification.trackingUrls.orEmpty().any { url -> url.isNotEmpty() }) return true
                }
                false
            }

            else -> false
        }

        return validType
    }

    /**
     * Debug summary; it leaves out the ad id, the OM data and the exposure fields.
     */
    override fun toString(): String {
        return "refreshInterval : $refreshInterval" +
            "|bannerUrl : $bannerUrl" +
            "|impressionUrl : $impressionUrl" +
            "|clickUrl : $clickUrl" +
            "|appDetectionSwitch : $appDetectionSwitch" +
            "|appDetectionUrl : $appDetectionUrl" +
            "|appDetectionMeth : $appDetectionMethod" +
            "|appDetectionBlockList : $blockList"
    }
}
