/*
 * Keeps the selected game key and the ticket list shown for it. selectGame stores the key and
 * fills the list with 100 placeholder tickets. fetchLotteryNumbers then turns the key into a game
 * code and checks how old that code's stored data is. It reads either the repository's remote
 * flow, falling back to stored rows on error, or the stored rows alone, and writes each emitted
 * list into the same LiveData.
 */
package app.lottery

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norrator.base.Logger
import com.norrator.room.LotteryNumbers
import com.norrator.room.LotteryNumbersRepository
import com.norrator.room.Marker
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class LotteryNumbersViewModel( iRepository: Marker ) : ViewModel() {
    private val repository: LotteryNumbersRepository = iRepository as LotteryNumbersRepository
    private val selectedGame    = MutableLiveData<String>()                     // 선택된 게임 유형
    private val statusText      = MutableLiveData<String>()
    /**
     * Created lazily once, so getLotteryNumbers and every writer share the same LiveData instance.
     */
    private val numbersLazy     = lazy { newLiveData() }                        // 초기화 대기 ( :lazy )

    private fun newLiveData() = MutableLiveData<List<LotteryNumbers>>()
    private val numbersLiveData get() = numbersLazy.value

    fun fetchLotteryNumbers() {
            Logger.logInfo( "LotteryNumbersViewModel", "fetchLotteryNumbers invoked!!" )
            viewModelScope.launch {
                // Nothing happens until selectGame has set a key.
                selectedGame.value?.let { keyGame ->
                    val gameCode = resolveCode( keyGame )
                    val timeDifference = getTimeDifferenceByType( gameCode )
                    Logger.logInfo( "LotteryNumbersViewModel", "timeDifference: $timeDifference"  )
                    // Only data older than 10000 ms triggers a remote fetch; newer data is read
                    // from storage only.
                    val numbersFlow = if ( timeDifference > 10000 ) {
                        // The second argument grows with the data's age; for example, a gap of 45
                        // days gives 60.
                        repository.fetchLotteryNumbersFlow( gameCode, cacheDaysFor( timeDifference ) ).catch { error ->
                            Logger.logError( "LotteryNumbersViewModel", "API fetch failed, loading from Room: $error" )
                            emitAll( repository.loadLotteryNumbersByTypeFlow( gameCode ) )
                        }
                    } else {
                        repository.loadLotteryNumbersByTypeFlow( gameCode )
                    }
                    // Collection lasts until the flow completes or the ViewModel is cleared, and
                    // each call to fetchLotteryNumbers starts another collector.
                    numbersFlow.collect { lotteryNumbers ->
                        numbersLiveData.value  = lotteryNumbers
                    }
                }
            }
    }

    fun getSelectedGame(): LiveData<String> = selectedGame
    fun getLotteryNumbers(): LiveData<List<LotteryNumbers>> = numbersLiveData

    fun selectGame( keyGame: String ) {
        selectedGame.value = keyGame
        // Replaces any previous list at once with placeholders; real numbers arrive only through
        // fetchLotteryNumbers.
        numbersLiveData.value  = generateNumbers( keyGame )
    }

    // 선택된 게임 유형에 대한 숫자 생성
    private fun generateNumbers( type: String ) : List<LotteryNumbers> {
        val ( numbersPattern, typeCode, special ) = ( ticketPatternFor( type ) )
        // All 100 tickets get the same three fields, in the order pattern, type code, special.
        val ticketArray = List( 100 )   { buildTicket( Array<String>( 3 ) {
            when( it ) { 0 -> numbersPattern; 1 -> typeCode; 2 -> special; else -> "" } } ) }
        return ticketArray
    }

    // numbersPattern, type, special
    private fun ticketPatternFor( type: String ): Array<String> =
        when ( type ) {
            "http://xl649"  -> arrayOf( "00 00 00 00 00 00", "0", "00" )
            "http://xsl638" -> arrayOf( "00 00 00 00 00 00", "1", "00" )
            "http://xl3d/"  -> arrayOf( "0 0 0",             "3", "00" )
            "http://xl4d/"  -> arrayOf( "0 0 0 0",           "4", "00" )
            "http://xd539"  -> arrayOf( "00 00 00 00 00",    "2", "00" )
            else            -> arrayOf( "00 00 00 00 00 00", "0", "00" )
        }

    // 자리 표시용 빈 티켓 생성
    private fun buildTicket( fields: Array<String> ) : LotteryNumbers =
        LotteryNumbers( "000000000", "---/--/--", null, fields[0], fields[1], fields[2], "0" )

    /**
     * Takes the first value the repository flow emits and subtracts its time from now, giving the
     * age in milliseconds; first throws if the flow completes without emitting.
     */
    private suspend fun getTimeDifferenceByType( keyGame: String ) : Long =
        repository.getLatestUpdateTimeByTypeFlow( keyGame ).let { flow ->
            System.currentTimeMillis() - flow.first().time
        }

    /**
     * Ages over 60 days give 500, over 30 days give 60, and anything else gives 30; for example,
     * 31 days is 2678400000 ms, which gives 60.
     */
    private fun cacheDaysFor( timeDifference: Long ) = (
        if ( timeDifference > 60 * 24 * 60 * 60 * 1000L ) { 500 } else if ( timeDifference > 30 * 24 * 60 * 60 * 1000L ) { 60 } else { 30 } )

    /**
     * Unknown keys fall back to L649, matching the default branch of ticketPatternFor.
     */
    private fun resolveCode( keyGame: String ): String =
        when ( keyGame ) {
                "http://xl3d/"  -> "L3D"
                "http://xl4d/"  -> "L4D"
                "http://xl649"  -> "L649"
                "http://xd539"  -> "D539"
                "http://xsl638" -> "SL638"
                else            -> "L649"
            }
}
