/*
 * Writes lottery number rows in batches and exposes the newest rows of one type as a coroutine
 * Flow. saveAll writes a whole list in one transaction using INSERT OR REPLACE. loadByTypeFlow
 * binds its arguments once and gives Room a Callable; Room runs it again each time the
 * lottery_numbers table is reported changed, so rows saved through saveAll reach collectors as
 * fresh lists. The constructor also prepares a DELETE statement keyed by term and type.
 */
package com.norrator.room;

import android.database.Cursor;

import androidx.room.SharedSQLiteStatement;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LotteryNumbersDaoImpl implements LotteryNumbersDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<LotteryNumbers> __insertionAdapterOfLotteryNumbers;

  // SharedSQLiteStatement compiles the DELETE once so that it can be acquired and released across
  // calls; its first placeholder takes the term and its second takes the type.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByTermAndType;

  public LotteryNumbersDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLotteryNumbers = new EntityInsertionAdapter<LotteryNumbers>(__db) {
      @Override
      protected String createQuery() {
        // term is bound as the first column and is written as given, with no nullif step.
        return "INSERT OR REPLACE INTO `lottery_numbers` (`term`,`date`,`miss`,`numbers`,`type`,`special`,`winnerCounts`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final LotteryNumbers entity) {
        statement.bindString(1, entity.getTerm());
        statement.bindString(2, entity.getDate());
        // miss and special are the optional fields, and each is stored as NULL when it is absent.
        if (entity.getMiss() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getMiss());
        }
        statement.bindString(4, entity.getNumbers());
        statement.bindString(5, entity.getType());
        if (entity.getSpecial() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getSpecial());
        }
        statement.bindString(7, entity.getWinnerCounts());
      }
    };
    this.__preparedStmtOfDeleteByTermAndType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM lottery_numbers WHERE term = ? AND type = ?";
        return _query;
      }
    };
  }

  @Override
  public void saveAll(final List<LotteryNumbers> numbers) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The list is written in one transaction. If any row throws, none of this call's rows are
      // kept, and an empty list commits nothing.
      __insertionAdapterOfLotteryNumbers.insert(numbers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public kotlinx.coroutines.flow.Flow<List<LotteryNumbers>> loadByTypeFlow(final String type, final int limit) {
    // Rows come back newest term first, at most limit of them; for example, limit 5 yields up to
    // five rows. In SQLite a negative LIMIT means no limit.
    final String _sql = "SELECT * FROM lottery_numbers WHERE type = ? ORDER BY term DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, type);
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    // The table array tells Room which table's changes trigger a new run of call(), and false
    // means each run is not wrapped in a transaction.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"lottery_numbers"}, new Callable<List<LotteryNumbers>>() {
      @Override
      public List<LotteryNumbers> call() throws Exception {
        // Each run opens a fresh cursor on the same bound statement and closes it afterwards,
        // keeping the statement ready for the next run.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfTerm = CursorUtil.getColumnIndexOrThrow(_cursor, "term");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfMiss = CursorUtil.getColumnIndexOrThrow(_cursor, "miss");
          final int _cursorIndexOfNumbers = CursorUtil.getColumnIndexOrThrow(_cursor, "numbers");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfSpecial = CursorUtil.getColumnIndexOrThrow(_cursor, "special");
          final int _cursorIndexOfWinnerCounts = CursorUtil.getColumnIndexOrThrow(_cursor, "winnerCounts");
          final List<LotteryNumbers> _result = new ArrayList<LotteryNumbers>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final LotteryNumbers _item;
            final String _tmpTerm;
            _tmpTerm = _cursor.getString(_cursorIndexOfTerm);
            final String _tmpDate;
            _tmpDate = _cursor.getString(_cursorIndexOfDate);
            final String _tmpMiss;
            if (_cursor.isNull(_cursorIndexOfMiss)) {
              _tmpMiss = null;
            } else {
              _tmpMiss = _cursor.getString(_cursorIndexOfMiss);
            }
            final String _tmpNumbers;
            _tmpNumbers = _cursor.getString(_cursorIndexOfNumbers);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            final String _tmpSpecial;
            if (_cursor.isNull(_cursorIndexOfSpecial)) {
              _tmpSpecial = null;
            } else {
              _tmpSpecial = _cursor.getString(_cursorIndexOfSpecial);
            }
            final String _tmpWinnerCounts;
            _tmpWinnerCounts = _cursor.getString(_cursorIndexOfWinnerCounts);
            _item = new LotteryNumbers(_tmpTerm,_tmpDate,_tmpMiss,_tmpNumbers,_tmpType,_tmpSpecial,_tmpWinnerCounts);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement is released only when the Callable is finalized, because the Flow may run
        // the query again at any time until then.
        _statement.release();
      }
    });
  }

  // No type converter is needed by these queries, so the list is empty.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
