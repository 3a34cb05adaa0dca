/*
 * Saves and reads a timestamp record for each lottery type in lottery_number_history. Dates go
 * through a shared DateConverter: toTimestamp turns a Date into a Long when writing, and toDate
 * turns the Long back when reading. getHistoryByType returns the first row for a type, or null
 * when the type has no row.
 */
package com.norrator.room;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import java.util.Collections;
import java.util.List;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LotteryHistoryDaoImpl implements LotteryNumberHistoryDao {
  private final RoomDatabase __db;

  // Uses INSERT OR REPLACE, so saving a record that clashes on a key overwrites the stored one.
  private final EntityInsertionAdapter<LotteryNumberHistory> __insertionAdapterOfLotteryNumberHistory;

  // Binding and reading share this one converter instance, so stored longs and the dates built
  // from them use the same rule.
  private final DateConverter __dateConverter = new DateConverter();

  public LotteryHistoryDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLotteryNumberHistory = new EntityInsertionAdapter<LotteryNumberHistory>(__db) {
      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `lottery_number_history` (`type`,`time`) VALUES (?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement,
          final LotteryNumberHistory entity) {
        statement.bindString(1, entity.getType());
        // A null result from the converter is stored as SQL NULL.
        final Long _tmp = __dateConverter.toTimestamp(entity.getTime());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, _tmp);
        }
      }
    };
  }

  @Override
  public void saveHistory(final LotteryNumberHistory numberHistory) {
    __db.assertNotSuspendingTransaction();
    // The single record is written in its own transaction, and if the insert throws, the write is
    // rolled back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfLotteryNumberHistory.insert(numberHistory);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LotteryNumberHistory getHistoryByType(final String type) {
    final String _sql = "SELECT * FROM lottery_number_history WHERE type = ? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, type);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final LotteryNumberHistory _result;
      // When no row matches the type, moveToFirst returns false and the method returns null
      // instead of throwing.
      if (_cursor.moveToFirst()) {
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfTime);
        }
        final java.util.Date _tmpTime;
        final java.util.Date _tmp_1 = __dateConverter.toDate(_tmp);
        // A NULL time column, or a converter that returns null, ends in IllegalStateException,
        // because the entity is built only with a non-null Date.
        if (_tmp_1 == null) {
          throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
        } else {
          _tmpTime = _tmp_1;
        }
        _result = new LotteryNumberHistory(_tmpType,_tmpTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
