/*
 * Loads the "store" function groups from the repository as a flow and routes each state it emits
 * into the inherited card or media source, logging errors. Each refresh call launches one more
 * collector in viewModelScope, which lives until the ViewModel is cleared or the flow ends.
 */
package app.lottery

import androidx.lifecycle.viewModelScope
import com.norrator.base.CardViewModel
import com.norrator.base.CardViewModel.UiState
import com.norrator.base.Logger.logError
import com.norrator.room.LotteryRepository
import com.norrator.room.Marker
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class InformationCardsViewModel(iRepository: Marker) : CardViewModel() {
    /**
     * The cast throws ClassCastException at construction if the given Marker is not a
     * LotteryRepository.
     */
    private val repository = iRepository as LotteryRepository

    override fun refresh() {
        viewModelScope.launch {
            repository.loadFunctionGroupByCategoryFlow("store").collect(InformationStateCollector())
        }
    }

    private inner class InformationStateCollector : FlowCollector<UiState> {
        override suspend fun emit(value: UiState) {
            // Idle states are dropped, so the card and media sources keep their last values.
            if(value != UiState.IdleState) {
                when (value) {
                    is UiState.CardsState ->
                        cardsSource.value = value.data
                    is UiState.MediaItemsState ->
                        mediaSource.value = value.data
                    is UiState.ErrorState -> logError(TAG, "Error: ${value.message}")
                    else -> throw NoWhenBranchMatchedException()
                }
            }
        }
    }

    companion object {
        private const val TAG = "InformationCardsViewModel"
    }
}
