/*
 * Holds the settings for an ad request as four read-only values, built through a fluent Builder
 * that starts each value at its UNSPECIFIED or DEFAULT constant from the companion object. Callers
 * chain the setters in any order and then call build, which copies the current fields into a new
 * RequestConfiguration. The Builder can be reused, because build does not reset it.
 */
package com.evrerio.ads

class RequestConfiguration(
    val maxAdContentRating: String, val tagForChildDirectedTreatment: Int,
    val tagForUnderAgeOfConsent: Int, val networkId: String
) {

    /**
     * The setters store whatever they are given without checking it against the companion
     * constants, so any string or int passes unchanged into build.
     */
    class Builder {
        private var maxAdContentRating: String = MAX_AD_CONTENT_RATING_UNSPECIFIED
        private var tagForChildDirectedTreatment: Int = TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED
        private var tagForUnderAgeOfConsent: Int = TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED
        private var networkId: String = NETWORK_ID_DEFAULT

        /**
         * Takes a snapshot of the fields, so setter calls made on this Builder afterwards do not
         * change a configuration that was already built.
         */
        fun build(): RequestConfiguration {
            return RequestConfiguration(
                maxAdContentRating = maxAdContentRating,
                tagForChildDirectedTreatment = tagForChildDirectedTreatment,
                tagForUnderAgeOfConsent = tagForUnderAgeOfConsent,
                networkId = networkId
            )
        }

        fun setMaxAdContentRating(maxAdContentRating: String): Builder {
            this.maxAdContentRating = maxAdContentRating;
            return this
        }

        fun setNetworkId(networkId: String): Builder {
            this.networkId = networkId;
            return this
        }

        fun setTagForChildDirectedTreatment(tagForChildDirectedTreatment: Int): Builder {
            this.tagForChildDirectedTreatment = tagForChildDirectedTreatment;
            return this
        }

        fun setTagForUnderAgeOfConsent(tagForUnderAgeOfConsent: Int): Builder {
            this.tagForUnderAgeOfConsent = tagForUnderAgeOfConsent
            return this
        }
    }

    companion object {
        const val MAX_AD_CONTENT_RATING_G: String = "G"
        const val MAX_AD_CONTENT_RATING_MA: String = "MA"
        const val MAX_AD_CONTENT_RATING_PG: String = "PG"
        const val MAX_AD_CONTENT_RATING_T: String = "T"
        const val MAX_AD_CONTENT_RATING_UNSPECIFIED: String = ""
        const val TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE: Int = 0
        const val TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE: Int = 1
        /**
         * Both tag settings use the same three values: 0 for false, 1 for true and -1 for not set.
         * Each Builder starts with -1.
         */
        const val TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED: Int = -1
        const val TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE: Int = 0
        const val TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE: Int = 1
        const val TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED: Int = -1
        const val NETWORK_ID_SKM: String = "skm"
        const val NETWORK_ID_DEFAULT: String = "Vpon"
    }

}
