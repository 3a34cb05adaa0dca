/*
 * Stores and reads five kinds of content rows (media items, function items, news items, lottery
 * data and function groups) in a Room database. The constructor builds one insertion adapter per
 * table; each adapter pairs an INSERT statement with a bind method that copies entity getters into
 * numbered placeholders. The insert methods run those adapters inside a transaction. The read
 * methods bind a category, walk a cursor and rebuild entities column by column.
 * queryFunctionGroups reads groups first and then calls fillFunctionItems to attach each group's
 * function items with a second query keyed by group id, and both reads run inside one transaction.
 */
package com.norrator.room;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Implements LotteryEchoDao against a single RoomDatabase, and every method here runs its SQL on
 * the calling thread and returns only when it is done.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ContentDaoImpl implements LotteryEchoDao {
  // One database handle serves every adapter, query and transaction in this class.
  private final RoomDatabase __db;

  // Uses INSERT OR REPLACE, so a media row that clashes on a key is deleted and written again with
  // the new values.
  private final EntityInsertionAdapter<MediaItem> __insertionAdapterOfMediaItem;

  // This is the only adapter here that uses INSERT OR IGNORE: when a function item clashes on a
  // key, the stored row is kept and the new one is dropped without an error.
  private final EntityInsertionAdapter<FunctionItem> __insertionAdapterOfFunctionItem;

  private final EntityInsertionAdapter<NewsItem> __insertionAdapterOfNewsItem;

  // The lottery_data and function_group adapters wrap the id in nullif(?, 0), so an entity whose
  // id is still 0 is written with a NULL id.
  private final EntityInsertionAdapter<LotteryData> __insertionAdapterOfLotteryData;

  private final EntityInsertionAdapter<FunctionGroup> __insertionAdapterOfFunctionGroup;

  public ContentDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMediaItem = new EntityInsertionAdapter<MediaItem>(__db) {
      @Override
      protected String createQuery() {
        // Placeholder order matches the bind positions below, 1 through 8, and the bind calls must
        // change whenever this column list changes.
        return "INSERT OR REPLACE INTO `media_item` (`id`,`type`,`source`,`size`,`description`,`url`,`con`,`category`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final MediaItem entity) {
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getType());
        statement.bindString(3, entity.getSource());
        // Of the media fields, only size is checked for null; when it is null, it is stored as SQL
        // NULL.
        if (entity.getSize() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getSize());
        }
        statement.bindString(5, entity.getDescription());
        statement.bindString(6, entity.getUrl());
        statement.bindString(7, entity.getCon());
        statement.bindString(8, entity.getCategory());
      }
    };
    this.__insertionAdapterOfFunctionItem = new EntityInsertionAdapter<FunctionItem>(__db) {
      @Override
      protected String createQuery() {
        return "INSERT OR IGNORE INTO `function_item` (`id`,`image`,`text`,`url`,`con`,`category`,`groupId`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final FunctionItem entity) {
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getImage());
        statement.bindString(3, entity.getText());
        // The url is the only function-item field that is checked for null before binding.
        if (entity.getUrl() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getUrl());
        }
        statement.bindString(5, entity.getCon());
        statement.bindString(6, entity.getCategory());
        // groupId ties an item to function_group.id, and fillFunctionItems matches items to groups
        // on this value.
        statement.bindLong(7, entity.getGroupId());
      }
    };
    this.__insertionAdapterOfNewsItem = new EntityInsertionAdapter<NewsItem>(__db) {
      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `news_item` (`id`,`image`,`text`,`url`,`con`,`category`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final NewsItem entity) {
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getImage());
        statement.bindString(3, entity.getText());
        statement.bindString(4, entity.getUrl());
        statement.bindString(5, entity.getCon());
        statement.bindString(6, entity.getCategory());
      }
    };
    this.__insertionAdapterOfLotteryData = new EntityInsertionAdapter<LotteryData>(__db) {
      @Override
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL. If id is an integer primary key, SQLite then
        // picks a new id, while a non-zero id is written as given and replaces a row that clashes.
        return "INSERT OR REPLACE INTO `lottery_data` (`id`,`date`,`terms`,`prize`,`miss`,`numbers`,`special`,`url`,`con`,`order`,`type`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final LotteryData entity) {
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getDate());
        statement.bindString(3, entity.getTerms());
        // prize, miss and special are the optional lottery fields, and each one is bound as NULL
        // when it is absent.
        if (entity.getPrize() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getPrize());
        }
        if (entity.getMiss() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getMiss());
        }
        statement.bindString(6, entity.getNumbers());
        if (entity.getSpecial() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getSpecial());
        }
        statement.bindString(8, entity.getUrl());
        statement.bindString(9, entity.getCon());
        statement.bindLong(10, entity.getOrder());
        statement.bindString(11, entity.getType());
      }
    };
    this.__insertionAdapterOfFunctionGroup = new EntityInsertionAdapter<FunctionGroup>(__db) {
      @Override
      protected String createQuery() {
        // The same nullif rule applies to groups, so a group built with id 0 can get a fresh id,
        // which insertGroup returns.
        return "INSERT OR REPLACE INTO `function_group` (`id`,`title`,`category`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final FunctionGroup entity) {
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getTitle());
        statement.bindString(3, entity.getCategory());
      }
    };
  }

  @Override
  public void insertFunctions(final MediaItem... list) {
    // Room rejects this blocking call when it is made inside a suspending (coroutine) transaction.
    __db.assertNotSuspendingTransaction();
    // The whole varargs array is written in one transaction. If any row throws, endTransaction
    // runs without setTransactionSuccessful and this call's rows are rolled back. An empty array
    // commits nothing.
    __db.beginTransaction();
    try {
      __insertionAdapterOfMediaItem.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertFunctionItems(final FunctionItem... list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Because of OR IGNORE, duplicate items in this array or in the table are skipped without
      // failing the transaction.
      __insertionAdapterOfFunctionItem.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertItems(final NewsItem... list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfNewsItem.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertTags(final LotteryData... list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfLotteryData.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertGroup(final FunctionGroup group) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insertAndReturnId gives back the row id that SQLite reports for this insert, which is the
      // new id when the group came in with id 0.
      long _result = __insertionAdapterOfFunctionGroup.insertAndReturnId(group);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertGroups(final List<FunctionGroup> values) {
    __db.beginTransaction();
    try {
      // Runs the interface's default implementation inside this transaction.
      LotteryEchoDao.DefaultImpls.saveFunctionGroups(this, values);
      // This is reached only if the default saveFunctionGroups body returned normally; if it
      // throws, every write it made during this call is rolled back together.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void saveFunctionGroups(final List<FunctionGroup> functionGroups) {
    // Runs the same default body without opening a transaction here, so its writes are grouped
    // only when the caller already holds one.
    LotteryEchoDao.DefaultImpls.saveFunctionGroups(this, functionGroups);
  }

  @Override
  public List<MediaItem> queryItems(final String category) {
    final String _sql = "SELECT * FROM media_item WHERE category = ?";
    // acquire takes a pooled query object with one argument slot, and the release in the finally
    // block returns it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, category);
    __db.assertNotSuspendingTransaction();
    // The query runs synchronously. With false, the cursor is used as returned rather than copied.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name once before the loop, so the column order of SELECT * does
      // not matter; a missing column throws at this point.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "con");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      // The list is sized to the row count, and the result is an empty list, never null, when no
      // row has the category.
      final List<MediaItem> _result = new ArrayList<MediaItem>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MediaItem _item;
        final int _tmpId;
        // The id is read with getInt, so a stored value outside the int range would be cut down to
        // 32 bits.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        final String _tmpSize;
        // A NULL size is read back as null, which mirrors how bind stores a missing size.
        if (_cursor.isNull(_cursorIndexOfSize)) {
          _tmpSize = null;
        } else {
          _tmpSize = _cursor.getString(_cursorIndexOfSize);
        }
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        final String _tmpCategory;
        _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        _item = new MediaItem(_tmpId,_tmpType,_tmpSource,_tmpSize,_tmpDescription,_tmpUrl,_tmpContent,_tmpCategory);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FunctionGroupWithItems> queryFunctionGroups(final String category) {
    final String _sql = "SELECT * FROM function_group WHERE category = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, category);
    __db.assertNotSuspendingTransaction();
    // A transaction spans the group query and the item query, so both see the same state of the
    // database.
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
        final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
        // The map is keyed by group id, and each value list collects the function items of that
        // group.
        final androidx.collection.LongSparseArray<ArrayList<FunctionItem>> _collectionFunctionItems = new androidx.collection.LongSparseArray<ArrayList<FunctionItem>>();
        // First pass: collect the group ids whose items have to be loaded.
        while (_cursor.moveToNext()) {
          final long _tmpKey;
          _tmpKey = _cursor.getLong(_cursorIndexOfId);
          // containsKey keeps one list per id, so a repeated group id does not replace a list that
          // was already created.
          if (!_collectionFunctionItems.containsKey(_tmpKey)) {
            _collectionFunctionItems.put(_tmpKey, new ArrayList<FunctionItem>());
          }
        }
        // This rewinds to before the first row; without it, the second loop's moveToNext would
        // find no rows and the result would be empty.
        _cursor.moveToPosition(-1);
        // Example: groups with ids 3 and 7 give the map {3: [], 7: []}. One query with IN (?,?)
        // bound to 3 and 7 then appends each matching item to its group's list.
        fillFunctionItems(_collectionFunctionItems);
        final List<FunctionGroupWithItems> _result = new ArrayList<FunctionGroupWithItems>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final FunctionGroup _tmpGroup;
          final String _tmpTitle;
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
          // The group is built from its title alone, and its id and category are set afterwards
          // from the same row.
          _tmpGroup = new FunctionGroup(_tmpTitle);
          _tmpGroup.setId(_cursor.getInt(_cursorIndexOfId));
          _tmpGroup.setCategory(_cursor.getString(_cursorIndexOfCategory));
          final ArrayList<FunctionItem> _tmpFunctionItemsCollection;
          // Every group id was put into the map during the first pass, so this lookup finds a
          // list, which is empty for a group that has no items.
          _tmpFunctionItemsCollection = _collectionFunctionItems.get(_cursor.getLong(_cursorIndexOfId));
          _result.add(new FunctionGroupWithItems(_tmpGroup,_tmpFunctionItemsCollection));
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<NewsItem> queryGroupItems(final String category) {
    // Unlike queryItems, the news fields are all read without null checks.
    final String _sql = "SELECT * FROM news_item where category = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, category);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "con");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final List<NewsItem> _result = new ArrayList<NewsItem>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final NewsItem _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        final String _tmpText;
        _tmpText = _cursor.getString(_cursorIndexOfText);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        final String _tmpCategory;
        _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        _item = new NewsItem(_tmpId,_tmpImage,_tmpText,_tmpUrl,_tmpContent,_tmpCategory);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<LotteryData> queryAllTags() {
    final String _sql = "SELECT * FROM lottery_data";
    // Takes no arguments and returns every lottery_data row in no particular order; the result is
    // an empty list when the table is empty.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfTerms = CursorUtil.getColumnIndexOrThrow(_cursor, "terms");
      final int _cursorIndexOfPrize = CursorUtil.getColumnIndexOrThrow(_cursor, "prize");
      final int _cursorIndexOfMiss = CursorUtil.getColumnIndexOrThrow(_cursor, "miss");
      final int _cursorIndexOfNumbers = CursorUtil.getColumnIndexOrThrow(_cursor, "numbers");
      final int _cursorIndexOfSpecial = CursorUtil.getColumnIndexOrThrow(_cursor, "special");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "con");
      final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final List<LotteryData> _result = new ArrayList<LotteryData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LotteryData _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        final String _tmpTerms;
        _tmpTerms = _cursor.getString(_cursorIndexOfTerms);
        final String _tmpPrize;
        if (_cursor.isNull(_cursorIndexOfPrize)) {
          _tmpPrize = null;
        } else {
          _tmpPrize = _cursor.getString(_cursorIndexOfPrize);
        }
        final String _tmpMiss;
        if (_cursor.isNull(_cursorIndexOfMiss)) {
          _tmpMiss = null;
        } else {
          _tmpMiss = _cursor.getString(_cursorIndexOfMiss);
        }
        final String _tmpNumbers;
        _tmpNumbers = _cursor.getString(_cursorIndexOfNumbers);
        final String _tmpSpecial;
        if (_cursor.isNull(_cursorIndexOfSpecial)) {
          _tmpSpecial = null;
        } else {
          _tmpSpecial = _cursor.getString(_cursorIndexOfSpecial);
        }
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        final int _tmpOrder;
        // order is read as an int, which matches the bindLong used when writing.
        _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _item = new LotteryData(_tmpId,_tmpDate,_tmpTerms,_tmpPrize,_tmpMiss,_tmpNumbers,_tmpSpecial,_tmpUrl,_tmpContent,_tmpOrder,_tmpType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // None of these queries uses a type converter, so the list is empty.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  private void fillFunctionItems(
      final androidx.collection.LongSparseArray<ArrayList<FunctionItem>>
      _map) {
    // An empty map needs no query, and skipping it also avoids building an empty IN () clause.
    if (_map.isEmpty()) {
      return;
    }
    // Large key sets are split and fetched recursively in smaller chunks.
    if (_map.size() > 999) {
      // 999 matches SQLite's long-standing default cap on bound parameters per statement.
      // RelationUtil splits the map into smaller maps and runs fillFunctionItemsUnit on each,
      // which comes back here with a map under the cap.
      androidx.room.util.RelationUtil.recursiveFetchLongSparseArray(_map, true, _tmpMap -> fillFunctionItemsUnit(_tmpMap));
      return;
    }
    final StringBuilder _stringBuilder = androidx.room.util.StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `id`,`image`,`text`,`url`,`con`,`category`,`groupId` FROM `function_item` WHERE `groupId` IN (");
    final int _inputSize = _map.size();
    // appendPlaceholders writes one question mark per key; for example, three keys give IN
    // (?,?,?).
    androidx.room.util.StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound in the map's index order, starting at argument 1, one key for each
    // placeholder.
    for (int _i = 0; _i < _map.size(); _i++) {
      final long _item = _map.keyAt(_i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // If the cursor has no groupId column, no item can be matched to a group, so the lists stay
      // as they were.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "groupId");
      if (_itemKeyIndex == -1) {
        return;
      }
      // Fixed indexes work here because the SELECT above lists its seven columns explicitly in
      // this order.
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfImage = 1;
      final int _cursorIndexOfText = 2;
      final int _cursorIndexOfUrl = 3;
      final int _cursorIndexOfContent = 4;
      final int _cursorIndexOfCategory = 5;
      final int _cursorIndexOfGroupId = 6;
      while (_cursor.moveToNext()) {
        final long _tmpKey;
        _tmpKey = _cursor.getLong(_itemKeyIndex);
        final ArrayList<FunctionItem> _tmpRelation = _map.get(_tmpKey);
        // A row whose groupId is not in the map is skipped.
        if (_tmpRelation != null) {
          final FunctionItem _item_1;
          final int _tmpId;
          _tmpId = _cursor.getInt(_cursorIndexOfId);
          final String _tmpImage;
          _tmpImage = _cursor.getString(_cursorIndexOfImage);
          final String _tmpText;
          _tmpText = _cursor.getString(_cursorIndexOfText);
          final String _tmpUrl;
          if (_cursor.isNull(_cursorIndexOfUrl)) {
            _tmpUrl = null;
          } else {
            _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
          }
          final String _tmpContent;
          _tmpContent = _cursor.getString(_cursorIndexOfContent);
          final String _tmpCategory;
          _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
          final int _tmpGroupId;
          _tmpGroupId = _cursor.getInt(_cursorIndexOfGroupId);
          _item_1 = new FunctionItem(_tmpId,_tmpImage,_tmpText,_tmpUrl,_tmpContent,_tmpCategory,_tmpGroupId);
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  // Adapts fillFunctionItems to a function that returns kotlin.Unit, which is the form the
  // RelationUtil chunking callback expects.
  private kotlin.Unit fillFunctionItemsUnit(
      final androidx.collection.LongSparseArray<ArrayList<FunctionItem>>
      p0) {
    fillFunctionItems(p0);
    return kotlin.Unit.INSTANCE;
  }
}
