package com.norrator.room;

import android.database.Cursor;

import androidx.room.k_2;
import androidx.room.w_2;
import androidx.room.z_2;

import java.util.Collections;
import java.util.List;

import v0.a_2;
import v0.b_2;

/**
 * Reads and writes lottery_number_history rows of type and time. The time is stored as a Long
 * through DateConverter.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class LotteryHistoryDaoImpl implements LotteryNumberHistoryDao {
  private final w_2 __db;

  private final k_2<LotteryNumberHistory> __insertionAdapterOfLotteryNumberHistory;

  private final DateConverter __dateConverter = new DateConverter();

  public LotteryHistoryDaoImpl(final w_2 __db) {
    this.__db = __db;
    this.__insertionAdapterOfLotteryNumberHistory = new k_2<LotteryNumberHistory>(__db) {
      @Override
      protected String e() {
        // If type is the table's key, saving the same type again overwrites the earlier time.
        return "INSERT OR REPLACE INTO `lottery_number_history` (`type`,`time`) VALUES (?,?)";
      }

      @Override
      protected void i(final x0.k_2 statement,
          final LotteryNumberHistory entity) {
        statement.x(1, entity.getType());
        final Long _tmp = __dateConverter.toTimestamp(entity.getTime());
        // A Date that the converter turns into null is stored as NULL.
        if (_tmp == null) {
          statement.n0(2);
        } else {
          statement.P(2, _tmp);
        }
      }
    };
  }

  @Override
  public void saveHistory(final LotteryNumberHistory numberHistory) {
    __db.d();
    __db.e();
    try {
      __insertionAdapterOfLotteryNumberHistory.k(numberHistory);
      __db.B();
    } finally {
      __db.i();
    }
  }

  @Override
  public LotteryNumberHistory getHistoryByType(final String type) {
    final String _sql = "SELECT * FROM lottery_number_history WHERE type = ? limit 1";
    final z_2 _statement = z_2.d(_sql, 1);
    int _argIndex = 1;
    _statement.x(_argIndex, type);
    __db.d();
    final Cursor _cursor = b_2.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfType = a_2.e(_cursor, "type");
      final int _cursorIndexOfTime = a_2.e(_cursor, "time");
      final LotteryNumberHistory _result;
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
        // A NULL time in storage fails here instead of yielding a history with a null Date.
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
      _statement.i();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
