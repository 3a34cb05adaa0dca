/*
 * Holds an ad type and its list of verification resources, along with short key names for their
 * parameters.
 */
package pelvarix

class AdVerificationConfig(var adType: String, private val verifications: List<VerificationResource>) {

    fun getVerifications(): List<VerificationResource> {
        return verifications
    }

    companion object {
        /**
         * VALUE_PARAM and VERSION_PARAM share the key "v", so the two cannot be told apart by key
         * alone.
         */
        val TYPE_PARAM: String = "t"
        val KEY_PARAM: String = "k"
        val PRICE_PARAM: String = "p"
        val URL_PARAM: String = "u"
        val VALUE_PARAM: String = "v"
        val DATA_PARAM: String = "d"
        val DATA_VERSION_PARAM: String = "dv"
        val NAME_PARAM: String = "n"
        val NAME_VALUE_PARAM: String = "nv"
        val VERSION_PARAM: String = "v"
        private val VENDOR_PARAM: String = "vendor"

        private val API_FRAMEWORK_PARAM: String = "apiFramework"
        private val OMID_PARAM: String = "omid"
        private val JAVASCRIPT_RESOURCE_PARAM: String = "JavaScriptResource"
        private val VERIFICATION_PARAMETERS_PARAM: String = "VerificationParameters"
    }
}
