/*
 * Wires Room's open path for the articulos schema. createOpenHelper hands SQLite a RoomOpenHelper
 * delegate that builds the tables and records the identity hash on first creation, then on every
 * open stores the connection and starts invalidation tracking. createInvalidationTracker registers
 * articulos as the one observed table. clearAllTables empties it inside a transaction off the main
 * thread, and articuloDao builds the DAO at most once and caches it.
 */
package com.example.homeinvent;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room implementation of AppDatabase, loaded by name from Room.databaseBuilder. It creates the
 * articulos table with the columns that ArticuloDao_Impl binds and reads, and hands out one
 * ArticuloDao_Impl.
 */
public final class AppDatabase_Impl extends AppDatabase {
    // Stored in room_master_table when the file is created; Room checks it on every open.
    private static final String IDENTITY_HASH = "articulos-v1";

    /**
     * Written once under the lock in articuloDao; volatile so the unlocked first read sees a fully
     * built DAO.
     */
    private volatile ArticuloDao _articuloDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
        // The 1 is the schema version, matching version = 1 on AppDatabase; the identity hash
        // passed twice below is compared with the one stored in room_master_table.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(final SupportSQLiteDatabase db) {
                // Columns mirror Articulo field by field; only imagenUri may hold NULL, as its
                // Kotlin type is String?.
                db.execSQL("CREATE TABLE IF NOT EXISTS `articulos` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `nombre` TEXT NOT NULL, `cantidad` INTEGER NOT NULL, `ubicacion` TEXT NOT NULL, `imagenUri` TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE keeps a single row under the fixed key, even if creation runs
                // again.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, ?)", new Object[]{IDENTITY_HASH});
            }

            @Override
            public void dropAllTables(final SupportSQLiteDatabase db) {
                // Drops only the data table; room_master_table is left in place.
                db.execSQL("DROP TABLE IF EXISTS `articulos`");
            }

            @Override
            public void onCreate(final SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(final SupportSQLiteDatabase db) {
                // Stores the open connection in RoomDatabase's field before invalidation tracking
                // is set up on it.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }

            @Override
            public void onPreMigrate(final SupportSQLiteDatabase db) {
            }

            @Override
            public void onPostMigrate(final SupportSQLiteDatabase db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
                // Version 1 has no migrations whose result would need checking.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(_openCallback)
                .build();
        return config.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // There are no views or shadow tables, so both maps are empty; writes to articulos are
        // what notify observers.
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "articulos");
    }

    @Override
    public void clearAllTables() {
        // Throws if called on the main thread, since the delete blocks on disk work.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // If the delete throws, setTransactionSuccessful is skipped and endTransaction in
            // finally rolls the transaction back.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `articulos`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        // Room reads from this map which type converters each DAO needs when it builds the
        // database.
        _typeConvertersMap.put(ArticuloDao.class, ArticuloDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public ArticuloDao articuloDao() {
        // Double-checked: the unlocked read returns the cached DAO, and the check under the lock
        // keeps two threads from each building one.
        if (_articuloDao != null) {
            return _articuloDao;
        }
        synchronized (this) {
            if (_articuloDao == null) {
                _articuloDao = new ArticuloDao_Impl(this);
            }
            return _articuloDao;
        }
    }
}
