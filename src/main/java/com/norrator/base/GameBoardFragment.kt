package com.norrator.base

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.findNavController

abstract class GameBoardFragment : BaseAdFragment() {

    protected lateinit var navController: NavController

    protected lateinit var gameType: String

    data class GameBoardConfig(
        val secondBoardVisibility: Boolean,
        val isLotteryNumber6Visible: Boolean,
        val isLotterySpecialVisible: Boolean,
        val isDividerVisible: Boolean
    )

    /**
     * Every flag starts false. getBoardConfig only returns this template or copies of it, so the
     * template itself never changes.
     */
    private val boardConfig = GameBoardConfig(
        secondBoardVisibility = false,
        isLotteryNumber6Visible = false,
        isLotterySpecialVisible = false,
        isDividerVisible = false,
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 取得要開啟之遊戲網址
        gameType = arguments?.getString("_url") ?: "http://xl649"
        Logger.logInfo(logTag, "gameType: $gameType")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        navController = view.findNavController()
    }

    protected fun getBoardConfig(): GameBoardConfig {
        return when (gameType) {
            "http://xsl638" -> boardConfig.copy(
                secondBoardVisibility = true,
                isLotteryNumber6Visible = true,
                isLotterySpecialVisible = true,
                isDividerVisible = true
            )
            "http://xl649" -> boardConfig.copy(isLotteryNumber6Visible = true)
            "http://xd539" -> boardConfig
            else -> boardConfig
        }
    }

    protected fun toVisibility(activated: Boolean) = if(activated) View.VISIBLE else View.GONE

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Runs after the base onAttach, which throws unless the context implements
        // NavigationCallbacks.
        if(context is AppCompatActivity) supportActionBar = context.supportActionBar
    }
}
