/*
 * Upgrades a version 1 database to version 3 by creating the selected_numbers table, leaving the
 * other tables untouched.
 */
package com.norrator.room;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

final class Migration1To3 extends Migration {
  public Migration1To3() {
    super(1, 3);
  }

  @Override
  public void migrate(SupportSQLiteDatabase database) {
    database.execSQL("CREATE TABLE IF NOT EXISTS `selected_numbers` (`numbers` TEXT NOT NULL, `special` TEXT NOT NULL, `type` TEXT NOT NULL, PRIMARY KEY(`numbers`, `type`, `special`))");
  }
}
