/*
 * Base class for fragments that share one SelectedNumberViewModel, scoped to the host activity,
 * and bind navController once their view exists.
 */
package com.norrator.base

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.navigation.NavController
import androidx.navigation.findNavController
import app.lottery.ViewModelFactory
import app.numbers.SelectedNumberViewModel
import com.norrator.room.LotteryDatabase
import com.norrator.room.SelectedNumbersRepository

abstract class ViewModelFragment : BaseAdFragment() {

    /**
     * The factory and repository are built on first access, so requireContext needs the fragment
     * to be attached at that point.
     */
    protected val viewModel: SelectedNumberViewModel by activityViewModels {
        ViewModelFactory(
            SelectedNumbersRepository(
                LotteryDatabase.getDatabase(requireContext()).getSelectedNumbersDao()
            )
        )
    }

    protected lateinit var navController: NavController

    protected lateinit var gameType: String

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        navController = view.findNavController()
    }
}
