/*
 * Shows a lottery checker screen that splits the display between a web view, which loads a local
 * HTML template, and a grid of the numbers 01 to 49. Each grid tap goes to the view model, which
 * publishes HTML content and a status. Content is injected into the page with a JavaScript
 * writelist call once the page has finished loading; content that arrives earlier is held in
 * pendingContent and injected by onPageLoaded. Each status resets the grid or plays a sound and a
 * vibration. The menu's arrow items resize the two areas through gameBoardSwitcher.
 */
package com.norrator.getLoto.ui.bigpack

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.SoundPool
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.preference.PreferenceManager
import com.norrator.base.LocalAssetWebViewClient
import com.norrator.base.Logger
import com.norrator.base.NumberAdapter
import com.norrator.base.WebViewFragment
import com.norrator.getLoto.R
import com.norrator.view.GamePiece
import databinding.BigPackBinding
import app.terms.TermsRepository
import app.lottery.ViewModelFactory
import game.GamePieceCallback
import java.util.Locale

class BigPackFragment : WebViewFragment() {
    override val logTag: String get() = "BigPackFragment"

    /**
     * Created lazily on first access, which happens in onCreate; the factory needs requireContext,
     * so the fragment must be attached by then.
     */
    private val viewModel: BigPackViewModel by viewModels {
        val factory = ViewModelFactory(
            TermsRepository(
                requireContext().getSharedPreferences(
                    "lotodata",
                    Context.MODE_PRIVATE
                )
            )
        )
        factory
    }

    /**
     * Direction -1 gives the web view 40% and the grid 60% of the full display height, +1 the
     * reverse, and any other value changes nothing; for example, with a height of 2000 px, -1
     * gives 800 px and 1200 px.
     */
    private val gameBoardSwitcher: GameBoardSwitcher = object : GameBoardSwitcher {
        override fun onBoardSwitchRequested(direction: Int) {
            val h = resources.displayMetrics.heightPixels
            // Share of the screen height given to the web view and the grid
            val ratios = when (direction) {
                -1 -> Pair(0.4F, 0.6F)
                +1 -> Pair(0.6F, 0.4F)
                else -> return
            }

            val web = binding.webView to (ratios.first * h).toInt()
            val grid = binding.gridView to (h * ratios.second).toInt()
            setHeights(web, grid)
        }

        // Only views whose layout params are ConstraintLayout params are resized; others are
        // skipped. Assigning layoutParams again makes the view lay itself out with the new height.
        private fun setHeights(vararg views: Pair<View, Int>) {
            for ((v, height) in views) {
                (v.layoutParams as? ConstraintLayout.LayoutParams)?.let {
                    it.height = height
                    v.layoutParams = it
                }
            }
        }
    }

    private lateinit var lotteryBoardAdapter: NumberAdapter
    /**
     * Calls back after the base client has handled the finished page, so the fragment knows the
     * page can now run its JavaScript.
     */
    private class WebPageClient(context: Context, private val onPageLoadedCallback: () -> Unit) :
        LocalAssetWebViewClient(context) {
        override fun onPageFinished(view: WebView, url: String?) {
            Logger.logInfo("NewBigPackFragment", "onPageFinished:$url")
            super.onPageFinished(view, url)
            onPageLoadedCallback()
        }
    }

    private lateinit var binding: BigPackBinding
    // Content received before the page finished loading
    private var pendingContent: String? = null
    /**
     * Reset in onDestroyView, because a new view loads the page again and must wait for its own
     * onPageFinished.
     */
    private var pageLoaded: Boolean = false
    private lateinit var soundPool: SoundPool
    /**
     * Maps a raw resource id to the id that SoundPool.load returned; playSound looks sounds up by
     * resource id.
     */
    private val soundIds = mutableMapOf<Int, Int>()
    /**
     * Read once in onCreate, with a default of true; it controls both sound and vibration.
     */
    private var soundEnabled: Boolean = false
    private var mediaPlayer: MediaPlayer? = null
    private var vibrator: Vibrator? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        getWebView()?.destroy()
        binding = BigPackBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if the fragment has no arguments; a missing "_url" entry is
        // passed on as an empty string.
        val url = requireArguments().getString("_url")
        viewModel.setTerms(url ?: "")

        soundEnabled = PreferenceManager.getDefaultSharedPreferences(requireContext()).getBoolean("soundenable", true)
        val audioAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_GAME)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()

        soundPool = SoundPool.Builder()
            .setMaxStreams(3)
            .setAudioAttributes(audioAttributes)
            .build()

        // SoundPool loads asynchronously, so a play request made before loading finishes may make
        // no sound.
        soundIds[R.raw.fantastic_you_hit_it] = soundPool.load(requireContext(), R.raw.fantastic_you_hit_it, 1)
        soundIds[R.raw.victory_async] = soundPool.load(requireContext(), R.raw.victory_async, 1)
        soundIds[R.raw.too_bad_missed_it] = soundPool.load(requireContext(), R.raw.too_bad_missed_it, 1)

        // A vibrator is obtained only when sound is enabled; from API 31 the class-based
        // system-service lookup is used.
        vibrator = if (soundEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                requireContext().getSystemService(Vibrator::class.java)
            } else {
                @Suppress("DEPRECATION")
                requireContext().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            }
        } else {
            null
        }
        menuProvider =
            BigPackMenuProvider(
                gameBoardSwitcher,
                onActivityInteractionListener
            )

    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        val webView: WebView = binding.webView
        initWebView(webView)
        val webViewClient = WebPageClient(requireContext(), ::onPageLoaded)
        webView.webViewClient = webViewClient
        webView.loadUrl("https://assets-host.example/local_assets/big_pack_template.html")
    }

    private fun setupGrid() {
        val numberList = IntRange(1, 49).map { String.format("%02d", it) }.toMutableList()
        // Every tap is passed to the view model, which decides the resulting status.
        lotteryBoardAdapter = NumberAdapter(numberList, object : GamePiece.OnNumberSelectedListener {
            override fun onSelected(ball: GamePiece, callback: GamePieceCallback) {
                viewModel.onGamePieceSelected(ball)
            }
        })
        binding.gridView.adapter = this@BigPackFragment.lotteryBoardAdapter
    }

    private fun onPageLoaded() {
        pageLoaded = true
        pendingContent?.let { content ->
            injectContent(content)
            pendingContent = null

        }
    }

    override val screenName: String = "Android_Getloto_bigchecker"

    /**
     * setupGrid must run before observeViewModel, because a NOT_DETERMINE status uses the lateinit
     * lotteryBoardAdapter and would throw if it were not yet set.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupWebView()
        setupGrid()
        observeViewModel()
    }

    private fun releaseMediaPlayer() {
        mediaPlayer?.apply {
            stop()
            release()
        }
        mediaPlayer = null
    }

    override fun onDestroyView() {
        releaseMediaPlayer()

        pageLoaded = false
        // Clears the buffered content so that content meant for the old view is not injected into
        // the page of a recreated view.
        pendingContent = null
        super.onDestroyView()
    }

    // The sound pool is built in onCreate, so it lasts until onDestroy and serves a view recreated
    // from the back stack.
    override fun onDestroy() {
        soundPool.release()
        super.onDestroy()
    }

    /**
     * The content becomes the single-quoted argument of writelist in JS_WRITE_LIST, and the page's
     * result is logged through logInjectionResult.
     */
    private fun injectContent(content: String) {
        val javascript = String.format(
            Locale.TAIWAN,
            JS_WRITE_LIST,
            content
        )
        binding.webView.evaluateJavascript(javascript, ::logInjectionResult)
    }
    private fun logInjectionResult(result: String?) {
        Logger.logInfo("NewBigPackFragment", "Content injection result: $result")
    }
    private fun observeViewModel() {
        // Each emission dismisses the loading dialog shown in onResume. If the page is not ready
        // yet, only the latest content is kept, because each emission replaces pendingContent.
        viewModel.htmlData.observe(viewLifecycleOwner) { content ->
            loadingDialog?.let { dialog ->
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
            }
            if (pageLoaded) {
                injectContent(content!!)
            } else {
                pendingContent = content
            }
        }

        viewModel.statusData.observe(viewLifecycleOwner) { status ->
            handleStatus(status!!)
        }
    }

    /**
     * HIT plays a sound without vibration; WIN and LOSS also vibrate, and WIN clears the selected
     * pieces in the view model.
     */
    private fun handleStatus(status: BigPackViewModel.BigPackStatus) {
        when (status) {
            BigPackViewModel.BigPackStatus.NOT_DETERMINE -> {
                lotteryBoardAdapter.resetPieces(binding.gridView)
            }

            BigPackViewModel.BigPackStatus.HIT -> {
                playSound(R.raw.fantastic_you_hit_it, false)
            }

            BigPackViewModel.BigPackStatus.WIN -> {
                playSound(R.raw.victory_async, true)
                viewModel.clearSelectedPieces()
            }

            BigPackViewModel.BigPackStatus.LOSS -> {
                playSound(R.raw.too_bad_missed_it, true)
            }
        }
    }

    @SuppressLint("MissingPermission")
    private fun playSound(soundResId: Int, playVibration: Boolean) {
        // With sound disabled, nothing happens here, vibration included.
        if (!soundEnabled) return

        soundIds[soundResId]?.let { soundId ->
            soundPool.play(soundId, 1f, 1f, 1, 0, 1f)
        }

        if (playVibration) {
            vibrator?.let {
                // From API 26 the vibration is a 500 ms one-shot at default amplitude; older
                // versions vibrate for 50 ms.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val vibrationEffect = VibrationEffect.createOneShot(500,
                        VibrationEffect.DEFAULT_AMPLITUDE)
                    it.vibrate(vibrationEffect)
                } else {
                    @Suppress("DEPRECATION")
                    it.vibrate(50)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to the screen shows the dialog again and fetches
        // fresh data.
        loadingDialog?.show()
        viewModel.fetchData()
    }

    private companion object {
        const val JS_WRITE_LIST = "javascript: writelist('%s')"
    }

    /**
     * Implemented inside BigPackFragment and called by BigPackMenuProvider with -1 or +1.
     */
    interface GameBoardSwitcher {
        fun onBoardSwitchRequested(direction: Int)
    }

}
