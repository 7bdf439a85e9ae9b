/*
 * Opens gfutils.db, version 1, with table game_login holding one G_GameId per G_Game key; an
 * upgrade drops the table and recreates it, losing stored sign-ins.
 */
package com.telvinex.gfutils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLObj extends SQLiteOpenHelper {

	public SQLObj(Context context) {
		super(context, "gfutils.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE game_login (G_Game TEXT PRIMARY KEY, G_GameId TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS game_login");
		onCreate(db);
	}
}
