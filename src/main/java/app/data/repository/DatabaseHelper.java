/*
 * Opens the app's SQLite database and hands schema work to the per-table classes. onCreate asks
 * each class to create its table when the database is new, and onUpgrade passes the old and new
 * versions to each upgrade method when the stored version is below DATABASE_VERSION. After the
 * table upgrades, it records the current time through the DatabaseManager singleton.
 */
package app.data.repository;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Calendar;

public class DatabaseHelper extends SQLiteOpenHelper {

  /**
   * Raising this number makes SQLiteOpenHelper run onUpgrade on the next open; the table classes
   * compare oldVersion against their own thresholds, such as 128 in UserMapsSchema.
   */
  private static final int DATABASE_VERSION = 129;
  public static final String DATABASE_NAME = "traveljournal.db";

  public DatabaseHelper(final Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(final SQLiteDatabase database) {
    UserInfoTable.createTable(database);
    UserMapsSchema.createTable(database);
    FootprintsTable.createTable(database);
    SuggestedUsersTable.createTable(database);
    FollowUsersTable.createTable(database);
    LikesTable.createTable(database);
    TripPhotosTable.createTable(database);
    CommentsSchema.createTable(database);
    NewsTable.createTable(database);
    ImagesTable.createTable(database);
    UserCoordinatesTable.createTable(database);
    ProfileFootprintsTable.createTable(database);
    TrackerTable.createTable(database);
    DirectMessagesTable.createTable(database);
  }

  @Override
  public void onUpgrade(
      final SQLiteDatabase database, final int oldVersion, final int newVersion) {
    UserInfoTable.upgradeTable(database, oldVersion, newVersion);
    UserMapsSchema.upgrade(database, oldVersion, newVersion);
    FootprintsTable.upgradeTable(database, oldVersion, newVersion);
    SuggestedUsersTable.upgradeTable(database, oldVersion, newVersion);
    LikesTable.upgradeTable(database, oldVersion, newVersion);
    TripPhotosTable.upgradeTable(database, oldVersion, newVersion);
    FollowUsersTable.upgradeTable(database, oldVersion, newVersion);
    CommentsSchema.upgrade(database, oldVersion, newVersion);
    NewsTable.upgradeTable(database, oldVersion, newVersion);
    UserCoordinatesTable.upgradeTable(database, oldVersion, newVersion);
    ProfileFootprintsTable.upgradeTable(database, oldVersion, newVersion);
    TrackerTable.upgradeTable(database, oldVersion, newVersion);
    DirectMessagesTable.upgradeTable(database, oldVersion, newVersion);
    // Runs last, after every table has been upgraded or rebuilt; the value is wall-clock time in
    // milliseconds.
    DatabaseManager.getInstance().setLoggedInTimestamp(Calendar.getInstance().getTimeInMillis());
  }

}
