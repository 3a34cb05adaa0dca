/*
 * Each test builds a fresh Room database under Robolectric while the stub lottery server answers
 * the app's HTTPS calls. It drives one repository through io and checks both what its flows emit
 * and what the DAOs then read back. Setup must start the server before the database is rebuilt.
 * One test stops the server midway to force the offline path, which is why teardown starts it
 * again.
 */
package com.norrator.room

import androidx.test.core.app.ApplicationProvider
import com.norrator.base.CardViewModel.UiState
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.LotteryStubServer

/** The app's repositories and DAOs on room-runtime, fed by the stub lottery server. */
@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    private lateinit var db: LotteryDatabase

    @Before
    fun open() {
        LotteryStubServer.start()
        // Nulls the static INSTANCE first, so getDatabase cannot hand back a database that an
        // earlier test's close already closed.
        LotteryDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        db = LotteryDatabase.getDatabase(ApplicationProvider.getApplicationContext())
    }

    @After
    fun close() {
        // Brings back a server the offline test stopped; start returns at once if it is still
        // running.
        LotteryStubServer.start()
        db.close()
    }

    /**
     * Blocks the test thread until the block ends on Dispatchers.IO, which keeps queries off the
     * main thread, where Room refuses them by default.
     */
    private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    @Test
    fun theDatabaseOpensAtVersionThree() {
        assertEquals(3, io { db.openHelper.readableDatabase.version })
    }

    @Test
    fun theHomeFeedIsSavedAndServedFromRoomWhenTheFetchFails() {
        val repository = LotteryRepository(db.getFunctionDao())
        val online = io { repository.fetchLotteryInformationFlow().toList() }
        assertEquals(2, (online[0] as UiState.MediaItemsState).data.size)
        val cards = (online[1] as UiState.CardsState).data
        // One type-2 card, then a type-1 card per game, then a type-3 card; the offline check
        // reads that last card back at index 6 as a FunctionGroup.
        assertEquals(listOf(2, 1, 1, 1, 1, 1, 3), cards.map { it.type })
        // The games in their feed order, SL638 first.
        assertEquals(listOf("SL638", "L649", "D539", "L4D", "L3D"), cards.filter { it.type == 1 }.map { (it.item as LotteryData).type })
        assertEquals(5, io { db.getFunctionDao().queryAllTags() }.size)
        assertEquals(listOf("中獎工具"), io { db.getFunctionDao().queryFunctionGroups("tool") }.map { it.functionGroup.title })

        LotteryStubServer.stop()
        // With the server down, the flow falls back to Room: the same two media items and seven
        // cards, then an ErrorState.
        val offline = io { repository.fetchLotteryInformationFlow().toList() }
        assertEquals(2, (offline[0] as UiState.MediaItemsState).data.size)
        val cached = (offline[1] as UiState.CardsState).data
        assertEquals(7, cached.size)
        assertEquals(3, ((cached[6].item as FunctionGroup).functions.size))
        assertTrue(offline[2] is UiState.ErrorState)
    }

    @Test
    fun aGamesDrawHistoryIsFetchedIntoRoomAndReadBack() {
        val repository = LotteryNumbersRepository(db.getLotteryDao(), db.getMediaDao())
        assertEquals(Date(1), io { repository.getLatestUpdateTimeByTypeFlow("L649").first() })
        val fetched = io { repository.fetchLotteryNumbersFlow("L649", 30).first() }
        assertEquals(30, fetched.size)
        val stored = io { repository.loadLotteryNumbersByTypeFlow("L649").first() }
        assertEquals(fetched.map { it.term }, stored.map { it.term })
        assertEquals("115000129", stored.first().term)
        assertTrue(stored.all { it.type == "L649" && it.numberList.size == 6 && it.special != null })
        // The fetch moved the latest update time past the Date(1) seen before it.
        assertTrue(io { repository.getLatestUpdateTimeByTypeFlow("L649").first() }.time > 1)
        // Another game's draws with the same terms are kept beside them.
        io { repository.fetchLotteryNumbersFlow("D539", 10).first() }
        assertEquals(30, io { repository.loadLotteryNumbersByTypeFlow("L649").first() }.size)
    }

    @Test
    fun aTicketIsSavedRefusedAsADuplicateAndDeleted() {
        val repository = SelectedNumbersRepository(db.getSelectedNumbersDao())
        val ticket = SelectedNumbers("05 07 11 24 33 34", "", "L649")
        io { repository.saveSelectedNumber(ticket) }
        assertEquals(listOf(ticket), io { repository.getSelectedNumbers("L649") })
        try {
            // The copy equals the saved ticket, so this insert breaks the table's UNIQUE
            // constraint and throws.
            io { repository.saveSelectedNumber(ticket.copy()) }
            fail("a duplicate ticket was saved")
        } catch (e: Exception) {
            assertTrue(e.message!!.contains("UNIQUE constraint failed"))
        }
        // Handing the saved ticket back in a list removes it, so L649 then has no tickets.
        io { repository.saveSelectedNumbers(listOf(ticket)) }
        assertEquals(emptyList<SelectedNumbers>(), io { repository.getSelectedNumbers("L649") })
    }
}
