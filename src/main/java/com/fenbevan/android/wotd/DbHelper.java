/*
 * Stores Word objects in the SQLite words table and reads them back by language pair and date.
 * saveWord binds each Word field into a parameterized insert. getWord runs a parameterized select
 * and rebuilds a Word from the first matching row, returning null when no row matches or either
 * phrase is empty.
 */
package com.fenbevan.android.wotd;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenbevan.android.translator.util.Utilities;

class DbHelper {

    private WotdDatabaseHelper dbHelper;

    /**
     * Each saveWord or getWord call replaces this with the handle it opened.
     */
    private SQLiteDatabase database;

    public DbHelper(Context context) {
        dbHelper = new WotdDatabaseHelper(context);
    }

    private static final String INSERT_WOTD_SQL = "INSERT INTO words " +
            " (wotdDate, wordType, langFrom, langTo, langFromWord, langToWord, langFromPhrase, langToPhrase, langFromWordRom," +
            " langToWordRom, langFromPhraseRom, langToPhraseRom, fetchTime) " +
            "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";

    /**
     * fetchTime is stored as Word keeps it, already shifted by Word's offset, so getWord can
     * restore it unchanged.
     */
    public void saveWord(Word word) {
        database = dbHelper.getWritableDatabase();
        database.execSQL(INSERT_WOTD_SQL, new Object[]{
                word.date,
                word.wordType,
                word.getLangFrom(),
                word.getLangTo(),
                word.getLangFromWord(),
                word.getLangToWord(),
                word.getLangFromPhrase(),
                word.getLangToPhrase(),
                word.getLangFromWordRomanization(),
                word.getLangToWordRomanization(),
                word.getLangFromPhraseRomanization(),
                word.getLangToPhraseRomanization(),
                word.getFetchTime()
        });
    }

    private static final String FIND_WOTD_SQL = "SELECT * FROM words " +
            "WHERE langFrom = ? and langTo = ? and wotdDate = ?";

    public Word getWord(String langFrom, String langTo, String wotdDate) {
        database = dbHelper.getReadableDatabase();
        // rawQuery string arguments may not be null, so a missing date is matched as an empty
        // string.
        Cursor cursor = database.rawQuery(FIND_WOTD_SQL, new String[]{langFrom, langTo, wotdDate == null ? "" : wotdDate});
        Word word = null;
        if (cursor.moveToFirst()) {
            word = new Word();
            // The date comes from the argument, so a null argument stays null here even though the
            // row matched on the empty string.
            word.date = wotdDate;
            // SELECT * is read by position, so positions 1 and 4 to 12 must follow the table's
            // column order; the language columns are skipped because the arguments supply them.
            word.wordType = cursor.getString(1);
            word.setLangFrom(langFrom);
            word.setLangTo(langTo);
            word.setLangFromWord(cursor.getString(4));
            word.setLangToWord(cursor.getString(5));
            word.setLangFromPhrase(cursor.getString(6));
            word.setLangToPhrase(cursor.getString(7));
            word.setLangFromWordRomanization(cursor.getString(8));
            word.setLangToWordRomanization(cursor.getString(9));
            word.setLangFromPhraseRomanization(cursor.getString(10));
            word.setLangToPhraseRomanization(cursor.getString(11));
            word.setFetchTime(cursor.getLong(12));
        }
        cursor.close();
        if (word != null && (Utilities.isEmpty(word.getLangFromPhrase()) || Utilities.isEmpty(word.getLangToPhrase()))) {
            // Entries without both phrases are treated as missing
            word = null;
        }
        return word;
    }
}
