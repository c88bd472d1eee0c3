// Stand-in for LitePal (not served here): stores each model class in an SQLite table over its fields.
// Only the members the app calls; values always go in as parameters.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.crud.LitePalSupport;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class LitePal {
    private static SQLiteOpenHelper helper;
    private static final Set<Class<?>> created = new HashSet<>();

    private LitePal() {
    }

    /**
     * LitePal reads the database name, version and model classes from litepal.xml, but this stub
     * always opens litepal.db at version 1, and its create and upgrade hooks do nothing.
     */
    public static void initialize(Context context) {
        synchronized (LitePal.class) {
            created.clear();
            helper = new SQLiteOpenHelper(context.getApplicationContext(), "litepal.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        List<T> list = new ArrayList<>();
        try (Cursor cursor = database(modelClass).query(table(modelClass), null, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                T model = modelClass.getDeclaredConstructor().newInstance();
                for (Field field : columns(modelClass)) {
                    read(cursor, cursor.getColumnIndexOrThrow(field.getName()), field, model);
                }
                if (model instanceof LitePalSupport) {
                    ((LitePalSupport) model).assignId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
                }
                list.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    /** Sets the given columns of the row with this id; returns the number of rows changed. */
    public static int update(Class<?> modelClass, ContentValues values, long id) {
        return database(modelClass).update(table(modelClass), values, "id = ?", new String[]{String.valueOf(id)});
    }

    /** Inserts the model's fields as a new row and returns its id, or -1. */
    public static long insert(Object model) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(model.getClass())) {
                Object value = field.get(model);
                if (value == null) values.putNull(field.getName());
                else if (value instanceof Boolean) values.put(field.getName(), (Boolean) value ? 1 : 0);
                else values.put(field.getName(), value.toString());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return database(model.getClass()).insert(table(model.getClass()), null, values);
    }

    private static String table(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase();
    }

    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.getName().equals("id")) continue;
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static SQLiteDatabase database(Class<?> modelClass) {
        synchronized (LitePal.class) {
            if (helper == null) throw new IllegalStateException("LitePal.initialize was not called");
            SQLiteDatabase db = helper.getWritableDatabase();
            // Each model's table is made here, the first time its class is used after initialize,
            // where LitePal makes the tables of the classes listed in litepal.xml.
            if (created.add(modelClass)) {
                StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table(modelClass))
                        .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
                for (Field field : columns(modelClass)) {
                    sql.append(", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
                }
                db.execSQL(sql.append(')').toString());
            }
            return db;
        }
    }

    private static String sqlType(Class<?> type) {
        if (type == float.class || type == double.class || type == Float.class || type == Double.class) return "REAL";
        if (type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Boolean.class) return "INTEGER";
        return "TEXT";
    }

    /**
     * LitePal also maps short, char, byte[] and Date fields, but any field type not listed below
     * throws IllegalStateException when a row is read.
     */
    private static void read(Cursor cursor, int index, Field field, Object model) throws IllegalAccessException {
        Class<?> type = field.getType();
        if (cursor.isNull(index) && !type.isPrimitive()) field.set(model, null);
        else if (type == String.class) field.set(model, cursor.getString(index));
        else if (type == int.class || type == Integer.class) field.set(model, cursor.getInt(index));
        else if (type == long.class || type == Long.class) field.set(model, cursor.getLong(index));
        else if (type == boolean.class || type == Boolean.class) field.set(model, cursor.getInt(index) != 0);
        else if (type == float.class || type == Float.class) field.set(model, cursor.getFloat(index));
        else if (type == double.class || type == Double.class) field.set(model, cursor.getDouble(index));
        else throw new IllegalStateException("Unsupported column type " + type);
    }
}
