package com.norrator.room;

import android.database.Cursor;

import androidx.room.k_2;
import androidx.room.w_2;
import androidx.room.z_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import v0.a_2;
import v0.b_2;

/**
 * Data access for the media_item, function_item, news_item, lottery_data and function_group
 * tables. Every query maps columns by name except the function_item lookup, which reads fixed
 * column positions.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ContentDaoImpl implements LotteryEchoDao {
  private final w_2 __db;

  private final k_2<MediaItem> __insertionAdapterOfMediaItem;

  private final k_2<FunctionItem> __insertionAdapterOfFunctionItem;

  private final k_2<NewsItem> __insertionAdapterOfNewsItem;

  private final k_2<LotteryData> __insertionAdapterOfLotteryData;

  private final k_2<FunctionGroup> __insertionAdapterOfFunctionGroup;

  public ContentDaoImpl(final w_2 __db) {
    this.__db = __db;
    // REPLACE means a row that collides with an existing key or unique value overwrites the old
    // row, so inserting the same id again updates it.
    this.__insertionAdapterOfMediaItem = new k_2<MediaItem>(__db) {
      @Override
      protected String e() {
        return "INSERT OR REPLACE INTO `media_item` (`id`,`type`,`source`,`size`,`description`,`url`,`con`,`category`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void i(final x0.k_2 statement, final MediaItem entity) {
        statement.P(1, entity.getId());
        statement.x(2, entity.getType());
        statement.x(3, entity.getSource());
        // size is the one field here that gets an explicit NULL bind when absent. The other fields
        // are bound as they come.
        if (entity.getSize() == null) {
          statement.n0(4);
        } else {
          statement.x(4, entity.getSize());
        }
        statement.x(5, entity.getDescription());
        statement.x(6, entity.getUrl());
        statement.x(7, entity.getContent());
        statement.x(8, entity.getCategory());
      }
    };
    // Unlike the other tables, a conflicting function_item row is skipped, so an existing row
    // keeps its old values.
    this.__insertionAdapterOfFunctionItem = new k_2<FunctionItem>(__db) {
      @Override
      protected String e() {
        return "INSERT OR IGNORE INTO `function_item` (`id`,`image`,`text`,`url`,`con`,`category`,`groupId`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      protected void i(final x0.k_2 statement, final FunctionItem entity) {
        statement.P(1, entity.getId());
        statement.x(2, entity.getImage());
        statement.x(3, entity.getText());
        if (entity.getUrl() == null) {
          statement.n0(4);
        } else {
          statement.x(4, entity.getUrl());
        }
        statement.x(5, entity.getCon());
        statement.x(6, entity.getCategory());
        statement.P(7, entity.getGroupId());
      }
    };
    this.__insertionAdapterOfNewsItem = new k_2<NewsItem>(__db) {
      @Override
      protected String e() {
        return "INSERT OR REPLACE INTO `news_item` (`id`,`image`,`text`,`url`,`con`,`category`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      protected void i(final x0.k_2 statement, final NewsItem entity) {
        statement.P(1, entity.getId());
        statement.x(2, entity.getImage());
        statement.x(3, entity.getText());
        statement.x(4, entity.getUrl());
        statement.x(5, entity.getCon());
        statement.x(6, entity.getCategory());
      }
    };
    this.__insertionAdapterOfLotteryData = new k_2<LotteryData>(__db) {
      @Override
      protected String e() {
        // nullif(?, 0) stores an id of 0 as NULL, so 0 stands for "no id yet". If id is an INTEGER
        // PRIMARY KEY, SQLite then assigns the next rowid.
        return "INSERT OR REPLACE INTO `lottery_data` (`id`,`date`,`terms`,`prize`,`miss`,`numbers`,`special`,`url`,`con`,`order`,`type`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void i(final x0.k_2 statement, final LotteryData entity) {
        statement.P(1, entity.getId());
        statement.x(2, entity.getDate());
        statement.x(3, entity.getTerms());
        if (entity.getPrize() == null) {
          statement.n0(4);
        } else {
          statement.x(4, entity.getPrize());
        }
        if (entity.getMiss() == null) {
          statement.n0(5);
        } else {
          statement.x(5, entity.getMiss());
        }
        statement.x(6, entity.getNumbers());
        if (entity.getSpecial() == null) {
          statement.n0(7);
        } else {
          statement.x(7, entity.getSpecial());
        }
        statement.x(8, entity.getUrl());
        statement.x(9, entity.getCon());
        statement.P(10, entity.getOrder());
        statement.x(11, entity.getType());
      }
    };
    this.__insertionAdapterOfFunctionGroup = new k_2<FunctionGroup>(__db) {
      @Override
      protected String e() {
        // Same nullif rule: a FunctionGroup with id 0 gets a new key, and any other id overwrites
        // the row holding that key.
        return "INSERT OR REPLACE INTO `function_group` (`id`,`title`,`category`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      protected void i(final x0.k_2 statement, final FunctionGroup entity) {
        statement.P(1, entity.getId());
        statement.x(2, entity.getTitle());
        statement.x(3, entity.getCategory());
      }
    };
  }

  @Override
  public void insertFunctions(final MediaItem... list) {
    // The finally step runs on every path, including when binding or inserting throws part way
    // through the batch.
    __db.d();
    __db.e();
    try {
      __insertionAdapterOfMediaItem.l(list);
      __db.B();
    } finally {
      __db.i();
    }
  }

  @Override
  public void insertFunctionItems(final FunctionItem... list) {
    __db.d();
    __db.e();
    try {
      __insertionAdapterOfFunctionItem.l(list);
      __db.B();
    } finally {
      __db.i();
    }
  }

  @Override
  public void insertItems(final NewsItem... list) {
    __db.d();
    __db.e();
    try {
      __insertionAdapterOfNewsItem.l(list);
      __db.B();
    } finally {
      __db.i();
    }
  }

  @Override
  public void insertTags(final LotteryData... list) {
    __db.d();
    __db.e();
    try {
      __insertionAdapterOfLotteryData.l(list);
      __db.B();
    } finally {
      __db.i();
    }
  }

  @Override
  public long insertGroup(final FunctionGroup group) {
    __db.d();
    __db.e();
    try {
      // The result is captured inside the try, so it is handed back only after the finally step
      // has run.
      long _result = __insertionAdapterOfFunctionGroup.m(group);
      __db.B();
      return _result;
    } finally {
      __db.i();
    }
  }

  @Override
  public void insertGroups(final List<FunctionGroup> values) {
    __db.e();
    try {
      // Runs the interface's default implementation inside this transaction.
      LotteryEchoDao.DefaultImpls.saveFunctionGroups(this, values);
      __db.B();
    } finally {
      __db.i();
    }
  }

  // Returns an empty list, never null, when no row has this category.
  @Override
  public List<MediaItem> queryItems(final String category) {
    final String _sql = "SELECT * FROM media_item WHERE category = ?";
    final z_2 _statement = z_2.d(_sql, 1);
    int _argIndex = 1;
    _statement.x(_argIndex, category);
    __db.d();
    final Cursor _cursor = b_2.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = a_2.e(_cursor, "id");
      final int _cursorIndexOfType = a_2.e(_cursor, "type");
      final int _cursorIndexOfSource = a_2.e(_cursor, "source");
      final int _cursorIndexOfSize = a_2.e(_cursor, "size");
      final int _cursorIndexOfDescription = a_2.e(_cursor, "description");
      final int _cursorIndexOfUrl = a_2.e(_cursor, "url");
      final int _cursorIndexOfContent = a_2.e(_cursor, "con");
      final int _cursorIndexOfCategory = a_2.e(_cursor, "category");
      final List<MediaItem> _result = new ArrayList<MediaItem>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MediaItem _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        final String _tmpSize;
        // size may be NULL in storage, so it is read only after an isNull check.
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
      // Closed on every path, including when mapping a row throws.
      _cursor.close();
      _statement.i();
    }
  }

  // Reads the groups, loads all their items with one batched query, then pairs each group with its
  // items by group id.
  @Override
  public List<FunctionGroupWithItems> queryFunctionGroups(final String category) {
    final String _sql = "SELECT * FROM function_group WHERE category = ?";
    final z_2 _statement = z_2.d(_sql, 1);
    int _argIndex = 1;
    _statement.x(_argIndex, category);
    __db.d();
    __db.e();
    try {
      final Cursor _cursor = b_2.b(__db, _statement, true, null);
      try {
        final int _cursorIndexOfId = a_2.e(_cursor, "id");
        final int _cursorIndexOfTitle = a_2.e(_cursor, "title");
        final int _cursorIndexOfCategory = a_2.e(_cursor, "category");
        final r.h_2<ArrayList<FunctionItem>> _collectionFunctionItems = new r.h_2<ArrayList<FunctionItem>>();
        // First pass: collect the group ids whose items have to be loaded.
        while (_cursor.moveToNext()) {
          final long _tmpKey;
          _tmpKey = _cursor.getLong(_cursorIndexOfId);
          // A repeated id keeps a single list, so duplicate group rows would share the same item
          // list.
          if (!_collectionFunctionItems.f(_tmpKey)) {
            _collectionFunctionItems.q(_tmpKey, new ArrayList<FunctionItem>());
          }
        }
        // Rewinds to before the first row. Without it, the second loop's moveToNext would return
        // false at once and the result would be empty.
        _cursor.moveToPosition(-1);
        // Must run before the second pass so each list is already filled when it is attached. A
        // group with no items keeps the empty list created above.
        fillFunctionItems(_collectionFunctionItems);
        final List<FunctionGroupWithItems> _result = new ArrayList<FunctionGroupWithItems>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final FunctionGroup _tmpGroup;
          final String _tmpTitle;
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
          _tmpGroup = new FunctionGroup(_tmpTitle);
          // id and category are set after construction because the constructor takes only the
          // title.
          _tmpGroup.setId(_cursor.getInt(_cursorIndexOfId));
          _tmpGroup.setCategory(_cursor.getString(_cursorIndexOfCategory));
          final ArrayList<FunctionItem> _tmpFunctionItemsCollection;
          // Looked up by the same id key as in the first pass, so each group gets the list
          // registered for it there.
          _tmpFunctionItemsCollection = _collectionFunctionItems.h(_cursor.getLong(_cursorIndexOfId));
          _result.add(new FunctionGroupWithItems(_tmpGroup,_tmpFunctionItemsCollection));
        }
        __db.B();
        return _result;
      } finally {
        _cursor.close();
        _statement.i();
      }
    } finally {
      __db.i();
    }
  }

  @Override
  public List<NewsItem> queryGroupItems(final String category) {
    final String _sql = "SELECT * FROM news_item where category = ?";
    final z_2 _statement = z_2.d(_sql, 1);
    int _argIndex = 1;
    _statement.x(_argIndex, category);
    __db.d();
    final Cursor _cursor = b_2.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = a_2.e(_cursor, "id");
      final int _cursorIndexOfImage = a_2.e(_cursor, "image");
      final int _cursorIndexOfText = a_2.e(_cursor, "text");
      final int _cursorIndexOfUrl = a_2.e(_cursor, "url");
      final int _cursorIndexOfContent = a_2.e(_cursor, "con");
      final int _cursorIndexOfCategory = a_2.e(_cursor, "category");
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
      _statement.i();
    }
  }

  @Override
  public List<LotteryData> queryAllTags() {
    final String _sql = "SELECT * FROM lottery_data";
    final z_2 _statement = z_2.d(_sql, 0);
    __db.d();
    final Cursor _cursor = b_2.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = a_2.e(_cursor, "id");
      final int _cursorIndexOfDate = a_2.e(_cursor, "date");
      final int _cursorIndexOfTerms = a_2.e(_cursor, "terms");
      final int _cursorIndexOfPrize = a_2.e(_cursor, "prize");
      final int _cursorIndexOfMiss = a_2.e(_cursor, "miss");
      final int _cursorIndexOfNumbers = a_2.e(_cursor, "numbers");
      final int _cursorIndexOfSpecial = a_2.e(_cursor, "special");
      final int _cursorIndexOfUrl = a_2.e(_cursor, "url");
      final int _cursorIndexOfContent = a_2.e(_cursor, "con");
      final int _cursorIndexOfOrder = a_2.e(_cursor, "order");
      final int _cursorIndexOfType = a_2.e(_cursor, "type");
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
        _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _item = new LotteryData(_tmpId,_tmpDate,_tmpTerms,_tmpPrize,_tmpMiss,_tmpNumbers,_tmpSpecial,_tmpUrl,_tmpContent,_tmpOrder,_tmpType);
        _result.add(_item);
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

  // Fills each list in _map with the function_item rows whose groupId equals that list's key. An
  // empty map returns without querying.
  private void fillFunctionItems(
      final r.h_2<ArrayList<FunctionItem>>
      _map) {
    if (_map.l()) {
      return;
    }
    // Large key sets are split and fetched recursively in smaller chunks.
    if (_map.w() > 999) {
      // 999 matches SQLite's long-standing default limit on bound parameters per statement. For
      // example, 1,500 group ids take this path instead of building one IN list with 1,500
      // placeholders.
      v0.d_2.a(_map, true, _tmpMap -> fillFunctionItemsUnit(_tmpMap));
      return;
    }
    final StringBuilder _stringBuilder = v0.e_2.b();
    // The column order in this SELECT fixes the positions 0 to 6 read below, so change both
    // together.
    _stringBuilder.append("SELECT `id`,`image`,`text`,`url`,`con`,`category`,`groupId` FROM `function_item` WHERE `groupId` IN (");
    final int _inputSize = _map.w();
    v0.e_2.a(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // One argument per key: three group ids give IN (?,?,?) and an _argCount of 3.
    final int _argCount = 0 + _inputSize;
    final z_2 _stmt = z_2.d(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound in the map's index order, starting at parameter 1.
    for (int _i = 0; _i < _map.w(); _i++) {
      final long _item = _map.o(_i);
      _stmt.P(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = b_2.b(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = a_2.d(_cursor, "groupId");
      // With no groupId column in the result, no row can be matched, so every list stays empty.
      if (_itemKeyIndex == -1) {
        return;
      }
      // These positions come from the explicit SELECT list above, not from a name lookup.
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
        final ArrayList<FunctionItem> _tmpRelation = _map.h(_tmpKey);
        // Rows whose groupId is not one of the requested keys are skipped.
        if (_tmpRelation != null) {
          final FunctionItem _item_1;
          final int _tmpId;
          _tmpId = _cursor.getInt(_cursorIndexOfId);
          final String _tmpImage;
          _tmpImage = _cursor.getString(_cursorIndexOfImage);
          final String _tmpText;
          _tmpText = _cursor.getString(_cursorIndexOfText);
          final String _tmpUrl;
          // url is nullable for function items, matching the null check on insert.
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

  // Lets fillFunctionItems serve as the callback for each chunk, so every chunk goes through the
  // same size check and query path.
  private d4.E_2 fillFunctionItemsUnit(
      final r.h_2<ArrayList<FunctionItem>>
      p0) {
    fillFunctionItems(p0);
    return d4.E_2.a;
  }
}
