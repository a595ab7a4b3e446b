/*
 * Stores and reads diary entries in one table, MainTable, of a SQLite database that
 * SQLiteAssetHelper opens from the app's assets. saveEntry turns an entry into column values,
 * inserts them through insertRow and writes the new row id back into the entry. The three list
 * getters read rows into DiaryEntry objects by column position, newest dateInt first.
 * getEntriesBetween filters in SQL and getEntriesMatching filters in Java. deleteEntry removes one
 * row by pkey, and isFileNameAvailable checks for an exact fileName match.
 */
package rabbitfoot.audiodiary.free;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DiaryDatabase
        extends com.readystatesoftware.sqliteasset.SQLiteAssetHelper
{
    public DiaryDatabase(Context context)
    {
        super(context, "Likhil_ad.db", null, 1);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    /*****************------------Data Manipulations------------*****************/

    /** Inserts a row into the given table and returns its row id **/

    private long insertRow(String tableName, ContentValues valuesToEnter)
    {
        SQLiteDatabase dbObject = this.getWritableDatabase();
        // insert returns the new row id, or -1 when the insert fails; the handle is closed before
        // the id is returned.
        long           insert   = dbObject.insert(tableName, null, valuesToEnter);
        dbObject.close();
        return insert;
    }

    /**
     * Returns true only when the insert gave a row id of 0 or more. The id is cast to int and
     * stored in the entry either way, so a failed save leaves pkey at -1; for example, an id of 12
     * sets pkey to 12 and returns true.
     */
    public boolean saveEntry(DiaryEntry newEntry)
    {
        ContentValues values = new ContentValues();
        values.put("duration", newEntry.getDuration());
        values.put("emotion", newEntry.getEmotion());
        // notes
        if (!newEntry.getNotes()
                .isEmpty()) {
            // Reached only for non-empty notes; an empty string leaves the column out of the
            // insert, so it takes the table's default. getNotes() must not be null, since
            // isEmpty() is called on it.
            values.put("notes", newEntry.getNotes());
        }

        values.put("dateString", newEntry.getDateString());
        values.put("dateInt", newEntry.getDateInt());
        values.put("fileName", newEntry.getFileName());
        values.put("title", newEntry.getTitle());
        long pkey = insertRow("MainTable", values);
        newEntry.setPkey((int) pkey);
        return pkey >= 0;
    }

    //--------GETTERS-----------------
    public ArrayList<DiaryEntry> getAllEntries()
    {
        SQLiteDatabase        dbObject = this.getWritableDatabase();
        ArrayList<DiaryEntry> tempList = new ArrayList<>();
        String query = "select * from MainTable " + "order by dateInt DESC ";
        Cursor cc = dbObject.rawQuery(query, null);
        cc.moveToFirst();
        // The count check keeps the do-while from reading a first row that an empty cursor doesn't
        // have, so an empty table yields an empty list.
        if (cc.getCount() != 0) {
            do {
                // Columns are read by position 0 to 7, so the table's column order must match this
                // constructor's argument order; with select *, an added or reordered column would
                // shift every value.
                tempList.add(new DiaryEntry(cc.getInt(0), cc.getString(1),
                                            cc.getString(2),
                                            cc.getInt(3),
                                            cc.getString(4),
                                            cc.getString(5),
                                            cc.getInt(6),
                                            cc.getString(7)));
            }
            while (cc.moveToNext());
        }
        cc.close();
        return tempList;
    }

    public ArrayList<DiaryEntry> getEntriesBetween(int earliestDate, int latestDate)
    {
        SQLiteDatabase        dbObject = this.getWritableDatabase();
        ArrayList<DiaryEntry> tempList = new ArrayList<DiaryEntry>();

        // Both bounds are inclusive integer comparisons on dateInt; if earliestDate is greater
        // than latestDate, no row matches and the list is empty.
        String query = "select * from MainTable " +
                "where dateInt >= " + earliestDate +
                " and dateInt <= " + latestDate +
                " order by dateInt DESC ";
        Cursor cc = dbObject.rawQuery(query, null);
        cc.moveToFirst();
        if (cc.getCount() != 0) {
            do {
                tempList.add(new DiaryEntry(cc.getInt(0), cc.getString(1),
                                            cc.getString(2),
                                            cc.getInt(3),
                                            cc.getString(4),
                                            cc.getString(5),
                                            cc.getInt(6),
                                            cc.getString(7)));
            }
            while (cc.moveToNext());
        }
        cc.close();
        return tempList;
    }

    public ArrayList<DiaryEntry> getEntriesMatching(String phrase)
    {
        SQLiteDatabase        dbObject = this.getWritableDatabase();
        ArrayList<DiaryEntry> tempList = new ArrayList<DiaryEntry>();
        // Every row is loaded and the phrase test runs per entry in Java, so the result keeps the
        // query's newest-first order.
        String query = "select * from MainTable " + "order by dateInt DESC ";
        Cursor cc = dbObject.rawQuery(query, null);
        cc.moveToFirst();
        if (cc.getCount() != 0) {
            // get matching items
            do {
                DiaryEntry entry = new DiaryEntry(cc.getInt(0), cc.getString(1),
                                                  cc.getString(2),
                                                  cc.getInt(3),
                                                  cc.getString(4),
                                                  cc.getString(5),
                                                  cc.getInt(6),
                                                  cc.getString(7));
                if (entry.fileNameContains(phrase)) {
                    tempList.add(entry);
                }
            }
            while (cc.moveToNext());
        }
        cc.close();
        return tempList;
    }

    public void deleteEntry(int key) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes the row whose pkey equals key; a key with no row deletes nothing.
        db.delete("MainTable", "pkey = " + key, null);
    }


    /**
     * Return true if the fileName is available.
     */
    public boolean isFileNameAvailable(String fileName) {
        SQLiteDatabase dbObject = this.getWritableDatabase();
        String query = "select * from MainTable where fileName = ?";

        // The name is bound as a query argument and compared exactly, so any stored row with the
        // same fileName makes it unavailable.
        Cursor cc = dbObject.rawQuery(query, new String[]{fileName});
        cc.moveToFirst();
        int count = cc.getCount();
        cc.close();
        if (count == 0) {
            // database allows it
            return true;
        } else {
            return false;
        }
    }
}
