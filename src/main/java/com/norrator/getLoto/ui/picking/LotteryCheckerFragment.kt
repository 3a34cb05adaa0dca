/*
 * Shows a lottery draw on a game board and lets the user pick numbers from one or two number grids
 * to compare against that draw. The picks go to LotteryCheckerViewModel. The fragment then redraws
 * the board from the ViewModel's LiveData and reacts to its submit and feedback flows with a
 * result dialog, sounds and vibration. In onCreate it sets the game and term, starts the fetch,
 * and builds the sound pool and vibrator, which live until onDestroy. The view bindings exist only
 * between onCreateView and onDestroyView, and every helper that touches them runs from
 * view-lifecycle observers or collectors.
 */
package com.norrator.getLoto.ui.picking

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import app.lottery.CustomDialogFragment
import app.lottery.ViewModelFactory
import com.norrator.base.AppUtils
import com.norrator.base.GameBoardFragment
import com.norrator.base.Logger
import com.norrator.base.NumberAdapter
import com.norrator.base.NumbersViewModel.FeedbackEvent
import com.norrator.base.NumbersViewModel.SubmitEvent
import com.norrator.getLoto.R
import com.norrator.room.LotteryDatabase
import com.norrator.room.LotteryNumbersRepository
import com.norrator.view.GamePiece
import databinding.LotteryCheckerBinding
import databinding.WhiteListEntry
import Y0.LotteryCheckerViewModel
import viewmodel.LotteryMenuProvider
import game.GamePieceCallback
import kotlinx.coroutines.launch

// Checks the picked numbers against the drawn lottery numbers; logic lives in the ViewModel, this fragment manages the views
class LotteryCheckerFragment : GameBoardFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView, so each `!!` below assumes a live
     * view.
     */
    private var binding: LotteryCheckerBinding? = null
    /**
     * Inflated together with the main view. Its root becomes the body of ResetConfirmDialog on
     * each completed submit.
     */
    private var dialogBinding: WhiteListEntry? = null

    private lateinit var soundPool: SoundPool
    /**
     * Seeded from the "soundenable" preference and used to decide whether a vibrator is fetched at
     * all. playSound overwrites it with AppUtils.isSoundEnabled on every call.
     */
    private var soundEnabled = false
    private var vibrator: Vibrator? = null
    /**
     * Maps a raw resource id to the sample id that SoundPool.load returned, so playSound can look
     * sounds up by resource id. A missing key plays nothing.
     */
    private val soundIds = mutableMapOf<Int, Int>()

    /**
     * Lazy because requireContext only works once the fragment is attached. It is first touched
     * when the ViewModel factory runs.
     */
    private val database: LotteryDatabase by lazy { LotteryDatabase.getDatabase(requireContext()) }

    // === ViewModel with Factory ===
    private val viewModel: LotteryCheckerViewModel by viewModels {
        // The factory runs on the first access to viewModel, which happens in onCreate.
        ViewModelFactory(LotteryNumbersRepository(database.getLotteryDao(), database.getMediaDao()))
    }

    override val logTag = "LotteryCheckerFragment"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 1. Get term from Arguments and init ViewModel
        val term = arguments?.getString("_term")
        Logger.logInfo("LotteryCheckerFragment", "term: $term")
        // Runs before fetchNumbers, so the fetch is started only after the game type and term are
        // set.
        viewModel.setGameAndTerm(gameType, term ?: "")

        fetchNumbers()

        // 2. Initialize Preferences
        val preferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        soundEnabled = preferences.getBoolean("soundenable", true)
        // The menu's term action opens the term picker dialog below.
        menuProvider = LotteryMenuProvider(preferences) { onTermPickerSelected() }

        // 3. Initialize Sounds
        val audioAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_GAME)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()
        // 使用 Builder 創建 SoundPool
        soundPool = SoundPool.Builder()
            .setMaxStreams(3)
            .setAudioAttributes(audioAttributes)
            .build()
        // load returns an id at once while the sample decodes in the background. A play call made
        // before decoding finishes produces no sound.
        soundIds[R.raw.hit] = soundPool.load(requireContext(), R.raw.hit, 1)
        soundIds[R.raw.nohit] = soundPool.load(requireContext(), R.raw.nohit, 1)
        soundIds[R.raw.win] = soundPool.load(requireContext(), R.raw.win, 1)
        soundIds[R.raw.nowin] = soundPool.load(requireContext(), R.raw.nowin, 1)

        // 4. Initialize Vibrator
        vibrator = if (soundEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                requireContext().getSystemService(Vibrator::class.java)
            } else {
                @Suppress("DEPRECATION")
                requireContext().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            }
        } else null
    }

    // === View Lifecycle ===


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = LotteryCheckerBinding.inflate(inflater, container, false)
        // Inflated with attachToRoot false, so its root has no parent until ResetConfirmDialog
        // adds it to a dialog.
        dialogBinding = WhiteListEntry.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        // Dropping the bindings frees the views while the fragment may still sit on the back
        // stack.
        binding = null
        dialogBinding = null
        super.onDestroyView()
    }

    // The sound pool is built in onCreate, so it lasts until onDestroy and serves a view recreated
    // from the back stack.
    override fun onDestroy() {
        // After release the ids in soundIds no longer refer to loaded samples.
        soundPool.release()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        supportActionBar?.title = getGameTitle(gameType)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val conf = getBoardConfig()
        // Collect ViewModel events while the view is started
        viewLifecycleOwner.lifecycleScope.launch {
            // Both collectors are cancelled when the view stops and relaunched when it starts
            // again, so no events are collected while it is stopped.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {


                // Bind Submit (Dialog)
                launch {
                    viewModel.submitFlow.collect { event ->
                        handleSubmit(event)
                    }
                }

                // Bind Feedback (Sound)
                launch {
                    viewModel.feedbackFlow.collect { feedback ->
                        showFeedback(feedback)
                    }
                }
            }
        }
        // 1. Setup UI Visibility
        binding!!.apply {
            // Each BoardConfig flag decides whether its view is shown. The second grid, ball6, the
            // special ball and the divider can therefore differ per game.
            content.gridView2.visibility = toVisibility(conf.secondBoardVisibility)
            content.gameBoard.ball6.visibility = toVisibility(conf.isLotteryNumber6Visible)
            content.gameBoard.special.visibility = toVisibility(conf.isLotterySpecialVisible)

            content.divider.visibility = toVisibility(conf.isDividerVisible)

            // 2. Setup Separate Grids
            // 按照遊戲類型設置 Grid 邏輯
            if (gameType == "http://xsl638") {
                setupGrid(content.gridView2, 8, true) // second grid holds the special numbers 01-08
            }

            // 設置主號碼 Grid
            setupGrid(content.gridView, viewModel.getPoolSize())
            // 3. 控制器只負責「接線」
            viewModel.matchResult.observe(viewLifecycleOwner) { numbers ->
                Logger.logInfo("LotteryCheckerFragment", "numbers: $numbers")
                // The first result closes the loading dialog opened by fetchNumbers.
                loadingDialog?.let {
                    if (it.isShowing) it.dismiss()
                }
                // Assumes matchResult never posts null.
                showResultNumbers(numbers!!.numberList, numbers.special)
                termLabel.text = getString(R.string.game_term_dialog_title, numbers.term, numbers.date)
            }
            // first holds the picked main numbers and second the picked special number, if any.
            viewModel.selectionResult.observe(viewLifecycleOwner) { SelectedPair ->
                updateGameBoard(SelectedPair.first, SelectedPair.second)
            }
            viewModel.numbersResult.observe(viewLifecycleOwner) { numbersList ->
                Logger.logInfo("LotteryCheckerFragment", "numbersList.size: ${numbersList.size}")
            }
        }
    }

    private fun fetchNumbers() {
        loadingDialog?.show()
        viewModel.fetchLotteryNumbers()
    }

    private fun onTermPickerSelected() {
        Logger.logInfo("LotteryCheckerFragment", "onTermPickerSelected")
        // Terms are sorted newest first and formatted with an empty date. The formatted label, not
        // the raw term, is what setTerm receives.
        val terms = viewModel.numbersResult.value?.sortedByDescending { it.term }?.map { getString(R.string.game_term_dialog_title, it.term, "") }?.toTypedArray()
            ?: emptyArray()
        val params = Bundle().apply {
            putStringArray("_dialog_param_terms", terms)
            putInt("title", 9999)
        }
        CustomDialogFragment.newInstance(params) { _, which ->
            Logger.logInfo("LotteryCheckerFragment", "onTermPickerSelected: ${terms[which]}")
            // which is the position tapped in the dialog list, so it indexes the same terms array.
            viewModel.setTerm(terms[which])
        }.show(parentFragmentManager, "dialog")
    }

    /**
     * Only WIN and NO_WIN also vibrate. HIT and NO_HIT play a sound alone.
     */
    private fun showFeedback(feedback: FeedbackEvent) {
        when (feedback) {
            FeedbackEvent.HIT -> playSound(R.raw.hit)
            FeedbackEvent.NO_HIT -> playSound(R.raw.nohit)
            FeedbackEvent.WIN -> playSound(R.raw.win, true)
            FeedbackEvent.NO_WIN -> playSound(R.raw.nowin, true)
        }
    }

    private fun playSound(@androidx.annotation.RawRes soundResId: Int, shouldVibrate: Boolean = false) {
        // Read on every call, so a changed setting applies to the next sound without recreating
        // the fragment.
        soundEnabled = AppUtils.isSoundEnabled(requireContext())
        if (!soundEnabled) return
        // The arguments are full left and right volume, priority 1, no looping and normal rate.
        soundIds[soundResId]?.let { loadedId ->
            soundPool.play(loadedId, 1f, 1f, 1, 0, 1f)
        }
        if (shouldVibrate) {
            vibrator?.let {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // API 26 and above get a 500 ms one-shot at default amplitude. Older devices
                    // get a 50 ms vibration.
                    it.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
                } else {
                    @Suppress("DEPRECATION") it.vibrate(50)
                }
            }
        }
    }

    private fun handleSubmit(status: SubmitEvent) {
        when (status) {
            SubmitEvent.COMPLETE -> {
                val numbers = viewModel.matchResult.value
                Logger.logInfo("LotteryCheckerFragment", "submitStatus.numbers: $numbers")
                Logger.logInfo("LotteryCheckerFragment", "submitStatus.selectedNumbersPair: ${viewModel.selectionResult.value}")
                // The match is the intersection of the drawn and the picked main numbers. For a
                // draw of 03 12 25 33 41 47 and picks 12 33 40, the match is {12, 33}, so only
                // those two slots turn red.
                val selectedNumberSet = viewModel.selectionResult.value?.first?.toSet() ?: setOf()
                val numberArray = numbers?.numberList ?: emptyArray()
                val match = numberArray.toSet().intersect(selectedNumberSet)
                Logger.logInfo("LotteryCheckerFragment", "submitStatus.Matched: ${match.joinToString(", ")}")

                dialogBinding!!.apply {
                    // The dialog has six slots. Slots past the end of the draw are hidden, and any
                    // drawn numbers beyond six are not shown.
                    val displays = listOf(number1, number2, number3, number4, number5, number6)
                    displays.forEachIndexed { i, textView ->
                        if (i < numberArray.size) {
                            val num = numberArray[i]
                            textView.text = num
                            textView.setBackgroundResource(if (match.contains(num)) R.drawable.red else R.drawable.gray)
                            textView.visibility = View.VISIBLE
                        } else {
                            textView.visibility = View.GONE
                        }
                    }

                    // 特別號顯示
                    val sp = numbers?.special
                    if (sp != null) {
                        special.text = sp
                        // The special slot is bluegreen when it equals the picked special number,
                        // otherwise green.
                        special.setBackgroundResource(if (sp == viewModel.selectionResult.value?.second) R.drawable.bluegreen else R.drawable.green)
                        special.visibility = View.VISIBLE
                    } else {
                        special.visibility = View.GONE
                    }

                    summary.text = viewModel.getSelectionSummary()
                    // The dialog shows dialogBinding's root, and its OK button calls
                    // viewModel.reset.
                    ResetConfirmDialog(root, viewModel::reset).show(parentFragmentManager, "")
                }
            }
            SubmitEvent.RESET -> {
                // Clearing both grids' pieces and redrawing the draw undoes the gray and red
                // coloring that updateGameBoard applied.
                binding!!.content.gridView.let { recyclerView ->
                    val adapter = recyclerView.adapter as NumberAdapter
                    adapter.resetPieces(recyclerView)
                }
                binding!!.content.gridView2.let { recyclerView ->
                    (recyclerView.adapter as? NumberAdapter)?.resetPieces(recyclerView)
                }
                // Assumes a draw has already been loaded, since a null matchResult fails here.
                viewModel.matchResult.value.let { numbers ->
                    showResultNumbers(numbers!!.numberList, numbers.special)
                }
            }
            else -> {
                // Nothing to do.
            }
        }
    }

    // === UI Helpers ===

    private fun showResultNumbers(numbers: Array<String>, specialNumber: String?) {
        binding!!.content.gameBoard.apply {
            val displayViews = listOf(ball1, ball2, ball3, ball4, ball5, ball6)
            // zip stops at the shorter list, and drop hides what is left. A five-number draw fills
            // ball1 to ball5 and hides ball6.
            displayViews.zip(numbers).forEach { (view, number) ->
                view.text = number
                view.setBackgroundResource(R.drawable.red)
                view.visibility = View.VISIBLE
            }
            displayViews.drop(numbers.size).forEach { it.visibility = View.GONE }
            if (specialNumber != null) {
                special.text = specialNumber
                special.setBackgroundResource(R.drawable.bluegreen)
                special.visibility = View.VISIBLE
            } else {
                special.visibility = View.GONE
            }
        }
    }

    private fun updateGameBoard(list: List<String>, special: String?) {
        Logger.logInfo("LotteryCheckerFragment", "updateGameBoard: $list")
        Logger.logInfo("LotteryCheckerFragment", "updateGameBoard: $special")
        binding!!.content.gameBoard.apply {
            // Compares strings, so a ball turns red only when a picked value matches its text
            // exactly, such as "07" and "07", not "7".
            listOf(ball1, ball2, ball3, ball4, ball5, ball6).forEach { ball ->
                ball.setBackgroundResource(if (list.any { n -> n == ball.text }) R.drawable.red else R.drawable.gray)
            }
            if (special != null) {
                // When no special number is picked, the special ball falls back to green.
                this.special.setBackgroundResource(if (this.special.text == special) R.drawable.bluegreen else R.drawable.green)
            } else {
                this.special.setBackgroundResource(R.drawable.green)
            }
        }
    }

    private fun setupGrid(recyclerView: RecyclerView, count: Int = 49, isSpecial: Boolean = false) {
        // Numbers are zero-padded to two digits, so a count of 8 gives "01" through "08". The
        // default pool is 49.
        val numbers = (1..count).map { String.format("%02d", it) }
        recyclerView.adapter = NumberAdapter(numbers, object : GamePiece.OnNumberSelectedListener {
            override fun onSelected(ball: GamePiece, callback: GamePieceCallback) {
                // isSpecial tells the ViewModel which grid the tapped piece came from.
                viewModel.onGamePieceSelected(ball.text.toString(), callback, isSpecial)
            }
        })
    }

    /**
     * The defaults give the no-argument constructor that a restored fragment needs; a restored
     * dialog has lost its result view and its reset, so it closes at once.
     */
    class ResetConfirmDialog(
        private val customView: View? = null,
        private val resetAction: () -> Unit = {}, // 使用 Lambda 傳入重置邏輯
    ) : DialogFragment() {

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // A restored instance has no view to show, so it closes before any dialog is built.
            if (customView == null) dismiss()
        }

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            (customView?.parent as? ViewGroup)?.removeView(customView)
            val wrapper = ContextThemeWrapper(requireContext(), R.style.AlertDialogCustom)
            // The custom style is applied through a themed context wrapper passed to the builder.
            return AlertDialog.Builder(wrapper)
                .setTitle(R.string.title_dialog)
                .setView(customView)
                .setNegativeButton(R.string.dialog_cancel) { di, _ -> di.dismiss() }
                .setPositiveButton(android.R.string.ok) { _, _ -> resetAction() } // 呼叫傳入的 reset
                .create()
        }
    }

    companion object {

    }
}
