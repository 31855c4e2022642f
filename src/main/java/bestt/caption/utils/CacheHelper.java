/*
 * Keeps quotes in one SQLite table keyed by quote id. updateQuote writes all of a quote's fields
 * as one row, replacing any row with the same id, and tags the row with a type label read from
 * string resources: the text label when the quote has no image, the image label otherwise.
 * getQuotes reads back the rows with one such label, newest rowid first, and turns is_liked back
 * into a boolean. The table is created on first open and dropped and rebuilt on any version
 * change, so stored rows do not survive an upgrade.
 */
package bestt.caption.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;

import bestt.caption.diary.R;
import bestt.caption.model.Quote;

/** A local store of the quotes whose like was toggled, one row a quote id, kept by type. */
public class CacheHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "quotes_cache.db";
    /**
     * Raising this runs onUpgrade, which throws away every cached row.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_QUOTES = "quotes";

    /**
     * Held only to resolve the type labels in updateQuote.
     */
    private Context context;

    public CacheHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_QUOTES + " (id TEXT PRIMARY KEY, cat_id TEXT, category_name TEXT,"
                + " image TEXT, image_name TEXT, quote TEXT, like_count TEXT, is_liked INTEGER,"
                + " view_count TEXT, downloads TEXT, type TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_QUOTES);
        onCreate(db);
    }

    /** Inserts the quote, or replaces the row already stored for its id. */
    public void updateQuote(Quote quote) {
        ContentValues values = new ContentValues();
        values.put("id", quote.getId());
        values.put("cat_id", quote.getCatId());
        values.put("category_name", quote.getCategoryName());
        values.put("image", quote.getImage());
        values.put("image_name", quote.getImageName());
        values.put("quote", quote.getQuote());
        values.put("like_count", quote.getLikeCount());
        // A null isLiked is stored as 0, the same as false.
        values.put("is_liked", Boolean.TRUE.equals(quote.getIsLiked()) ? 1 : 0);
        values.put("view_count", quote.getViewCount());
        values.put("downloads", quote.getDownloads());
        // The type column holds the resource's current text, so getQuotes only finds these rows
        // when it is passed the string from the same resource.
        values.put("type", context.getString(TextUtils.isEmpty(quote.getImage()) ? R.string.text : R.string.image));
        // REPLACE deletes the old row and inserts a new one, so a quote stored again gets a new
        // rowid and moves to the front of getQuotes' order.
        getWritableDatabase().insertWithOnConflict(TABLE_QUOTES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The stored quotes of one type (R.string.image or R.string.text), the last stored first. */
    public ArrayList<Quote> getQuotes(String type) {
        ArrayList<Quote> quotes = new ArrayList<>();
        // rowid DESC puts the most recently inserted or replaced rows first.
        Cursor cursor = getReadableDatabase().query(TABLE_QUOTES, null, "type = ?", new String[]{type},
                null, null, "rowid DESC");
        while (cursor.moveToNext()) {
            quotes.add(new Quote(
                    cursor.getString(cursor.getColumnIndexOrThrow("id")),
                    cursor.getString(cursor.getColumnIndexOrThrow("cat_id")),
                    cursor.getString(cursor.getColumnIndexOrThrow("category_name")),
                    cursor.getString(cursor.getColumnIndexOrThrow("image")),
                    cursor.getString(cursor.getColumnIndexOrThrow("image_name")),
                    cursor.getString(cursor.getColumnIndexOrThrow("quote")),
                    cursor.getString(cursor.getColumnIndexOrThrow("like_count")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("is_liked")) == 1,
                    cursor.getString(cursor.getColumnIndexOrThrow("view_count")),
                    cursor.getString(cursor.getColumnIndexOrThrow("downloads"))));
        }
        cursor.close();
        return quotes;
    }
}
