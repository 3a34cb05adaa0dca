/*
 * Gives activities a base that runs the Play in-app review flow and wraps a shared interstitial ad
 * manager. requestReviewInfo creates a ReviewManager and asks it for a ReviewInfo. When that task
 * succeeds, the info is stored and startReviewFlow launches the review with this activity as host,
 * after recording the current time as the last review time. The launch callbacks only log, or show
 * a toast on success. Separately, attaching the base context overrides the configuration, fixing
 * the font scale and density.
 */
package com.norrator.base

import android.content.Context
import android.content.res.Configuration
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import androidx.navigation.NavController

abstract class ReviewActivity : AppCompatActivity() {
    private var reviewManager: ReviewManager? = null
    private var reviewInfo: ReviewInfo? = null
    protected var navController: NavController? = null
    protected var isReviewRequested = false

    /**
     * Registered as the complete listener, so it runs on success and on failure. On failure it
     * only logs, and onReviewRequestFailed logs the same failure through its own listener.
     */
    private fun onReviewInfoReceived(task: Task<*>) {
        if (task.isSuccessful) {
            // The Task is untyped, so its result is cast to ReviewInfo before being stored for
            // startReviewFlow.
            this.reviewInfo = task.result as ReviewInfo
            startReviewFlow()
            return
        }
        val e = task.exception
        Logger.logError("BaseActivity", "In App ReviewFlow failed to start: ${e?.message}")
    }

    private fun onReviewRequestFailed(e: Exception) {
        Logger.logErrorWithThrowable("BaseActivity", "Request Review Flow failed: ${e.message}", e)
    }

    private fun startReviewFlow() {
        Logger.logInfo("BaseActivity", "startReviewFlow invoked")
        var hasStarted = false
        val reviewInfo = this.reviewInfo
        if (reviewInfo != null) {
            // The last review time is stored as soon as ReviewInfo exists, even if reviewManager
            // is null and nothing launches.
            AppUtils.setLastReviewTime(baseContext, System.currentTimeMillis())
            val reviewManager = this.reviewManager
            if (reviewManager != null) {
                // The launch needs this activity as host; its success listener shows the toast,
                // and the other two only log.
                reviewManager.launchReviewFlow(this, reviewInfo)
                    .addOnSuccessListener { obj -> onLaunchReviewSucceeded(obj) }
                    .addOnFailureListener { e -> onLaunchReviewFailed(e) }
                    .addOnCompleteListener { t -> onLaunchReviewCompleted(t) }
                hasStarted = true
            }
        }
        if (hasStarted) return
        
        // Also reached when reviewManager is null.
        Logger.logError("BaseActivity", "In App Rating failed: ReviewInfo is null")
    }

    private fun onLaunchReviewSucceeded(voidInstance: Void?) {
        Toast.makeText(applicationContext, getString(R.string.in_app_rating_want_to_help), Toast.LENGTH_LONG).show()
        Logger.logInfo("BaseActivity", "Launch Review Flow success")
    }

    private fun onLaunchReviewFailed(e: Exception) {
        Logger.logErrorWithThrowable("BaseActivity", "Launch Review Flow failed: ${e.message}", e)
    }

    private fun onLaunchReviewCompleted(task: Task<*>) {
        Logger.logInfo("BaseActivity", "Launch Review Flow completed")
    }

    protected fun requestReviewInfo() {
        Logger.logInfo("BaseActivity", "getReviewInfo invoked")
        // Each call creates a new manager and replaces the stored one, which startReviewFlow later
        // reads to launch the flow.
        val reviewManager = ReviewManagerFactory.create(applicationContext)
        this.reviewManager = reviewManager
        reviewManager.requestReviewFlow()
            .addOnCompleteListener { t -> onReviewInfoReceived(t) }
            .addOnFailureListener { e -> onReviewRequestFailed(e) }
    }

    protected val isInterstitialReady: Boolean
        get() = FullScreenAdManager.getInstance(FullScreenAdManager.AdType.INTERSTITIAL).isReady

    protected fun showInterstitial() {
        FullScreenAdManager.getInstance(FullScreenAdManager.AdType.INTERSTITIAL).loadAd(baseContext)
    }

    // Fixes the font scale at 1.0 and sets the density from the display's xdpi
    override fun attachBaseContext(base: Context?) {
        val config = base?.resources?.configuration
        val newConfig = Configuration(config)
        // A fixed font scale of 1.0 means text ignores the user's system font-size setting.
        newConfig.fontScale = 1.0f
        base?.resources?.displayMetrics?.let { newConfig.densityDpi = it.xdpi.toInt() }
        // This must run before super.attachBaseContext, because ContextThemeWrapper rejects an
        // override configuration once its resources exist.
        applyOverrideConfiguration(newConfig)
        super.attachBaseContext(base)
    }
}
