/*
 * Opens the local SQLite database "wotd", version 4, whose single table "words" holds one row per
 * word: its date, type and language pair, the word and phrase in each language, their
 * romanizations and a fetch time. onCreate and onUpgrade run the same CREATE statement.
 */
package com.fenbevan.android.wotd;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class WotdDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "wotd";
    private static final int DATABASE_VERSION = 4;
    private static final String WORD_TABLE_CREATE =
                "CREATE TABLE words (wotdDate date, wordType text, " +	
		"langFrom text, langTo text, langFromWord text, langToWord text, " +
		"langFromPhrase text, langToPhrase text, " +
		"langFromWordRom text, langToWordRom text, langFromPhraseRom text, langToPhraseRom text, " +
		"fetchTime integer);";

    WotdDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(WORD_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// An upgrade from any version below 4 creates the table. An upgrade from version 4 or
    	// later changes nothing.
    	if (oldVersion < 4)
    		db.execSQL(WORD_TABLE_CREATE);
    }
}
