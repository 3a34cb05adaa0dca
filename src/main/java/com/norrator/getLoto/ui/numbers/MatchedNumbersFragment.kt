/*
 * Shows the winning entries for one saved set of numbers as cards, with a header row of those
 * numbers, a count, a title and a scroll-to-top button. Each emission of the view model's matched
 * numbers installs a fresh card adapter and rebinds every header label. Clicking a card navigates
 * to a viewer with that card's number string, and a COMPLETE submit event pops this screen off the
 * back stack. The binding exists from onCreateView on, and every view access goes through
 * requireBinding.
 */
package com.norrator.getLoto.ui.numbers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.lottery.LotteryCardsAdapter
import app.numbers.ActionMenuProvider
import com.norrator.base.Logger
import com.norrator.base.NumbersViewModel.SubmitEvent
import com.norrator.base.ViewModelFragment
import com.norrator.getLoto.R
import databinding.FragmentMatchedNumbersBinding
import com.norrator.room.SelectedNumbers
import kotlinx.coroutines.launch

class MatchedNumbersFragment : ViewModelFragment() {
    override val logTag = "MatchedNumbersFragment"

    /**
     * One listener instance is shared by every card through the adapter, so all clicks route to
     * onNumberTagClick.
     */
    private val numberClickListener = View.OnClickListener { view ->
        // Each clicked number view carries its number string as tag.
        onNumberTagClick(view.tag as String)
    }

    private var binding: FragmentMatchedNumbersBinding? = null
    /**
     * Throws if the view has not been created yet, because binding is only assigned in
     * onCreateView.
     */
    private val requireBinding get() = binding!!

    /**
     * Labels are matched by position, and getOrNull leaves a label empty when splitNumbers returns
     * fewer entries. For example, four parts fill number1 to number4 and leave number5 blank.
     */
    private fun bindNumberLabels(numbers: SelectedNumbers) {
        val labels = numbers.splitNumbers()
        with(requireBinding.numberRow) {
            number1.text = labels.getOrNull(0)
            number2.text = labels.getOrNull(1)
            number3.text = labels.getOrNull(2)
            number4.text = labels.getOrNull(3)
            number5.text = labels.getOrNull(4)
            // Only L649 and SL638 show a sixth label as bonus, and only SL638 adds the special
            // text. Every branch sets both visibilities, so a later emission with another type
            // hides what the previous one showed.
            if (numbers.type == "L649" || numbers.type == "SL638") {
                bonusNumber.text = labels.getOrNull(5)
                bonusNumber.visibility = View.VISIBLE
                if (numbers.type == "SL638") {
                    bonusType.text = numbers.special
                    bonusType.visibility = View.VISIBLE
                } else {
                    bonusType.visibility = View.GONE
                }
            } else {
                bonusNumber.visibility = View.GONE
                bonusType.visibility = View.GONE
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The menu's action is bound to the view model's delete method.
        menuProvider = ActionMenuProvider(viewModel::deleteSelectedNumbers)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentMatchedNumbersBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val container = requireBinding.containerMatchedNumbers
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection runs only while the view is at least STARTED and restarts after each
            // stop. Events other than COMPLETE are ignored.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.submitFlow.collect { event ->
                    when (event) {
                        SubmitEvent.COMPLETE ->
                            navController.popBackStack()
                        else -> Unit
                    }
                }
            }
        }
        container.setHasFixedSize(true)
        container.layoutManager = LinearLayoutManager(view.context)
        // The listener toggles the scroll-to-top button from the list's scroll offset.
        container.addOnScrollListener(NumbersScrollListener(container, this))
        // Each emission replaces the adapter, so the list always reflects the latest numbers
        // rather than merging with earlier ones.
        viewModel.matchedNumbersLiveData.observe(viewLifecycleOwner) { numbers ->
            onNumbersLoaded(container, numbers)
        }
    }

    private fun onNumbersLoaded(
        numberContainer: RecyclerView,
        numbers: SelectedNumbers,
    ) {
        Logger.logInfo("MatchedNumbersFragment", "numbers: $numbers")
        val adapter = LotteryCardsAdapter(
            numbers.type,
            numbers.winningNumbersList,
            numberClickListener,
            true
        )
        numberContainer.adapter = adapter
        bindNumberLabels(numbers)
        // The layout's string for countText is the format pattern; it receives the number of
        // winning entries, e.g. 3 entries fill in 3.
        requireBinding.countText.text = String.format(
            getString(R.string.matched_numbers_count),
            numbers.winningNumbersList.size
        )
        // As with countText, titleText's layout string is the pattern, filled with the game title
        // for numbers.type.
        requireBinding.titleText.text = String.format(
            getString(R.string.matched_numbers_title),
            getGameTitle(numbers.type),
        )
        // Reassigned on every load, but the click handler stays the same each time.
        requireBinding.scrollToTopButton.setOnClickListener { onScrollToTopClick() }
    }

    private fun onNumberTagClick(winningNumber: String) {
        navController.navigateSafely(MatchedNumbersNavigation.createToViewer(winningNumber))
    }

    /**
     * The button is hidden at once rather than waiting for the scroll to reach the top. The scroll
     * listener shows it again if the offset becomes nonzero.
     */
    private fun onScrollToTopClick() {
        requireBinding.containerMatchedNumbers.smoothScrollToPosition(0)
        requireBinding.scrollToTopButton.visibility = View.INVISIBLE
    }


    /**
     * It reads the fragment's binding, so it is only valid while the fragment's view exists.
     */
    private class NumbersScrollListener(
        private val container: RecyclerView,
        private val fragment: MatchedNumbersFragment,
    ) : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // An offset of 0 means the list is at its top, so the button is hidden there and shown
            // at any other offset.
            if (container.computeVerticalScrollOffset() == 0) {
                fragment.requireBinding.scrollToTopButton.visibility = View.INVISIBLE
            } else {
                fragment.requireBinding.scrollToTopButton.visibility = View.VISIBLE
            }
        }
    }

}
