/*
 * Keeps the signed-in driver's session and settings, the driver's trip messages and a device id in
 * a local SQLite database through Android's SQLiteOpenHelper. onCreate builds all three tables in
 * their current shape, while onUpgrade brings an older database forward by adding the columns and
 * tables each version step introduced. The users table is treated as holding the active driver:
 * setActiveUser wipes it and inserts one row, getActiveUser reads the row whose isActive text is
 * 'true', and most setters update only that row. Flags are stored as the text 'true' or 'false'
 * and turned back into booleans when read. insertDriverMessages stamps each message with the id
 * fields it gets from getActiveUser.
 */
package com.norvara.eshool_driver.DriverVersionOnePackage.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norvara.eshool_driver.DriverVersionOnePackage.AppUtils.Driver;
import com.norvara.eshool_driver.DriverVersionOnePackage.AppUtils.ThreeCompositeId;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method asks the helper for its writable database, which the helper caches, so calls share
 * one connection until a method closes it; the next call then reopens it.
 */
@SuppressWarnings("unused")
public class SettingsDB extends SQLiteOpenHelper {

  private static final String USER_TABLE = "usersTable";
  /**
   * Column layout of the driver row, with the trailing numbers counting columns. The text flags
   * default to 'false', so an insert that leaves a flag out reads back as false, and lang defaults
   * to 'ar'.
   */
  private static final String USER_TABLE_FIELDS =
          " (" +
                  "userName Text, " + //1
                  "password Text, " + //2
                  "jwt Text, " + //3
                  "isActive Text " + //4
                  ", id1 Integer " + //5
                  ", id2 Integer " + //6
                  ",sessionId Integer " + //7
                  ", activeTrip Integer " + //8
                  ", profileImage Text " + //9
                  ", userNumber Text " + //10
                  ", fullName Text " +  //11
                  ", lang text default 'ar'" + //12
                  ", QRRequiredOnStartTrip text default 'false'" + //13
                  ", QRRequiredOnEndTrip text default 'false'" + //14
                  ", tripMessagesEnabled text default 'false'" + //15
                  ", displayStudentAbsence text default 'false'" + //16
                  ", parentCustomLocationEnabled text default 'false'" + //17
                  ", restrictedSystemLanguages Text" + //18
                  ")";

  private static final String USER_MESSAGES_TABLE = "userMessagesTable";
  /**
   * One row per message, each also carrying the active driver's id1, id2 and sessionId, which
   * insertDriverMessages copies in.
   */
  private static final String USER_MESSAGES_TABLE_FIELDS =
          " (" +
                  "id1 Integer " + //1
                  ", id2 Integer " + //2
                  ",sessionId Integer " + //3
                  ", messageText text default ''" + //4
                  ", durationMessageRequired text default 'false'" + //5
                  ")";

  private static final String APP_SETTINGS_TABLE = "appSettingsTable";
  /**
   * Holds the device id; grabDeviceId reads only the first row the query returns.
   */
  private static final String APP_SETTINGS_TABLE_FIELDS =
          "("+
                  "deviceId String" +
                  ")";

  /**
   * No cursor factory is passed. When version is higher than the one stored in the file, the
   * framework calls onUpgrade with the stored number as oldVersion.
   */
  public SettingsDB(Context context, String name, int version) {
    super(
            context,
            name,
            null,
            version
    );
  }

  @Override
  public void onCreate(SQLiteDatabase sqLiteDatabase) {
    sqLiteDatabase.execSQL(
            "create table if not exists " +
                    USER_TABLE +
                    USER_TABLE_FIELDS
    );

    sqLiteDatabase.execSQL(
            "create table if not exists " +
                    USER_MESSAGES_TABLE +
                    USER_MESSAGES_TABLE_FIELDS
    );

    sqLiteDatabase.execSQL(
            "create table if not exists " +
                    APP_SETTINGS_TABLE +
                    APP_SETTINGS_TABLE_FIELDS
    );
  }

  @Override
  public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    // Steps accumulate, because each one runs when the stored version is older than its threshold.
    // Upgrading from 20 runs steps 21, 22, 26, 32 and then 31. Upgrading from 30 runs only 32 and
    // then 31. The checks run in the order written, not in numeric order.
    if (oldVersion < 8)
    {
      upgradeVersion_8(sqLiteDatabase);
    }
    if (oldVersion < 20)
    {
      upgradeVersion_20(sqLiteDatabase);
    }

    if (oldVersion < 21)
    {
      upgradeVersion_21(sqLiteDatabase);
    }

    if (oldVersion < 22)
    {
      upgradeVersion_22(sqLiteDatabase);
    }

    if (oldVersion < 26)
    {
      upgradeVersion_26(sqLiteDatabase);
    }

    if (oldVersion < 32)
    {
      upgradeToVersion_32(sqLiteDatabase);
    }

    if (oldVersion < 31)
    {
      upgradeVersion_31(sqLiteDatabase);
    }
  }

  public void upgradeVersion_8(SQLiteDatabase sqLiteDatabase) {
    // Existing rows receive 'ar', matching the column default that onCreate gives new databases.
    sqLiteDatabase.execSQL("ALTER TABLE " + USER_TABLE + " ADD COLUMN lang Text DEFAULT 'ar'");
  }

  public void upgradeVersion_20(SQLiteDatabase sqLiteDatabase) {
    sqLiteDatabase.execSQL("ALTER TABLE " + USER_TABLE + " ADD COLUMN QRRequiredOnStartTrip text DEFAULT 'false'");
    sqLiteDatabase.execSQL("ALTER TABLE " + USER_TABLE + " ADD COLUMN QRRequiredOnEndTrip text DEFAULT 'false'");
  }

  public void upgradeVersion_21(SQLiteDatabase sqLiteDatabase) {
    // The table is created with if not exists because step 22 issues the same statement, and both
    // steps run when upgrading from below 21.
    sqLiteDatabase.execSQL(
            "create table if not exists " +
                    USER_MESSAGES_TABLE +
                    USER_MESSAGES_TABLE_FIELDS
    );
    sqLiteDatabase.execSQL(
            "ALTER TABLE " + USER_TABLE + " ADD COLUMN tripMessagesEnabled text DEFAULT 'false'"
    );
  }

  public void upgradeVersion_22(SQLiteDatabase sqLiteDatabase) {
    sqLiteDatabase.execSQL(
            "create table if not exists " +
                    USER_MESSAGES_TABLE +
                    USER_MESSAGES_TABLE_FIELDS
    );

    sqLiteDatabase.execSQL(
            "ALTER TABLE " + USER_TABLE + " ADD COLUMN displayStudentAbsence text DEFAULT 'false'"
    );
  }

  public void upgradeVersion_26(SQLiteDatabase sqLiteDatabase) {
    sqLiteDatabase.execSQL(
            "create table if not exists " +
                    APP_SETTINGS_TABLE +
                    APP_SETTINGS_TABLE_FIELDS
    );
  }

  public void upgradeVersion_31(SQLiteDatabase sqLiteDatabase) {
    // Existing rows get an empty string here. A table made by onCreate has no default for this
    // column, so there it reads as null until a value is written.
    sqLiteDatabase.execSQL(
            "ALTER TABLE " +
                    USER_TABLE +
                    " ADD COLUMN restrictedSystemLanguages Text DEFAULT ''"
    );
  }

  private void upgradeToVersion_32(SQLiteDatabase sqLiteDatabase) {
    sqLiteDatabase.execSQL(
            "ALTER TABLE " +
            USER_TABLE +
            " ADD COLUMN parentCustomLocationEnabled text DEFAULT 'false'"
    );
  }

  /**
   * The returned Driver has isActive true only when a row whose isActive text is 'true' exists,
   * and only the first such row is read. Otherwise it comes back with isActive false and
   * threeCompositeId unset by this method.
   */
  public Driver getActiveUser() {
    Driver driver = new Driver();

    driver.isActive = false;
    SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
    Cursor cursor =
            sqLiteDatabase.rawQuery(
                    "select * from " +
                            USER_TABLE +
                            " where isActive = 'true'",
                    null
            );

    if (cursor != null) {
      if (cursor.moveToFirst()) {
        driver.jwt = cursor.getString(cursor.getColumnIndex("jwt"));
        driver.userName = cursor.getString(cursor.getColumnIndex("userName"));
        driver.password = cursor.getString(cursor.getColumnIndex("password"));

        driver.threeCompositeId = new ThreeCompositeId();
        driver.threeCompositeId.id1 = cursor.getInt(cursor.getColumnIndex("id1"));
        driver.threeCompositeId.id2 = cursor.getInt(cursor.getColumnIndex("id2"));
        driver.threeCompositeId.sessionId = cursor.getInt(cursor.getColumnIndex("sessionId"));

        driver.userNumber = cursor.getString(cursor.getColumnIndex("userNumber"));
        driver.fullName = new LocalizedField(cursor.getString(cursor.getColumnIndex("fullName")));
        driver.profileImage = cursor.getString(cursor.getColumnIndex("profileImage"));

        // Boolean.valueOf gives true only for the text 'true' in any letter case. 'false', any
        // other text or null all give false.
        driver.QRRequiredOnStartTrip = Boolean.valueOf(cursor.getString(cursor.getColumnIndex("QRRequiredOnStartTrip")));
        driver.QRRequiredOnEndTrip = Boolean.valueOf(cursor.getString(cursor.getColumnIndex("QRRequiredOnEndTrip")));

        driver.tripMessagesEnabled = Boolean.valueOf(cursor.getString(cursor.getColumnIndex("tripMessagesEnabled")));

        driver.displayStudentAbsence = Boolean.valueOf(cursor.getString(cursor.getColumnIndex("displayStudentAbsence")));

        driver.restrictedSystemLanguages = cursor.getString(cursor.getColumnIndex("restrictedSystemLanguages"));
        
        driver.parentCustomLocationEnabled = Boolean.valueOf(cursor.getString(cursor.getColumnIndex("parentCustomLocationEnabled")));

        driver.isActive = true;
      }
      cursor.close();
    }
    return driver;
  }


  /**
   * Because every user row is deleted first, at most one row remains afterwards. getActiveUser
   * finds it only if getInitValues gives isActive the text 'true'.
   */
  public void setActiveUser(Driver driver) {
    removeActiveUser();
    ContentValues contentValues = driver.getInitValues();
    SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
    sqLiteDatabase.insert(USER_TABLE, null, contentValues);
  }

  public String getUserLanguage() {
    SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
    Cursor cursor =
            sqLiteDatabase.rawQuery(
                    "select * from " +
                            USER_TABLE +
                            " where " +
                            "isActive = 'true'",
                    null
            );
    // Falls back to 'en' when no active row exists. A row inserted without lang reads 'ar' from
    // the column default, and a stored null is returned as null.
    String result = "en";
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        result = cursor.getString(cursor.getColumnIndex("lang"));
      }
      cursor.close();
    }
    return result;
  }

  public void setUserLanguage(String lang) {
    ContentValues contentValues = new ContentValues();
    contentValues.put("lang", lang);
    SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
    // Only rows marked active are updated. With no active row nothing changes and the language is
    // not stored.
    sqLiteDatabase.update(
            USER_TABLE,
            contentValues,
            "  isActive = 'true' " +
                    "",
            null
    );
  }

  public void setQRRequiredFlags(boolean QRRequiredOnStartTrip, boolean QRRequiredOnEndTrip) {
    ContentValues contentValues = new ContentValues();

    // String.valueOf stores the text 'true' or 'false', which is what getActiveUser's
    // Boolean.valueOf reads back.
    contentValues.put("QRRequiredOnStartTrip", String.valueOf(QRRequiredOnStartTrip));
    contentValues.put("QRRequiredOnEndTrip", String.valueOf(QRRequiredOnEndTrip));

    SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
    sqLiteDatabase.update(
            USER_TABLE,
            contentValues,
            "  isActive = 'true' " +
                    "",
            null
    );
  }

  public void setTripMessagesEnabled(boolean tripMessagesEnabled) {
    ContentValues contentValues = new ContentValues();
    contentValues.put("tripMessagesEnabled", String.valueOf(tripMessagesEnabled));
    SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
    sqLiteDatabase.update(
            USER_TABLE,
            contentValues,
            "  isActive = 'true' " +
                    "",
            null
    );
  }

  public void setDisplayStudentAbsence(boolean displayStudentAbsence) {
    ContentValues contentValues = new ContentValues();
    contentValues.put("displayStudentAbsence", String.valueOf(displayStudentAbsence));
    SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
    sqLiteDatabase.update(
            USER_TABLE,
            contentValues,
            "  isActive = 'true' " +
                    "",
            null
    );
  }

  public void setUserProfile(Driver driver) {
    ContentValues contentValues = driver.getInitValues();
    SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
    // The null where clause updates every row in the users table, whether or not it is active.
    // After setActiveUser that is a single row.
    sqLiteDatabase.update(
            USER_TABLE,
            contentValues,
            null,
            null
    );
  }

  public void startTrip(int tripId) {
    ContentValues contentValues = new ContentValues();
    contentValues.put("activeTrip", tripId);
    SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
    // Writes the trip id to every user row; no method in this class reads activeTrip back.
    sqLiteDatabase.update(
            USER_TABLE,
            contentValues,
            null,
            null
    );
  }

  public void stopTrip() {
    ContentValues contentValues = new ContentValues();
    // Stores -1 in activeTrip on every row instead of setting it to null.
    contentValues.put("activeTrip", -1);
    SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
    sqLiteDatabase.update(
            USER_TABLE,
            contentValues,
            null,
            null
    );
  }

  public void removeActiveUser() {
    SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
    // Removes all user rows, so afterwards getActiveUser returns a Driver with isActive false.
    sqLiteDatabase.execSQL("delete from " + USER_TABLE);
  }

  public void insertDriverMessages(List<DriverMessages> driverMessages) {
    // A null or empty list returns before the table is touched, so the stored messages remain as
    // they were.
    if (
            driverMessages == null ||
                    driverMessages.isEmpty()
    ) {
      return;
    }

    // Read before the transaction opens. An active driver row is required, because getActiveUser
    // sets threeCompositeId only when it finds one.
    Driver activeDriverUser = getActiveUser();
    SQLiteDatabase sqLiteDatabase = null;
    try {
      sqLiteDatabase = this.getWritableDatabase();
      // The delete and all of the inserts share one transaction, so the table is replaced as a
      // whole. If any step throws, endTransaction runs without setTransactionSuccessful,
      // everything rolls back and the old messages stay.
      sqLiteDatabase.beginTransaction();
      sqLiteDatabase.delete(
              USER_MESSAGES_TABLE,
              null,
              null
      );
      for (int iDriverMessages = 0; iDriverMessages < driverMessages.size(); iDriverMessages++) {
        ContentValues contentValues = driverMessages.get(iDriverMessages).getValues();
        contentValues.put("id1", activeDriverUser.threeCompositeId.id1);
        contentValues.put("id2", activeDriverUser.threeCompositeId.id2);
        contentValues.put("sessionId", activeDriverUser.threeCompositeId.sessionId);
        sqLiteDatabase.insert(
                USER_MESSAGES_TABLE,
                null,
                contentValues
        );
      }
      sqLiteDatabase.setTransactionSuccessful();
    } finally {
      // The transaction is ended and the database closed even after an exception; the next
      // getWritableDatabase call reopens it.
      if (sqLiteDatabase != null) {
        sqLiteDatabase.endTransaction();
        sqLiteDatabase.close();
      }
    }
  }

  /**
   * Returns every stored message in the order the query yields them, or an empty list when the
   * table is empty. The id columns are not read back.
   */
  public List<DriverMessages> getAllDriverMessages() {
    SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();

    Cursor cursor =
            sqLiteDatabase.rawQuery(
                    "select * from " + USER_MESSAGES_TABLE,
                    null
            );

    List<DriverMessages> output = new ArrayList<>();

    DriverMessages currentDriverMessage;
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        do {
          currentDriverMessage = new DriverMessages();
          currentDriverMessage.message = cursor.getString(cursor.getColumnIndex("messageText"));
          // parseBoolean treats null or any text other than 'true', ignoring letter case, as
          // false.
          currentDriverMessage.durationMessageRequired = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("durationMessageRequired")));

          output.add(currentDriverMessage);
        } while (cursor.moveToNext());
      }
      cursor.close();
    }

    return output;
  }

  public void deleteAllDriverMessages() {
    SQLiteDatabase sqLiteDatabase = null;
    try {
      sqLiteDatabase = this.getWritableDatabase();
      // Same transaction pattern as insertDriverMessages: the delete is committed only if
      // setTransactionSuccessful is reached.
      sqLiteDatabase.beginTransaction();

      sqLiteDatabase.delete(
              USER_MESSAGES_TABLE,
              null,
              null
      );

      sqLiteDatabase.setTransactionSuccessful();
    } finally {
      if (sqLiteDatabase != null) {
        sqLiteDatabase.endTransaction();
        sqLiteDatabase.close();
      }
    }
  }

  public String grabDeviceId() {
    SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
    Cursor cursor =
            sqLiteDatabase.rawQuery(
                    "select * from " +
                            APP_SETTINGS_TABLE,
                    null
            );

    // Stays null when no row has been stored yet.
    String deviceId = null;
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        deviceId = cursor.getString(cursor.getColumnIndex("deviceId"));
      }
      cursor.close();
    }

    return deviceId;
  }

  public void insertDeviceId(String deviceId) {
    ContentValues contentValues = new ContentValues();
    // String.valueOf turns a null argument into the text 'null'. Each call adds another row
    // instead of replacing one, and grabDeviceId reads whichever row comes first.
    contentValues.put("deviceId", String.valueOf(deviceId));

    SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
    sqLiteDatabase.insert(
            APP_SETTINGS_TABLE,
            null,
            contentValues
    );
  }

  public void setParentCustomLocationEnabledFlag(boolean parentCustomLocationEnabled) {
    ContentValues contentValues = new ContentValues();
    contentValues.put("parentCustomLocationEnabled", String.valueOf(parentCustomLocationEnabled));
    SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
    // Only the active row changes, and Boolean.valueOf in getActiveUser reads the text back.
    sqLiteDatabase.update(
            USER_TABLE,
            contentValues,
            "  isActive = 'true' ",
            null
    );
  }

  public String grabRestrictedSystemLanguages() {
    SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
    Cursor cursor =
            sqLiteDatabase.rawQuery(
                    "select * from " +
                            USER_TABLE +
                            " where isActive = 'true'",
                    null
            );
    // Stays null when there is no active row or the column holds null.
    String restrictedSystemLanguages = null;
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        restrictedSystemLanguages = cursor.getString(cursor.getColumnIndex("restrictedSystemLanguages"));
      }
      cursor.close();
    }
    return restrictedSystemLanguages;
  }

  public void updateRestrictedSystemLanguages(String restrictedSystemLanguages) {
    ContentValues contentValues = new ContentValues();
    contentValues.put("restrictedSystemLanguages", restrictedSystemLanguages);
    SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
    // Only rows marked active are updated; with none, the value is not stored.
    sqLiteDatabase.update(
            USER_TABLE,
            contentValues,
            "  isActive = 'true' ",
            null
    );
  }
}
