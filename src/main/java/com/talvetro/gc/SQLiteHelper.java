/*
 * Keeps one process-wide helper for the "dgc.db" SQLite database at schema version 2, with three
 * tables: tokens, sns_tokens and products. getDb is the usual entry point and hands out a writable
 * database from that shared helper. A version change drops all three tables and rebuilds them, so
 * stored rows do not survive an upgrade.
 */
package com.talvetro.gc;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "dgc.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, which discards all
     * their data.
     */
    private static final int DATABASE_VERSION = 2;
    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed helper
     * to other threads.
     */
    private static volatile SQLiteHelper sInstance;

    public static SQLiteDatabase getDb(Context context) {
        return SQLiteHelper.getInstance(context).getWritableDatabase();
    }

    /**
     * The outer check skips locking once the helper exists; the inner check under the class lock
     * keeps two racing threads from creating two helpers.
     */
    public static SQLiteHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (SQLiteHelper.class) {
                if (sInstance == null) {
                    // The application context is kept so the helper does not hold an Activity;
                    // contexts passed on later calls are ignored.
                    context = context.getApplicationContext();
                    sInstance = new SQLiteHelper(context);
                }
            }
        }
        return sInstance;
    }

    private SQLiteHelper(Context ctx) {
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * SQLiteOpenHelper calls this when the database file is first created; IF NOT EXISTS also lets
     * onUpgrade reuse it after dropping the tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder(128);

        sb.append("CREATE TABLE IF NOT EXISTS ").append("tokens").append("(");
        sb.append("_id").append(" INTEGER PRIMARY KEY, ");
        sb.append("game_pkg").append(" TEXT NOT NULL, ");
        sb.append("player_id").append(" TEXT NOT NULL, ");
        sb.append("access_token").append(" TEXT NOT NULL, ");
        sb.append("token_secret").append(" TEXT NOT NULL)");

        db.execSQL(sb.toString());

        // Empties the builder so the second CREATE statement can reuse it.
        sb.setLength(0);
        sb.append("CREATE TABLE IF NOT EXISTS ").append("sns_tokens").append("(");
        sb.append("_id").append(" INTEGER PRIMARY KEY, ");
        sb.append("user_name").append(" TEXT NOT NULL, ");
        sb.append("type").append(" TEXT NOT NULL, ");
        sb.append("token_key").append(" TEXT NOT NULL, ");
        sb.append("token_secret").append(" TEXT NOT NULL)");

        db.execSQL(sb.toString());
        // The _owned, _num and _consumable columns default to 0 when an insert omits them.
        db.execSQL("CREATE TABLE IF NOT EXISTS products(_id INTEGER PRIMARY KEY, _name TEXT, _identifier TEXT, _icon TEXT, _price TEXT, _owned INTEGER DEFAULT 0, _num INTEGER DEFAULT 0, _player_id INTEGER" +
                ",_consumable INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // discard old data
        db.execSQL("DROP TABLE IF EXISTS tokens");
        db.execSQL("DROP TABLE IF EXISTS sns_tokens");
        db.execSQL("DROP TABLE IF EXISTS products");

        // recreate table
        onCreate(db);
    }
}
