/*
 * Builds the app's view models, giving each one the repository handed to this factory. create
 * tests the requested class against each listed class in order and returns a new instance of the
 * first one that fits. A class not on the list gets an IllegalArgumentException.
 */
package app.lottery

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import Y0.LotteryCheckerViewModel
import app.numbers.PickingNumbersViewModel
import app.numbers.SelectedNumberViewModel
import com.norrator.getLoto.ui.bigpack.BigPackViewModel
import com.norrator.room.Marker

class ViewModelFactory(private val repository: Marker) : ViewModelProvider.Factory {
    /**
     * Each cast is unchecked, but a branch runs only when its class is assignable to modelClass.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also matches when modelClass is a supertype. For example, a request for
        // a base class that several listed classes share returns whichever of them comes first.
        return when {
            modelClass.isAssignableFrom(LotteryCheckerViewModel::class.java) ->
                LotteryCheckerViewModel(repository) as T
            modelClass.isAssignableFrom(PickingNumbersViewModel::class.java) ->
                PickingNumbersViewModel(repository) as T
            modelClass.isAssignableFrom(SelectedNumberViewModel::class.java) ->
                SelectedNumberViewModel(repository) as T
            modelClass.isAssignableFrom(BigPackViewModel::class.java) ->
                BigPackViewModel(repository) as T
            modelClass.isAssignableFrom(LotteryNumbersViewModel::class.java) ->
                LotteryNumbersViewModel(repository) as T
            modelClass.isAssignableFrom(LotteryCardsViewModel::class.java) ->
                LotteryCardsViewModel(repository) as T
            modelClass.isAssignableFrom(ToolsCardsViewModel::class.java) ->
                ToolsCardsViewModel(repository) as T
            modelClass.isAssignableFrom(InformationCardsViewModel::class.java) ->
                InformationCardsViewModel(repository) as T
            else -> throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
