/*
 * Shows web content for a game in a WebView and turns messages from the page into navigation,
 * browser launches or reloads. The "_url" argument seeds the view model in onCreate. onViewCreated
 * then wires the WebView client to UrlActionHandler, loads the view model's gameName and observes
 * two LiveData streams. One stream rebuilds the options menu and the other sets the action bar
 * title. Several steps depend on call order: the binding is inflated in onCreateView before
 * onViewCreated uses it, and navController is set in onViewCreated before any handler navigation.
 */
package com.norrator.fragment

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import androidx.navigation.Navigation
import com.norrator.base.AnalyticsTracker
import com.norrator.base.BaseAdFragment
import com.norrator.base.Logger
import com.norrator.base.WebViewFragment
import databinding.FragmentViewerBinding
import app.lottery.ViewerMenuProvider
import web.WebViewClientAdapter

class ViewerFragment : WebViewFragment() {

    private lateinit var binding: FragmentViewerBinding
    private val viewModel: ViewerViewModel by viewModels()
    private lateinit var navController: NavController
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs before any view exists, so the view model is seeded once per fragment
        // instance. Without arguments or a "_url" key nothing is set, and loadContent later loads
        // whatever gameName the view model already holds.
        arguments?.let { args ->
            val argUrl = args.getString("_url")
            if (argUrl != null) {
                viewModel.setTerm(argUrl)
                Logger.logInfo(logTag, "argUrl : $argUrl")
                viewModel.updateFromUrl(argUrl)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Destroys a WebView left from an earlier view of this fragment before a new binding is
        // inflated; the safe call skips this when there is none.
        getWebView()?.destroy()
        binding = FragmentViewerBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * A null argument is rendered as the text "null" by the string template; for "_url" = "abc"
     * the name is "Android_Getloto_viewer:abc".
     */
    override val screenName: String
        get() = "Android_Getloto_viewer:${arguments?.getString("_url")}"


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be assigned before UrlActionHandler navigates, because reading a lateinit property
        // earlier throws.
        navController = Navigation.findNavController(view)
        initWebView(binding.browser)
        // Page messages reach a new UrlActionHandler through WebViewClientAdapter.
        getWebView()?.webViewClient = WebViewClientAdapter(context, UrlActionHandler())

        // Each emitted key replaces menuProvider, using the view model's current date as "_term".
        viewModel.getGameLiveData().observe(viewLifecycleOwner) { key ->
            Logger.logInfo(logTag, "terms : ${viewModel.getDate()}")
            menuProvider =
                ViewerMenuProvider(buildViewerArgs(key, viewModel.getDate()), UrlActionHandler(), onActivityInteractionListener)
        }

        loadContent()

        val activity = this.activity
        if (activity is AppCompatActivity) {
            // The title is only observed when the host is an AppCompatActivity with an action bar.
            // For example, "d539" maps to action_bar_title_d539, while an unknown key such as
            // "xyz" falls back to index_title.
            activity.supportActionBar?.let { actionBar ->
                viewModel.getShareLiveData().observe(viewLifecycleOwner) { key ->
                    actionBar.title = getString(TITLE_RES_IDS[key] ?: R.string.index_title)
                }
            }
        }

    }


    private fun buildViewerArgs(key: String, term: String?): Bundle {
        return Bundle().apply {
            putString("key", key)
            if (term != null) putString("_term", term)

            val (titleResId, urlResId) = when (key) {
                "http://xd539" -> R.string.viewer_title_d539 to R.string.local_url_d539gen
                "http://xl3d/" -> R.string.viewer_title_l3d to R.string.local_url_l3dgen
                "http://xl4d/" -> R.string.viewer_title_l4d to R.string.local_url_l4dgen
                "http://xl649" -> R.string.viewer_title_l649 to R.string.local_url_l649gen
                "http://xsl638" -> R.string.viewer_title_sl638 to R.string.local_url_l638gen
                else -> null to null
            }
            // requireContext throws if the fragment is detached when the observer fires.
            val ctx = requireContext()
            titleResId?.let { putString("_title", ContextCompat.getString(ctx, it)) }
            urlResId?.let { putString("_url", ContextCompat.getString(ctx, it)) }
        }
    }

    private fun loadContent() {
        Logger.logInfo(logTag, "loadContent invoked!!")
        getWebView()?.loadUrl(viewModel.gameName)
    }

    private inner class UrlActionHandler : BaseAdFragment.MessageDialogListener {
        override fun onMessage(type: String, destination: String) {
            // "local_update" reloads gameName through loadContent.
            when (type) {
                "local_update" -> {
                    loadContent()
                }
                "ex-browser" -> {
                    onActivityInteractionListener.onUriOpened(Uri.parse(destination), "browser")
                }
                "bigpack" -> {
                    // The analytics event is logged with its content type before navigation.
                    Bundle().apply {
                        putString("content_type", "LOTO_CHECK_BIGPACK")
                        AnalyticsTracker.logBundleEvent("OPEN_CHECKER", this, navController.context)
                    }
                    navigateWith(ViewerFragmentDirections.toBigPack(destination))
                }
                else -> {
                    // Any unrecognised type is passed to the checker destination together with
                    // destination.
                    navigateWith(ViewerFragmentDirections.toChecker(type, destination))
                }
            }
        }

        private fun navigateWith(action: NavDirections) {
            navController.navigateSafely(action)
        }

    }

    override val logTag = "ViewerFragment"

    companion object {
        /**
         * Keys here are short game codes, unlike the URL-like keys matched in buildViewerArgs.
         */
        private val TITLE_RES_IDS = mapOf(
            "l649" to R.string.action_bar_title_l649,
            "sl638" to R.string.action_bar_title_sl638,
            "d539" to R.string.action_bar_title_d539,
            "l4d" to R.string.action_bar_title_l4d,
            "l3d" to R.string.action_bar_title_l3d
        )
        /**
         * Maps generator names to HTML asset URLs, exposed read-only through getBaseUrls.
         */
        private val BASE_URLS: Map<String, String> = mapOf(
                "l649gen" to "https://assets-host.example/local_assets/l649gen.html",
                "l638gen" to "https://assets-host.example/local_assets/sl638gen.html",
                "d539gen" to "https://assets-host.example/local_assets/d539gen.html",
                "l4dgen" to "https://assets-host.example/local_assets/l4dgen.html",
                "l3dgen" to "https://assets-host.example/local_assets/l3dgen.html"
        )

        fun getBaseUrls(): Map<String, String> {
            return BASE_URLS
        }
    }
}
