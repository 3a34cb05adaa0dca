package com.norrator.base

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norrator.room.MediaItem

// ViewModel to provide access to cards and
// to hold data preventing it from being destroyed on configuration changes

abstract class CardViewModel : ViewModel() {

    sealed class UiState {
        object IdleState : UiState()
        data class CardsState(val data: List<BaseCardFragment.LotteryCard>) : UiState()
        data class MediaItemsState(val data: List<MediaItem>) : UiState()
        data class ErrorState(val message: String) : UiState()
    }

    // model data source
    protected val cardsSource by lazy { newCardsSource() }
    /**
     * Keep these above the LiveData views below: those views read them during construction, so
     * each lazy source is created with the view model, not on first use.
     */
    protected val mediaSource by lazy { newMediaSource() }
    /**
     * Public, unlike the other sources, so code outside subclasses can post messages.
     */
    val messageSource by lazy { newMessageSource() }

    // model data
    val cards: LiveData<List<BaseCardFragment.LotteryCard>> = cardsSource
    /**
     * Same instance as the source, exposed read-only so observers cannot post.
     */
    val mediaItems: LiveData<List<MediaItem>> = mediaSource
    val message: LiveData<String> = messageSource

    /**
     * Create cards data source as mutable live data.
     */
    private fun newCardsSource() = MutableLiveData<List<BaseCardFragment.LotteryCard>>()

    /**
     * Create media data source as mutable live data.
     */
    private fun newMediaSource() = MutableLiveData<List<MediaItem>>()

    /**
     * Create notification message source as mutable live data.
     */
    private fun newMessageSource() = MutableLiveData<String>()

    /**
     * Retrieve a new set of card data.
     */
    abstract fun refresh()

}
