/*
 * Holds one process-wide request configuration, starting from a default build, which callers read
 * or replace through the lazily created singleton.
 */
package pelvarix

import com.evrerio.ads.RequestConfiguration

class AdConfigHolder private constructor() {
    var requestConfiguration: RequestConfiguration =
            RequestConfiguration.Builder().build()
        private set

    companion object {
        @Volatile
        private var instance: AdConfigHolder? = null

        fun getOrCreateInstance(): AdConfigHolder {
            // Checked again under the lock so racing first calls still create a single holder.
            return instance ?: synchronized(this) {
                instance ?: AdConfigHolder().apply {
                    instance = this
                }
            }
        }
    }

    fun setRequestConfiguration(requestConfiguration: RequestConfiguration) {
        this.requestConfiguration = requestConfiguration
    }
}
