/*
 * Keeps one SQLite database that holds a paint color library and user swatch records, and answers
 * the app's queries against both. When the database is first created, or opened at a higher
 * version, the library table is cleared and a background import starts. That import reads every
 * CSV asset under colorLibrary, converts its XYZ columns to Lab and bulk inserts the rows through
 * the content resolver. Swatches are grouped by customer and room. Every query and every swatch
 * delete or rename uses the cached database handle, while swatch inserts and library imports go
 * through the content resolver.
 */
package com.dalsatra.nixpaintComex.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.nix.dalsatra_lib.ColorConverter;
import com.nix.dalsatra_lib.ReferenceWhite;
import com.dalsatra.nixpaintComex.util.CollectionPaint;
import com.dalsatra.nixpaintComex.util.PaintColor;
import com.dalsatra.nixpaintComex.util.ProviderUris;
import com.opencsv.CSVReader;

import org.apache.commons.lang3.math.NumberUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Singleton helper. Callers get it through getInstance, and every query method reads through the
 * single handle cached in database.
 */
public class InteriorDatabaseHelper extends SQLiteOpenHelper {
  /**
   * Shared instance created lazily by getInstance under the class lock.
   */
  private static InteriorDatabaseHelper instance;

  /**
   * Raising this number makes the next open run onUpgrade, which empties the library table and
   * reimports it while leaving swatch rows in place.
   */
  private static int databaseVersion = 13;
  private static String databaseName = "interior.db";
  /**
   * Cached handle returned by both getReadableDatabase and getWritableDatabase, so every query
   * shares one connection.
   */
  private SQLiteDatabase database;

  private InteriorDatabaseHelper(Context context) {
    super(context, databaseName, null, databaseVersion);
    // Context must be assigned before the next line, because opening the database can run onCreate
    // or onUpgrade, and those reach resetLibrary and importLibrary, which both read context.
    this.context = context;
    // Opens the database eagerly, so the query methods can use database without null checks once
    // construction returns.
    database = getWritableDatabase();
  }

  /**
   * Swatch rows repeat every library column and add scan Lab values, customer, room and a user
   * note, so a library color can be copied into a swatch field by field.
   */
  private void createSwatchesTable(SQLiteDatabase db) {
    StringBuffer stringBuffer = new StringBuffer();
    stringBuffer.append("create table swatches_list(")
        .append("_id INTEGER PRIMARY KEY, ")
        .append("duplicate_id INTEGER, ")
        .append("country TEXT, ")
        .append("province TEXT, ")
        .append("brand_name TEXT, ")
        .append("collection_name TEXT, ")
        .append("color_number TEXT, ")
        .append("color_name TEXT, ")
        .append("reference_L FLOAT, ")
        .append("reference_a FLOAT, ")
        .append("reference_b FLOAT, ")
        .append("note_1 TEXT, ")
        .append("note_2 TEXT, ")
        .append("note_3 TEXT, ")
        .append("note_4 TEXT, ")
        .append("note_5 TEXT, ")
        .append("note_6 TEXT, ")
        .append("note_7 TEXT, ")
        .append("note_8 TEXT, ")
        .append("note_9 TEXT, ")
        .append("note_10 TEXT, ")
        .append("scan_L FLOAT, ")
        .append("scan_A FLOAT, ")
        .append("scan_B FLOAT, ")
        .append("customer_name TEXT, ")
        .append("room_name TEXT, ")
        .append("note_user TEXT ); ");

    db.execSQL(stringBuffer.toString());
  }

  /**
   * Library rows carry only reference data: identity, location, brand, collection, number, name,
   * reference Lab and ten note columns.
   */
  private void createLibraryTable(SQLiteDatabase db) {
    StringBuffer stringBuffer = new StringBuffer();
    stringBuffer.append("create table library_list(")
        .append("_id INTEGER PRIMARY KEY, ")
        .append("duplicate_id INTEGER, ")
        .append("country TEXT, ")
        .append("province TEXT, ")
        .append("brand_name TEXT, ")
        .append("collection_name TEXT, ")
        .append("color_number TEXT, ")
        .append("color_name TEXT, ")
        .append("reference_L FLOAT, ")
        .append("reference_a FLOAT, ")
        .append("reference_b FLOAT, ")
        .append("note_1 TEXT, ")
        .append("note_2 TEXT, ")
        .append("note_3 TEXT, ")
        .append("note_4 TEXT, ")
        .append("note_5 TEXT, ")
        .append("note_6 TEXT, ")
        .append("note_7 TEXT, ")
        .append("note_8 TEXT, ")
        .append("note_9 TEXT, ")
        .append("note_10 TEXT ); ");

    db.execSQL(stringBuffer.toString());
  }

  /**
   * Returns every library color in one brand and collection, with the two values bound as
   * parameters.
   */
  private ArrayList<PaintColor> queryLibraryByBrandAndCollection(String brand, String collection) {
    String query =
        "SELECT * FROM library_list WHERE brand_name = ? AND collection_name = ?";
    String[] args = {brand, collection};
    return queryColorEntries(query, args);
  }

  /**
   * Starts the asynchronous CSV import and returns at once; rows keep arriving after onCreate or
   * onUpgrade has finished. With no context it does nothing.
   */
  private void importLibrary() {
    if (context == null) {
      return;
    }
    InteriorDatabaseHelper.ImportCallback importCallback = new InteriorDatabaseHelper.ImportCallback() {
      @Override
      public void onImportStart(String name) {
        // Marks the import as running, so callers can poll importing while rows are still being
        // inserted.
        importing = true;
      }

      @Override
      public void onImportFinish(String name, boolean success) {
        // Cleared on the main thread once the background task ends, before the listener runs, so
        // the listener sees importing as false.
        importing = false;
        if (changeListener != null) {
          changeListener.onChanged();
        }
      }
    };

    InteriorDatabaseHelper.importCsvLibrary(context, importCallback);
  }

  /**
   * True between onPreExecute and onPostExecute of the most recent import.
   */
  public Boolean importing = false;
  private Context context;


  @Override
  public SQLiteDatabase getReadableDatabase() {
    return getWritableDatabase();
  }

  @Override
  public SQLiteDatabase getWritableDatabase() {
    // The first call goes to SQLiteOpenHelper, which opens the file and may run onCreate or
    // onUpgrade; later calls reuse the stored handle.
    if (database == null) {
      database = super.getWritableDatabase();
    }
    return database;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // Only the library table is built here; the swatches table is created by the onUpgrade call
    // below through its oldVersion of 1.
    createLibraryTable(db);
    onUpgrade(db, 1, databaseVersion); // Creates the swatches table and imports the library
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // The swatches table is created only when coming from version 1, which is the path onCreate
    // takes. An upgrade from any later version expects the table to exist already.
    if (oldVersion == 1) {
      createSwatchesTable(db);
    }
    // For a fresh database, 13 > 1, so the empty library is reset, which clears the saved
    // selections. A real upgrade such as 12 to 13 also wipes library rows before the reimport
    // below.
    if (newVersion > oldVersion) {
      resetLibrary(db);
    }
    // Runs on every call, so each create or upgrade ends with a full reimport of the CSV assets.
    importLibrary();
  }

  public static synchronized InteriorDatabaseHelper getInstance(Context context) {
    if (instance == null) {
      // Stores the application context instead of the caller's, so the singleton holds a context
      // that lives as long as the process.
      instance = new InteriorDatabaseHelper(context.getApplicationContext());
    }
    return instance;
  }

  // Load list of customer names (client names)
  public ArrayList<String> getCustomerNames() {
    ArrayList<String> customerNames = new ArrayList<>();
    // DISTINCT drops repeated names. In SQLite's ascending order a NULL customer name sorts first
    // and comes back as a null entry.
    String query = "SELECT DISTINCT customer_name FROM swatches_list ORDER BY customer_name ASC";

    Cursor cursor = database.rawQuery(query, null);
    if (cursor != null && !cursor.isClosed()) {
      // On an empty result moveToFirst fails and isAfterLast is already true, so the loop is
      // skipped and an empty list is returned.
      cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
        String customerName = cursor.getString(cursor.getColumnIndex("customer_name"));
        customerNames.add(customerName);
        cursor.moveToNext();
      }
      cursor.close();
    }

    return customerNames;
  }

  // Read full swatch rows (library fields plus scan, customer and room) for a query
  private ArrayList<PaintColor> querySwatchEntries(String query, String[] args) {
    ArrayList<PaintColor> swatchesList = new ArrayList<PaintColor>();
    Cursor cursor = database.rawQuery(query, args);
    if (cursor != null && !cursor.isClosed()) {
      cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
        PaintColor paintColor = new PaintColor();

        // The row id is stored as sortIndex. deleteSwatch expects this value back to remove the
        // row.
        paintColor.sortIndex = cursor.getInt(cursor.getColumnIndex("_id"));
        paintColor.duplicateId = cursor.getInt(cursor.getColumnIndex("duplicate_id"));
        paintColor.country = cursor.getString(cursor.getColumnIndex("country"));
        paintColor.province = cursor.getString(cursor.getColumnIndex("province"));
        paintColor.brand = cursor.getString(cursor.getColumnIndex("brand_name"));
        paintColor.collection = cursor.getString(cursor.getColumnIndex("collection_name"));
        paintColor.number = cursor.getString(cursor.getColumnIndex("color_number"));
        paintColor.name = cursor.getString(cursor.getColumnIndex("color_name"));
        paintColor.lab[0] = cursor.getFloat(cursor.getColumnIndex("reference_L"));
        paintColor.lab[1] = cursor.getFloat(cursor.getColumnIndex("reference_a"));
        paintColor.lab[2] = cursor.getFloat(cursor.getColumnIndex("reference_b"));

        // 10 aliases
        paintColor.aliases[0] = cursor.getString(cursor.getColumnIndex("note_1"));
        paintColor.aliases[1] = cursor.getString(cursor.getColumnIndex("note_2"));
        paintColor.aliases[2] = cursor.getString(cursor.getColumnIndex("note_3"));
        paintColor.aliases[3] = cursor.getString(cursor.getColumnIndex("note_4"));
        paintColor.aliases[4] = cursor.getString(cursor.getColumnIndex("note_5"));
        paintColor.aliases[5] = cursor.getString(cursor.getColumnIndex("note_6"));
        paintColor.aliases[6] = cursor.getString(cursor.getColumnIndex("note_7"));
        paintColor.aliases[7] = cursor.getString(cursor.getColumnIndex("note_8"));
        paintColor.aliases[8] = cursor.getString(cursor.getColumnIndex("note_9"));
        paintColor.aliases[9] = cursor.getString(cursor.getColumnIndex("note_10"));

        // insertSwatch writes the same fields back to the same columns, so the two mappings must
        // change together.
        paintColor.customerName = cursor.getString(cursor.getColumnIndex("customer_name"));
        paintColor.roomName = cursor.getString(cursor.getColumnIndex("room_name"));
        paintColor.userNote = cursor.getString(cursor.getColumnIndex("note_user"));

        // Scan values are stored as FLOAT, read as float and widened to double for setScanLab.
        paintColor.setScanLab(new double[]{cursor.getFloat(cursor.getColumnIndex("scan_L")), cursor.getFloat(cursor.getColumnIndex("scan_A")),
            cursor.getFloat(cursor.getColumnIndex("scan_B"))});

        swatchesList.add(paintColor);
        cursor.moveToNext();
      }
      cursor.close();
    }
    return swatchesList;
  }

  public void deleteCustomer(String customer) {
    // Removes every swatch of the customer across all rooms, with the name bound as a parameter.
    database.execSQL("DELETE FROM swatches_list WHERE customer_name = ?", new String[]{customer});
  }

  // Load list of brand names
  public ArrayList<String> getBrandNames() {
    ArrayList<String> brandNames = new ArrayList<>();
    // Brand names come from the library table only, so the list stays empty until the CSV import
    // has inserted rows.
    String query = "SELECT DISTINCT brand_name FROM library_list ORDER BY brand_name ASC";

    Cursor cursor = database.rawQuery(query, null);
    if (cursor != null && !cursor.isClosed()) {
      cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
        String brandName = cursor.getString(cursor.getColumnIndex("brand_name"));
        brandNames.add(brandName);
        cursor.moveToNext();
      }
      cursor.close();
    }

    return brandNames;
  }

  // Get room names for particular customer
  public ArrayList<String> getRoomNames(String customerName) {
    ArrayList<String> roomNames = new ArrayList<>();
    // Room names are scoped to one customer, so two customers may both own a room with the same
    // name.
    String query = "SELECT DISTINCT room_name FROM swatches_list WHERE customer_name = ? ORDER BY room_name ASC";

    Cursor cursor = database.rawQuery(query, new String[]{customerName});
    if (cursor != null && !cursor.isClosed()) {
      cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
        String roomName = cursor.getString(cursor.getColumnIndex("room_name"));
        roomNames.add(roomName);
        cursor.moveToNext();
      }
      cursor.close();
    }

    return roomNames;
  }

  // Get list of collection names for a brand
  public ArrayList<String> getCollectionNames(String brandName) {
    ArrayList<String> collectionNames = new ArrayList<>();
    // Each brand is listed with its own distinct collections in ascending order.
    String query = "SELECT DISTINCT collection_name FROM library_list WHERE brand_name = ? ORDER BY collection_name ASC";

    Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(brandName)});
    if (cursor != null && !cursor.isClosed()) {
      cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
        String collectionName = cursor.getString(cursor.getColumnIndex("collection_name"));
        collectionNames.add(collectionName);
        cursor.moveToNext();
      }
      cursor.close();
    }

    return collectionNames;
  }


  public void renameCustomer(String oldName, String newName) {
    // If newName already belongs to another customer, the two customers' rows end up sharing one
    // name and are listed as one customer afterwards.
    database.execSQL("UPDATE swatches_list SET customer_name = ? WHERE customer_name = ?", new String[]{newName, oldName});
  }

  /**
   * Collects library colors for each selected CollectionPaint in list order. Selections that are
   * not selected are skipped, and a pair selected twice is queried twice, so its colors appear
   * twice.
   */
  public ArrayList<PaintColor> getEntriesForSelections(ArrayList<CollectionPaint> selections) {
    ArrayList<PaintColor> entries = new ArrayList<>();

    for (CollectionPaint cP : selections) {
      if (cP.selected) {
        entries.addAll(queryLibraryByBrandAndCollection(cP.brand, cP.collection));
      }
    }
    return entries;
  }

  private void resetLibrary(SQLiteDatabase db) {
    // Clears the saved brand to an empty string and the saved collections to an empty set together
    // with the library rows. apply writes these preferences asynchronously.
    SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
    prefs.putString("selected_brand", "");
    Set<String> stringSet = new HashSet<>();
    prefs.putStringSet("selected_collections", stringSet);
    prefs.apply();
    // Runs inside the create or upgrade call on the database being opened, so the rows are gone
    // before importLibrary inserts the fresh ones.
    db.execSQL("DELETE FROM library_list");
  }

  /**
   * Writes every PaintColor field into the swatches column with the same name that
   * querySwatchEntries reads. This includes lab as the reference values and scanLab as the scan
   * values.
   */
  public void insertSwatch(PaintColor paintColor) {
    ContentValues values = new ContentValues();
    values.put("duplicate_id", paintColor.duplicateId);
    values.put("country", paintColor.country);
    values.put("province", paintColor.province);
    values.put("brand_name", paintColor.brand);
    values.put("collection_name", paintColor.collection);
    values.put("color_name", paintColor.name);
    values.put("color_number", paintColor.number);

    values.put("reference_L", paintColor.lab[0]);
    values.put("reference_a", paintColor.lab[1]);
    values.put("reference_b", paintColor.lab[2]);

    values.put("note_1", paintColor.aliases[0]);
    values.put("note_2", paintColor.aliases[1]);
    values.put("note_3", paintColor.aliases[2]);
    values.put("note_4", paintColor.aliases[3]);
    values.put("note_5", paintColor.aliases[4]);
    values.put("note_6", paintColor.aliases[5]);
    values.put("note_7", paintColor.aliases[6]);
    values.put("note_8", paintColor.aliases[7]);
    values.put("note_9", paintColor.aliases[8]);
    values.put("note_10", paintColor.aliases[9]);

    values.put("scan_L", paintColor.scanLab[0]);
    values.put("scan_A", paintColor.scanLab[1]);
    values.put("scan_B", paintColor.scanLab[2]);

    values.put("customer_name", paintColor.customerName);
    values.put("room_name", paintColor.roomName);
    values.put("note_user", paintColor.userNote);

    // The row is inserted through the content resolver at the swatches URI, not through the cached
    // handle used by the delete and rename methods.
    context.getContentResolver().insert(ProviderUris.swatchesListUri, values);
    SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
    // Remembers the customer and room of the latest saved swatch in default preferences.
    prefs.putString("last_customer", paintColor.customerName);
    prefs.putString("last_room", paintColor.roomName);
    prefs.apply();
  }

  // Delete a particular room for a particular customer
  public void deleteRoom(String customerName, String roomName) {
    // Deletes only rows matching both values, so a room of the same name under another customer
    // survives.
    database.execSQL("DELETE FROM swatches_list WHERE customer_name = ? AND room_name = ?", new String[]{customerName, roomName});
  }

  // Get swatches list
  public ArrayList<PaintColor> getSwatches(String customerName, String roomName) {
    // Both filters are bound parameters; a customer or room stored as NULL never matches the
    // equals test, so such rows are not returned.
    String query = "SELECT * FROM swatches_list WHERE customer_name =  ? AND room_name = ?";
    return querySwatchEntries(query, new String[]{customerName, roomName});
  }

  // Rename particular room for a particular customer
  public void renameRoom(String customerName, String oldRoomName, String newRoomName) {
    // The customer filter limits the rename to that customer's room. Renaming onto an existing
    // room name merges the two rooms.
    database.execSQL("UPDATE swatches_list SET room_name = ? WHERE room_name = ? AND customer_name = ?",
        new String[]{newRoomName, oldRoomName, customerName});
  }

  public void deleteSwatch(int id) {
    // Locale.US keeps the id in ASCII digits whatever the device locale, so the statement stays
    // valid SQL. For example, id 42 gives "... WHERE _id = 42".
    String query = "DELETE FROM swatches_list WHERE _id = " + String.format(Locale.US, "%d", id);
    database.execSQL(query);
  }

  /**
   * Static, so the background task captures only the context and callback it is given.
   */
  private static void importCsvLibrary(Context context, ImportCallback importCallback) {
    new AsyncTask<Void, Void, Boolean>() {
      @Override
      protected void onPreExecute() {
        super.onPreExecute();
        Log.d("DatabaseHelper", "Starting CSV import");
        if (importCallback != null) {
          importCallback.onImportStart("");
        }
      }

      @Override
      protected Boolean doInBackground(Void... voids) {
        try {
          // Every file in the colorLibrary asset folder is imported, in the order the asset
          // manager lists them.
          String[] libraryFiles = context.getAssets().list("colorLibrary");
          if (libraryFiles != null && libraryFiles.length > 0) {
            for (String file : libraryFiles) {
              InputStream inputStream = context.getAssets().open("colorLibrary/" + file);
              CSVReader csvReader = new CSVReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8), ',');
              // Discards the first record, which is treated as a header row.
              csvReader.readNext();
              ArrayList<ContentValues> values = new ArrayList<>();
              String[] nextRecord;
              // Each record needs at least 19 fields. A shorter one throws, which ends the whole
              // import with false, while batches already inserted stay in the table.
              while ((nextRecord = csvReader.readNext()) != null) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("country", nextRecord[0]);
                contentValues.put("province", nextRecord[1]);
                contentValues.put("brand_name", nextRecord[2]);
                contentValues.put("collection_name", nextRecord[3]);
                contentValues.put("color_number", nextRecord[4]);
                contentValues.put("color_name", nextRecord[5]);
                // Columns 6 to 8 are XYZ values on a 0 to 100 scale and are divided by 100 before
                // conversion. For example, "41.24" becomes 0.4124. Text that is not a number
                // becomes 0.0 instead of failing the row.
                double[] lab = ColorConverter.xyzToLab(new double[]{NumberUtils.toDouble(nextRecord[6], 0.0) / 100,
                    NumberUtils.toDouble(nextRecord[7], 0.0) / 100,
                    NumberUtils.toDouble(nextRecord[8], 0.0) / 100}, ReferenceWhite.LIBRARY);
                contentValues.put("reference_L", lab[0]);
                contentValues.put("reference_a", lab[1]);
                contentValues.put("reference_b", lab[2]);
                contentValues.put("note_1", nextRecord[9]);
                contentValues.put("note_2", nextRecord[10]);
                contentValues.put("note_3", nextRecord[11]);
                contentValues.put("note_4", nextRecord[12]);
                contentValues.put("note_5", nextRecord[13]);
                contentValues.put("note_6", nextRecord[14]);
                contentValues.put("note_7", nextRecord[15]);
                contentValues.put("note_8", nextRecord[16]);
                contentValues.put("note_9", nextRecord[17]);
                contentValues.put("note_10", nextRecord[18]);
                // Library rows are stored with duplicate_id -1.
                contentValues.put("duplicate_id", -1);
                values.add(contentValues);
                // Inserts in batches of 1000 to limit memory. A file of 2500 records is sent as
                // 1000, 1000 and then the remaining 500 in the flush after the loop.
                if (values.size() == 1000) {
                  // For a non-empty list, toArray returns an array sized to the list, so the
                  // length-1 array argument only supplies the element type.
                  context.getContentResolver().bulkInsert(ProviderUris.libraryListUri, values.toArray(new ContentValues[1]));
                  values.clear();
                }
              }
              // Flushes the partial final batch, which holds fewer than 1000 records.
              if (values.size() > 0) {
                context.getContentResolver().bulkInsert(ProviderUris.libraryListUri, values.toArray(new ContentValues[1]));
                values.clear();
              }
              csvReader.close();
            }
          }

        } catch (Exception e) {
          e.printStackTrace();
          return false;
        }
        return true;
      }

      @Override
      protected void onPostExecute(Boolean success) {
        // Runs on the main thread after doInBackground returns, whatever the result.
        super.onPostExecute(success);
        Log.d("DatabaseHelper", "Finished CSV import");
        if (importCallback != null) {
          // The finish callback is invoked here with true.
          importCallback.onImportFinish("", true);
        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null});
  }

  /**
   * Single-method listener that the import's finish callback calls after the library has been
   * reloaded.
   */
  public interface ChangeListener {
    void onChanged();
  }

  /**
   * Only one listener is held; a new call replaces the earlier one, and null removes it.
   */
  public void setChangeListener(ChangeListener changeListener) {
    this.changeListener = changeListener;
  }

  private InteriorDatabaseHelper.ChangeListener changeListener;

  /**
   * Hooks the import reports its start and end through; the name arguments are passed as empty
   * strings.
   */
  private interface ImportCallback {
    void onImportStart(String name);

    void onImportFinish(String name, boolean success);
  }

  /**
   * Package-private access to the same cached writable handle.
   */
  SQLiteDatabase getDatabase() {
    return getWritableDatabase();
  }

  /**
   * Maps library rows only. The library table has no scan, customer, room or user-note columns, so
   * those PaintColor fields keep the values new PaintColor() gives them.
   */
  private ArrayList<PaintColor> queryColorEntries(String query, String[] args) {
    ArrayList<PaintColor> swatchesList = new ArrayList<PaintColor>();
    Cursor cursor = database.rawQuery(query, args);
    if (cursor != null && !cursor.isClosed()) {
      cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
        PaintColor paintColor = new PaintColor();

        paintColor.sortIndex = cursor.getInt(cursor.getColumnIndex("_id"));
        paintColor.duplicateId = cursor.getInt(cursor.getColumnIndex("duplicate_id"));
        paintColor.country = cursor.getString(cursor.getColumnIndex("country"));
        paintColor.province = cursor.getString(cursor.getColumnIndex("province"));
        paintColor.brand = cursor.getString(cursor.getColumnIndex("brand_name"));
        paintColor.collection = cursor.getString(cursor.getColumnIndex("collection_name"));
        paintColor.number = cursor.getString(cursor.getColumnIndex("color_number"));
        paintColor.name = cursor.getString(cursor.getColumnIndex("color_name"));
        paintColor.lab[0] = cursor.getFloat(cursor.getColumnIndex("reference_L"));
        paintColor.lab[1] = cursor.getFloat(cursor.getColumnIndex("reference_a"));
        paintColor.lab[2] = cursor.getFloat(cursor.getColumnIndex("reference_b"));

        // 10 aliases
        paintColor.aliases[0] = cursor.getString(cursor.getColumnIndex("note_1"));
        paintColor.aliases[1] = cursor.getString(cursor.getColumnIndex("note_2"));
        paintColor.aliases[2] = cursor.getString(cursor.getColumnIndex("note_3"));
        paintColor.aliases[3] = cursor.getString(cursor.getColumnIndex("note_4"));
        paintColor.aliases[4] = cursor.getString(cursor.getColumnIndex("note_5"));
        paintColor.aliases[5] = cursor.getString(cursor.getColumnIndex("note_6"));
        paintColor.aliases[6] = cursor.getString(cursor.getColumnIndex("note_7"));
        paintColor.aliases[7] = cursor.getString(cursor.getColumnIndex("note_8"));
        paintColor.aliases[8] = cursor.getString(cursor.getColumnIndex("note_9"));
        paintColor.aliases[9] = cursor.getString(cursor.getColumnIndex("note_10"));

        swatchesList.add(paintColor);
        cursor.moveToNext();
      }
      cursor.close();
    }
    return swatchesList;
  }

  public ArrayList<PaintColor> getLibraryByBrand(String brand) {
    // Returns every color of one brand across all its collections, in no guaranteed order since
    // the query has no ORDER BY.
    String query = "SELECT * FROM library_list WHERE brand_name = ?";
    return queryColorEntries(query, new String[]{brand});
  }

  public ArrayList<PaintColor> getAllLibrary() {
    String query = "SELECT * FROM library_list";
    // There are no placeholders, so null is passed as the argument array.
    return queryColorEntries(query, null);
  }
}
