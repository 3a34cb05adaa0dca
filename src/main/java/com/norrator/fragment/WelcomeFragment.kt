package com.norrator.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import databinding.FragmentWelcomeBinding

/**
 * Displays the full screen welcome window for this app.
 *
 *  * Hides the navigation and status bars and the action bar while shown.
 *  * Navigates onward after a short delay.
 */
class WelcomeFragment : Fragment() {

    /**
     * Holds a value only between onCreateView and onDestroyView.
     */
    private var binding: FragmentWelcomeBinding? = null

    private val handler: Handler
    private val hideUiRunnable: Runnable
    private val showUiRunnable: Runnable
    private val autoHideRunnable: Runnable


    init {
        // The fragment must be constructed on a thread that has a Looper, otherwise this throws.
        // All runnables run on that thread.
        handler = Handler(Looper.myLooper()!!)

        hideUiRunnable = Runnable { hideSystemUi() }
        showUiRunnable = Runnable { showActionBar() }
        autoHideRunnable = Runnable { runAutoHide() }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentWelcomeBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onPause() {
        super.onPause()
        // Clears the no-limits layout flag and resets the system UI flags so the bars return when
        // the screen is left.
        if (activity != null && requireActivity().window != null) {
            requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
            requireActivity().window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        }
        // Cancels a pending bar hide and shows the action bar now and again after 300 ms.
        showUiAndScheduleHide()
    }

    override fun onResume() {
        super.onResume()

        if (activity != null && requireActivity().window != null) {
            requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        }
        // With the delays below, the action bar hides at about 100 ms and the system bars at about
        // 400 ms after resume.
        scheduleAutoHide()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)
        // The wait restarts each time the fragment returns to STARTED, so the 1500 ms is counted
        // from the latest start.
        viewLifecycleOwner.lifecycleScope.launch {
            this@WelcomeFragment.repeatOnLifecycle(Lifecycle.State.STARTED) {
                delay(1500L)
                if (isAdded) {
                    navigateIfDestinationExists(this@WelcomeFragment.findNavController(), SingleActionDirections.toDefaultAction())
                }
            }
        }
    }

    /**
     * Schedules a callback to hide system UI such as the status bar
     * and the navigation bar
     **/
    private fun scheduleAutoHide() {
        // Removing first leaves at most one pending auto-hide.
        handler.removeCallbacks(autoHideRunnable)
        handler.postDelayed(autoHideRunnable, 100)
    }

    private fun getActionBarOrNull(): ActionBar? {
        return if (activity is AppCompatActivity) {
            (activity as AppCompatActivity).supportActionBar
        } else {
            null
        }
    }

    /**
     * Hides the action bar, then schedules a callback to hide status bar
     * and navigation bar visibility.
     *
     *
     * Cancels any pending show call prior to scheduling.
     */
    private fun hideActionBarAndScheduleHide() {
        getActionBarOrNull()?.hide()
        handler.removeCallbacks(showUiRunnable)
        handler.postDelayed(hideUiRunnable, 300)
    }

    /**
     * Sets the system UI visibility flags to hide the navigation bar,
     * status bar and activity action bar.
     */
    private fun hideSystemUi() {
        if (activity?.window != null) {
            activity!!.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or  // hide nav bar
                    View.SYSTEM_UI_FLAG_FULLSCREEN or  // hide status bar
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        }
        getActionBarOrNull()?.hide()
    }


    /**
     * Runs a scheduled auto hide of system UI elements.
     */
    private fun runAutoHide() {
        hideActionBarAndScheduleHide()
    }

    private fun showActionBar() {
        getActionBarOrNull()?.show()
    }

    /**
     * Cancels any pending hide of the system bars, schedules showing
     * the action bar and shows it right away.
     */
    private fun showUiAndScheduleHide() {
        handler.removeCallbacks(hideUiRunnable)
        handler.postDelayed(showUiRunnable, 300)
        getActionBarOrNull()?.show()
    }

    private fun navigateIfDestinationExists(navController: NavController, action: NavDirections) {
        // NavController.navigate throws for an action the current destination lacks, for example
        // after navigation has already happened. This check skips it instead.
        if (navController.currentDestination?.getAction(action.actionId) != null) {
            navController.navigate(action)
        }
    }
}
