/*
 * Builds and checks the SQLite schema behind LotteryDatabase and hands out its DAOs.
 * createOpenHelper wires a RoomOpenHelper delegate at schema version 3 into the configured
 * open-helper factory. That delegate creates the eight tables on a fresh file, drops them on a
 * destructive migration, turns on foreign keys whenever a connection opens, and compares each live
 * table against the layout it expects. The invalidation tracker watches the same eight tables, and
 * getAutoMigrations supplies a single step from version 1 to 3. The four DAO getters share this
 * instance's monitor so each DAO is built once, and clearAllTables empties every table in one
 * transaction.
 */
package com.norrator.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class LotteryDatabase_Impl extends LotteryDatabase {
  /**
   * Each cached DAO field starts null and is filled by its getter on first use. It is volatile so
   * a thread that skips the lock still sees a fully built instance.
   */
  private volatile LotteryNumbersDao _lotteryNumbersDao;

  private volatile LotteryNumberHistoryDao _lotteryNumberHistoryDao;

  private volatile LotteryEchoDao _lotteryEchoDao;

  private volatile SelectedNumbersDao _selectedNumbersDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration configuration) {
    // The 3 passed here is the schema version RoomOpenHelper compares with the version stored in
    // the file to decide whether to create, migrate or just open.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase db) {
        // Rows are keyed by term and type together, so the same term may appear once per type but
        // never twice for one type.
        db.execSQL("CREATE TABLE IF NOT EXISTS `lottery_numbers` (`term` TEXT NOT NULL, `date` TEXT NOT NULL, `miss` TEXT, `numbers` TEXT NOT NULL, `type` TEXT NOT NULL, `special` TEXT, `winnerCounts` TEXT NOT NULL, PRIMARY KEY(`term`, `type`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `lottery_number_history` (`type` TEXT NOT NULL, `time` INTEGER NOT NULL, PRIMARY KEY(`type`))");
        // media_item is keyed on id and category together, so an id may repeat across categories.
        db.execSQL("CREATE TABLE IF NOT EXISTS `media_item` (`id` INTEGER NOT NULL, `type` TEXT NOT NULL, `source` TEXT NOT NULL, `size` TEXT, `description` TEXT NOT NULL, `url` TEXT NOT NULL, `con` TEXT NOT NULL, `category` TEXT NOT NULL, PRIMARY KEY(`id`, `category`))");
        // function_group ids come from AUTOINCREMENT, and the unique index on title plus category
        // rejects a second group with the same pair.
        db.execSQL("CREATE TABLE IF NOT EXISTS `function_group` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `category` TEXT NOT NULL)");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_function_group_title_category` ON `function_group` (`title`, `category`)");
        // Each function_item points at a group through groupId. ON DELETE CASCADE removes a
        // group's items when the group is deleted, but only while foreign keys are enabled, which
        // onOpen does.
        db.execSQL("CREATE TABLE IF NOT EXISTS `function_item` (`id` INTEGER NOT NULL, `image` TEXT NOT NULL, `text` TEXT NOT NULL, `url` TEXT, `con` TEXT NOT NULL, `category` TEXT NOT NULL, `groupId` INTEGER NOT NULL, PRIMARY KEY(`id`, `groupId`), FOREIGN KEY(`groupId`) REFERENCES `function_group`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_function_item_groupId` ON `function_item` (`groupId`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `news_item` (`id` INTEGER NOT NULL, `image` TEXT NOT NULL, `text` TEXT NOT NULL, `url` TEXT NOT NULL, `con` TEXT NOT NULL, `category` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // The unique index on type allows at most one lottery_data row per type, even though id is
        // the primary key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `lottery_data` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date` TEXT NOT NULL, `terms` TEXT NOT NULL, `prize` TEXT, `miss` TEXT, `numbers` TEXT NOT NULL, `special` TEXT, `url` TEXT NOT NULL, `con` TEXT NOT NULL, `order` INTEGER NOT NULL, `type` TEXT NOT NULL)");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_lottery_data_type` ON `lottery_data` (`type`)");
        // All three columns form the key, so a selection is a duplicate only when numbers, special
        // and type all match.
        db.execSQL("CREATE TABLE IF NOT EXISTS `selected_numbers` (`numbers` TEXT NOT NULL, `special` TEXT NOT NULL, `type` TEXT NOT NULL, PRIMARY KEY(`numbers`, `type`, `special`))");
        // room_master_table holds one row with id 42 carrying the identity hash. The same string
        // is passed to RoomOpenHelper below, so a stored hash that differs on a later open marks
        // the file as built from another schema.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '152d8d33bf53052b0fe17f66fb49fab2')");
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase db) {
        // Drops run without foreign key ordering concerns because DROP TABLE IF EXISTS ignores
        // missing tables. Afterwards RoomOpenHelper rebuilds the schema through createAllTables.
        db.execSQL("DROP TABLE IF EXISTS `lottery_numbers`");
        db.execSQL("DROP TABLE IF EXISTS `lottery_number_history`");
        db.execSQL("DROP TABLE IF EXISTS `media_item`");
        db.execSQL("DROP TABLE IF EXISTS `function_group`");
        db.execSQL("DROP TABLE IF EXISTS `function_item`");
        db.execSQL("DROP TABLE IF EXISTS `news_item`");
        db.execSQL("DROP TABLE IF EXISTS `lottery_data`");
        db.execSQL("DROP TABLE IF EXISTS `selected_numbers`");
        // Callbacks are read into a local first so the loop works on one list even if the field is
        // reassigned meanwhile. A null list means no callbacks were registered.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(final SupportSQLiteDatabase db) {
        // Runs only after a brand-new database file has had its tables created, letting registered
        // callbacks seed data.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase db) {
        // The open database is stored before anything else so the invalidation tracker and
        // callbacks below can work against it.
        mDatabase = db;
        db.execSQL("PRAGMA foreign_keys = ON");
        // Installs the tracker's bookkeeping on this connection so later writes to the eight
        // tables can be reported to observers.
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPostMigrate(final SupportSQLiteDatabase db) {
      }

      @Override
      public void onPreMigrate(final SupportSQLiteDatabase db) {
        // Removes any FTS sync triggers before a migration runs. This schema declares no FTS
        // tables, so normally there is nothing to drop.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
        // Validation builds the expected TableInfo for each table, reads the live one with
        // TableInfo.read, and compares them. Each Column takes name, SQL type, not-null flag,
        // primary key position (0 for none), default value and a creation marker. Tables are
        // checked in creation order, and the first mismatch ends the check.
        final HashMap<String, TableInfo.Column> _columnsLotteryNumbers = new HashMap<String, TableInfo.Column>(7);
        // term is key position 1 and type (below) is position 2, matching PRIMARY KEY(term, type)
        // in createAllTables. Swapping those numbers would make validation fail against a
        // correctly built table.
        _columnsLotteryNumbers.put("term", new TableInfo.Column("term", "TEXT", true, 1, null, 1));
        _columnsLotteryNumbers.put("date", new TableInfo.Column("date", "TEXT", true, 0, null, 1));
        _columnsLotteryNumbers.put("miss", new TableInfo.Column("miss", "TEXT", false, 0, null, 1));
        _columnsLotteryNumbers.put("numbers", new TableInfo.Column("numbers", "TEXT", true, 0, null, 1));
        _columnsLotteryNumbers.put("type", new TableInfo.Column("type", "TEXT", true, 2, null, 1));
        _columnsLotteryNumbers.put("special", new TableInfo.Column("special", "TEXT", false, 0, null, 1));
        _columnsLotteryNumbers.put("winnerCounts", new TableInfo.Column("winnerCounts", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLotteryNumbers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLotteryNumbers = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLotteryNumbers = new TableInfo("lottery_numbers", _columnsLotteryNumbers, _foreignKeysLotteryNumbers, _indicesLotteryNumbers);
        // The live layout comes from the file itself, so a table altered by a faulty migration
        // shows up as a mismatch here.
        final TableInfo _existingLotteryNumbers = TableInfo.read(db, "lottery_numbers");
        // On mismatch the result carries both the expected and found descriptions, and the rest of
        // the tables are not checked.
        if (!_infoLotteryNumbers.equals(_existingLotteryNumbers)) {
          return new RoomOpenHelper.ValidationResult(false, "lottery_numbers(com.norrator.room.LotteryNumbers).\n"
                  + " Expected:\n" + _infoLotteryNumbers + "\n"
                  + " Found:\n" + _existingLotteryNumbers);
        }
        final HashMap<String, TableInfo.Column> _columnsLotteryNumberHistory = new HashMap<String, TableInfo.Column>(2);
        _columnsLotteryNumberHistory.put("type", new TableInfo.Column("type", "TEXT", true, 1, null, 1));
        _columnsLotteryNumberHistory.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLotteryNumberHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLotteryNumberHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLotteryNumberHistory = new TableInfo("lottery_number_history", _columnsLotteryNumberHistory, _foreignKeysLotteryNumberHistory, _indicesLotteryNumberHistory);
        final TableInfo _existingLotteryNumberHistory = TableInfo.read(db, "lottery_number_history");
        if (!_infoLotteryNumberHistory.equals(_existingLotteryNumberHistory)) {
          return new RoomOpenHelper.ValidationResult(false, "lottery_number_history(com.norrator.room.LotteryNumberHistory).\n"
                  + " Expected:\n" + _infoLotteryNumberHistory + "\n"
                  + " Found:\n" + _existingLotteryNumberHistory);
        }
        final HashMap<String, TableInfo.Column> _columnsMediaItem = new HashMap<String, TableInfo.Column>(8);
        _columnsMediaItem.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsMediaItem.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
        _columnsMediaItem.put("source", new TableInfo.Column("source", "TEXT", true, 0, null, 1));
        _columnsMediaItem.put("size", new TableInfo.Column("size", "TEXT", false, 0, null, 1));
        _columnsMediaItem.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, 1));
        _columnsMediaItem.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, 1));
        _columnsMediaItem.put("con", new TableInfo.Column("con", "TEXT", true, 0, null, 1));
        _columnsMediaItem.put("category", new TableInfo.Column("category", "TEXT", true, 2, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMediaItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMediaItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMediaItem = new TableInfo("media_item", _columnsMediaItem, _foreignKeysMediaItem, _indicesMediaItem);
        final TableInfo _existingMediaItem = TableInfo.read(db, "media_item");
        if (!_infoMediaItem.equals(_existingMediaItem)) {
          return new RoomOpenHelper.ValidationResult(false, "media_item(com.norrator.room.MediaItem).\n"
                  + " Expected:\n" + _infoMediaItem + "\n"
                  + " Found:\n" + _existingMediaItem);
        }
        final HashMap<String, TableInfo.Column> _columnsFunctionGroup = new HashMap<String, TableInfo.Column>(3);
        _columnsFunctionGroup.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsFunctionGroup.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
        _columnsFunctionGroup.put("category", new TableInfo.Column("category", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFunctionGroup = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFunctionGroup = new HashSet<TableInfo.Index>(1);
        // The expected index is unique over title then category, both ascending, mirroring the
        // CREATE UNIQUE INDEX statement. A non-unique index with the same name would not match.
        _indicesFunctionGroup.add(new TableInfo.Index("index_function_group_title_category", true, Arrays.asList("title", "category"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoFunctionGroup = new TableInfo("function_group", _columnsFunctionGroup, _foreignKeysFunctionGroup, _indicesFunctionGroup);
        final TableInfo _existingFunctionGroup = TableInfo.read(db, "function_group");
        if (!_infoFunctionGroup.equals(_existingFunctionGroup)) {
          return new RoomOpenHelper.ValidationResult(false, "function_group(com.norrator.room.FunctionGroup).\n"
                  + " Expected:\n" + _infoFunctionGroup + "\n"
                  + " Found:\n" + _existingFunctionGroup);
        }
        final HashMap<String, TableInfo.Column> _columnsFunctionItem = new HashMap<String, TableInfo.Column>(7);
        _columnsFunctionItem.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsFunctionItem.put("image", new TableInfo.Column("image", "TEXT", true, 0, null, 1));
        _columnsFunctionItem.put("text", new TableInfo.Column("text", "TEXT", true, 0, null, 1));
        _columnsFunctionItem.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, 1));
        _columnsFunctionItem.put("con", new TableInfo.Column("con", "TEXT", true, 0, null, 1));
        _columnsFunctionItem.put("category", new TableInfo.Column("category", "TEXT", true, 0, null, 1));
        _columnsFunctionItem.put("groupId", new TableInfo.Column("groupId", "INTEGER", true, 2, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFunctionItem = new HashSet<TableInfo.ForeignKey>(1);
        // Arguments are referenced table, ON DELETE action, ON UPDATE action, local columns and
        // referenced columns, so this expects groupId to reference function_group.id with CASCADE
        // on delete.
        _foreignKeysFunctionItem.add(new TableInfo.ForeignKey("function_group", "CASCADE", "NO ACTION", Arrays.asList("groupId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesFunctionItem = new HashSet<TableInfo.Index>(1);
        _indicesFunctionItem.add(new TableInfo.Index("index_function_item_groupId", false, Arrays.asList("groupId"), Arrays.asList("ASC")));
        final TableInfo _infoFunctionItem = new TableInfo("function_item", _columnsFunctionItem, _foreignKeysFunctionItem, _indicesFunctionItem);
        final TableInfo _existingFunctionItem = TableInfo.read(db, "function_item");
        if (!_infoFunctionItem.equals(_existingFunctionItem)) {
          return new RoomOpenHelper.ValidationResult(false, "function_item(com.norrator.room.FunctionItem).\n"
                  + " Expected:\n" + _infoFunctionItem + "\n"
                  + " Found:\n" + _existingFunctionItem);
        }
        final HashMap<String, TableInfo.Column> _columnsNewsItem = new HashMap<String, TableInfo.Column>(6);
        _columnsNewsItem.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsNewsItem.put("image", new TableInfo.Column("image", "TEXT", true, 0, null, 1));
        _columnsNewsItem.put("text", new TableInfo.Column("text", "TEXT", true, 0, null, 1));
        _columnsNewsItem.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, 1));
        _columnsNewsItem.put("con", new TableInfo.Column("con", "TEXT", true, 0, null, 1));
        _columnsNewsItem.put("category", new TableInfo.Column("category", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNewsItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNewsItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNewsItem = new TableInfo("news_item", _columnsNewsItem, _foreignKeysNewsItem, _indicesNewsItem);
        final TableInfo _existingNewsItem = TableInfo.read(db, "news_item");
        if (!_infoNewsItem.equals(_existingNewsItem)) {
          return new RoomOpenHelper.ValidationResult(false, "news_item(com.norrator.room.NewsItem).\n"
                  + " Expected:\n" + _infoNewsItem + "\n"
                  + " Found:\n" + _existingNewsItem);
        }
        final HashMap<String, TableInfo.Column> _columnsLotteryData = new HashMap<String, TableInfo.Column>(11);
        _columnsLotteryData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsLotteryData.put("date", new TableInfo.Column("date", "TEXT", true, 0, null, 1));
        _columnsLotteryData.put("terms", new TableInfo.Column("terms", "TEXT", true, 0, null, 1));
        _columnsLotteryData.put("prize", new TableInfo.Column("prize", "TEXT", false, 0, null, 1));
        _columnsLotteryData.put("miss", new TableInfo.Column("miss", "TEXT", false, 0, null, 1));
        _columnsLotteryData.put("numbers", new TableInfo.Column("numbers", "TEXT", true, 0, null, 1));
        _columnsLotteryData.put("special", new TableInfo.Column("special", "TEXT", false, 0, null, 1));
        _columnsLotteryData.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, 1));
        _columnsLotteryData.put("con", new TableInfo.Column("con", "TEXT", true, 0, null, 1));
        _columnsLotteryData.put("order", new TableInfo.Column("order", "INTEGER", true, 0, null, 1));
        _columnsLotteryData.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLotteryData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLotteryData = new HashSet<TableInfo.Index>(1);
        _indicesLotteryData.add(new TableInfo.Index("index_lottery_data_type", true, Arrays.asList("type"), Arrays.asList("ASC")));
        final TableInfo _infoLotteryData = new TableInfo("lottery_data", _columnsLotteryData, _foreignKeysLotteryData, _indicesLotteryData);
        final TableInfo _existingLotteryData = TableInfo.read(db, "lottery_data");
        if (!_infoLotteryData.equals(_existingLotteryData)) {
          return new RoomOpenHelper.ValidationResult(false, "lottery_data(com.norrator.room.LotteryData).\n"
                  + " Expected:\n" + _infoLotteryData + "\n"
                  + " Found:\n" + _existingLotteryData);
        }
        final HashMap<String, TableInfo.Column> _columnsSelectedNumbers = new HashMap<String, TableInfo.Column>(3);
        _columnsSelectedNumbers.put("numbers", new TableInfo.Column("numbers", "TEXT", true, 1, null, 1));
        // Key positions 1, 3, 2 for numbers, special and type follow PRIMARY KEY(numbers, type,
        // special). The position is the column's place in the key, not in the table.
        _columnsSelectedNumbers.put("special", new TableInfo.Column("special", "TEXT", true, 3, null, 1));
        _columnsSelectedNumbers.put("type", new TableInfo.Column("type", "TEXT", true, 2, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSelectedNumbers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSelectedNumbers = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSelectedNumbers = new TableInfo("selected_numbers", _columnsSelectedNumbers, _foreignKeysSelectedNumbers, _indicesSelectedNumbers);
        final TableInfo _existingSelectedNumbers = TableInfo.read(db, "selected_numbers");
        if (!_infoSelectedNumbers.equals(_existingSelectedNumbers)) {
          return new RoomOpenHelper.ValidationResult(false, "selected_numbers(com.norrator.room.SelectedNumbers).\n"
                  + " Expected:\n" + _infoSelectedNumbers + "\n"
                  + " Found:\n" + _existingSelectedNumbers);
        }
        // Reached only when all eight tables matched, so opening continues without error.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "152d8d33bf53052b0fe17f66fb49fab2", "c9ea4ef1117c841dae691d08b162ceaf");
    // The open helper created above becomes the callback of the underlying SQLite helper, which is
    // how create, upgrade and open events reach the delegate.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openHelper).build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no FTS shadow tables and no views. Only the eight
    // base tables listed are watched.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "lottery_numbers","lottery_number_history","media_item","function_group","function_item","news_item","lottery_data","selected_numbers");
  }

  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // One migration covers version 1 straight to 3. Opening a version 2 file would need a
    // migration from somewhere else.
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    _autoMigrations.add(new Migration1To3());
    return _autoMigrations;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No AutoMigrationSpec classes are needed, so the spec map passed to getAutoMigrations goes
    // unused.
    final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Each DAO interface maps to the converter classes its implementation reports, so Room can
    // check they were supplied. SelectedNumbersDao_Impl reports an empty list.
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(LotteryNumbersDao.class, LotteryNumbersDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(LotteryNumberHistoryDao.class, LotteryHistoryDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(LotteryEchoDao.class, ContentDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(SelectedNumbersDao.class, SelectedNumbersDao_Impl.getDependencies());
    return _typeConvertersMap;
  }

  @Override
  public void clearAllTables() {
    // Deleting and vacuuming can block, so this throws if called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Postpones foreign key checks to commit, so no delete in the batch fails just because a
      // referencing row still exists at that moment.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      _db.execSQL("DELETE FROM `lottery_numbers`");
      _db.execSQL("DELETE FROM `lottery_number_history`");
      _db.execSQL("DELETE FROM `media_item`");
      // function_item rows go before function_group, so the cascade from group deletes finds no
      // items left to remove.
      _db.execSQL("DELETE FROM `function_item`");
      _db.execSQL("DELETE FROM `function_group`");
      _db.execSQL("DELETE FROM `news_item`");
      _db.execSQL("DELETE FROM `lottery_data`");
      _db.execSQL("DELETE FROM `selected_numbers`");
      super.setTransactionSuccessful();
    } finally {
      // Ending the transaction without setTransactionSuccessful rolls back every delete, so on
      // failure either all tables are emptied or none.
      super.endTransaction();
      // A full checkpoint copies write-ahead log pages into the main file before VACUUM compacts
      // it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped when this call was nested in
      // an outer one that is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public LotteryNumbersDao getLotteryDao() {
    // Double-checked locking: the unlocked read handles the common case, and the second check
    // inside the lock stops two threads from each building a DAO.
    if (_lotteryNumbersDao != null) {
      return _lotteryNumbersDao;
    } else {
      synchronized(this) {
        if(_lotteryNumbersDao == null) {
          _lotteryNumbersDao = new LotteryNumbersDaoImpl(this);
        }
        return _lotteryNumbersDao;
      }
    }
  }

  @Override
  public LotteryNumberHistoryDao getMediaDao() {
    if (_lotteryNumberHistoryDao != null) {
      return _lotteryNumberHistoryDao;
    } else {
      synchronized(this) {
        if(_lotteryNumberHistoryDao == null) {
          _lotteryNumberHistoryDao = new LotteryHistoryDaoImpl(this);
        }
        return _lotteryNumberHistoryDao;
      }
    }
  }

  @Override
  public LotteryEchoDao getFunctionDao() {
    // Builds and caches a ContentDaoImpl on first call, under the same locking as the other
    // getters.
    if (_lotteryEchoDao != null) {
      return _lotteryEchoDao;
    } else {
      synchronized(this) {
        if(_lotteryEchoDao == null) {
          _lotteryEchoDao = new ContentDaoImpl(this);
        }
        return _lotteryEchoDao;
      }
    }
  }

  @Override
  public SelectedNumbersDao getSelectedNumbersDao() {
    // Builds and caches a SelectedNumbersDao_Impl on first call, under the same locking as the
    // other getters.
    if (_selectedNumbersDao != null) {
      return _selectedNumbersDao;
    } else {
      synchronized(this) {
        if(_selectedNumbersDao == null) {
          _selectedNumbersDao = new SelectedNumbersDao_Impl(this);
        }
        return _selectedNumbersDao;
      }
    }
  }
}
