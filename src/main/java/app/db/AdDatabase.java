/*
 * Stores ad settings, promoted apps, ad placements, frame and background categories, frames,
 * stickers and sticker packs that arrive as JSON in a local SQLite file, and reads them back as
 * model objects. Every save method builds ContentValues from one JSONObject and updates the row
 * with the same id. It inserts only when no row matched, so saving the same id again rewrites its
 * row instead of adding another. Every list or lookup read runs one query, maps each row into a
 * new object, and returns null rather than an empty result when nothing matches. Each public
 * method opens the helper's database and closes it before returning, so no connection is held
 * between calls.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * None of the tables declares a primary key or unique constraint, so the one-row-per-id rule rests
 * only on the update-then-insert steps in the save methods. ContentValues stores a Boolean as 1 or
 * 0, which is why reads test getInt > 0 and queries filter with = 1 and = 0.
 */
public class AdDatabase extends SQLiteOpenHelper {

  public AdDatabase(Context applicationcontext) {
    // Schema version 1 of frameapp.db. Raising this number makes onUpgrade run on existing
    // installs, and onUpgrade drops every table.
    super(applicationcontext, "frameapp.db", null, 1);
  }

  @Override
  public void onCreate(SQLiteDatabase database) {
    // onCreate runs when the file is first created, and onUpgrade calls it again after dropping
    // the tables. adv_master is meant to hold one settings row with ads_id 1. getAdvSettings reads
    // ads_id by index 0, so it must stay the first column.
    String createAdvMasterQuery = "CREATE TABLE IF NOT EXISTS adv_master(" +
        "  ads_id INTEGER ," +
        "  active_admob BOOLEAN," +
        "  active_fb BOOLEAN," +
        "  admob_app_id TEXT," +
        "  is_admob_banner BOOLEAN ," +
        " is_admob_inter BOOLEAN," +
        " is_admob_mrect BOOLEAN ," +
        " is_admob_rewarded BOOLEAN ," +
        " is_fb_banner BOOLEAN," +
        " is_fb_inter BOOLEAN," +
        " is_fb_mrect BOOLEAN," +
        " is_fb_native BOOLEAN," +
        " is_fb_hr_native BOOLEAN," +
        " tiny_url TEXT," +
        " auto_time INTEGER," +
        " failed_request INTEGER," +
        " my_update_time TEXT," +
        " is_admob_native BOOLEAN  ," +
        "is_online_frames_available BOOLEAN   )";
    database.execSQL(createAdvMasterQuery);

    // getTopApps reads these four columns by index 0 to 3, so their order (apps_id, app_image,
    // app_url, app_name) must not change.
    String createAppMasterQuery = "CREATE TABLE IF NOT EXISTS app_master(" +
        "  apps_id INTEGER ," +
        "  app_image TEXT," +
        "  app_url TEXT," +
        "  app_name TEXT" +
        "  )";
    database.execSQL(createAppMasterQuery);

    // Maps a placement name to its id. savePlacement uses placement_name, not an integer, as the
    // key for its update.
    String createPlacementMasterQuery = "CREATE TABLE IF NOT EXISTS placement_master(" +
        "  placement_name TEXT ," +
        "  placement_id TEXT" +
        "   )";
    database.execSQL(createPlacementMasterQuery);

    // The frame and background category tables share one layout. saveCategory and getCategories
    // pick between them by type, and getCategories reads applist_category_id as column 0.
    String createCategoryFrameMasterQuery = "CREATE TABLE IF NOT EXISTS category_frame_master(" +
        "  applist_category_id INTEGER ," +
        "  applist_category_name TEXT," +
        "  applist_category_icon TEXT," +
        "  applist_category_banner TEXT," +
        " app_icon_url TEXT," +
        " is_trending BOOLEAN," +
        " is_enable BOOLEAN," +
        " is_delete BOOLEAN" +
        "  )";
    database.execSQL(createCategoryFrameMasterQuery);

    String createCategoryBGMasterQuery = "CREATE TABLE IF NOT EXISTS category_bg_master(" +
        "  applist_category_id INTEGER ," +
        "  applist_category_name TEXT," +
        "  applist_category_icon TEXT," +
        "  applist_category_banner TEXT," +
        " app_icon_url TEXT," +
        " is_trending BOOLEAN," +
        " is_enable BOOLEAN," +
        " is_delete BOOLEAN" +
        "  )";
    database.execSQL(createCategoryBGMasterQuery);

    // Sub-category rows point to their category through applist_category_id. multi_apps_id is the
    // update key in saveSubCategory and column 0 for getSubCategoryApps.
    String createSubCategoryFrameQuery = "CREATE TABLE IF NOT EXISTS sub_category_frame(" +
        "  multi_apps_id INTEGER ," +
        "  app_name TEXT," +
        "  app_package TEXT," +
        "  app_icon TEXT," +
        " app_banner TEXT," +
        " applist_category_id INTEGER," +
        " app_icon_url TEXT," +
        " is_trending BOOLEAN," +
        " is_enable BOOLEAN," +
        " is_delete BOOLEAN" +
        "  )";
    database.execSQL(createSubCategoryFrameQuery);

    String createSubCategoryBGQuery = "CREATE TABLE IF NOT EXISTS sub_category_bg(" +
        "  multi_apps_id INTEGER ," +
        "  app_name TEXT," +
        "  app_package TEXT," +
        "  app_icon TEXT," +
        " app_banner TEXT," +
        " applist_category_id INTEGER," +
        " app_icon_url TEXT," +
        " is_trending BOOLEAN," +
        " is_enable BOOLEAN," +
        " is_delete BOOLEAN" +
        "  )";
    database.execSQL(createSubCategoryBGQuery);

    // getFrames reads these five columns by index 0 to 4 in this order. multi_apps_id holds the
    // parent id that saveFrame is given, and getFrames filters on it.
    String createFramesMasterQuery = "CREATE TABLE IF NOT EXISTS frames_master(" +
        "  frame_id INTEGER ," +
        "  multi_apps_id INTEGER ," +
        "  frame_name TEXT," +
        "  frame_path TEXT," +
        " frame_type INTEGER" +
        "  )";
    database.execSQL(createFramesMasterQuery);

    // Each sticker belongs to a pack through sticker_app_id. getStickers reads the four columns by
    // index in this order.
    String createStickerMasterQuery = "CREATE TABLE IF NOT EXISTS sticker_master(" +
        "  sticker_id INTEGER ," +
        "  sticker_app_id INTEGER ," +
        "  sticker_image_name TEXT," +
        "  sticker_image_path TEXT" +
        "  )";
    database.execSQL(createStickerMasterQuery);

    // is_downloaded never comes from JSON. It is set only by saveStickerPack's insert branch and
    // by markStickerPackDownloaded.
    String createStickerPacksMasterQuery = "CREATE TABLE IF NOT EXISTS sticker_packs_master(" +
        "  sticker_app_id INTEGER ," +
        "  sticker_app_name TEXT," +
        "  sticker_package TEXT," +
        "  sticker_wp_icon TEXT," +
        " sticker_app_icon TEXT," +
        " sticker_folder_path TEXT," +
        " sticker_app_banner TEXT," +
        " is_trending BOOLEAN," +
        " is_for_wp BOOLEAN," +
        " is_enable BOOLEAN," +
        " is_delete BOOLEAN," +
        " is_free BOOLEAN," +
        " is_downloaded BOOLEAN," +
        " total_sticker INTEGER" +
        "  )";
    database.execSQL(createStickerPacksMasterQuery);
  }

  @Override
  public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    // Drops every table whatever oldVersion and newVersion are, then rebuilds the empty schema, so
    // all stored content is lost and has to be fetched again. This list must name every table
    // onCreate creates. A table left off would keep its old columns, because CREATE TABLE IF NOT
    // EXISTS skips a table that already exists.
    database.execSQL("DROP TABLE IF EXISTS adv_master");
    database.execSQL("DROP TABLE IF EXISTS app_master");
    database.execSQL("DROP TABLE IF EXISTS placement_master");
    database.execSQL("DROP TABLE IF EXISTS category_frame_master");
    database.execSQL("DROP TABLE IF EXISTS category_bg_master");
    database.execSQL("DROP TABLE IF EXISTS sub_category_frame");
    database.execSQL("DROP TABLE IF EXISTS sub_category_bg");

    database.execSQL("DROP TABLE IF EXISTS sticker_packs_master");
    database.execSQL("DROP TABLE IF EXISTS sticker_master");

    database.execSQL("DROP TABLE IF EXISTS frames_master");
    onCreate(database);
  }

  /**
   * Writes the ad settings row. ads_id is always 1, so only the first save (or the first after an
   * upgrade) inserts, and every later save rewrites that one row. my_update_time comes from the
   * caller, not from the JSON.
   */
  public void saveAdvSettings(JSONObject jsonObject, String myUpdateTime) {
    SQLiteDatabase database = this.getWritableDatabase();
    ContentValues contentValues = new ContentValues();
    // getBoolean, getString and getInt throw JSONException when a key is missing or cannot be
    // coerced. The catch only logs, and the values already put are still written below. For
    // example, if "tiny_url" is missing, the columns from ads_id through is_fb_hr_native are
    // written. tiny_url and the columns after it keep their old values on an update, or stay NULL
    // on an insert.
    try {
      contentValues.put("ads_id", 1);
      contentValues.put("active_admob", jsonObject.getBoolean("active_admob"));
      contentValues.put("active_fb", jsonObject.getBoolean("active_fb"));
      contentValues.put("admob_app_id", jsonObject.getString("admob_app_id"));
      contentValues.put("is_admob_banner",
          jsonObject.getBoolean("is_admob_banner"));
      contentValues.put("is_admob_inter",
          jsonObject.getBoolean("is_admob_inter"));
      contentValues.put("is_admob_mrect",
          jsonObject.getBoolean("is_admob_mrect"));
      contentValues.put("is_admob_native",
          jsonObject.getBoolean("is_admob_native"));
      contentValues.put("is_admob_rewarded",
          jsonObject.getBoolean("is_admob_rewarded"));
      contentValues.put("is_fb_banner", jsonObject.getBoolean("is_fb_banner"));
      contentValues.put("is_fb_inter", jsonObject.getBoolean("is_fb_inter"));
      contentValues.put("is_fb_mrect", jsonObject.getBoolean("is_fb_mrect"));
      contentValues.put("is_fb_native", jsonObject.getBoolean("is_fb_native"));
      contentValues.put("is_fb_hr_native",
          jsonObject.getBoolean("is_fb_hr_native"));
      contentValues.put("tiny_url", jsonObject.getString("tiny_url"));
      contentValues.put("auto_time", jsonObject.getInt("auto_time"));
      contentValues.put("failed_request", jsonObject.getInt("failed_request"));
      contentValues.put("my_update_time", myUpdateTime);
      contentValues.put("is_online_frames_available",
          jsonObject.getBoolean("is_online_frames_available"));
    } catch (JSONException e1) {
      e1.printStackTrace();
      FirebaseCrashlytics.getInstance().recordException(e1);
    } catch (Exception e2) {
      e2.printStackTrace();
      FirebaseCrashlytics.getInstance().recordException(e2);
    }

    // Update the row, insert it if none matched
    int rows = database.update("adv_master", contentValues,
        "ads_id=?", new String[] { String.valueOf(1) });
    if (rows == 0) {
      database.insert("adv_master", null, contentValues);
    }
    database.close(); // Closing database connection
  }

  /**
   * Returns null when adv_master has no row, which is the case before the first saveAdvSettings,
   * so callers must handle null. LIMIT 1 matches the single-row design, so the do-while body runs
   * at most once.
   */
  public AdConfig getAdvSettings() {
    AdConfig advSettings = new AdConfig();

    String selectQuery = "SELECT  * FROM adv_master LIMIT 1 ;";

    SQLiteDatabase database = this.getWritableDatabase();
    if (database != null) {
      Cursor cursor = database.rawQuery(selectQuery, null);

      if (cursor != null && database.isOpen() && cursor.moveToFirst()) {
        do {
          // Column 0 is ads_id. saveAdvSettings puts 1 there before reading any JSON, so the parse
          // yields 1.
          advSettings.setAdsId(Integer.parseInt(cursor.getString(0)));
          // Each flag column holds 1 or 0, and > 0 turns it back into a boolean. The other columns
          // are looked up by name, so their position in the table does not matter here.
          advSettings.setActiveAdmob(cursor.getInt(cursor.getColumnIndex("active_admob"))
              > 0);
          advSettings.setActiveFb(cursor.getInt(cursor.getColumnIndex("active_fb")) > 0);
          advSettings.setAdmobAppId(cursor.getString(cursor.getColumnIndex("admob_app_id")));
          advSettings.setAdmobBanner(
              cursor.getInt(cursor.getColumnIndex("is_admob_banner")) > 0);
          advSettings.setAdmobInter(
              cursor.getInt(cursor.getColumnIndex("is_admob_inter")) > 0);
          advSettings.setAdmobMrect(
              cursor.getInt(cursor.getColumnIndex("is_admob_mrect")) > 0);
          advSettings.setAdmobRewarded(
              cursor.getInt(cursor.getColumnIndex("is_admob_rewarded")) > 0);
          advSettings.setFbBanner(
              cursor.getInt(cursor.getColumnIndex("is_fb_banner")) > 0);
          advSettings.setFbInter(
              cursor.getInt(cursor.getColumnIndex("is_fb_inter")) > 0);
          advSettings.setFbMrect(
              cursor.getInt(cursor.getColumnIndex("is_fb_mrect")) > 0);
          advSettings.setFbNative(
              cursor.getInt(cursor.getColumnIndex("is_fb_native")) > 0);
          advSettings.setFbHrNative(
              cursor.getInt(cursor.getColumnIndex("is_fb_hr_native")) > 0);
          advSettings.setTinyUrl(cursor.getString(cursor.getColumnIndex("tiny_url")));
          // auto_time and failed_request are copied as stored. No range check is applied, so
          // whatever integer the JSON carried reaches AdConfig.
          advSettings.setAutoTime(cursor.getInt(cursor.getColumnIndex("auto_time")));
          advSettings.setFailedRequest(
              cursor.getInt(cursor.getColumnIndex("failed_request")));
          advSettings.setMyUpdateTime(cursor.getString(cursor.getColumnIndex("my_update_time")));
          advSettings.setAdmobNative(
              cursor.getInt(cursor.getColumnIndex("is_admob_native")) > 0);
          advSettings.setOnlineFramesAvailable(
              cursor.getInt(cursor.getColumnIndex("is_online_frames_available"))
                  > 0);
        } while (cursor.moveToNext());

        // The cursor is closed before the database on both branches, so neither is left open
        // whichever way the method returns.
        cursor.close();
        // close connection
        if (database != null) {
          database.close();
        }
      } else {
        if (cursor != null) {
          cursor.close();
        }
        database.close();
        return null;
      }
    }
    return advSettings;
  }

  /**
   * Saves one promoted app under an id passed in by the caller rather than read from the JSON. The
   * same app must be saved with the same id for the update to rewrite its row instead of inserting
   * a second one.
   */
  public void saveApp(JSONObject jsonObject, int id) {
    SQLiteDatabase database = this.getWritableDatabase();
    ContentValues contentValues = new ContentValues();
    try {
      contentValues.put("apps_id", id);
      contentValues.put("app_image", jsonObject.getString("app_image"));
      contentValues.put("app_url", jsonObject.getString("app_url"));
      contentValues.put("app_name", jsonObject.getString("app_name"));
    } catch (JSONException e1) {
      e1.printStackTrace();
      FirebaseCrashlytics.getInstance().recordException(e1);
    } catch (Exception e2) {
      e2.printStackTrace();
      FirebaseCrashlytics.getInstance().recordException(e2);
    }

    // Update the row, insert it if none matched
    int rows = database.update("app_master", contentValues,
        "apps_id=?", new String[] { String.valueOf(id) });
    if (rows == 0) {
      database.insert("app_master", null, contentValues);
    }
    database.close(); // Closing database connection
  }

  /**
   * Returns up to four apps, or null when app_master is empty. There is no ORDER BY, so the query
   * does not fix which four rows come back or in what order.
   */
  public ArrayList<AdPlacement> getTopApps() {
    ArrayList<AdPlacement> list = new ArrayList<AdPlacement>();

    String selectQuery = "SELECT  * FROM app_master LIMIT 4;";

    SQLiteDatabase database = this.getWritableDatabase();
    Cursor cursor = database.rawQuery(selectQuery, null);

    if (cursor.moveToFirst()) {
      do {
        AdPlacement app = new AdPlacement();
        // Reads by index in onCreate's column order. Column 0 holds the caller-supplied apps_id,
        // which is parsed back to an int.
        app.setId(Integer.parseInt(cursor.getString(0)));
        app.setAppImage(cursor.getString(1));
        // The trim runs only on a non-null value and strips whitespace around the stored image
        // string before callers use it.
        if (app.getAppImage() != null) {
          app.setAppImage(app.getAppImage().trim());
        }
        app.setAppUrl(cursor.getString(2));
        app.setAppName(cursor.getString(3));
        list.add(app);
      } while (cursor.moveToNext());

      cursor.close();
      // close connection
      database.close();

      return list;
    } else {
      cursor.close();
      database.close();
      return null;
    }
  }

  /**
   * The placement name doubles as the update key. placementName starts as "", so if
   * "placement_name" is missing the update below matches rows whose name is the empty string.
   */
  public void savePlacement(JSONObject jsonObject) {
    SQLiteDatabase database = this.getWritableDatabase();
    ContentValues contentValues = new ContentValues();

    String placementName = "";
    try {
      placementName = jsonObject.getString("placement_name");
      contentValues.put("placement_name", placementName);
      contentValues.put("placement_id", jsonObject.getString("placement_id"));
    } catch (JSONException e1) {
      e1.printStackTrace();
      FirebaseCrashlytics.getInstance().recordException(e1);
    } catch (Exception e2) {
      e2.printStackTrace();
      FirebaseCrashlytics.getInstance().recordException(e2);
    }

    // Update the row, insert it if none matched
    int rows = database.update("placement_master", contentValues,
        "placement_name=?", new String[] { String.valueOf(placementName) });
    if (rows == 0) {
      database.insert("placement_master", null, contentValues);
    }
    database.close(); // Closing database connection
  }

  /**
   * Looks up one placement by exact name and returns null when none matches. If several rows share
   * the name, the loop overwrites the same object and the last row wins. savePlacement's
   * update-then-insert keeps one row per name.
   */
  public PlacementEntry getPlacement(String name) {
    PlacementEntry placement = new PlacementEntry();

    String selectQuery = "SELECT  * FROM placement_master WHERE placement_name = ? ;";

    SQLiteDatabase database = this.getWritableDatabase();
    // The name is bound as a query argument. String.valueOf turns a null name into the text
    // "null", so a null lookup searches for a placement literally named "null".
    Cursor cursor = database.rawQuery(selectQuery, new String[] { String.valueOf(name) });

    if (cursor.moveToFirst()) {
      do {
        placement.setPlacementName(cursor.getString(0));
        placement.setPlacementId(cursor.getString(1));
      } while (cursor.moveToNext());

      cursor.close();
      // close connection
      database.close();

      return placement;
    } else {
      cursor.close();
      database.close();
      return null;
    }
  }

  /**
   * Rows are keyed by applist_category_id from the JSON. type is an Integer unboxed for the
   * comparison, so passing null throws NullPointerException. is_delete is only stored as a flag
   * here; getCategories hides such rows instead of removing them.
   */
  public void saveCategory(JSONObject jsonObject, Integer type) {
    SQLiteDatabase database = this.getWritableDatabase();
    ContentValues contentValues = new ContentValues();
    int catId = 0;
    try {
      // The category id is read before any other field. It therefore becomes the update key
      // whenever any column is written; if it is missing, catId stays 0 and the update targets
      // rows with id 0.
      catId = jsonObject.getInt("applist_category_id");
      contentValues.put("applist_category_id", catId);
      contentValues.put("applist_category_name",
          jsonObject.getString("applist_category_name"));
      contentValues.put("applist_category_icon",
          jsonObject.getString("applist_category_icon"));
      contentValues.put("applist_category_banner",
          jsonObject.getString("applist_category_banner"));
      contentValues.put("app_icon_url",
          jsonObject.getString("app_icon_url"));
      contentValues.put("is_trending",
          jsonObject.getBoolean("is_trending"));
      contentValues.put("is_enable", jsonObject.getBoolean("is_enable"));
      contentValues.put("is_delete", jsonObject.getBoolean("is_delete"));
    } catch (JSONException e1) {
      e1.printStackTrace();
      FirebaseCrashlytics.getInstance().recordException(e1);
    } catch (Exception e2) {
      e2.printStackTrace();
      FirebaseCrashlytics.getInstance().recordException(e2);
    }

    // type 1 selects the background tables, any other the frame tables
    String table_name = "category_frame_master";
    if (type == 1) {
      table_name = "category_bg_master";
    }

    // Update the row, insert it if none matched
    int rows = database.update(table_name, contentValues,
        "applist_category_id=?", new String[] { String.valueOf(catId) });
    if (rows == 0) {
      database.insert(table_name, null, contentValues);
    }
    database.close(); // Closing database connection
  }

  /**
   * Works like saveCategory, keyed on multi_apps_id, and stores each sub-category in the frame or
   * background table chosen by type. Because type is an Integer compared with ==, it is unboxed,
   * and a null type throws NullPointerException.
   */
  public void saveSubCategory(JSONObject jsonObject, Integer type) {
    SQLiteDatabase database = this.getWritableDatabase();
    ContentValues contentValues = new ContentValues();
    int packageId = 0;
    try {
      // If this key is missing, packageId stays 0 and the update below targets rows with id 0.
      packageId = jsonObject.getInt("multi_apps_id");
      contentValues.put("multi_apps_id", packageId);
      contentValues.put("app_name", jsonObject.getString("app_name"));
      contentValues.put("app_package", jsonObject.getString("app_package"));
      contentValues.put("app_icon", jsonObject.getString("app_icon"));
      contentValues.put("app_banner", jsonObject.getString("app_banner"));
      // applist_category_id links the row to its parent category, and getSubCategoryApps filters
      // on this value to list one category's entries.
      contentValues.put("applist_category_id",
          jsonObject.getInt("applist_category_id"));
      contentValues.put("app_icon_url",
          jsonObject.getString("app_icon_url"));
      contentValues.put("is_trending",
          jsonObject.getBoolean("is_trending"));
      contentValues.put("is_enable", jsonObject.getBoolean("is_enable"));
      contentValues.put("is_delete", jsonObject.getBoolean("is_delete"));
    } catch (JSONException e1) {
      e1.printStackTrace();
      FirebaseCrashlytics.getInstance().recordException(e1);
    } catch (Exception e2) {
      e2.printStackTrace();
      FirebaseCrashlytics.getInstance().recordException(e2);
    }

    // type 1 selects the background tables, any other the frame tables
    String table_name = "sub_category_frame";
    if (type == 1) {
      table_name = "sub_category_bg";
    }

    // Update the row, insert it if none matched
    int rows = database.update(table_name, contentValues,
        "multi_apps_id=?", new String[] { String.valueOf(packageId) });
    if (rows == 0) {
      database.insert(table_name, null, contentValues);
    }
    database.close(); // Closing database connection
  }

  /**
   * frame_type and multi_apps_id come from the caller, not the JSON. frame_id is the only update
   * key, across all types and parents. For example, saving frame 12 with type 1 and then with type
   * 2 leaves a single row for frame 12 with frame_type 2.
   */
  public void saveFrame(JSONObject jsonObject, int frameType, int parentId) {
    SQLiteDatabase database = this.getWritableDatabase();
    ContentValues contentValues = new ContentValues();
    int frameId = 0;
    try {
      frameId = jsonObject.getInt("frame_id");
      contentValues.put("frame_id", frameId);
      contentValues.put("multi_apps_id", parentId);
      contentValues.put("frame_name", jsonObject.getString("frame_name"));
      contentValues.put("frame_path", jsonObject.getString("frame_path"));
      contentValues.put("frame_type", frameType);
    } catch (JSONException e1) {
      e1.printStackTrace();
      FirebaseCrashlytics.getInstance().recordException(e1);
    } catch (Exception e2) {
      e2.printStackTrace();
      FirebaseCrashlytics.getInstance().recordException(e2);
    }

    // Update the row, insert it if none matched
    int rows = database.update("frames_master", contentValues,
        "frame_id=?", new String[] { String.valueOf(frameId) });
    if (rows == 0) {
      database.insert("frames_master", null, contentValues);
    }
    database.close(); // Closing database connection
  }

  /**
   * Saves one sticker under the pack id passed in by the caller. sticker_id alone is the update
   * key, so saving the same sticker_id under another pack moves the existing row to that pack
   * instead of adding a copy.
   */
  public void saveSticker(JSONObject jsonObject, int stickerAppId) {
    SQLiteDatabase database = this.getWritableDatabase();
    ContentValues contentValues = new ContentValues();
    int stickerId = 0;
    try {
      stickerId = jsonObject.getInt("sticker_id");
      contentValues.put("sticker_id", stickerId);
      contentValues.put("sticker_app_id", stickerAppId);
      contentValues.put("sticker_image_name",
          jsonObject.getString("sticker_image_name"));
      contentValues.put("sticker_image_path",
          jsonObject.getString("sticker_image_path"));
    } catch (JSONException e1) {
      e1.printStackTrace();
      FirebaseCrashlytics.getInstance().recordException(e1);
    } catch (Exception e2) {
      e2.printStackTrace();
      FirebaseCrashlytics.getInstance().recordException(e2);
    }

    // Update the row, insert it if none matched
    int rows = database.update("sticker_master", contentValues,
        "sticker_id=?", new String[] { String.valueOf(stickerId) });
    if (rows == 0) {
      database.insert("sticker_master", null, contentValues);
    }
    database.close(); // Closing database connection
  }

  /**
   * Saves one sticker pack. folderPath comes from the caller and is stored with the JSON fields.
   * sticker_app_id is the update key.
   */
  public void saveStickerPack(JSONObject jsonObject, String folderPath) {
    SQLiteDatabase database = this.getWritableDatabase();
    ContentValues contentValues = new ContentValues();
    int packId = 0;
    try {
      packId = jsonObject.getInt("sticker_app_id");
      contentValues.put("sticker_app_id", packId);
      contentValues.put("sticker_app_name",
          jsonObject.getString("sticker_app_name"));
      contentValues.put("sticker_package",
          jsonObject.getString("sticker_package"));
      contentValues.put("sticker_wp_icon",
          jsonObject.getString("sticker_wp_icon"));
      contentValues.put("sticker_app_icon",
          jsonObject.getString("sticker_app_icon"));
      contentValues.put("sticker_folder_path", folderPath);

      contentValues.put("is_trending",
          jsonObject.getBoolean("is_trending"));
      contentValues.put("is_for_wp", jsonObject.getBoolean("is_for_wp"));
      contentValues.put("is_enable", jsonObject.getBoolean("is_enable"));
      contentValues.put("is_delete", jsonObject.getBoolean("is_delete"));
      contentValues.put("is_free", jsonObject.getBoolean("is_free"));
      contentValues.put("total_sticker", jsonObject.getInt("total_sticker"));
      contentValues.put("sticker_app_banner", jsonObject.getString("sticker_app_banner"));
    } catch (JSONException e1) {
      e1.printStackTrace();
      FirebaseCrashlytics.getInstance().recordException(e1);
    } catch (Exception e2) {
      e2.printStackTrace();
      FirebaseCrashlytics.getInstance().recordException(e2);
    }

    // Update the row; a newly inserted pack starts as not downloaded
    int rows = database.update("sticker_packs_master", contentValues,
        "sticker_app_id=?", new String[] { String.valueOf(packId) });
    if (rows == 0) {
      // is_downloaded is added only on this branch, after the update has already run. An update of
      // an existing pack therefore never clears a download mark set by markStickerPackDownloaded.
      contentValues.put("is_downloaded", false);
      database.insert("sticker_packs_master", null, contentValues);
    }
    database.close(); // Closing database connection
  }

  /**
   * Lists enabled, undeleted categories, trending first, then by name ignoring case. A type of 1
   * reads category_bg_master and any other value reads category_frame_master, matching
   * saveCategory. Returns null, not an empty list, when nothing matches.
   */
  public ArrayList<Category> getCategories(int type) {
    ArrayList<Category> list = new ArrayList<Category>();

    // is_trending DESC puts rows with 1 before rows with 0. Names are then compared
    // case-insensitively, so a trending "Zoo" comes before a non-trending "apple", and "apple"
    // comes before "Banana".
    String selectQuery = "SELECT  * FROM category_frame_master WHERE is_enable = 1 and is_delete = 0 "
        + " order by is_trending DESC ,applist_category_name COLLATE NOCASE ASC;";

    if (type == 1) {
      selectQuery = "SELECT  * FROM category_bg_master WHERE is_enable = 1 and is_delete = 0 "
          + " order by is_trending DESC ,applist_category_name COLLATE NOCASE ASC;";
    }

    SQLiteDatabase database = this.getWritableDatabase();
    if (database != null) {
      Cursor cursor = database.rawQuery(selectQuery, null);

      if (cursor != null && cursor.moveToFirst()) {
        do {
          Category category = new Category();
          // Column 0 is applist_category_id. The other fields are read by name. is_enable and
          // is_delete are not copied, because the WHERE clause has already filtered on them.
          category.setCategoryId(Integer.parseInt(cursor.getString(0)));
          category.setCategoryName(cursor.getString(cursor.getColumnIndex("applist_category_name")));
          category.setCategoryIcon(cursor.getString(cursor.getColumnIndex("applist_category_icon")));
          category.setCategoryBanner(cursor.getString(cursor.getColumnIndex("applist_category_banner")));

          category.setAppIconUrl(cursor.getString(cursor.getColumnIndex("app_icon_url")));

          category.setTrending(
              cursor.getInt(cursor.getColumnIndex("is_trending")) > 0);
          list.add(category);
        } while (cursor.moveToNext());

        cursor.close();
        // close connection
        if (database != null) {
          database.close();
        }
      } else {
        if (cursor != null) {
          cursor.close();
        }
        database.close();
        return null;
      }
    }
    return list;
  }

  /**
   * Lists the enabled, undeleted entries of one category, trending first and then by app name
   * ignoring case. A type of 1 reads sub_category_bg and any other value reads sub_category_frame,
   * matching saveSubCategory. Returns null when nothing matches.
   */
  public ArrayList<PackageItem> getSubCategoryApps(int type, int parent) {
    ArrayList<PackageItem> list = new ArrayList<PackageItem>();

    // parent is an int, so it is concatenated straight into the WHERE clause as a number. For
    // example, parent 7 yields "applist_category_id = 7".
    String selectQuery = "SELECT  * FROM sub_category_frame WHERE applist_category_id = "
        + parent
        + " and is_enable = 1 and is_delete = 0  order by is_trending DESC ,app_name COLLATE NOCASE ASC;";
    if (type == 1) {
      selectQuery = "SELECT  * FROM sub_category_bg WHERE applist_category_id = "
          + parent
          + " and is_enable = 1 and is_delete = 0  order by is_trending DESC ,app_name COLLATE NOCASE ASC;";
    }

    SQLiteDatabase database = this.getWritableDatabase();
    if (database != null) {
      Cursor cursor = database.rawQuery(selectQuery, null);

      if (cursor != null && cursor.moveToFirst()) {
        do {
          PackageItem app = new PackageItem();
          // Column 0 is multi_apps_id, parsed from its text form. The remaining fields are looked
          // up by name.
          app.setMultiAppsId(Integer.parseInt(cursor.getString(0)));
          app.setAppName(cursor.getString(cursor.getColumnIndex("app_name")));
          app.setAppPackage(cursor.getString(cursor.getColumnIndex("app_package")));
          app.setAppIcon(cursor.getString(cursor.getColumnIndex("app_icon")));
          app.setAppBanner(cursor.getString(cursor.getColumnIndex("app_banner")));
          app.setCategoryId(
              cursor.getInt(cursor.getColumnIndex("applist_category_id")));
          app.setAppIconUrl(cursor.getString(cursor.getColumnIndex("app_icon_url")));
          app.setTrending(
              cursor.getInt(cursor.getColumnIndex("is_trending")) > 0);
          list.add(app);
        } while (cursor.moveToNext());

        cursor.close();
        // close connection
        if (database != null) {
          database.close();
        }
      } else {
        if (cursor != null) {
          cursor.close();
        }
        database.close();
        return null;
      }
    }
    return list;
  }

  /**
   * Lists frames of one frame_type, ordered by frame_name. A parentId of 0 means no parent filter
   * and returns every frame of that type. Any other value adds multi_apps_id = parentId. Returns
   * null when nothing matches.
   */
  public ArrayList<FrameItem> getFrames(int frameType, int parentId) {
    ArrayList<FrameItem> list = new ArrayList<FrameItem>();

    // frame_name is sorted with SQLite's default binary collation, which is case-sensitive, so
    // "Zebra" sorts before "apple".
    String selectQuery = "SELECT  * FROM frames_master WHERE frame_type = "
        + frameType
        + " order by frame_name;";
    if (parentId != 0) {
      selectQuery = "SELECT  * FROM frames_master WHERE frame_type = "
          + frameType
          + " AND multi_apps_id = "
          + parentId
          + " order by frame_name;";
    }

    SQLiteDatabase database = this.getWritableDatabase();
    Cursor cursor = database.rawQuery(selectQuery, null);

    if (cursor.moveToFirst()) {
      do {
        FrameItem frame = new FrameItem();
        // Columns are read by index in onCreate's order: frame_id, multi_apps_id, frame_name,
        // frame_path, frame_type. The three integer columns are parsed from their text form.
        frame.setFrameId(Integer.parseInt(cursor.getString(0)));
        frame.setMultiAppsId(Integer.parseInt(cursor.getString(1)));
        frame.setFrameName(cursor.getString(2));
        frame.setFramePath(cursor.getString(3));
        frame.setFrameType(Integer.parseInt(cursor.getString(4)));
        list.add(frame);
      } while (cursor.moveToNext());

      cursor.close();
      // close connection
      database.close();

      return list;
    } else {
      cursor.close();
      database.close();
      return null;
    }
  }

  /**
   * Marks an existing pack as downloaded. The id arrives as a String and is parsed to an int. Only
   * an update runs, with no insert, so an id with no saved pack changes no row.
   */
  public void markStickerPackDownloaded(String packId) {
    SQLiteDatabase database = this.getWritableDatabase();
    ContentValues contentValues = new ContentValues();
    int stickerAppId = 0;
    try {
      stickerAppId = Integer.parseInt(packId);
      // Writing sticker_app_id back with the same value leaves the row key unchanged. Only
      // is_downloaded actually changes.
      contentValues.put("sticker_app_id", stickerAppId);
      contentValues.put("is_downloaded", true);
    } catch (Exception e2) {
      e2.printStackTrace();
      FirebaseCrashlytics.getInstance().recordException(e2);
    }

    database.update("sticker_packs_master", contentValues,
        "sticker_app_id=?", new String[] { String.valueOf(stickerAppId) });

    if (database != null) {
      database.close(); // Closing database connection
    }
  }

  /**
   * Lists enabled, undeleted packs that markStickerPackDownloaded has flagged, by name ignoring
   * case. Unlike getStickerPacks, there is no is_free filter. Returns null when none match.
   */
  public ArrayList<StickerPackItem> getDownloadedStickerPacks() {
    ArrayList<StickerPackItem> list = new ArrayList<StickerPackItem>();

    String selectQuery = "SELECT  * FROM sticker_packs_master WHERE is_downloaded = 1 and is_enable = 1"
        + " and is_delete = 0  order by sticker_app_name COLLATE NOCASE ASC;";

    SQLiteDatabase database = this.getWritableDatabase();
    if (database != null) {
      Cursor cursor = database.rawQuery(selectQuery, null);

      if (cursor != null && cursor.moveToFirst()) {
        do {
          StickerPackItem stickerPackEntry = new StickerPackItem();
          // Column 0 is sticker_app_id, parsed from its text form. The other fields are read by
          // name, so adding columns to the table does not shift them.
          stickerPackEntry.setStickerAppId(Integer.parseInt(cursor.getString(0)));
          stickerPackEntry.setStickerAppName(cursor.getString(cursor.getColumnIndex("sticker_app_name")));
          stickerPackEntry.setStickerPackage(cursor.getString(cursor.getColumnIndex("sticker_package")));
          stickerPackEntry.setStickerWpIcon(cursor.getString(cursor.getColumnIndex("sticker_wp_icon")));
          stickerPackEntry.setStickerAppIcon(cursor.getString(cursor.getColumnIndex("sticker_app_icon")));
          stickerPackEntry.setStickerFolderPath(cursor.getString(cursor.getColumnIndex("sticker_folder_path")));
          stickerPackEntry.setStickerAppBanner(cursor.getString(cursor.getColumnIndex("sticker_app_banner")));
          stickerPackEntry.setTrending(
              cursor.getInt(cursor.getColumnIndex("is_trending")) > 0);
          stickerPackEntry.setForWp(
              cursor.getInt(cursor.getColumnIndex("is_for_wp")) > 0);
          stickerPackEntry.setFree(
              cursor.getInt(cursor.getColumnIndex("is_free")) > 0);
          stickerPackEntry.setDownloaded(
              cursor.getInt(cursor.getColumnIndex("is_downloaded")) > 0);
          stickerPackEntry.setTotalSticker(cursor.getInt(cursor.getColumnIndex("total_sticker")));

          list.add(stickerPackEntry);
        } while (cursor.moveToNext());

        cursor.close();
        // close connection
        if (database != null) {
          database.close();
        }
      } else {
        if (cursor != null) {
          cursor.close();
        }
        database.close();
        return null;
      }
    }
    return list;
  }

  /**
   * Both queries return only free, enabled, undeleted packs. With forWhatsApp true, packs must
   * also have is_for_wp = 1 and are sorted by name ignoring case. With false, is_for_wp is ignored
   * and packs are sorted only by is_trending, so the query sets no order among packs with the same
   * flag. Returns null when none match.
   */
  public ArrayList<StickerPackItem> getStickerPacks(boolean forWhatsApp) {
    ArrayList<StickerPackItem> list = new ArrayList<StickerPackItem>();

    String selectQuery = "SELECT  * FROM sticker_packs_master WHERE is_free = 1 and is_for_wp = 1"
        + " and is_enable = 1 and is_delete = 0  order by sticker_app_name COLLATE NOCASE ASC;";

    if (forWhatsApp == false) {
      selectQuery = "SELECT  * FROM sticker_packs_master WHERE is_free = 1 and is_enable = 1"
          + " and is_delete = 0  order by is_trending COLLATE NOCASE DESC;";
    }

    SQLiteDatabase database = this.getWritableDatabase();
    if (database != null) {
      Cursor cursor = database.rawQuery(selectQuery, null);

      if (cursor != null && cursor.moveToFirst()) {
        do {
          StickerPackItem stickerPackEntry = new StickerPackItem();
          // Maps each row the same way as getDownloadedStickerPacks. is_downloaded is copied too,
          // so callers can tell which free packs are already on the device.
          stickerPackEntry.setStickerAppId(Integer.parseInt(cursor.getString(0)));
          stickerPackEntry.setStickerAppName(cursor.getString(cursor.getColumnIndex("sticker_app_name")));
          stickerPackEntry.setStickerPackage(cursor.getString(cursor.getColumnIndex("sticker_package")));
          stickerPackEntry.setStickerWpIcon(cursor.getString(cursor.getColumnIndex("sticker_wp_icon")));
          stickerPackEntry.setStickerAppIcon(cursor.getString(cursor.getColumnIndex("sticker_app_icon")));
          stickerPackEntry.setStickerFolderPath(cursor.getString(cursor.getColumnIndex("sticker_folder_path")));
          stickerPackEntry.setStickerAppBanner(cursor.getString(cursor.getColumnIndex("sticker_app_banner")));
          stickerPackEntry.setTrending(
              cursor.getInt(cursor.getColumnIndex("is_trending")) > 0);
          stickerPackEntry.setForWp(
              cursor.getInt(cursor.getColumnIndex("is_for_wp")) > 0);
          stickerPackEntry.setFree(
              cursor.getInt(cursor.getColumnIndex("is_free")) > 0);
          stickerPackEntry.setDownloaded(
              cursor.getInt(cursor.getColumnIndex("is_downloaded")) > 0);
          stickerPackEntry.setTotalSticker(cursor.getInt(cursor.getColumnIndex("total_sticker")));

          list.add(stickerPackEntry);
        } while (cursor.moveToNext());

        cursor.close();
        // close connection
        if (database != null) {
          database.close();
        }
      } else {
        if (cursor != null) {
          cursor.close();
        }
        database.close();
        return null;
      }
    }
    return list;
  }

  /**
   * Lists the stickers of one pack, sorted by sticker_image_name with the default case-sensitive
   * collation. Returns null when the pack has no stored stickers. appId is an int concatenated
   * into the query.
   */
  public ArrayList<StickerItem> getStickers(int appId) {
    ArrayList<StickerItem> list = new ArrayList<StickerItem>();

    String selectQuery = "SELECT  * FROM sticker_master WHERE sticker_app_id = "
        + appId
        + " order by sticker_image_name;";

    SQLiteDatabase database = this.getWritableDatabase();
    Cursor cursor = database.rawQuery(selectQuery, null);

    if (cursor.moveToFirst()) {
      do {
        StickerItem sticker = new StickerItem();
        // Columns are read by index in onCreate's order: sticker_id, sticker_app_id, image name,
        // image path. The two ids are parsed from their text form.
        sticker.setStickerId(Integer.parseInt(cursor.getString(0)));
        sticker.setStickerAppId(Integer.parseInt(cursor.getString(1)));
        sticker.setStickerImageName(cursor.getString(2));
        sticker.setStickerImagePath(cursor.getString(3));
        list.add(sticker);
      } while (cursor.moveToNext());

      cursor.close();
      // close connection
      database.close();

      return list;
    } else {
      cursor.close();
      database.close();
      return null;
    }
  }
}
