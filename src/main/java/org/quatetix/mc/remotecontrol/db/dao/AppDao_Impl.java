/*
 * Maps rows of the SQLite table t_app to and from AppEntity objects through the Room runtime, for
 * one RoomDatabase passed to the constructor. Writes go through statement objects built once in
 * the constructor and reused on every call: a REPLACE-style insert, a full-row update keyed on
 * dev_id and pkg_name, a keyed delete, and two narrow updates of seq and flags. Each write runs
 * inside its own transaction on the shared database. Reads bind their arguments to a pooled query,
 * resolve the eleven column indexes by name, and copy each row into a new AppEntity, keeping SQL
 * NULL as a Java null.
 */
package org.quatetix.mc.remotecontrol.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.quatetix.mc.remotecontrol.db.entity.AppEntity;

/**
 * Implements AppDao against one RoomDatabase instance; every statement built below targets the
 * same database, so callers obtain this object from that database rather than constructing
 * several.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDao_Impl implements AppDao {
  // Shared by every method for transactions, statement compilation and queries; it is never
  // replaced after construction.
  private final RoomDatabase __db;

  // Built once and reused for every insert call; it compiles the INSERT on first use and binds
  // each entity into it.
  private final EntityInsertionAdapter<AppEntity> __insertionAdapterOfAppEntity;

  // Reused for every update call; it executes the keyed UPDATE once per entity and reports how
  // many rows changed.
  private final EntityDeletionOrUpdateAdapter<AppEntity> __updateAdapterOfAppEntity;

  // A single compiled DELETE that deleteById borrows with acquire and gives back with release, so
  // two calls never bind into it at the same time.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  // Borrowed by setSeq only; it touches the seq column and leaves every other column of the
  // matched row as it was.
  private final SharedSQLiteStatement __preparedStmtOfSetSeq;

  // Borrowed by setSeqAndFlags to write both columns in one statement instead of two separate
  // updates.
  private final SharedSQLiteStatement __preparedStmtOfSetSeqAndFlags;

  public AppDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    // The insert binds all eleven columns, so a row written here fully reflects the entity,
    // including nulls for unset fields.
    this.__insertionAdapterOfAppEntity = new EntityInsertionAdapter<AppEntity>(__db) {
      @Override
      protected String createQuery() {
        // Placeholder positions follow the column list: dev_id is 1 and mtime is 11, and the bind
        // method below must use the same order or values land in the wrong columns. OR REPLACE
        // makes an insert that collides with a unique constraint delete the old row and write this
        // one.
        return "INSERT OR REPLACE INTO `t_app` (`dev_id`,`pkg_name`,`name`,`version_code`,`version_name`,`main_activity`,`flags`,`host`,`seq`,`ctime`,`mtime`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement stmt, final AppEntity value) {
        // Each boxed or String field that is null is bound as SQL NULL instead of calling
        // bindString or bindLong, which would otherwise receive a null reference.
        if (value.getDev_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDev_id());
        }
        if (value.getPkg_name() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPkg_name());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        // version_code, flags, seq, ctime and mtime all go through bindLong; the Integer fields
        // flags and seq widen to long here and are read back with getInt.
        if (value.getVersion_code() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getVersion_code());
        }
        if (value.getVersion_name() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getVersion_name());
        }
        if (value.getMain_activity() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getMain_activity());
        }
        if (value.getFlags() == null) {
          stmt.bindNull(7);
        } else {
          // flags is bound as an ordinary integer column; the same column can later be overwritten
          // alone by setSeqAndFlags without rewriting the rest of the row.
          stmt.bindLong(7, value.getFlags());
        }
        if (value.getHost() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getHost());
        }
        if (value.getSeq() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getSeq());
        }
        if (value.getCtime() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getCtime());
        }
        if (value.getMtime() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getMtime());
        }
      }
    };
    // Rewrites all eleven columns of the row found by the entity's own dev_id and pkg_name; an
    // entity with no matching row changes nothing and raises no error.
    this.__updateAdapterOfAppEntity = new EntityDeletionOrUpdateAdapter<AppEntity>(__db) {
      @Override
      protected String createQuery() {
        // OR ABORT makes a constraint violation abort this statement and raise an exception, which
        // then skips setTransactionSuccessful in update and rolls the transaction back.
        return "UPDATE OR ABORT `t_app` SET `dev_id` = ?,`pkg_name` = ?,`name` = ?,`version_code` = ?,`version_name` = ?,`main_activity` = ?,`flags` = ?,`host` = ?,`seq` = ?,`ctime` = ?,`mtime` = ? WHERE `dev_id` = ? AND `pkg_name` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement stmt, final AppEntity value) {
        if (value.getDev_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDev_id());
        }
        if (value.getPkg_name() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPkg_name());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getVersion_code() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getVersion_code());
        }
        if (value.getVersion_name() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getVersion_name());
        }
        if (value.getMain_activity() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getMain_activity());
        }
        if (value.getFlags() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getFlags());
        }
        if (value.getHost() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getHost());
        }
        if (value.getSeq() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getSeq());
        }
        if (value.getCtime() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getCtime());
        }
        if (value.getMtime() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getMtime());
        }
        // Parameters 12 and 13 feed the WHERE clause from the same getters used for parameters 1
        // and 2, so the key written by SET always equals the key searched for and update cannot
        // move a row to a new dev_id or pkg_name.
        if (value.getDev_id() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getDev_id());
        }
        if (value.getPkg_name() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getPkg_name());
        }
      }
    };
    // Matching uses both dev_id and pkg_name, so only the row for one package on one device is
    // removed, never every row of a device.
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM t_app WHERE dev_id = ? AND pkg_name = ?";
        return _query;
      }
    };
    // The seq placeholder comes before the two key placeholders, which is why setSeq binds seq at
    // index 1 and the key at 2 and 3.
    this.__preparedStmtOfSetSeq = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE t_app SET seq = ? WHERE dev_id = ? AND pkg_name = ?";
        return _query;
      }
    };
    // Placeholders run seq, flags, dev_id, pkg_name; setSeqAndFlags binds in exactly that order.
    this.__preparedStmtOfSetSeqAndFlags = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE t_app SET seq = ?, flags = ? WHERE dev_id = ? AND pkg_name = ?";
        return _query;
      }
    };
  }

  // Inserts or replaces one row; a null app is not checked here and reaches the adapter as it is.
  @Override
  public void insert(final AppEntity app) {
    __db.assertNotSuspendingTransaction();
    // Without setTransactionSuccessful the finally block's endTransaction rolls back, so an
    // exception from the insert leaves the table unchanged.
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppEntity.insert(app);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Updates one existing row; a missing row is not inserted, so callers that may lack the row
  // should use insert instead.
  @Override
  public void update(final AppEntity app) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed, but the count is dropped and the method returns
      // void, so callers cannot tell a match from a miss.
      __updateAdapterOfAppEntity.handle(app);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes at most the rows equal on both keys; a missing row is a silent no-op.
  @Override
  public void deleteById(final String dev_id, final String pkg_name) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled DELETE; it must be given back through release in the
    // outer finally even when binding or execution fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    // Binding NULL means the WHERE test dev_id = NULL is never true in SQL, so a null key deletes
    // no rows rather than every row with a null dev_id.
    if (dev_id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, dev_id);
    }
    _argIndex = 2;
    if (pkg_name == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, pkg_name);
    }
    // Nested try blocks keep two duties apart: the inner one ends the transaction, the outer one
    // returns the statement for reuse, so an error in either path still releases it.
    try {
      __db.beginTransaction();
      try {
        // The number of deleted rows is returned by executeUpdateDelete but not used.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Release lets the next caller reuse the compiled statement instead of compiling a new one.
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  // Writes only seq for one device and package; other columns, including mtime, keep their stored
  // values.
  @Override
  public void setSeq(final String dev_id, final String pkg_name, final int seq) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetSeq.acquire();
    int _argIndex = 1;
    // Example: setSeq("d1", "com.x", 3) binds 3 at index 1, "d1" at 2 and "com.x" at 3, running
    // UPDATE t_app SET seq = 3 WHERE dev_id = 'd1' AND pkg_name = 'com.x'.
    _stmt.bindLong(_argIndex, seq);
    _argIndex = 2;
    if (dev_id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, dev_id);
    }
    _argIndex = 3;
    if (pkg_name == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, pkg_name);
    }
    // Same transaction and release pattern as deleteById: a failure rolls back and the statement
    // is still returned.
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfSetSeq.release(_stmt);
    }
  }

  // Sets seq and flags together in one statement, so a reader never sees one changed without the
  // other.
  @Override
  public void setSeqAndFlags(final String dev_id, final String pkg_name, final int seq,
      final int flags) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetSeqAndFlags.acquire();
    int _argIndex = 1;
    // Both ints are bound before the keys to match the SET-then-WHERE placeholder order of the
    // prepared query.
    _stmt.bindLong(_argIndex, seq);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, flags);
    _argIndex = 3;
    if (dev_id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, dev_id);
    }
    _argIndex = 4;
    if (pkg_name == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, pkg_name);
    }
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfSetSeqAndFlags.release(_stmt);
    }
  }

  // Returns the single row for a device and package, or null when none matches; it runs no
  // transaction of its own.
  @Override
  public AppEntity getById(final String dev_id, final String pkg_name) {
    final String _sql = "SELECT * FROM t_app WHERE dev_id= ? AND pkg_name = ?";
    // Obtains a pooled query object sized for two arguments; it goes back to the pool through
    // release in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (dev_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, dev_id);
    }
    _argIndex = 2;
    if (pkg_name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pkg_name);
    }
    // The check runs after binding and before the query, so a call made from inside a suspending
    // transaction fails before any cursor is opened.
    __db.assertNotSuspendingTransaction();
    // Runs the bound SELECT on the shared database without a cancellation signal; the cursor must
    // be closed in the finally block.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, and a missing column throws at once instead
      // of returning wrong data later.
      final int _cursorIndexOfDevId = CursorUtil.getColumnIndexOrThrow(_cursor, "dev_id");
      final int _cursorIndexOfPkgName = CursorUtil.getColumnIndexOrThrow(_cursor, "pkg_name");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "version_code");
      final int _cursorIndexOfVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "version_name");
      final int _cursorIndexOfMainActivity = CursorUtil.getColumnIndexOrThrow(_cursor, "main_activity");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfHost = CursorUtil.getColumnIndexOrThrow(_cursor, "host");
      final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
      final int _cursorIndexOfCtime = CursorUtil.getColumnIndexOrThrow(_cursor, "ctime");
      final int _cursorIndexOfMtime = CursorUtil.getColumnIndexOrThrow(_cursor, "mtime");
      final AppEntity _result;
      // Only the first row is read; if the keys matched several rows the rest would be ignored.
      if (_cursor.moveToFirst()) {
        _result = new AppEntity();
        final String _tmpDev_id;
        if (_cursor.isNull(_cursorIndexOfDevId)) {
          _tmpDev_id = null;
        } else {
          _tmpDev_id = _cursor.getString(_cursorIndexOfDevId);
        }
        _result.setDev_id(_tmpDev_id);
        final String _tmpPkg_name;
        if (_cursor.isNull(_cursorIndexOfPkgName)) {
          _tmpPkg_name = null;
        } else {
          _tmpPkg_name = _cursor.getString(_cursorIndexOfPkgName);
        }
        _result.setPkg_name(_tmpPkg_name);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _result.setName(_tmpName);
        // version_code, ctime and mtime come back as Long and flags and seq as Integer, so a NULL
        // column stays null instead of turning into 0.
        final Long _tmpVersion_code;
        if (_cursor.isNull(_cursorIndexOfVersionCode)) {
          _tmpVersion_code = null;
        } else {
          _tmpVersion_code = _cursor.getLong(_cursorIndexOfVersionCode);
        }
        _result.setVersion_code(_tmpVersion_code);
        final String _tmpVersion_name;
        if (_cursor.isNull(_cursorIndexOfVersionName)) {
          _tmpVersion_name = null;
        } else {
          _tmpVersion_name = _cursor.getString(_cursorIndexOfVersionName);
        }
        _result.setVersion_name(_tmpVersion_name);
        final String _tmpMain_activity;
        if (_cursor.isNull(_cursorIndexOfMainActivity)) {
          _tmpMain_activity = null;
        } else {
          _tmpMain_activity = _cursor.getString(_cursorIndexOfMainActivity);
        }
        _result.setMain_activity(_tmpMain_activity);
        // getInt would return 0 for NULL, hence the isNull check before each numeric read.
        final Integer _tmpFlags;
        if (_cursor.isNull(_cursorIndexOfFlags)) {
          _tmpFlags = null;
        } else {
          _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        }
        _result.setFlags(_tmpFlags);
        final String _tmpHost;
        if (_cursor.isNull(_cursorIndexOfHost)) {
          _tmpHost = null;
        } else {
          _tmpHost = _cursor.getString(_cursorIndexOfHost);
        }
        _result.setHost(_tmpHost);
        final Integer _tmpSeq;
        if (_cursor.isNull(_cursorIndexOfSeq)) {
          _tmpSeq = null;
        } else {
          _tmpSeq = _cursor.getInt(_cursorIndexOfSeq);
        }
        _result.setSeq(_tmpSeq);
        final Long _tmpCtime;
        if (_cursor.isNull(_cursorIndexOfCtime)) {
          _tmpCtime = null;
        } else {
          _tmpCtime = _cursor.getLong(_cursorIndexOfCtime);
        }
        _result.setCtime(_tmpCtime);
        final Long _tmpMtime;
        if (_cursor.isNull(_cursorIndexOfMtime)) {
          _tmpMtime = null;
        } else {
          _tmpMtime = _cursor.getLong(_cursorIndexOfMtime);
        }
        _result.setMtime(_tmpMtime);
      } else {
        // No matching row gives null, so callers must check the result before using it.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query object returns to the pool; both happen on success,
      // on a null result and on an exception.
      _cursor.close();
      _statement.release();
    }
  }

  // Loads every row of t_app with no ORDER BY, so the list order is whatever SQLite returns; an
  // empty table gives an empty list, never null.
  @Override
  public List<AppEntity> getAll() {
    final String _sql = "SELECT * FROM t_app";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDevId = CursorUtil.getColumnIndexOrThrow(_cursor, "dev_id");
      final int _cursorIndexOfPkgName = CursorUtil.getColumnIndexOrThrow(_cursor, "pkg_name");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "version_code");
      final int _cursorIndexOfVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "version_name");
      final int _cursorIndexOfMainActivity = CursorUtil.getColumnIndexOrThrow(_cursor, "main_activity");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfHost = CursorUtil.getColumnIndexOrThrow(_cursor, "host");
      final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
      final int _cursorIndexOfCtime = CursorUtil.getColumnIndexOrThrow(_cursor, "ctime");
      final int _cursorIndexOfMtime = CursorUtil.getColumnIndexOrThrow(_cursor, "mtime");
      // Sizing the list to the cursor's row count avoids growing the array while rows are added.
      final List<AppEntity> _result = new ArrayList<AppEntity>(_cursor.getCount());
      // moveToNext starts before the first row, so each pass reads one row and the loop ends after
      // the last one.
      while (_cursor.moveToNext()) {
        final AppEntity _item;
        _item = new AppEntity();
        final String _tmpDev_id;
        if (_cursor.isNull(_cursorIndexOfDevId)) {
          _tmpDev_id = null;
        } else {
          _tmpDev_id = _cursor.getString(_cursorIndexOfDevId);
        }
        _item.setDev_id(_tmpDev_id);
        final String _tmpPkg_name;
        if (_cursor.isNull(_cursorIndexOfPkgName)) {
          _tmpPkg_name = null;
        } else {
          _tmpPkg_name = _cursor.getString(_cursorIndexOfPkgName);
        }
        _item.setPkg_name(_tmpPkg_name);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        final Long _tmpVersion_code;
        if (_cursor.isNull(_cursorIndexOfVersionCode)) {
          _tmpVersion_code = null;
        } else {
          _tmpVersion_code = _cursor.getLong(_cursorIndexOfVersionCode);
        }
        _item.setVersion_code(_tmpVersion_code);
        final String _tmpVersion_name;
        if (_cursor.isNull(_cursorIndexOfVersionName)) {
          _tmpVersion_name = null;
        } else {
          _tmpVersion_name = _cursor.getString(_cursorIndexOfVersionName);
        }
        _item.setVersion_name(_tmpVersion_name);
        final String _tmpMain_activity;
        if (_cursor.isNull(_cursorIndexOfMainActivity)) {
          _tmpMain_activity = null;
        } else {
          _tmpMain_activity = _cursor.getString(_cursorIndexOfMainActivity);
        }
        _item.setMain_activity(_tmpMain_activity);
        final Integer _tmpFlags;
        if (_cursor.isNull(_cursorIndexOfFlags)) {
          _tmpFlags = null;
        } else {
          _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        }
        _item.setFlags(_tmpFlags);
        final String _tmpHost;
        if (_cursor.isNull(_cursorIndexOfHost)) {
          _tmpHost = null;
        } else {
          _tmpHost = _cursor.getString(_cursorIndexOfHost);
        }
        _item.setHost(_tmpHost);
        final Integer _tmpSeq;
        if (_cursor.isNull(_cursorIndexOfSeq)) {
          _tmpSeq = null;
        } else {
          _tmpSeq = _cursor.getInt(_cursorIndexOfSeq);
        }
        _item.setSeq(_tmpSeq);
        final Long _tmpCtime;
        if (_cursor.isNull(_cursorIndexOfCtime)) {
          _tmpCtime = null;
        } else {
          _tmpCtime = _cursor.getLong(_cursorIndexOfCtime);
        }
        _item.setCtime(_tmpCtime);
        final Long _tmpMtime;
        if (_cursor.isNull(_cursorIndexOfMtime)) {
          _tmpMtime = null;
        } else {
          _tmpMtime = _cursor.getLong(_cursorIndexOfMtime);
        }
        _item.setMtime(_tmpMtime);
        // Each row gets its own new AppEntity; no object is reused between iterations.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every app row for one device, sorted by seq ascending; an unknown device gives an
  // empty list.
  @Override
  public List<AppEntity> getByDevId(final String devId) {
    // In SQLite ascending order puts rows with a NULL seq before all numbered rows, and rows with
    // equal seq have no fixed order between them.
    final String _sql = "SELECT * FROM t_app wHERE dev_id = ? ORDER BY seq";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // As in deleteById, a null devId makes dev_id = NULL never true, so the result is an empty
    // list rather than rows with a null dev_id.
    if (devId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, devId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDevId = CursorUtil.getColumnIndexOrThrow(_cursor, "dev_id");
      final int _cursorIndexOfPkgName = CursorUtil.getColumnIndexOrThrow(_cursor, "pkg_name");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "version_code");
      final int _cursorIndexOfVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "version_name");
      final int _cursorIndexOfMainActivity = CursorUtil.getColumnIndexOrThrow(_cursor, "main_activity");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfHost = CursorUtil.getColumnIndexOrThrow(_cursor, "host");
      final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
      final int _cursorIndexOfCtime = CursorUtil.getColumnIndexOrThrow(_cursor, "ctime");
      final int _cursorIndexOfMtime = CursorUtil.getColumnIndexOrThrow(_cursor, "mtime");
      final List<AppEntity> _result = new ArrayList<AppEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AppEntity _item;
        _item = new AppEntity();
        final String _tmpDev_id;
        if (_cursor.isNull(_cursorIndexOfDevId)) {
          _tmpDev_id = null;
        } else {
          _tmpDev_id = _cursor.getString(_cursorIndexOfDevId);
        }
        _item.setDev_id(_tmpDev_id);
        final String _tmpPkg_name;
        if (_cursor.isNull(_cursorIndexOfPkgName)) {
          _tmpPkg_name = null;
        } else {
          _tmpPkg_name = _cursor.getString(_cursorIndexOfPkgName);
        }
        _item.setPkg_name(_tmpPkg_name);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        final Long _tmpVersion_code;
        if (_cursor.isNull(_cursorIndexOfVersionCode)) {
          _tmpVersion_code = null;
        } else {
          _tmpVersion_code = _cursor.getLong(_cursorIndexOfVersionCode);
        }
        _item.setVersion_code(_tmpVersion_code);
        final String _tmpVersion_name;
        if (_cursor.isNull(_cursorIndexOfVersionName)) {
          _tmpVersion_name = null;
        } else {
          _tmpVersion_name = _cursor.getString(_cursorIndexOfVersionName);
        }
        _item.setVersion_name(_tmpVersion_name);
        final String _tmpMain_activity;
        if (_cursor.isNull(_cursorIndexOfMainActivity)) {
          _tmpMain_activity = null;
        } else {
          _tmpMain_activity = _cursor.getString(_cursorIndexOfMainActivity);
        }
        _item.setMain_activity(_tmpMain_activity);
        final Integer _tmpFlags;
        if (_cursor.isNull(_cursorIndexOfFlags)) {
          _tmpFlags = null;
        } else {
          _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        }
        _item.setFlags(_tmpFlags);
        final String _tmpHost;
        if (_cursor.isNull(_cursorIndexOfHost)) {
          _tmpHost = null;
        } else {
          _tmpHost = _cursor.getString(_cursorIndexOfHost);
        }
        _item.setHost(_tmpHost);
        final Integer _tmpSeq;
        if (_cursor.isNull(_cursorIndexOfSeq)) {
          _tmpSeq = null;
        } else {
          _tmpSeq = _cursor.getInt(_cursorIndexOfSeq);
        }
        _item.setSeq(_tmpSeq);
        final Long _tmpCtime;
        if (_cursor.isNull(_cursorIndexOfCtime)) {
          _tmpCtime = null;
        } else {
          _tmpCtime = _cursor.getLong(_cursorIndexOfCtime);
        }
        _item.setCtime(_tmpCtime);
        final Long _tmpMtime;
        if (_cursor.isNull(_cursorIndexOfMtime)) {
          _tmpMtime = null;
        } else {
          _tmpMtime = _cursor.getLong(_cursorIndexOfMtime);
        }
        _item.setMtime(_tmpMtime);
        _result.add(_item);
      }
      // The list comes back in cursor order, which here follows the ORDER BY seq of the query.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list because no column in these queries needs a Room type converter; every
  // field maps directly to a String, long or int.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
