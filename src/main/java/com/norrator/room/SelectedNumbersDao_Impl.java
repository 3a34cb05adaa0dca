/*
 * Runs the SQL behind SelectedNumbersDao on the RoomDatabase it is given. Two queries read
 * lottery_numbers or selected_numbers rows of one type into entity lists, borrowing a pooled
 * statement and closing the cursor when done. The write methods run a prebuilt insert or delete
 * adapter inside a transaction, so a batch either fully applies or rolls back. All methods are
 * blocking and refuse to run inside a suspending transaction.
 */
package com.norrator.room;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SelectedNumbersDao_Impl implements SelectedNumbersDao {
  private final RoomDatabase __db;

  /**
   * Reused insert adapter. It compiles its statement once and binds each entity's fields into it.
   */
  private final EntityInsertionAdapter<SelectedNumbers> __insertionAdapterOfSelectedNumbers;

  /**
   * Reused delete adapter that matches rows on all three key columns.
   */
  private final EntityDeletionOrUpdateAdapter<SelectedNumbers> __deletionAdapterOfSelectedNumbers;

  public SelectedNumbersDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSelectedNumbers = new EntityInsertionAdapter<SelectedNumbers>(__db) {
      @Override
      protected String createQuery() {
        // OR ABORT makes a row duplicating an existing numbers, type and special key fail with an
        // exception instead of replacing or skipping.
        return "INSERT OR ABORT INTO `selected_numbers` (`numbers`,`special`,`type`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement,
          final SelectedNumbers entity) {
        statement.bindString(1, entity.getNumbers());
        statement.bindString(2, entity.getSpecial());
        statement.bindString(3, entity.getType());
      }
    };
    this.__deletionAdapterOfSelectedNumbers = new EntityDeletionOrUpdateAdapter<SelectedNumbers>(__db) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `selected_numbers` WHERE `numbers` = ? AND `type` = ? AND `special` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement,
          final SelectedNumbers entity) {
        // Bind order here is numbers, type, special to match the WHERE clause, unlike the insert's
        // numbers, special, type.
        statement.bindString(1, entity.getNumbers());
        statement.bindString(2, entity.getType());
        statement.bindString(3, entity.getSpecial());
      }
    };
  }

  /**
   * No type converters are needed because every column is plain TEXT.
   */
  public static List<Class<?>> getDependencies() {
    return Collections.emptyList();
  }

  @Override
  public List<LotteryNumbers> loadWinningNumbers(final String type) {
    // Reads lottery_numbers rather than selected_numbers, returning every stored term for the
    // given type.
    final String _sql = "SELECT * FROM lottery_numbers WHERE type = ?";
    // The statement comes from a shared pool with one bind slot and must be released in the
    // finally block so it can be reused.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, type);
    // Throws if called inside a coroutine-style transaction, where this blocking call could run on
    // the wrong thread.
    __db.assertNotSuspendingTransaction();
    // No cancellation signal is passed, and the false flag asks for an ordinary, unsorted cursor.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTerm = CursorUtil.getColumnIndexOrThrow(_cursor, "term");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfMiss = CursorUtil.getColumnIndexOrThrow(_cursor, "miss");
      final int _cursorIndexOfNumbers = CursorUtil.getColumnIndexOrThrow(_cursor, "numbers");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfSpecial = CursorUtil.getColumnIndexOrThrow(_cursor, "special");
      final int _cursorIndexOfWinnerCounts = CursorUtil.getColumnIndexOrThrow(_cursor, "winnerCounts");
      // Sizing the list by row count avoids regrowth. A type with no rows gives an empty list,
      // never null.
      final List<LotteryNumbers> _result = new ArrayList<LotteryNumbers>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LotteryNumbers _item;
        final String _tmpTerm;
        _tmpTerm = _cursor.getString(_cursorIndexOfTerm);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        final String _tmpMiss;
        // miss and special are the only nullable columns, so only they are null-checked; the
        // others are NOT NULL in the schema.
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
      // Closing the cursor before releasing the statement returns both resources even when row
      // mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SelectedNumbers> loadSelectedNumbers(final String type) {
    final String _sql = "SELECT * FROM selected_numbers WHERE type = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, type);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfNumbers = CursorUtil.getColumnIndexOrThrow(_cursor, "numbers");
      final int _cursorIndexOfSpecial = CursorUtil.getColumnIndexOrThrow(_cursor, "special");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final List<SelectedNumbers> _result = new ArrayList<SelectedNumbers>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SelectedNumbers _item;
        final String _tmpNumbers;
        _tmpNumbers = _cursor.getString(_cursorIndexOfNumbers);
        final String _tmpSpecial;
        _tmpSpecial = _cursor.getString(_cursorIndexOfSpecial);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _item = new SelectedNumbers(_tmpNumbers,_tmpSpecial,_tmpType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Deletes the given rows from selected_numbers.
  @Override
  public void saveSelectedNumbers(final List<SelectedNumbers> list) {
    // All deletes share one transaction, so a failure partway leaves every row in place. An empty
    // list deletes nothing and still commits.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfSelectedNumbers.handleMultiple(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void saveSelectedNumber(final SelectedNumbers item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A row whose numbers, type and special already exist makes the insert throw, and
      // endTransaction then rolls back.
      __insertionAdapterOfSelectedNumbers.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
