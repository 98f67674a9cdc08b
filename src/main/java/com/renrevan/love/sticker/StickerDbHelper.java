/*
 * Keeps a SQLite table, T_BR_EMO_STAR, of sticker names in card.db, where context holds the name
 * and length its character count. insertIfAbsent adds a name once, creating the table first if
 * needed. getStickers reads the names back shortest first and resolves each to a drawable,
 * removing rows whose drawable is gone; hasContext and deleteByContext look up or remove one name.
 * Each public method opens its own database handle and closes it before returning, so no handle is
 * shared and the calls need no order. Errors are swallowed and turned into false or empty results.
 */
package com.renrevan.love.sticker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;

public class StickerDbHelper extends SQLiteOpenHelper {
    public static String dbName = "card.db";

    public StickerDbHelper(Context context) {
        // Schema version 2; opening a database stored at version 1 runs onUpgrade starting from 1.
        super(context, dbName, null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS T_BR_EMO_STAR (id INTEGER PRIMARY KEY AUTOINCREMENT," + "context TEXT NOT NULL,"
                + "category TEXT,"
                + "source_id INTEGER,"
                + "length INTEGER,"
                + "other TEXT," + "update" + "TEXT) ");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Walks each version step in turn, so a jump of several versions applies every migration
        // in order; only the step from 1 to 2 has work.
        for(int ver = oldVersion; ver < newVersion; ver++) {
            switch (ver) {
                case 1: {
                    // Remove stickers that are no longer shipped
                    ArrayList<String> names = new ArrayList<>();
                    // Together the three loops build 44 names: smile02_36 to smile02_48 (13),
                    // smile03_30 to smile03_41 (12) and smile04_36 to smile04_54 (19).
                    for (int i = 36; i < 49; i++)
                        names.add("smile02_" + i);
                    for (int i = 30; i < 42; i++)
                        names.add("smile03_" + i);
                    for (int i = 36; i < 55; i++)
                        names.add("smile04_" + i);
                    // Uses the db handed to onUpgrade rather than opening a new one, so the delete
                    // runs inside the upgrade's transaction.
                    deleteContexts(db, names);
                    break;
                }
            }
        }
    }
    public void deleteContexts(SQLiteDatabase db, ArrayList<String> names) {
        try{
            // One "?" per name, joined by commas, e.g. three names give "?, ?, ?", so the names
            // are bound as arguments instead of pasted into the SQL.
            String placeholders = TextUtils.join(", ", Collections.nCopies(names.size(), "?"));
            db.execSQL("DELETE FROM T_BR_EMO_STAR WHERE context IN (" + placeholders + ");", names.toArray());
        }catch (Exception e)
        {
            // The failure is only printed; the caller gets no error.
            e.printStackTrace();
        }
    }
    public void createTable() {
        // Opens and closes its own handle; insertIfAbsent calls it before opening its own writable
        // handle.
        SQLiteDatabase db = getReadableDatabase();
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS T_BR_EMO_STAR (id INTEGER PRIMARY KEY AUTOINCREMENT," + "context TEXT NOT NULL,"
                    + "category TEXT,"
                    + "source_id INTEGER,"
                    + "length INTEGER,"
                    + "other TEXT," + "update" + "TEXT) ");
        } catch (Exception e) {
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Returns true only when at least one row has exactly this name, and false when none match or
     * the query throws.
     */
    public boolean hasContext(String name) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            String sql = "SELECT source_id FROM T_BR_EMO_STAR " + "WHERE context = ?";
            // String.valueOf turns a null name into the text "null", which is then searched for.
            cursor = db.rawQuery(sql, new String[]{
                    String.valueOf(name)
            });
            int count = cursor.getCount();
                if (count > 0)
                    return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null) {
                try {
                    db.close();
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

    /**
     * Returns true whenever the delete runs, including when no row matched, and false only when it
     * throws.
     */
    public boolean deleteByContext(String name) {
        int result = -1;
        SQLiteDatabase db = getWritableDatabase();
        try {
            result = db.delete("T_BR_EMO_STAR", "context=?", new String[]{String.valueOf(name)});
            if (result < 0) {
                return false;
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (Exception e) {
                }
            }
        }
        return true;
    }


    public ArrayList<PreviewItem> getStickers(Context context) {
        ArrayList<PreviewItem> stickers = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        try {
            // Rows come back by stored name length, e.g. "smile02_5" (9 characters) before
            // "smile04_21" (10); rows of equal length have no set order.
            String sql = "SELECT context,source_id FROM T_BR_EMO_STAR ORDER BY length ASC";
            Cursor cursor = db.rawQuery(sql, new String[0]);
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                int resId = StickerShare.getDrawableId(context, name);
                // getIdentifier returns 0 when the app has no drawable of that name.
                if(resId ==0) {
                    // Drop entries whose drawable no longer exists
                    db.delete("T_BR_EMO_STAR", "context=?", new String[]{String.valueOf(name)});
                }else
                    stickers.add(new PreviewItem(resId, name));
            }
            cursor.close();
        } catch (Exception e) {
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (Exception e) {
                }
            }
        }
        // Holds the items read before any failure, so an error partway through the scan yields a
        // partial or empty list.
        return stickers;
    }


    /**
     * Returns true when the name is already stored or was just inserted; returns false for null or
     * blank input, a failed insert or any exception.
     */
    public boolean insertIfAbsent(String name) {
        if ((name == null) || ("".equals(name.trim())))
            return false;
        SQLiteDatabase db = null;
        try {
            // tableExists and createTable each open and close their own handle, so this check
            // finishes before db is opened below.
            if (!tableExists("T_BR_EMO_STAR"))
                createTable();
            db = getWritableDatabase();
            Cursor cursor = db.rawQuery("select context from T_BR_EMO_STAR where context = ? ", new String[]{
                    name
            });
            int count = cursor.getCount();
            // An existing name counts as success without a second insert, so names added here get
            // at most one row each.
            if (count > 0) {
                cursor.close();
                return true;
            }
            cursor.close();

            ContentValues contentValues = new ContentValues();
            contentValues.put("context", name);
            // Stores the name's character count, the sort key getStickers orders by; source_id is
            // left unset.
            contentValues.put("length", Integer.valueOf(name.length()));
            contentValues.put("other", "");

            // insert returns -1 on failure, which leads to the false result below.
            long id = db.insert("T_BR_EMO_STAR", null, contentValues);
            if (id != -1) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) try {
                db.close();
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Counts matching entries in sqlite_master. The name is trimmed, so " T_BR_EMO_STAR " still
     * matches; the result is false on null, no match or an error.
     */
    public boolean tableExists(String tableName) {
        if (tableName == null) {
            return false;
        }
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        int count = 0;
        boolean exists = false;
        try {
            String sql = "select count(*) as c from sqlite_master where type ='table' and name = ? ";
            cursor = db.rawQuery(sql, new String[]{tableName.trim()});
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
                if (count > 0) {
                    exists = true;
                }
            }

            cursor.close();
        } catch (Exception e) {
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (Exception e) {
                }
            }
        }
        return exists;
    }
}
