/*
 * Lists the user's saved number sets for one game type and lets the user open winning matches, add
 * new sets or open help. onCreate reads the game type from the "_url" argument, and it feeds the
 * view model, adapter, help menu and title. Each onStart shows the loading dialog and asks the
 * view model to fetch. The listData observer registered in onViewCreated then fills the adapter
 * and closes the dialog. The view binding exists only between onCreateView and onDestroyView.
 */
package com.norrator.getLoto.ui.numbers

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.numbers.SelectNumbersAdapter
import app.numbers.TypedMenuProvider
import com.norrator.base.Logger
import com.norrator.base.ViewModelFragment
import com.norrator.getLoto.R
import com.norrator.room.SelectedNumbers
import databinding.FragmentSelectedNumbersBinding

class SelectedNumbersFragment : ViewModelFragment() {
    override val logTag: String
        get() = "SelectedNumbersFragment"
    private var _binding: FragmentSelectedNumbersBinding? = null
    /**
     * Row views carry their SelectedNumbers in the tag, and a view without one is ignored. A set
     * with no winning records only gets a message dialog. Any other set goes to the view model
     * before navigation, so the matched-numbers screen can read it.
     */
    private val itemClickListener = View.OnClickListener { view ->
        val numbers = view.tag as? SelectedNumbers ?: return@OnClickListener
        if(numbers.winningNumbersList.isEmpty()) {
            showMessageDialog("您所選的號碼沒有中獎紀錄", "未中獎")
            return@OnClickListener
        }
        viewModel.setMatchedNumbers(numbers)
        val directions = SelectedNumbersNavigation.createSimple()
        navController.navigateSafely(directions)
    }
    // Shows the scroll-to-top button only while the list is scrolled away from the top.
    private inner class ScrollVisibilityListener(
        private val recycler: RecyclerView
    ) : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if(recycler.computeVerticalScrollOffset() == 0) binding.scrollTopButton.visibility =View.INVISIBLE
            else binding.scrollTopButton.visibility = View.VISIBLE
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        gameType = arguments?.getString("_url") ?: "http://xl649"
        Logger.logInfo(logTag, "gameType: $gameType")
        viewModel.setGameType(gameType)
        // Maps each known game type to its help page. The menu callback navigates to the viewer
        // only for a type found here, so any other type does nothing.
        val helpUrls = mapOf(
            "http://xl649" to "https://lottery.com.tw/help/custom_l649help.html",
            "http://xd539" to "https://lottery.com.tw/help/custom_d539help.html",
            "http://xsl638" to "https://lottery.com.tw/help/custom_sl638help.html"
        )
        menuProvider = TypedMenuProvider(gameType) { type ->
            helpUrls[type]?.let { url ->
                val directions = SelectedNumbersNavigation.createToViewer(url)
                navController.navigateSafely(directions)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSelectedNumbersBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
    override fun onStart() {
        super.onStart()
        // This runs on every start, including returns from other screens, so the list is fetched
        // again each time the fragment becomes visible.
        showProgressAndLoad()
        supportActionBar?.setTitle(getString(R.string.lottery_number, getGameTitle(gameType)))
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Logger.logInfo(logTag, "gameType: $gameType")
        val adapter = SelectNumbersAdapter(gameType, emptyList(), itemClickListener)
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(view.context)
            setHasFixedSize(true)
            this.adapter = adapter
            addOnScrollListener(ScrollVisibilityListener(this))
        }
        binding.addButton.setOnClickListener {
            val directions = SelectedNumbersNavigation.createToPickingNumber(gameType)
            navController.navigateSafely(directions)
        }
        viewModel.listData.observe(viewLifecycleOwner) { numbers ->
            adapter.setSelectedNumbers(numbers)
            loadingDialog?.let {
                if(it.isShowing) it.dismiss()
            }
            // The scroll-to-top click handler is attached each time data arrives, so the button
            // responds only after the first list emission.
            binding.scrollTopButton.setOnClickListener {
                binding.recyclerView.scrollToPosition(0)
                binding.scrollTopButton.visibility =View.INVISIBLE
            }
        }
    }
    private fun showProgressAndLoad() {
        loadingDialog?.show()
        viewModel.fetchData()
    }
    /**
     * Throws if read outside the view lifecycle, for example after onDestroyView has cleared
     * _binding.
     */
    private val binding get() = _binding!!
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The action bar is captured only when the host is an AppCompatActivity, and onStart skips
        // the title while it is null.
        if(context is AppCompatActivity) supportActionBar = context.supportActionBar
    }
}
