/*
 * A Timer task that samples the controller's viewability percent on each tick. Once enough samples
 * above 50% have been collected, it records the maximum and latest percent on AdConfig data and
 * fires the impression.
 */
package pelvarix

import java.util.ArrayList
import java.util.Collections
import java.util.Locale
import java.util.TimerTask

internal class ViewabilityCheckTask(useMultiplePixels: Boolean, private val controller: AbsVponAdController<*>) : TimerTask() {
    private var checkCount = 0
    /**
     * For example, with multiple pixels and checkCount 13, thirteen ticks above 50% are needed;
     * otherwise one is enough.
     */
    private val checkLimit = if (useMultiplePixels) controller.checkCount else 1
    private val timeCacheList: ArrayList<Int> = ArrayList()
    override fun run() {
        VponLog.verbose(LOG_TAG, "doViewabilityCheck.run(${java.lang.String.format(Locale.TAIWAN, "%.2f", controller.viewabilityPercent)}%:$checkCount) invoked")
        // Ticks at or below 50% neither count nor reset the count, so the samples need not be
        // consecutive.
        if (controller.viewabilityPercent > 50.0) {
            if (checkCount < checkLimit) {
                timeCacheList.add(controller.viewabilityPercent.toInt())
            }
            checkCount++
        }

        // The equality test matches only on the tick that reaches the limit. Later ticks push
        // checkCount past it and do nothing further, although the Timer keeps running.
        if (checkCount == checkLimit) {
            // The list holds exactly checkLimit values at this point, so max and last never see an
            // empty list.
            if (controller.adData is AdConfig) {
                synchronized(controller.exposureLock) {
                    (controller.adData as AdConfig).setMaxExposurePercent(Collections.max<Int>(timeCacheList))
                    (controller.adData as AdConfig).setCurrentExposurePercent(timeCacheList[timeCacheList.size - 1])
                }
            }

            if (controller.exposed) {
                synchronized(controller.exposureLock) {
                    controller.onImpression()
                }
            } else {
                // If not yet exposed, this blocks the timer thread until another thread notifies
                // waitLock. The flag is checked again under the lock, so an exposure notified
                // before the wait is not missed. An interrupt drops the impression.
                synchronized(controller.waitLock) {
                    try {
                        @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
                        while (!controller.exposed) (controller.waitLock as java.lang.Object).wait()
                        synchronized(controller.exposureLock) {
                            controller.onImpression()
                        }
                    } catch (e: InterruptedException) {
                    }
                }
            }
        }
    }

    companion object {
        private const val LOG_TAG = "AbsVponAdController"
    }
}
