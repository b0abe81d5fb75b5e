/*
 * Implements the article data-access interface over a Room database, with each operation returned
 * as a suspending call through CoroutinesRoom.execute. The constructor builds one insert adapter
 * and two delete/update adapters, each binding an Articulo's fields to the positional parameters
 * of its SQL statement. The write methods run those adapters inside an explicit transaction. The
 * read methods acquire a pooled query, bind any arguments, walk the cursor and rebuild Articulo
 * objects from the five columns. Every method goes through the same RoomDatabase held in __db.
 */
package com.example.homeinvent;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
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
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class ArticuloDao_Impl implements ArticuloDao {
    /**
     * Shared by every adapter and query below; all transactions and cursors are opened on this
     * database.
     */
    private final RoomDatabase __db;
    /**
     * Each adapter is created once in the constructor and reused by every later call, so its SQL
     * and bind logic live in one place.
     */
    private final EntityDeletionOrUpdateAdapter<Articulo> __deletionAdapterOfArticulo;
    private final EntityInsertionAdapter<Articulo> __insertionAdapterOfArticulo;
    private final EntityDeletionOrUpdateAdapter<Articulo> __updateAdapterOfArticulo;

    public ArticuloDao_Impl(final RoomDatabase database) {
        this.__db = database;
        this.__insertionAdapterOfArticulo = new EntityInsertionAdapter<Articulo>(database) {
            @Override
            protected String createQuery() {
                // nullif(?, 0) writes NULL instead of 0 into id, so an Articulo whose id is 0 is
                // inserted without a chosen key, while any other id is stored as given. OR ABORT
                // makes a conflicting row, such as a second insert with id 5, fail the statement
                // and throw instead of replacing the row.
                return "INSERT OR ABORT INTO `articulos` (`id`,`nombre`,`cantidad`,`ubicacion`,`imagenUri`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            protected void bind(final SupportSQLiteStatement statement, final Articulo entity) {
                // Parameter indexes 1 to 5 follow the column order in the INSERT text, so
                // reordering either one means reordering both.
                statement.bindLong(1, entity.getId());
                statement.bindString(2, entity.getNombre());
                statement.bindLong(3, entity.getCantidad());
                statement.bindString(4, entity.getUbicacion());
                // imagenUri is the only field bound with a null branch; the other string fields
                // always go through bindString.
                if (entity.getImagenUri() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getImagenUri());
                }
            }
        };
        this.__deletionAdapterOfArticulo = new EntityDeletionOrUpdateAdapter<Articulo>(database) {
            @Override
            protected String createQuery() {
                // Rows are matched on id alone, so the other fields of the passed Articulo play no
                // part; when no row has that id, nothing is deleted and no error is raised.
                return "DELETE FROM `articulos` WHERE `id` = ?";
            }

            @Override
            protected void bind(final SupportSQLiteStatement statement, final Articulo entity) {
                statement.bindLong(1, entity.getId());
            }
        };
        this.__updateAdapterOfArticulo = new EntityDeletionOrUpdateAdapter<Articulo>(database) {
            @Override
            protected String createQuery() {
                // The id appears twice: parameter 1 is the value written and parameter 6 selects
                // the row, so Articulo(id 3, ...) becomes SET id = 3, ... WHERE id = 3 and the key
                // stays unchanged.
                return "UPDATE OR ABORT `articulos` SET `id` = ?,`nombre` = ?,`cantidad` = ?,`ubicacion` = ?,`imagenUri` = ? WHERE `id` = ?";
            }

            @Override
            protected void bind(final SupportSQLiteStatement statement, final Articulo entity) {
                statement.bindLong(1, entity.getId());
                statement.bindString(2, entity.getNombre());
                statement.bindLong(3, entity.getCantidad());
                statement.bindString(4, entity.getUbicacion());
                if (entity.getImagenUri() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getImagenUri());
                }
                // Binds the WHERE id; without it the sixth parameter would stay unbound and the
                // statement would not match the intended row.
                statement.bindLong(6, entity.getId());
            }
        };
    }

    @Override
    public Object insertar(final Articulo articulo, Continuation<? super Unit> continuation) {
        // The true flag asks CoroutinesRoom to run the callable as a transaction-bound write
        // rather than a plain read.
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                __db.beginTransaction();
                try {
                    __insertionAdapterOfArticulo.insert(articulo);
                    // Marked successful only after the insert returns, so an exception skips this
                    // line and endTransaction in the finally block rolls the insert back.
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object eliminar(final Articulo articulo, Continuation<? super Unit> continuation) {
        // Follows the same transaction pattern as insertar; the count returned by handle is
        // discarded, so deleting a missing row completes normally.
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                __db.beginTransaction();
                try {
                    __deletionAdapterOfArticulo.handle(articulo);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object actualizar(final Articulo articulo, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                __db.beginTransaction();
                try {
                    // handle runs the UPDATE for this entity; a row that does not exist leaves the
                    // table untouched and raises nothing here.
                    __updateAdapterOfArticulo.handle(articulo);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object obtenerTodos(Continuation<? super List<Articulo>> continuation) {
        // The query is acquired outside the callable and released in its finally block, so each
        // call uses and returns exactly one pooled statement.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM articulos ORDER BY nombre ASC", 0);
        // The cancellation signal is passed to execute so cancelling the calling coroutine can
        // interrupt the running query.
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(this.__db, false, _cancellationSignal, new Callable<List<Articulo>>() {
            @Override
            public List<Articulo> call() throws Exception {
                Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Column positions are resolved by name once, before the loop, so the mapping
                    // does not depend on the column order of SELECT *; a missing column throws at
                    // this point.
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfNombre = CursorUtil.getColumnIndexOrThrow(_cursor, "nombre");
                    int _cursorIndexOfCantidad = CursorUtil.getColumnIndexOrThrow(_cursor, "cantidad");
                    int _cursorIndexOfUbicacion = CursorUtil.getColumnIndexOrThrow(_cursor, "ubicacion");
                    int _cursorIndexOfImagenUri = CursorUtil.getColumnIndexOrThrow(_cursor, "imagenUri");
                    // Sized from the row count; an empty table yields an empty list, never null.
                    List<Articulo> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        String _tmpNombre = _cursor.getString(_cursorIndexOfNombre);
                        int _tmpCantidad = _cursor.getInt(_cursorIndexOfCantidad);
                        String _tmpUbicacion = _cursor.getString(_cursorIndexOfUbicacion);
                        // SQL NULL in imagenUri is mapped explicitly to a Java null, matching the
                        // null branch used when binding.
                        String _tmpImagenUri = _cursor.isNull(_cursorIndexOfImagenUri) ? null : _cursor.getString(_cursorIndexOfImagenUri);
                        Articulo _item = new Articulo(_cursor.getInt(_cursorIndexOfId), _tmpNombre, _tmpCantidad, _tmpUbicacion, _tmpImagenUri);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // The cursor is closed before the statement goes back to the pool, and both
                    // happen even when mapping a row throws.
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object obtenerPorId(final int articuloId, Continuation<? super Articulo> continuation) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM articulos WHERE id = ?", 1);
        int _argIndex = 1;
        // The id goes in as a bound parameter at index 1, the only placeholder in the query.
        _statement.bindLong(_argIndex, articuloId);
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(this.__db, false, _cancellationSignal, new Callable<Articulo>() {
            @Override
            public Articulo call() throws Exception {
                Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfNombre = CursorUtil.getColumnIndexOrThrow(_cursor, "nombre");
                    int _cursorIndexOfCantidad = CursorUtil.getColumnIndexOrThrow(_cursor, "cantidad");
                    int _cursorIndexOfUbicacion = CursorUtil.getColumnIndexOrThrow(_cursor, "ubicacion");
                    int _cursorIndexOfImagenUri = CursorUtil.getColumnIndexOrThrow(_cursor, "imagenUri");
                    Articulo _result = null;
                    // Only the first row is read; when no article has this id the method resolves
                    // to null rather than throwing.
                    if (_cursor.moveToFirst()) {
                        String _tmpNombre = _cursor.getString(_cursorIndexOfNombre);
                        int _tmpCantidad = _cursor.getInt(_cursorIndexOfCantidad);
                        String _tmpUbicacion = _cursor.getString(_cursorIndexOfUbicacion);
                        String _tmpImagenUri = _cursor.isNull(_cursorIndexOfImagenUri) ? null : _cursor.getString(_cursorIndexOfImagenUri);
                        _result = new Articulo(_cursor.getInt(_cursorIndexOfId), _tmpNombre, _tmpCantidad, _tmpUbicacion, _tmpImagenUri);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object buscarPorNombre(final String query, Continuation<? super List<Articulo>> continuation) {
        // No ORDER BY here, so results come in whatever order SQLite returns them, unlike
        // obtenerTodos, which sorts by nombre.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM articulos WHERE nombre LIKE ?", 1);
        int _argIndex = 1;
        // The caller's text is bound as the LIKE pattern exactly as given, so wildcards must be
        // supplied by the caller: "%silla%" matches any name containing silla, while plain "silla"
        // matches only that whole name.
        _statement.bindString(_argIndex, query);
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(this.__db, false, _cancellationSignal, new Callable<List<Articulo>>() {
            @Override
            public List<Articulo> call() throws Exception {
                Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfNombre = CursorUtil.getColumnIndexOrThrow(_cursor, "nombre");
                    int _cursorIndexOfCantidad = CursorUtil.getColumnIndexOrThrow(_cursor, "cantidad");
                    int _cursorIndexOfUbicacion = CursorUtil.getColumnIndexOrThrow(_cursor, "ubicacion");
                    int _cursorIndexOfImagenUri = CursorUtil.getColumnIndexOrThrow(_cursor, "imagenUri");
                    // Uses the same row mapping as obtenerTodos; a pattern with no matches gives
                    // an empty list.
                    List<Articulo> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        String _tmpNombre = _cursor.getString(_cursorIndexOfNombre);
                        int _tmpCantidad = _cursor.getInt(_cursorIndexOfCantidad);
                        String _tmpUbicacion = _cursor.getString(_cursorIndexOfUbicacion);
                        String _tmpImagenUri = _cursor.isNull(_cursorIndexOfImagenUri) ? null : _cursor.getString(_cursorIndexOfImagenUri);
                        Articulo _item = new Articulo(_cursor.getInt(_cursorIndexOfId), _tmpNombre, _tmpCantidad, _tmpUbicacion, _tmpImagenUri);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    /**
     * Returns an empty list because no type converter classes are needed for the Articulo columns.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
