/*
 * Drives a number-picking screen. The fragment builds one or two grids of two-digit numbers and
 * forwards taps and button clicks to a PickingNumbersViewModel. It redraws a board of six ball
 * views and a special ball from the model's LiveData. Submission results arrive as SubmitEvent
 * values on submitFlow, and handleEvent turns them into navigation, a board reset or a toast. The
 * companion helpers take the fragment explicitly and route each callback to its model or view
 * method. The binding exists only between onCreateView and onDestroyView, so every view access
 * must fall in that window.
 */
package com.norrator.getLoto.ui.numbers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import com.norrator.base.GameBoardFragment
import com.norrator.base.Logger
import com.norrator.base.NumberAdapter
import com.norrator.base.NumbersViewModel
import com.norrator.getLoto.R
import com.norrator.room.LotteryDatabase
import com.norrator.room.SelectedNumbersRepository
import com.norrator.view.GamePiece
import databinding.FragmentPickingNumberBinding
import app.lottery.ViewModelFactory
import kotlinx.coroutines.launch
import game.GamePieceCallback
import app.numbers.PickingNumbersViewModel

class PickingNumberFragment : GameBoardFragment() {
    /**
     * Set to null in onDestroyView so the fragment does not keep the destroyed view tree;
     * getBinding's !! throws if it is read outside the view lifetime.
     */
    private var binding: FragmentPickingNumberBinding? = null
    /**
     * Created lazily on first access through a factory that opens the database via requireContext,
     * so first use must come after the fragment is attached.
     */
    private val viewModel: PickingNumbersViewModel by viewModels {
        createViewModelFactory(this)
    }

    companion object {
        private fun getViewModelFrom(fragment: PickingNumberFragment): PickingNumbersViewModel {
            return fragment.viewModel
        }

        private fun onPickClick(fragment: PickingNumberFragment, view: View) {
            getViewModelFrom(fragment).submit()
        }

        /**
         * The confirm button calls reset on the model, not submit; the resulting RESET event
         * clears the main grid and the board in handleEvent.
         */
        private fun onConfirmClick(fragment: PickingNumberFragment, view: View) {
            getViewModelFrom(fragment).reset()
        }

        private fun onSelectionChanged(
            fragment: PickingNumberFragment,
            numbers: List<GamePiece>,
        ) {
            fragment.showSelectedNumbers(numbers)
        }

        private fun updateBallView(fragment: PickingNumberFragment, ball: GamePiece) {
            // Reads binding with !!, so this must only run while the view exists; observing with
            // viewLifecycleOwner in onViewCreated keeps it inside that window.
            val specialNumberView = fragment.binding!!.content.gameBoard.special
            specialNumberView.text = ball.text
            specialNumberView.setBackgroundResource(R.drawable.special_ball_selected_background)
        }

        private fun createViewModelFactory(fragment: PickingNumberFragment): ViewModelProvider.Factory {
            // The model's repository is backed by the selected-numbers DAO from LotteryDatabase.
            val dao = LotteryDatabase.getDatabase(fragment.requireContext()).getSelectedNumbersDao()
            val repository = SelectedNumbersRepository(dao)
            return ViewModelFactory(repository)
        }

        private fun dispatchState(
            fragment: PickingNumberFragment,
            state: NumbersViewModel.SubmitEvent,
        ) {
            fragment.handleEvent(state)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before onViewCreated, which sizes the main grid from viewModel.getPoolSize().
        viewModel.setGameType(gameType)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentPickingNumberBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val config = getBoardConfig()

        // repeatOnLifecycle cancels collection when the view drops below STARTED and restarts it
        // on return, so events are not applied to a stopped view.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                getViewModelFrom(this@PickingNumberFragment).submitFlow
                    .collect { dispatchState(this@PickingNumberFragment, it) }
            }
        }

        val binding = getBinding()

        binding.label.text = getString(R.string.picking_numbers_title, getGameTitle(gameType))
        binding.pickButton.setOnClickListener { onPickClick(this, it) }
        binding.confirmButton.setOnClickListener { onConfirmClick(this, it) }

        val content = binding.content

        // Set the visibility of the second grid and the optional board parts from the board config
        content.gridView2.visibility = toVisibility(config.secondBoardVisibility)
        content.gameBoard.ball6.visibility= toVisibility(config.isLotteryNumber6Visible)
        content.gameBoard.special.visibility= toVisibility(config.isLotterySpecialVisible)
        content.divider.visibility= toVisibility(config.isDividerVisible)

        // This game gets a second grid of 8 extra numbers
        if (gameType == "http://xsl638") {
            // This grid passes isSuper = true, so its taps reach onGamePieceSelected flagged as
            // extra numbers.
            setupNumberGrid(content.gridView2, 8, true)
        }

        // The size comes from the model after setGameType in onCreate; isSuper defaults to false
        // here.
        setupNumberGrid(content.gridView, viewModel.getPoolSize())

        // Starts from an empty board before the observers below are registered; LiveData then
        // delivers any current values, which refill the balls.
        clearBoard()

        viewModel.special.observe(viewLifecycleOwner) {
            updateBallView(this, it)
        }
        viewModel.numbers.observe(viewLifecycleOwner) {
            onSelectionChanged(this, it)
        }
    }

    override val logTag = "PickingNumberFragment"

    private fun setupNumberGrid(recyclerView: RecyclerView, size: Int = 49, isSuper: Boolean = false) {
        // Labels are zero-padded to two digits: size 8 gives 01 to 08, and the default 49 gives 01
        // to 49. A size of 0 yields an empty list and an empty grid.
        val data = (1..size).map { String.format("%02d", it) }
        // The listener ignores the callback argument and hands only the tapped piece and this
        // grid's isSuper flag to the model.
        recyclerView.adapter = NumberAdapter(data, object : GamePiece.OnNumberSelectedListener {
            override fun onSelected(ball: GamePiece, callback: GamePieceCallback) {
                getViewModelFrom(this@PickingNumberFragment)
                    .onGamePieceSelected(ball, isSuper)
            }
        })
    }

    private fun showSelectedNumbers(pieces: List<GamePiece>) {
        val balls = getBinding().content.gameBoard

        val ballViews = arrayOf(
            balls.ball1,
            balls.ball2,
            balls.ball3,
            balls.ball4,
            balls.ball5,
            balls.ball6
        )

        // Fills the ball views in list order: with 4 pieces, ball1 to ball4 show numbers, and
        // ball5 and ball6 are blanked. Pieces past the sixth are not shown.
        ballViews.forEachIndexed { index, textView ->
            if (index < pieces.size) {
                // Display the selected number and change the background color
                Logger.logInfo("PickingNumberFragment", "selectedNumber: ${pieces[index].text}")
                textView.text = pieces[index].text

                // set selected ball color
                textView.setBackgroundResource(R.drawable.ball_selected_background)
            } else {
                // Clear the TextView and reset the background color
                textView.text = ""
                textView.setBackgroundResource(R.drawable.ball_background)
            }
        }
    }

    private fun handleEvent(event: NumbersViewModel.SubmitEvent) {
        when (event) {
            NumbersViewModel.SubmitEvent.COMPLETE -> {
                // Navigate to a new screen
                val navAction = PickingNumberNavigation.createToSelectedNumbers(gameType)

                // navController and gameType come from GameBoardFragment; the action carries
                // gameType to the selected-numbers screen.
                navController.navigateSafely(navAction)
            }

            NumbersViewModel.SubmitEvent.RESET -> {
                // The cast assumes onViewCreated has already installed a NumberAdapter on
                // this grid.
                val adapter = getBinding().content.gridView.adapter as NumberAdapter
                // Only the main grid's adapter is reset here; pieces in gridView2 are not touched
                // by this branch.
                adapter.resetPieces(getBinding().content.gridView)

                clearBoard()
            }

            NumbersViewModel.SubmitEvent.FAIL_DUPLICATE -> {
                val message = getString(R.string.fail_duplicate)
                Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
            }

            NumbersViewModel.SubmitEvent.FAIL_NOT_ENOUGH -> {
                val message = getString(R.string.fail_not_enough)
                Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
            }

            else -> Unit
        }
    }

    /**
     * Puts the six balls back on the plain background and the special ball on its own unselected
     * background. It is called on view creation and after a RESET event.
     */
    private fun clearBoard() {
        val balls = getBinding().content.gameBoard

        val ballViews = arrayOf(
            balls.ball1,
            balls.ball2,
            balls.ball3,
            balls.ball4,
            balls.ball5,
            balls.ball6
        )

        ballViews.forEach {
            it.text = ""
            it.setBackgroundResource(R.drawable.ball_background)
        }
        balls.special.text = ""
        balls.special.setBackgroundResource(R.drawable.special_ball_background)
    }

    /**
     * Throws a NullPointerException if it is called before onCreateView or after onDestroyView.
     */
    private fun getBinding(): FragmentPickingNumberBinding {
        return binding!!
    }
}
