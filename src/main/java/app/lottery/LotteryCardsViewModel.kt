/*
 * Feeds card screen state from the lottery repository: refresh collects its flow of UiState values
 * and routes each into the base class's cards, media or message sources, logging any error before
 * publishing its message.
 */
package app.lottery

import androidx.lifecycle.viewModelScope
import com.norrator.base.CardViewModel
import com.norrator.base.CardViewModel.UiState
import com.norrator.base.Logger
import com.norrator.room.LotteryRepository
import com.norrator.room.Marker
import kotlinx.coroutines.launch

/**
 * Used to manage the lottery information.
 *
 * @property repository The repository is used to request lottery information.
 */
class LotteryCardsViewModel(iRepository: Marker) : CardViewModel() {
    /**
     * The constructor accepts any Marker but casts at once, so passing something other than a
     * LotteryRepository throws ClassCastException during construction.
     */
    private val repository: LotteryRepository = iRepository as LotteryRepository

    /**
     * Refresh screen data
     */
    override fun refresh() {
        // Each call starts another collector in viewModelScope, and all of them are cancelled when
        // the ViewModel is cleared.
        viewModelScope.launch {
            repository.fetchLotteryInformationFlow().collect { uiState ->
                when (uiState) {
                    UiState.IdleState -> { /* Do nothing */ }
                    is UiState.CardsState -> cardsSource.value = uiState.data
                    is UiState.MediaItemsState -> mediaSource.value = uiState.data
                    is UiState.ErrorState -> {
                        Logger.logError("LotteryCardsViewModel", "Error: ${uiState.message}")
                        messageSource.value = uiState.message
                    }
                }
            }
        }
    }

}
