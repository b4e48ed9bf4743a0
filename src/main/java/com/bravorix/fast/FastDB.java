/*
 * Maps objects to SQLite rows by reflection. table() picks the key field and, the first time this
 * instance sees a class, issues CREATE TABLE IF NOT EXISTS. values() turns every non-key column
 * into ContentValues, and query() rebuilds objects through the no-arg constructor, filling the
 * fields that have a matching column. Every insert, update, delete and query calls table() first,
 * so tables are created lazily. An existing table is never altered, even when fields are added to
 * the class later.
 */
package com.bravorix.fast;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravorix.fast.db.table.ID;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stores plain entities in SQLite, one table per class built from its public non-static fields
 * (String, int, long, boolean, float, double). The key is the @ID field, else the field named "id";
 * an int or long key left at 0 is assigned by the database on insert and written back to the
 * entity. Keys are matched as text, so a long id finds a row whose String key holds the same digits.
 */
public class FastDB {

    /**
     * Used when create is given a null name.
     */
    private static final String DEFAULT_NAME = "fast.db";

    private final SQLiteDatabase mDb;
    /**
     * Classes whose CREATE TABLE this instance has already issued. A new FastDB issues the
     * statement again, which IF NOT EXISTS turns into a no-op for a table already on disk.
     */
    private final Set<Class<?>> mTables = new HashSet<Class<?>>();

    private FastDB(Context context, String dbName) {
        // Opened with the application context, so the database handle does not hold the caller's
        // Activity.
        mDb = context.getApplicationContext().openOrCreateDatabase(dbName == null ? DEFAULT_NAME : dbName,
                Context.MODE_PRIVATE, null);
    }

    public static FastDB create(Context context, String dbName) {
        return new FastDB(context, dbName);
    }

    public void insert(Object entity) {
        Class<?> c = entity.getClass();
        Field key = table(c);
        ContentValues values = values(entity, key);
        Object id = get(key, entity);
        // Only an int or long key equal to 0 counts as generated. The key is then left out of
        // values, and the INTEGER PRIMARY KEY AUTOINCREMENT column assigns the next id.
        boolean generated = isNumeric(key) && ((Number) id).longValue() == 0;
        if (!generated) {
            // Any other key is stored as text: a long 42 becomes "42", and an INTEGER key column's
            // affinity turns it back into a number.
            values.put(key.getName(), id == null ? null : String.valueOf(id));
        }
        // insert returns -1 on failure, for example a duplicate key, and the entity's key is then
        // left untouched.
        long rowId = mDb.insert(tableName(c), null, values);
        if (generated && rowId != -1) {
            set(key, entity, rowId);
        }
    }

    public void update(Object entity) {
        Class<?> c = entity.getClass();
        Field key = table(c);
        // Every non-key column is rewritten, nulls included. The key is bound as text, so a long 7
        // matches a row whose key is 7.
        mDb.update(tableName(c), values(entity, key), key.getName() + "=?",
                new String[]{String.valueOf(get(key, entity))});
    }

    public void delete(Object entity) {
        Field key = table(entity.getClass());
        // Reads the key from the entity and hands off to the class-and-id overload.
        delete(entity.getClass(), get(key, entity));
    }

    public void delete(Class<?> c, Object id) {
        Field key = table(c);
        // Deleting an id that matches no row removes nothing and is not an error.
        mDb.delete(tableName(c), key.getName() + "=?", new String[]{String.valueOf(id)});
    }

    public <T> T queryById(Class<T> c, Object id) {
        // table() supplies the key column name and creates the table if needed. A primary key
        // matches at most one row, so the first element is the answer and an empty list means
        // null.
        List<T> list = query(c, table(c).getName() + "=?", new String[]{String.valueOf(id)});
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> List<T> queryAll(Class<T> c) {
        // Called only for its side effect: without it, a SELECT on a table never created would
        // fail.
        table(c);
        return query(c, null, null);
    }

    private <T> List<T> query(Class<T> c, String where, String[] args) {
        List<T> list = new ArrayList<T>();
        // Ordered by rowid, which for an int or long key is the key itself.
        Cursor cursor = mDb.query(tableName(c), null, where, args, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                // Needs an accessible no-arg constructor; any failure here is wrapped in the
                // RuntimeException below.
                T entity = c.newInstance();
                for (Field f : fields(c)) {
                    int i = cursor.getColumnIndex(f.getName());
                    // A column missing from an older table, or an SQL NULL, leaves the field at
                    // the value the constructor gave it.
                    if (i < 0 || cursor.isNull(i)) continue;
                    Class<?> t = f.getType();
                    // fields() admits only the six column types, so the last branch covers double
                    // and Double. Booleans are read back from the 1/0 that values() writes.
                    if (t == String.class) f.set(entity, cursor.getString(i));
                    else if (t == int.class || t == Integer.class) f.set(entity, cursor.getInt(i));
                    else if (t == long.class || t == Long.class) f.set(entity, cursor.getLong(i));
                    else if (t == boolean.class || t == Boolean.class) f.set(entity, cursor.getInt(i) != 0);
                    else if (t == float.class || t == Float.class) f.set(entity, cursor.getFloat(i));
                    else f.set(entity, cursor.getDouble(i));
                }
                list.add(entity);
            }
        } catch (Exception e) {
            // Reflection and cursor errors both end up here, wrapped with the class name.
            throw new RuntimeException("cannot read " + c.getName(), e);
        } finally {
            // Closed on success and on failure alike.
            cursor.close();
        }
        return list;
    }

    /** Creates the class's table on first use and returns its key field. */
    private Field table(Class<?> c) {
        // An @ID field takes precedence over a field named id. If several fields carry @ID, the
        // last one getFields returns is the key.
        Field key = null;
        for (Field f : fields(c)) {
            if (f.isAnnotationPresent(ID.class)) key = f;
        }
        if (key == null) {
            for (Field f : fields(c)) {
                if (f.getName().equals("id")) key = f;
            }
        }
        if (key == null) {
            // Also thrown when the key field's type has no column type, because fields() skips
            // such a field and it is never found.
            throw new IllegalArgumentException(c.getName() + " has no @ID or id field");
        }
        // add returns false for a class already seen, so the DDL runs once per class per instance.
        if (mTables.add(c)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(c)).append(" (");
            String sep = "";
            for (Field f : fields(c)) {
                sql.append(sep).append(f.getName());
                if (f.equals(key)) {
                    // An int or long key becomes an alias of rowid, which is why insert can write
                    // the returned row id back as the key. Every other key type is TEXT PRIMARY
                    // KEY.
                    sql.append(isNumeric(f) ? " INTEGER PRIMARY KEY AUTOINCREMENT" : " TEXT PRIMARY KEY");
                } else {
                    // columnType starts with a space, so a column reads, for example, "age
                    // INTEGER".
                    sql.append(columnType(f.getType()));
                }
                sep = ", ";
            }
            mDb.execSQL(sql.append(")").toString());
        }
        return key;
    }

    private static String tableName(Class<?> c) {
        // For example, a.b.Outer$Inner becomes a_b_Outer_Inner, which works as an unquoted SQL
        // name.
        return c.getName().replace('.', '_').replace('$', '_');
    }

    private static List<Field> fields(Class<?> c) {
        List<Field> list = new ArrayList<Field>();
        // getFields returns public fields only, inherited ones included. Static fields and fields
        // of other types are not columns.
        for (Field f : c.getFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && columnType(f.getType()) != null) list.add(f);
        }
        return list;
    }

    private static String columnType(Class<?> t) {
        if (t == String.class) return " TEXT";
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class) return " INTEGER";
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) return " REAL";
        // null marks an unsupported type, and fields() uses that as its filter.
        return null;
    }

    private static boolean isNumeric(Field f) {
        Class<?> t = f.getType();
        // Decides both the autoincrement column type and the rule in insert that a key of 0 means
        // generate.
        return t == int.class || t == Integer.class || t == long.class || t == Long.class;
    }

    private static ContentValues values(Object entity, Field key) {
        ContentValues values = new ContentValues();
        for (Field f : fields(entity.getClass())) {
            // The key is excluded: insert adds it back unless it is generated, and update only
            // matches on it.
            if (f.equals(key)) continue;
            Object v = get(f, entity);
            // Booleans go in as 1/0 to fit the INTEGER column, int and long as long, and float and
            // double as double.
            if (v == null) values.putNull(f.getName());
            else if (v instanceof Boolean) values.put(f.getName(), (Boolean) v ? 1 : 0);
            else if (v instanceof String) values.put(f.getName(), (String) v);
            else if (v instanceof Integer || v instanceof Long) values.put(f.getName(), ((Number) v).longValue());
            else values.put(f.getName(), ((Number) v).doubleValue());
        }
        return values;
    }

    private static Object get(Field f, Object entity) {
        try {
            return f.get(entity);
        } catch (IllegalAccessException e) {
            // Rethrown unchecked, so callers need no try block.
            throw new RuntimeException(e);
        }
    }

    private static void set(Field key, Object entity, long id) {
        try {
            // The cast is required because Field.set will not narrow a Long into an int field.
            if (key.getType() == int.class || key.getType() == Integer.class) key.set(entity, (int) id);
            else key.set(entity, id);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

}
