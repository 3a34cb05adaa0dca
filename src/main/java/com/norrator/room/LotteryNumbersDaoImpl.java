package com.norrator.room;

import android.database.Cursor;

import androidx.room.C_2;
import androidx.room.f_2;
import androidx.room.k_2;
import androidx.room.w_2;
import androidx.room.z_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import v0.a_2;
import v0.b_2;

/**
 * Saves and loads rows of the lottery_numbers table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class LotteryNumbersDaoImpl implements LotteryNumbersDao {
  private final w_2 __db;

  private final k_2<LotteryNumbers> __insertionAdapterOfLotteryNumbers;

  private final C_2 __preparedStmtOfDeleteByTermAndType;

  public LotteryNumbersDaoImpl(final w_2 __db) {
    this.__db = __db;
    this.__insertionAdapterOfLotteryNumbers = new k_2<LotteryNumbers>(__db) {
      @Override
      protected String e() {
        // If a saved row collides with an existing key, it overwrites that row, so saving the same
        // list twice leaves one copy.
        return "INSERT OR REPLACE INTO `lottery_numbers` (`term`,`date`,`miss`,`numbers`,`type`,`special`,`winnerCounts`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      protected void i(final x0.k_2 statement, final LotteryNumbers entity) {
        statement.x(1, entity.getTerm());
        statement.x(2, entity.getDate());
        if (entity.getMiss() == null) {
          statement.n0(3);
        } else {
          statement.x(3, entity.getMiss());
        }
        statement.x(4, entity.getNumbers());
        statement.x(5, entity.getType());
        if (entity.getSpecial() == null) {
          statement.n0(6);
        } else {
          statement.x(6, entity.getSpecial());
        }
        statement.x(7, entity.getWinnerCounts());
      }
    };
    this.__preparedStmtOfDeleteByTermAndType = new C_2(__db) {
      @Override
      public String e() {
        final String _query = "DELETE FROM lottery_numbers WHERE term = ? AND type = ?";
        return _query;
      }
    };
  }

  @Override
  public void saveAll(final List<LotteryNumbers> numbers) {
    // The whole list goes through one try block, and the finally step runs even if an element
    // fails.
    __db.d();
    __db.e();
    try {
      __insertionAdapterOfLotteryNumbers.j(numbers);
      __db.B();
    } finally {
      __db.i();
    }
  }

  @Override
  public F4.b_2<List<LotteryNumbers>> loadByTypeFlow(final String type, final int limit) {
    // term is read back as a string, so with text storage the descending sort compares character
    // by character. For example, "120" comes before "119", but "99" comes before "100".
    final String _sql = "SELECT * FROM lottery_numbers WHERE type = ? ORDER BY term DESC LIMIT ?";
    final z_2 _statement = z_2.d(_sql, 2);
    int _argIndex = 1;
    _statement.x(_argIndex, type);
    _argIndex = 2;
    // In SQLite a negative LIMIT means no upper bound, and 0 returns no rows.
    _statement.P(_argIndex, limit);
    // The table list names what the query reads. A query that also read another table would need
    // that table added here.
    return f_2.a(__db, false, new String[] {"lottery_numbers"}, new Callable<List<LotteryNumbers>>() {
      @Override
      public List<LotteryNumbers> call() throws Exception {
        // The statement was bound once above and is reused on every call, so it is not released in
        // this finally.
        final Cursor _cursor = b_2.b(__db, _statement, false, null);
        try {
          final int _cursorIndexOfTerm = a_2.e(_cursor, "term");
          final int _cursorIndexOfDate = a_2.e(_cursor, "date");
          final int _cursorIndexOfMiss = a_2.e(_cursor, "miss");
          final int _cursorIndexOfNumbers = a_2.e(_cursor, "numbers");
          final int _cursorIndexOfType = a_2.e(_cursor, "type");
          final int _cursorIndexOfSpecial = a_2.e(_cursor, "special");
          final int _cursorIndexOfWinnerCounts = a_2.e(_cursor, "winnerCounts");
          // An empty result yields an empty list, not null.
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
        // Released only when this callable is finalized, because every later call reuses the bound
        // statement.
        _statement.i();
      }
    });
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
