/*
 * Measures how much of an ad view is on screen and not hidden by views after it in the hierarchy,
 * and calls onExposed the first time a nonzero figure appears. A global layout starts a Handler
 * loop that runs checkExposure every 250 ms until stopMeasuring, and each scroll change runs it
 * once directly. checkExposure takes the on-screen percent, then isCovered walks up the tree to
 * collect covering siblings, and calculateVisibleRatio replaces the percent when any are found.
 * Every run reports through onRectsMeasured.
 */
package pelvarix

import android.content.res.Resources
import android.graphics.Rect
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import com.evrerio.pojo.VponObstructView
import java.lang.ref.WeakReference
import java.util.Locale

internal abstract class AbsExposureListener(
  val adView: View?,
  val obstructViews: List<VponObstructView>?,
  private val adName: String?
) : RectCallback, ViewTreeObserver.OnScrollChangedListener, ViewTreeObserver.OnGlobalLayoutListener {
  /**
   * Set only at the first nonzero measurement; later checks leave it unchanged.
   */
  var exposedPercent = 0.0
    private set
  /**
   * Latches after onExposed so that it fires at most once per listener.
   */
  private var exposed = false
  /**
   * Lets onGlobalLayout avoid starting another polling chain while one is already running.
   */
  private var measuring = false
  /**
   * Cleared at the start of every checkExposure and filled by isCovered when takeNote is true, so
   * it reflects only the latest check.
   */
  private val coveringViews = ArrayList<CoverInfo>()
  private val visibleRect = Rect()
  private val adRect = Rect()
  var exposedRect = Rect()
    private set

  /**
   * The no-argument Handler binds to the Looper of the constructing thread, so the listener must
   * be created on a thread that has a Looper.
   */
  private val handler = Handler()
  /**
   * Reposts itself after each check, which keeps the 250 ms loop alive until stopMeasuring removes
   * it.
   */
  private val measureTask = Runnable {
    checkExposure()
    startMeasuring()
  }

  init {
    if (adView == null) {
      VponLog.warn(
        TAG,
        "adView is null, highly possible to crash"
      )
    }
  }

  // This is getExposurePercent()
  fun calculateExposurePercent(_adRect: Rect): Double {
    // Percent is visible area / full view area × 100. For example, a 200×100 view with a 200×50
    // visible rect gives 10000 / 20000 × 100 = 50.0. Every early exit yields 0.
    adView?.let { adView ->

        val widthAdView = adView.width
        val heightAdView = adView.height

        if (isRootView(adView)) {
          return 0.0
        }
        val rootView = adView.rootView
        if (rootView is ViewGroup) {
          // Writes the visible part into the caller's rect, so visibleRect in checkExposure holds
          // it afterwards and later becomes exposedRect.
          val isVisible = adView.getGlobalVisibleRect(_adRect)
          VponLog.verbose(TAG, "getExposurePercent.isVisible($isVisible) --> ${_adRect.toShortString()}")
          if (!isVisible || (adView.parent == null)) {
            return 0.0
          }

          val visibleWidth = _adRect.width()
          val visibleHeight = _adRect.height()

          VponLog.verbose(TAG, "getExposurePercent.widthAdView ---> $widthAdView")
          VponLog.verbose(TAG, "getExposurePercent.heightAdView ---> $heightAdView")

          val exposurePercent = (visibleWidth * visibleHeight)
            .toDouble() / (widthAdView * heightAdView) * 100

          return exposurePercent
        }

        return 0.0

    }
    return 0.0
  }

  val isAdViewEyeVisible: Boolean
    get() {
      if (adView == null) return false

      if (!adView.isShown) {
        VponLog.verbose(
          TAG,
          "isAdViewEyeVisible adView.isShown == false"
        )
        return false
      }
      // The view counts as visible when it is shown and its global visible rect overlaps the
      // display size from system metrics; intersect also trims adRect.
      val adRect = Rect()
      adView.getGlobalVisibleRect(adRect)
      // screen rect
      val displayMetrics = Resources.getSystem().displayMetrics
      val screenRect = Rect(
        0, 0, displayMetrics.widthPixels,
        displayMetrics.heightPixels
      )
      return adRect.intersect(screenRect)
    }

  open fun checkExposure() {
    val metrix = visibleRect
    var exposedPercent = calculateExposurePercent(metrix)
    VponLog.verbose(
      TAG,
      "exposurePercent : $exposedPercent"
    )
    coveringViews.clear()

    // Coverage is examined only when some of the ad is on screen.
    if (exposedPercent != 0.0) {
      // Only logs a warning; a low but nonzero on-screen percent still counts toward exposure.
      if (exposedPercent <= 50) {
        VponLog.warn(
          TAG, "${adName}: OnScreen ratio (${String.format(
            Locale.TAIWAN,
            "%.2f",
            exposedPercent
          )}%) is not reach."
        )
      }

      val rectCoveringView = Rect()
      // rectCoveringView ends up holding the single largest overlap found, which
      // calculateVisibleRatio then subtracts.
      val isCovered = isCovered(adView!!, rectCoveringView, true)

      if (isCovered) {
        val visibleRatio = calculateVisibleRatio(adView!!, rectCoveringView)

        if (visibleRatio <= 50 && coveringViews.size > 0) {

          var coveringInfo = ""

          for (info in coveringViews) {
            val view = info.weakReference.get()

            if (view != null) {
              // Each covering view's overlap as a percent of the full ad area, shown beside the
              // on-screen percent in the warning.
              val overlapPercent = info.area * 100f / (adView!!.height * adView!!.width)
              coveringInfo += "\nOnScreen(${String.format(
                Locale.TAIWAN,
                "%.2f", exposedPercent)}%) - Overlap(${String.format(
                Locale.TAIWAN,
                "%.2f", overlapPercent
              )}%, $view = ${String.format(Locale.TAIWAN, "%.2f", exposedPercent - overlapPercent)}%"
            }
            VponLog.warn(
              TAG,
              """
                        $adName: Visible ratio (${String.format(Locale.TAIWAN, "%.2f", visibleRatio)}%) is not reach. Because:
                        {$coveringInfo
                        }
                        """.trimIndent()
            )
          }
        }

        // Once any cover is found, the visible ratio replaces the on-screen percent for reporting
        // and for the exposure test below, whether or not it exceeds 50.
        exposedPercent = visibleRatio
      }
    }

    val location = intArrayOf(0, 0)
    adView!!.getLocationOnScreen(location)
    // Rect's indexed set operator is set(left, top, right, bottom); here it builds the ad's full
    // bounds in screen coordinates from getLocationOnScreen.
    adRect[location[0], location[1], location[0] + adView.width] = location[1] + adView.height
    onRectsMeasured(exposedPercent, metrix, null, adRect)
    if (exposedPercent != 0.0 && exposed.not()) {
      this@AbsExposureListener.exposedPercent = exposedPercent
      exposedRect.set(metrix)
      onExposed()
      exposed = true
    }
  }
  fun startMeasuring() {
    VponLog.verbose(
      TAG,
      "startMeasureExposure"
    )
    measuring = true
    handler.postDelayed(measureTask, 250)
  }

  fun stopMeasuring() {
    VponLog.verbose(TAG, "stopMeasureExposure")
    measuring = false
    // Removes any pending measureTask; scroll changes still trigger checks directly.
    handler.removeCallbacks(measureTask)
  }

  override fun onGlobalLayout() {
    VponLog.verbose(
      TAG,
      "onGlobalLayout invoked!!"
    )
    if (measuring.not()) {
      startMeasuring()
    }
  }

  override fun onScrollChanged() {
    VponLog.verbose(
      TAG,
      "onScrollChanged invoked!!"
    )
    checkExposure()
  }

  open fun calculateVisibleRatio(targetView: View?, rectObstruction: Rect): Double {

    val viewArea = targetView!!.width.toDouble() * targetView.height.toDouble()
    val rectView = Rect()
    targetView.getGlobalVisibleRect(rectView)

    val visibleArea = rectView.width().toDouble() * rectView.height().toDouble()
    val obstructionArea =
      rectObstruction.width().toDouble() * rectObstruction.height().toDouble()

    // Only one obstruction rect is subtracted. For example, a fully visible 200×100 view with a
    // 100×100 cover gives (20000 − 10000) / 20000 × 100 = 50.0.
    return (visibleArea - obstructionArea) / viewArea * 100
  }

  /**
   * Override this function !!
   */
  abstract fun onExposed()

  /**
   * return if [view] is covered by other Views, and put rect info into [rectSum]
   */
  fun isCovered(
    view: View?,
    rectSum: Rect,
    takeNote: Boolean
  ): Boolean {

    // rect is the target's visible area; every sibling is intersected with it, even several levels
    // up.
    val rect = Rect()
    view!!.getGlobalVisibleRect(rect)

    val rectView = Rect()
    val rectIntersect = Rect()

    // startView and rootView are totally visible.
    if (isRootView(view)) {
      return false
    }
    var isCovered = false
    // Each pass examines the siblings that come after currentView in its parent's child order,
    // then moves currentView up to that parent, stopping at the root.
    var currentView: View? = view
    while (isRootView(currentView) != true) {
      // Select subsequent sibling view.
      var index = indexInParent(currentView)
      // indexInParent gives -99 when the parent is not a ViewGroup, which ends the walk as
      // uncovered.
      if (index < 0) {
        return false
      }
      index += 1
      if (currentView!!.parent is ViewGroup) {
        val parentViewAsGroup = currentView.parent as ViewGroup
        currentView = parentViewAsGroup
        var i = index
        val l = parentViewAsGroup.childCount
        while (i < l) {
          val childView = parentViewAsGroup.getChildAt(i)
          if (childView.visibility == View.GONE || childView.visibility == View.INVISIBLE) {
            // Not displayed.
            i++
            continue
          }
          // Children matching any entry's obstructView are skipped as covers.
          if (obstructViews != null) {
            val ignore = run {
              var ignore = false
              val it = obstructViews.iterator()
              while (it.hasNext()) {
                if (it.next().obstructView == childView) {
                  ignore = true
                  VponLog.verbose(
                    TAG, "FriendlyObstructView covered, ignore view : $childView"
                  )
                }
              }
              ignore
            }
            if (ignore) {
              i++
              continue
            }
          }
          if (childView.getGlobalVisibleRect(rectView) && rectIntersect.setIntersect(
              rect, rectView
            )
          ) {
            // rectSum keeps the largest single intersection, not a union, so the caller should
            // pass an empty Rect.
            if (getRectArea(rectIntersect) > getRectArea(rectSum)) {
              rectSum.set(rectIntersect)
            }
            if (takeNote) {
              coveringViews.add(
                CoverInfo(WeakReference(childView), getRectArea(rectIntersect))
              )
            }
            VponLog.verbose(TAG, "isViewCovered : $childView")
            isCovered = true
          }
          i++
        }
      } else {
        isCovered = false
      }
    }
    return isCovered
  }

  fun isRootView(view: View?): Boolean {
    val rootView = view!!.rootView
    return if (rootView == null) {
      false
    } else rootView == view
  }

  fun getRectArea(rect: Rect): Int {
    return rect.height() * rect.width()
  }

  fun indexInParent(view: View?): Int {
    val parent = view!!.parent
    if (parent is ViewGroup) {
      val count = parent.childCount
      for (i in 0 until count) {
        if (parent.getChildAt(i) == view) {
          return i
        }
      }
      // A view that its parent does not list yields childCount, so isCovered finds no later
      // siblings at that level.
      return count
    }
    return -99
  }

  internal companion object {
    private const val TAG = "AbsExposureListener"
  }
}
