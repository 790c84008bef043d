/*
 * Keeps the driver app's local SQLite data: trips, the students of each trip, their saved sorting
 * order, per-student trip status logs, speed-limit logs and student locations. One trip row at a
 * time is meant to carry selected = 'true', and getCurrentTripId turns that flag into the trip
 * filter used by the student, message and location queries. Booleans are stored as the text 'true'
 * or 'false' and read back with Boolean.valueOf. Many write methods run in their own transaction
 * and then close the helper's connection; the next getWritableDatabase or getReadableDatabase call
 * reopens it. New installs get the full schema from onCreate, and older files are brought forward
 * step by step in onUpgrade.
 */
package com.norvara.eshool_driver.DriverVersionOnePackage.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.norvara.eshool_driver.DriverVersionOnePackage.AppUtils.StudentCompositeId;
import com.norvara.eshool_driver.DriverVersionOnePackage.AppUtils.ThreeCompositeId;
import com.norvara.eshool_driver.DriverVersionOnePackage.StudentsLogsPackage.Objects.StudentTripsLog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Each public method opens its connection through the inherited getWritableDatabase or
 * getReadableDatabase, so callers need no setup beyond constructing the helper.
 */
public class DriverDB extends SQLiteOpenHelper {

    /**
     * The id column is the primary key, so a second insert with the same trip id fails. selected
     * holds the text 'true' or 'false', and durationMillisec is reset to '' whenever trips are
     * reset.
     */
    private static final String TRIPS_COLUMNS = " ([id] INTEGER PRIMARY KEY NOT NULL UNIQUE , type Integer ,time Text , name Text , selected Text default 'false'   , sessionId integer, timeStr Text default '', durationMillisec Text default '', speedLimit integer)";
    private static final String TRIP_TABLE = "tripTable";


    private static final String STUDENT_TABLE = "studentTable";
    private static final String STUDENT_LOCATION_TABLE = "studentLocationTable";
    /**
     * No primary key or unique constraint, so inserting the same student twice leaves duplicate
     * rows. Rows are matched by uniqueId in some methods and by id1, id2 and sessionId in others.
     */
    private static final String STUDENTS_COLUMNS = " (uniqueId Text , trip integer , name Text , image Text  , imageURL Text  , defaultImage Text  ,absent Text default 'false' ,selected Text default 'false' , id1 integer, id2 integer , sessionId integer, latitude Text default '', longitude Text default '', locationDescription Text default '' )";
    /**
     * One row per student per trip; sortingOrder is the student's index in the list passed to
     * saveTripSortingOrder.
     */
    private static final String STUDENTS_SORTING_COLUMNS = " (trip integer , id1 integer , id2 integer , sessionId integer , sortingOrder integer ) ";

    private static final String STUDENTS_TRIPS_LOGS_COLUMNS = " (tripId Text , status integer , id1 integer, id2 integer , sessionId integer , statusDurationMillisec integer, latitude Text default '', longitude Text default '', droppedInHomeZone Text default '' )";
    private static final String STUDENTS_TRIPS_LOGS_TABLE = "tripStudentsLogsTable";

    /**
     * Both duration columns are text with default '0', and isPending starts as 'true'. The speed
     * methods select rows by comparing against these exact strings.
     */
    private static final String TRIP_SPEED_LOGS_COLUMNS = " (speedLimitExceededFromDurationMillisec Text default '0',speedLimitExceededDurationMillisec Text default '0', maxSpeed integer, speedLimit integer , isPending text default 'true')";
    private static final String TRIP_SPEED_LOGS_TABLE = "tripSpeedLogsTable";


    private static final String STUDENT_SORTING_TABLE = "studentSortingTable";
    /**
     * tripId is an integer here while the trips logs table stores its tripId as text.
     */
    private static final String STUDENT_LOCATION_TABLE_FIELDS = "(tripId Integer, uniqueId Text, latitude Text, longitude Text, locationDescription Text )";


    /**
     * The version argument decides whether onUpgrade runs; passing null as the factory makes
     * SQLite use its default cursors.
     */
    public DriverDB(Context context, String name, int version) {
        super(context, name, null, version);
    }

    /**
     * Builds the newest schema in one pass, so the column constants must already include every
     * column the upgrade steps add. A new install never runs onUpgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL("create table if not exists " + TRIP_TABLE + TRIPS_COLUMNS);
        db.execSQL("create table if not exists " + STUDENT_TABLE + STUDENTS_COLUMNS);
        db.execSQL("create table if not exists " + STUDENT_SORTING_TABLE + STUDENTS_SORTING_COLUMNS);
        db.execSQL("create table if not exists " + STUDENTS_TRIPS_LOGS_TABLE + STUDENTS_TRIPS_LOGS_COLUMNS);
        db.execSQL("create table if not exists " + TRIP_SPEED_LOGS_TABLE + TRIP_SPEED_LOGS_COLUMNS);
        db.execSQL("create table if not exists " + STUDENT_LOCATION_TABLE + STUDENT_LOCATION_TABLE_FIELDS);
    }

    /**
     * Returns only the first selected row, or null when no trip is selected. startTrip resets
     * every row before selecting one, which keeps at most one match in normal use.
     */
    public DriverTrip getCurrentTrip() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select * from " + TRIP_TABLE + " where selected = 'true' ", null);
        DriverTrip driverTrip = null;

        if (c != null) {
            if (c.moveToFirst()) {
                driverTrip = new DriverTrip();

                driverTrip.id = c.getInt(c.getColumnIndex("id"));
                driverTrip.time = c.getString(c.getColumnIndex("time"));
                driverTrip.timeStr = c.getString(c.getColumnIndex("timeStr"));
                driverTrip.type = c.getInt(c.getColumnIndex("type"));
                driverTrip.sessionId = c.getInt(c.getColumnIndex("sessionId"));
                driverTrip.name = c.getString(c.getColumnIndex("name"));
                driverTrip.selected = Boolean.valueOf(c.getString(c.getColumnIndex("selected")));
                driverTrip.durationMillisec = c.getString(c.getColumnIndex("durationMillisec"));
                // speedLimit is an integer column read as a float, so a stored 60 becomes the
                // BigDecimal 60.0.
                driverTrip.speedLimit = BigDecimal.valueOf(c.getFloat(c.getColumnIndex("speedLimit")));
            }
            c.close();
        }
        return driverTrip;

    }
    /**
     * Gives -1 when no trip is selected. Queries that embed this value then filter on trip = -1,
     * which matches nothing unless a row really has that trip id.
     */
    public int getCurrentTripId() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select * from " + TRIP_TABLE + " where selected = 'true' ", null);
        int tripId = -1;
        if (c != null) {
            if (c.moveToFirst()) {

                tripId = c.getInt(c.getColumnIndex("id"));
            }
            c.close();
        }
        return tripId;
    }



    /**
     * Wipes all trips and students by dropping and recreating both tables; the logs, speed-log,
     * location and sorting tables keep their rows.
     */
    public void initTripsTables(){
        getWritableDatabase().execSQL("drop table if exists " + TRIP_TABLE);
        getWritableDatabase().execSQL("drop table if exists " + STUDENT_TABLE);

        getWritableDatabase().execSQL("create table if not exists " + TRIP_TABLE + TRIPS_COLUMNS);
        getWritableDatabase().execSQL("create table if not exists " + STUDENT_TABLE + STUDENTS_COLUMNS);



    }

    private void initSortingTables( ){
        getWritableDatabase().execSQL("drop table if exists " + STUDENT_SORTING_TABLE);
        getWritableDatabase().execSQL("create table  if not exists " + STUDENT_SORTING_TABLE + STUDENTS_SORTING_COLUMNS);
    }

    /**
     * Clears trips, students and saved sorting orders. The trips logs, speed logs and locations
     * are left as they are.
     */
    public void logout( ) {
        initTripsTables();
        initSortingTables();
    }


    /**
     * Returns every stored trip, selected or not, in table order; an empty table gives an empty
     * list, never null.
     */
    public List<DriverTrip> getTripsAvailable() {

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery("select * from " + TRIP_TABLE, null);

        List<DriverTrip> listDriverTrips = new ArrayList<>();

        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    DriverTrip driverTrip = new DriverTrip();

                    driverTrip.id = c.getInt(c.getColumnIndex("id"));
                    driverTrip.time = c.getString(c.getColumnIndex("time"));
                    driverTrip.timeStr = c.getString(c.getColumnIndex("timeStr"));
                    driverTrip.type = c.getInt(c.getColumnIndex("type"));
                    driverTrip.sessionId = c.getInt(c.getColumnIndex("sessionId"));
                    driverTrip.name = c.getString(c.getColumnIndex("name"));
                    driverTrip.selected = Boolean.valueOf(c.getString(c.getColumnIndex("selected")));
                    driverTrip.durationMillisec = c.getString(c.getColumnIndex("durationMillisec"));
                    driverTrip.speedLimit = BigDecimal.valueOf(c.getFloat(c.getColumnIndex("speedLimit")));

                    listDriverTrips.add(driverTrip);
                } while (c.moveToNext());
            }
            c.close();
        }
        return listDriverTrips;
    }

    /**
     * Selecting a trip clears the flag and the durationMillisec of every other trip first. An id
     * that matches no row leaves all trips unselected.
     */
    public void startTrip(int tripId) {
        resetAllTrips();
        String where = "id = " + Integer.toString(tripId);
        ContentValues values = new ContentValues();
        values.put("selected", "true");
        getWritableDatabase().update(TRIP_TABLE, values, where, null);
    }

    public void stopAllTrips() {
        unSelectAllStudents();
        resetAllTrips();
    }

    /**
     * Affects every trip row: all become unselected and lose their start time.
     */
    public void resetAllTrips() {
        ContentValues values = new ContentValues();
        values.put("selected", "false");
        values.put("durationMillisec", "");
        getWritableDatabase().update(TRIP_TABLE, values, null, null);
    }

    /**
     * Trips are inserted one by one without a transaction. An exception ends the loop, but rows
     * already written stay. SQLiteDatabase.insert reports a constraint failure, such as a repeated
     * id, by returning -1 instead of throwing, so that trip's students are still inserted.
     */
    public void setTripsData(List<DriverTrip> listTrips) {
        try {
            for (int i = 0; i < listTrips.size(); i++) {
                DriverTrip driverTrip = listTrips.get(i);
                getWritableDatabase().insert(TRIP_TABLE, null, driverTrip.getTripValues());
                // Each student row is tagged with the id of the trip it came with; that tag is
                // what getStudentList filters on.
                setStudentsData(driverTrip.getDriverTripStudents(), driverTrip.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setStudentsData(List<DriverTripStudents> listStudents, int tripId) {
        try {
            for (int i = 0; i < listStudents.size(); i++) {
                getWritableDatabase().insert(STUDENT_TABLE, null, listStudents.get(i).getValues(tripId));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates every student row with this uniqueId in any trip; a null status is saved as 'false'.
     */
    public void setStudentStatus(String studentUniqueId,Boolean status) {
        SQLiteDatabase database = null ;
        try{
            database = getWritableDatabase() ;
            database.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("selected", status!=null? status.toString() : "false");
            database.update(STUDENT_TABLE, values, "uniqueId =? ", new String[]{studentUniqueId});
            database.setTransactionSuccessful();
        }finally {
            if (database != null) {
                database.endTransaction();
                database.close();
            }
        }
    }

    /**
     * Clears selected on the students of all trips, not only the current one.
     */
    public void unSelectAllStudents() {
        SQLiteDatabase database = null ;
        try{
            database = getWritableDatabase() ;
            database.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("selected", "false");
            database.update(STUDENT_TABLE, values, null, null);
            database.setTransactionSuccessful();
        }finally {
            if (database != null) {
                database.endTransaction();
                database.close();
            }
        }
    }

    /**
     * Sets selected on the students of all trips, not only the current one.
     */
    public void selectAllStudents() {
        SQLiteDatabase database = null ;
        try{
            database = getWritableDatabase() ;
            database.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("selected", "true");
            database.update(STUDENT_TABLE, values, null, null);
            database.setTransactionSuccessful();
        }finally {
            if (database != null) {
                database.endTransaction();
                database.close();
            }
        }
    }

    /**
     * Loads the students of the selected trip together with their saved sortingOrder.
     */
    public List<DriverTripStudents> getStudentList() {

        int tripId = getCurrentTripId();

        // The left join keeps students with no sorting row, and their sortingOrder is null. SQLite
        // sorts nulls before numbers in ascending order, so with orders 2, 0 and none the result
        // is none, 0, 2.
        String selectQuery = "select DISTINCT A.* ," +
                "B.sortingOrder " +
                "from " + STUDENT_TABLE + " A left join " + STUDENT_SORTING_TABLE + " B  on " +
                "A.sessionId= B.sessionId and A.id1 = B.id1 and " +
                "B.trip = A.trip where A.trip =" + tripId + " order by B.sortingOrder";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        List<DriverTripStudents> listDriverTripStudents = new ArrayList<>();

        if (c != null) {
            if (c.moveToFirst()) {
                do {

                    DriverTripStudents driverTripStudents = new DriverTripStudents();

                    driverTripStudents.setUniqueId(c.getString(c.getColumnIndex("uniqueId")));
                    driverTripStudents.setTrip(c.getInt(c.getColumnIndex("trip")));
                    driverTripStudents.setFullname(c.getString(c.getColumnIndex("name")));
                    driverTripStudents.setImage(c.getString(c.getColumnIndex("image")));
                    driverTripStudents.setImageURL(c.getString(c.getColumnIndex("imageURL")));
                    driverTripStudents.setAbsent(Boolean.valueOf(c.getString(c.getColumnIndex("absent"))));
                    driverTripStudents.setSelected(Boolean.valueOf(c.getString(c.getColumnIndex("selected"))));
                    driverTripStudents.setId1(c.getInt(c.getColumnIndex("id1")));
                    driverTripStudents.setId2(c.getInt(c.getColumnIndex("id2")));
                    driverTripStudents.setSessionId(c.getInt(c.getColumnIndex("sessionId")));
                    driverTripStudents.setDefaultImage(c.getString(c.getColumnIndex("defaultImage")));
                    driverTripStudents.setLatitude(c.getString(c.getColumnIndex("latitude")));
                    driverTripStudents.setLongitude(c.getString(c.getColumnIndex("longitude")));
                    driverTripStudents.setLocationDescription(c.getString(c.getColumnIndex("locationDescription")));

                    listDriverTripStudents.add(driverTripStudents);
                } while (c.moveToNext());
            }
            c.close();
        }
        return listDriverTripStudents;
    }


    /**
     * Same join as getStudentList but for a given trip and with fewer columns, building a
     * StudentCompositeId from id1 and sessionId.
     */
    public List<TripSortedStudent> getSortedListOfStudents(int tripId) {


        String selectQuery = "select DISTINCT A.trip,A.id1,A.id2,A.sessionId,A.name ," +
                "A.image, A.imageURL ," +
                "B.sortingOrder from " + STUDENT_TABLE + " A left join " + STUDENT_SORTING_TABLE + " B  on " +
                "A.sessionId= B.sessionId and A.id1 = B.id1 and A.trip = B.trip" +
                " where A.trip=" + tripId + " order by B.sortingOrder";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        List<TripSortedStudent> listDriverTripStudents = new ArrayList<>();

        if (c != null) {
            if (c.moveToFirst()) {
                do {

                    TripSortedStudent driverTripStudents = new TripSortedStudent();
                    int id1 = c.getInt(c.getColumnIndex("id1"));
                    int sessionId = c.getInt(c.getColumnIndex("sessionId"));
                    driverTripStudents.compositeId = new StudentCompositeId(id1, sessionId);
                    driverTripStudents.localizedName = new LocalizedField(c.getString(c.getColumnIndex("name")));
                    driverTripStudents.image = c.getString(c.getColumnIndex("image"));
                    driverTripStudents.imageURL = c.getString(c.getColumnIndex("imageURL"));
                    driverTripStudents.sortingOrder = c.getInt(c.getColumnIndex("sortingOrder"));
                    listDriverTripStudents.add(driverTripStudents);
                } while (c.moveToNext());
            }
            c.close();
        }
        return listDriverTripStudents;
    }

    /**
     * Replaces the stored order of one trip: its old rows are deleted, then one row is inserted
     * per list entry. Because both steps share one transaction, an exception keeps the previous
     * order intact.
     */
    public void saveTripSortingOrder(int tripid, List<StudentCompositeId> compositeIdList) {
        SQLiteDatabase database = null ;
        try {
            database = getWritableDatabase() ;
            database.beginTransaction();
            database.delete(STUDENT_SORTING_TABLE, "  trip=" + tripid, null);

            Log.e("TAG_W", " STUDENT_SORTING_TABLE DELETE  " + tripid);

            // The loop index is the saved order, so a list of three students gets 0, 1 and 2 in
            // list order.
            for (int order = 0; order < compositeIdList.size(); order++) {
                ContentValues studentSortingCV = compositeIdList.get(order).getValues();
                studentSortingCV.put("sortingOrder", order);
                studentSortingCV.put("trip", tripid);
                database.insert(STUDENT_SORTING_TABLE, null, studentSortingCV);
                Log.e("TAG_W", " STUDENT_SORTING_TABLE INSERT");
            }
            // Without this call endTransaction would roll back both the delete and the inserts.
            database.setTransactionSuccessful();
            Log.e("TAG_W", " STUDENT_SORTING_TABLE SUCCESS");
        } finally {
            if (database != null) {
                database.endTransaction();
                database.close();
            }
        }
    }

    /**
     * Runs every step whose version is above oldVersion, in ascending order. For example,
     * oldVersion 20 runs 21, 26, 30 and 32. The order matters: step 32 alters the logs table that
     * step 18 creates, and step 9 counts rows in the sorting table created by step 4.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        if (oldVersion < 4)
            upgradeToVersion_4(db);
        if (oldVersion < 9)
            upgradeToVersion_9(db);

        if (oldVersion < 17)
            upgradeToVersion_17(db);
        if (oldVersion < 18)
            upgradeToVersion_18(db);
        if (oldVersion < 21)
            upgradeToVersion_21(db);

        if (oldVersion < 26)
            upgradeToVersion_26(db);

        if (oldVersion < 30)
            upgradeToVersion_30(db);
        if (oldVersion < 32)
            upgradeToVersion_32(db);

    }

    /**
     * Adds the sorting table for files that predate it; onCreate already creates it for new
     * installs.
     */
    private void upgradeToVersion_4(SQLiteDatabase db) {
        db.execSQL("create table if not exists " + STUDENT_SORTING_TABLE + STUDENTS_SORTING_COLUMNS);

    }

    // drops the saved sorting of a trip whose row count no longer matches its students
    private void upgradeToVersion_9(SQLiteDatabase db) {

        // Reads the trips with the columns that existed when this step first ran. Only
        // driverTrip.id is used below.
        Cursor c = db.rawQuery("select * from " + TRIP_TABLE, null);

        List<DriverTrip> listDriverTrips = new ArrayList<>();

        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    DriverTrip driverTrip = new DriverTrip();

                    driverTrip.id = c.getInt(c.getColumnIndex("id"));
                    driverTrip.time = c.getString(c.getColumnIndex("time"));
                    driverTrip.type = c.getInt(c.getColumnIndex("type"));
                    driverTrip.sessionId = c.getInt(c.getColumnIndex("sessionId"));
                    driverTrip.name = c.getString(c.getColumnIndex("name"));
                    driverTrip.selected = Boolean.valueOf(c.getString(c.getColumnIndex("selected")));
                    // durationMillisec and speedLimit arrive only with the version 18 and 21 steps.
                    if (c.getColumnIndex("durationMillisec") != -1)
                        driverTrip.durationMillisec = c.getString(c.getColumnIndex("durationMillisec"));
                    if (c.getColumnIndex("speedLimit") != -1)
                        driverTrip.speedLimit = BigDecimal.valueOf(c.getFloat(c.getColumnIndex("speedLimit")));

                    listDriverTrips.add(driverTrip);
                } while (c.moveToNext());
            }
            c.close();
        }

        // For each trip, compares how many students it has with how many sorting rows it has.
        for (DriverTrip driverTrip : listDriverTrips) {
            Cursor studentcursor = db.rawQuery(" select id1 from " + STUDENT_TABLE + " WHERE trip=" + driverTrip.id, null);
            int studentsCount = 0;
            if (studentcursor != null) {
                studentsCount = studentcursor.getCount();
                studentcursor.close();
            }

            int sortingCount = 0;

            Cursor sortedcursor = db.rawQuery(" select id1 from " + STUDENT_SORTING_TABLE + " WHERE trip=" + driverTrip.id, null);
            if (sortedcursor != null) {
                sortingCount = sortedcursor.getCount();
                sortedcursor.close();
            }


            // For example, a trip with 5 students and 4 sorting rows loses all 4, and its students
            // then load unsorted.
            if (studentsCount != sortingCount) {
                db.delete(STUDENT_SORTING_TABLE, "  trip=" + driverTrip.id, null);
            }
        }

    }

    /**
     * ALTER TABLE ADD COLUMN fails if the column already exists, so this step relies on running
     * only for files older than version 17.
     */
    private void upgradeToVersion_17(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + TRIP_TABLE + " ADD COLUMN timeStr Text default ''");
    }

    /**
     * The trips logs table is created here, as is durationMillisec on trips; both are needed by
     * later steps and queries.
     */
    private void upgradeToVersion_18(SQLiteDatabase db) {
        // The logs table as it was at version 18; the version 32 step adds the location columns.
        db.execSQL("create table if not exists " + STUDENTS_TRIPS_LOGS_TABLE + " (tripId Text , status integer , id1 integer, id2 integer , sessionId integer , statusDurationMillisec integer)");
        db.execSQL("ALTER TABLE " + TRIP_TABLE + " ADD COLUMN durationMillisec Text default '' ");
    }

    /**
     * Creates the speed-log table with its current columns and adds speedLimit to trips.
     */
    private void upgradeToVersion_21(SQLiteDatabase db) {
        db.execSQL("create table if not exists " + TRIP_SPEED_LOGS_TABLE + TRIP_SPEED_LOGS_COLUMNS);
        db.execSQL("ALTER TABLE " + TRIP_TABLE + " ADD COLUMN speedLimit integer");
    }

    /**
     * Older student rows get a null imageURL, since no default is given.
     */
    private void upgradeToVersion_26(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + STUDENT_TABLE + " ADD COLUMN imageURL Text");
    }

    /**
     * Older student rows get a null defaultImage, since no default is given.
     */
    private void upgradeToVersion_30(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + STUDENT_TABLE + " ADD COLUMN defaultImage Text");
    }

    /**
     * Creates the location table and adds location columns to both the students table and the
     * trips logs table, defaulting each to ''.
     */
    private void upgradeToVersion_32(SQLiteDatabase db) {
        db.execSQL("create table if not exists " + STUDENT_LOCATION_TABLE + STUDENT_LOCATION_TABLE_FIELDS);
        db.execSQL("ALTER TABLE " + STUDENT_TABLE + " ADD COLUMN latitude Text default ''");
        db.execSQL("ALTER TABLE " + STUDENT_TABLE + " ADD COLUMN longitude Text default ''");
        db.execSQL("ALTER TABLE " + STUDENT_TABLE + " ADD COLUMN locationDescription Text default ''");
        db.execSQL("ALTER TABLE " + STUDENTS_TRIPS_LOGS_TABLE + " ADD COLUMN latitude Text default '' ");
        db.execSQL("ALTER TABLE " + STUDENTS_TRIPS_LOGS_TABLE + " ADD COLUMN longitude Text default '' ");
        db.execSQL("ALTER TABLE " + STUDENTS_TRIPS_LOGS_TABLE + " ADD COLUMN droppedInHomeZone Text default '' ");
    }


    //student trips logs start


    public List<StudentTripsLog> getStudentTripsLog() {

        // Returns the log rows of every trip, with no trip filter. Only id1, status, the duration
        // and the coordinates are copied; tripId, id2, sessionId and droppedInHomeZone are not
        // read.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery("select * from " + STUDENTS_TRIPS_LOGS_TABLE, null);

        List<StudentTripsLog> listdriverTrips = new ArrayList<>();

        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    StudentTripsLog driverTrip = new StudentTripsLog();

                    driverTrip.studentId = (c.getInt(c.getColumnIndex("id1")));
                    driverTrip.status = (c.getInt(c.getColumnIndex("status")));
                    driverTrip.statusDurationMillisec = (c.getInt(c.getColumnIndex("statusDurationMillisec")));
                    driverTrip.latitude = (c.getString(c.getColumnIndex("latitude")));
                    driverTrip.longitude = (c.getString(c.getColumnIndex("longitude")));

                    listdriverTrips.add(driverTrip);
                } while (c.moveToNext());
            }
            c.close();
        }
        return listdriverTrips;
    }

    /**
     * All inserts share one transaction, so an exception partway through rolls back the whole
     * list.
     */
    public void insertStudentTripsLogsList(List<StudentTripsLog> listTrips) {

        SQLiteDatabase database = null ;
        try {
            database = getWritableDatabase() ;
            database.beginTransaction();
            for (int i = 0; i < listTrips.size(); i++) {
                StudentTripsLog studentTripsLog = listTrips.get(i);
                database.insert(STUDENTS_TRIPS_LOGS_TABLE, null, studentTripsLog.getValues());
            }
            database.setTransactionSuccessful();
        }finally {
            if (database != null) {
                database.endTransaction();
                database.close();
            }
        }



    }
    /**
     * Single insert wrapped in its own transaction; the connection is closed afterwards.
     */
    public void insertStudentTripsLog(StudentTripsLog studentTripsLog) {
        SQLiteDatabase database = null ;
        try{
            database = getWritableDatabase();
            database.beginTransaction();
            database.insert(STUDENTS_TRIPS_LOGS_TABLE, null, studentTripsLog.getValues());
            database.setTransactionSuccessful();
        }finally {
            if (database != null) {
                database.endTransaction();
                database.close();
            }
        }
    }

    /**
     * Removes every log row of every trip.
     */
    public void deleteStudentsTripsLogs() {
        SQLiteDatabase database = null ;
        try {
            database = getWritableDatabase() ;
            database.beginTransaction();
            database.delete(STUDENTS_TRIPS_LOGS_TABLE, null, null);
            database.setTransactionSuccessful();
        }finally {
            if (database != null) {
                database.endTransaction();
                database.close();
            }
        }
    }


    //Student trips logs end


    public void updateTrimStartTime(String millisecNow) {
        // Stamps durationMillisec only on the selected trip; with no selected trip nothing
        // changes. resetAllTrips later clears it to ''.
        ContentValues values = new ContentValues();
        values.put("durationMillisec", millisecNow);
        String selection = "selected = 'true'";
        getWritableDatabase().update(TRIP_TABLE, values, selection, null);

    }


    //Trip Speed logs start

    public void updateSpeedLimitExceedDuration(float maxSpeed, int limitExceedSec) {

        // Stays 0 when no row matches, so any positive maxSpeed is written.
        float dbMaxSpeed = 0;


        //1- grab the required field
        SQLiteDatabase db = this.getReadableDatabase();
        // Takes the first row whose end duration is still the text '0', the default of a freshly
        // inserted log.
        Cursor c = db.rawQuery("select * from " + TRIP_SPEED_LOGS_TABLE + " where speedLimitExceededDurationMillisec = '0'", null);

        if (c != null) {
            if (c.moveToFirst()) {

                // The stored maximum is read through getInt.
                dbMaxSpeed = c.getInt(c.getColumnIndex("maxSpeed"));
            }
            c.close();
        }

        ContentValues contentValues = new ContentValues();

        // update max speed
        if (dbMaxSpeed < maxSpeed)
            contentValues.put("maxSpeed", maxSpeed);

        // update limitExceedSec
        if (limitExceedSec > 0) {
            contentValues.put("speedLimitExceededDurationMillisec", limitExceedSec);
            // Putting a Boolean here means the row no longer equals the text 'true', so later
            // calls and getIfSpeedTripDurationExceeded no longer see it as pending.
            contentValues.put("isPending", false);
        }

        if (contentValues.size() > 0) {
            // Updates every row still pending, not only the one read above. For example, a stored
            // 55 with maxSpeed 62 and limitExceedSec 0 writes only maxSpeed 62. With
            // limitExceedSec 4 it also writes 4 and closes the row.
            getWritableDatabase().update(TRIP_SPEED_LOGS_TABLE, contentValues, "isPending = 'true'", null);

        }

    }


    /**
     * Builds the log object from the four values; the constructor takes them in a different order
     * from this method's parameters.
     */
    public void insertSpeedLimitExceedDuration(int valueLimitStartTime, float valueMaxSpeed,
                                               int valueSpeedLimitExceedTime, float valueSpeedLimit) {


        DriverTripSpeedLogs tripSpeedLogs = new DriverTripSpeedLogs(valueLimitStartTime, valueSpeedLimitExceedTime, valueMaxSpeed, valueSpeedLimit);

        // Writes nothing unless a trip is selected.
        if (getCurrentTrip() != null) {
            SQLiteDatabase database = null ;
            try {
                database = getWritableDatabase() ;
                database.beginTransaction();
                ContentValues tripSpeedLogCV = tripSpeedLogs.getValues();
                // Sets the pending flag explicitly so updateSpeedLimitExceedDuration will find
                // this row.
                tripSpeedLogCV.put("isPending", "true");

                database.insert(TRIP_SPEED_LOGS_TABLE, null, tripSpeedLogCV);
                database.setTransactionSuccessful();
            } finally {
                if (database != null) {
                    database.endTransaction();
                    database.close();
                }
            }

        }


    }

    /**
     * True when at least one speed-log row is still pending.
     */
    public boolean getIfSpeedTripDurationExceeded() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select * from " + TRIP_SPEED_LOGS_TABLE + " where isPending = 'true'", null);
        boolean res = false;
        if (c != null) {
            res = c.moveToFirst();
            c.close();
        }
        return res;
    }

    /**
     * Returns every speed-log row; the isPending flag is not read.
     */
    public List<DriverTripSpeedLogs> getAllSpeedLogs() {

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery("select * from " + TRIP_SPEED_LOGS_TABLE, null);


        List<DriverTripSpeedLogs> listdriverTrips = new ArrayList<>();

        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    DriverTripSpeedLogs driverTrip = new DriverTripSpeedLogs();

                    driverTrip.speedLimit = (c.getFloat(c.getColumnIndex("speedLimit")));
                    driverTrip.maxSpeed = (c.getFloat(c.getColumnIndex("maxSpeed")));
                    // The text duration columns are read as longs; SQLite converts a stored '0' to
                    // 0.
                    driverTrip.speedLimitExceededToDurationMillisec = (c.getLong(c.getColumnIndex("speedLimitExceededDurationMillisec")));
                    driverTrip.speedLimitExceededFromDurationMillisec = (c.getLong(c.getColumnIndex("speedLimitExceededFromDurationMillisec")));

                    listdriverTrips.add(driverTrip);
                } while (c.moveToNext());
            }
            c.close();
        }


        return listdriverTrips;
    }

    /**
     * Empties the speed-log table for all trips.
     */
    public void deleteSpeedLogs() {

        SQLiteDatabase database = null ;
        try {
            database = getWritableDatabase() ;
            database.beginTransaction();
            database.delete(TRIP_SPEED_LOGS_TABLE, null, null);
            database.setTransactionSuccessful();
        } finally {
            if (database != null) {
                database.endTransaction();
                database.close();
            }
        }

    }

    //Trip Speed logs end


    public List<ThreeCompositeId> getStudentListForMessage(Boolean isSelected) {
        // Collects the id1, id2 and sessionId triple of the current trip's students.
        List<ThreeCompositeId> listStudentThreeId = new ArrayList<>();
        String selectQuery;
        int currentTrip = getCurrentTripId();
        // With null every student of the trip is returned. Otherwise Boolean concatenation yields
        // 'true' or 'false', which matches the stored text.
        if (isSelected != null)
            selectQuery = "select * from " + STUDENT_TABLE + " where trip = " + currentTrip + " AND selected='" + isSelected + "'";
        else
            selectQuery = "select * from " + STUDENT_TABLE + " where trip = " + currentTrip;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        if (c != null) {
            if (c.moveToFirst()) {
                do {

                    ThreeCompositeId threeCompositeId = new ThreeCompositeId(c.getInt(c.getColumnIndex("id1")),
                            c.getInt(c.getColumnIndex("id2")), c.getInt(c.getColumnIndex("sessionId")));

                    listStudentThreeId.add(threeCompositeId);

                } while (c.moveToNext());
            }
            c.close();
        }


        return listStudentThreeId;


    }

    /**
     * Runs without a transaction: first every student in all trips is marked present, then each
     * listed triple is marked absent. A null or empty list leaves everyone present.
     */
    public void updateAbsentStudents(List<ThreeCompositeId> absentStudents) {


        // 1- set all students absent = false
        ContentValues contentValues = new ContentValues();
        contentValues.put("absent", "false");

        getWritableDatabase().update(STUDENT_TABLE, contentValues, null, null);


        // 2- set absent student= true
        if (absentStudents != null && !absentStudents.isEmpty())
            for (ThreeCompositeId threeCompositeId : absentStudents) {

                ContentValues values = new ContentValues();
                values.put("absent", "true");

                if (values.size() > 0) {
                    // A row is marked only when id1, id2 and sessionId all match; a triple that
                    // matches no row changes nothing.
                    String where = "id1 = " + threeCompositeId.id1 + " and id2 = " + threeCompositeId.id2
                            + " and sessionId = " + threeCompositeId.sessionId;


                    getWritableDatabase().update(STUDENT_TABLE, values, where, null);

                }


            }


    }

    /**
     * Copies selected and absent onto the rows with the same uniqueId in one transaction, so a
     * failure undoes all of the copies.
     */
    public void updateStudentsStateFromFirebase(List<DriverTripStudents> firebaseStudents) {
        SQLiteDatabase database = null ;
        try {
            database = getWritableDatabase() ;
            database.beginTransaction();
            for (int i = 0 ;i<firebaseStudents.size();i++){
                DriverTripStudents firebaseStudent = firebaseStudents.get(i) ;
                ContentValues values = new ContentValues();
                values.put("selected", String.valueOf(firebaseStudent.getSelected()));
                values.put("absent", String.valueOf(firebaseStudent.getAbsent()));
                database.update(STUDENT_TABLE, values, "uniqueId = ?", new String[]{String.valueOf(firebaseStudent.uniqueId)});
            }
            database.setTransactionSuccessful();
        }finally {
            if (database != null) {
                database.endTransaction();
                database.close();
            }
        }
    }

    /**
     * Sets selected on the row with this id; unlike startTrip, it does not clear other rows' flags
     * or durationMillisec.
     */
    public void updateTripId(int tripId) {
        ContentValues values = new ContentValues();
        values.put("selected", "true");
        getWritableDatabase().update(TRIP_TABLE, values, "id = " + tripId, null);
    }

    /**
     * Inserts the given student locations in a single transaction.
     *
     * @param listLocation the locations to save
     */
    public void insertStudentsLocationList(List<StudentLocationDto> listLocation)  {
        SQLiteDatabase database = null ;
        try {
            database = getWritableDatabase() ;
            database.beginTransaction();

            // One transaction covers the whole list; an exception rolls every insert back.
            for (int i = 0; i < listLocation.size(); i++) {
                StudentLocationDto studentLocation = listLocation.get(i);
                database.insert(STUDENT_LOCATION_TABLE, null, studentLocation.getValues());
            }
            database.setTransactionSuccessful();
        }finally {
            if (database != null) {
                database.endTransaction();
                database.close();
            }
        }
    }
    /**
     * Removes the locations of every trip.
     */
    public void deleteStudentsLocationList(){
        SQLiteDatabase database = null ;
        try {
            database = getWritableDatabase() ;
            database.beginTransaction();
            database.delete(STUDENT_LOCATION_TABLE, null, null);
            database.setTransactionSuccessful();
        }finally {
            if (database != null) {
                database.endTransaction();
                database.close();
            }
        }
    }
    /**
     * Filters on the selected trip; with none selected the filter is tripId = -1.
     */
    public List<StudentLocationDto> getAllStudentsLocationListByTripId (){
        String selectQuery = "select * from " + STUDENT_LOCATION_TABLE  + " where tripId = " + getCurrentTripId();
        SQLiteDatabase database = this.getWritableDatabase() ;
        Cursor c = database.rawQuery(selectQuery, null);

        List<StudentLocationDto> listLocation = new ArrayList<>();

        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    StudentLocationDto location = new StudentLocationDto() ;
                    location.tripId = c.getInt(c.getColumnIndex("tripId"));
                    location.uniqueId = c.getString(c.getColumnIndex("uniqueId"));
                    location.latitude = c.getString(c.getColumnIndex("latitude"));
                    location.longitude = c.getString(c.getColumnIndex("longitude"));
                    location.locationDescription = c.getString(c.getColumnIndex("locationDescription"));
                    listLocation.add(location);
                } while (c.moveToNext());
            }
            c.close();
        }
        return listLocation;
    }
    /***
     *
     * @param studentUniqueId the unique id of the student
     * @return the saved location of the student in the current trip, or an empty one if none is saved.
     */
    public StudentLocationDto getStudentLocationByUniqueId(String studentUniqueId){
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.rawQuery("select * from " + STUDENT_LOCATION_TABLE + " where uniqueId = ? and tripId = ?" , new String []{studentUniqueId ,String.valueOf(getCurrentTripId()) });
            // The fields stay at their defaults when no row matches.
            StudentLocationDto studentLocationDto = new StudentLocationDto() ;
            if (c != null) {
                if (c.moveToFirst()) {
                    // Each matching row overwrites the same object, so when several rows match,
                    // the last one read is returned.
                    do {
                        studentLocationDto.tripId = c.getInt(c.getColumnIndex("tripId"));
                        studentLocationDto.uniqueId = c.getString(c.getColumnIndex("uniqueId"));
                        studentLocationDto.latitude = c.getString(c.getColumnIndex("latitude"));
                        studentLocationDto.longitude = c.getString(c.getColumnIndex("longitude"));
                        studentLocationDto.locationDescription = c.getString(c.getColumnIndex("locationDescription"));

                    } while (c.moveToNext());
                }
                c.close();
            }
            return studentLocationDto ;
    }
    /**
     * Looks up a log by id1 across all trips; the returned object is never null.
     */
    public StudentTripsLog grabStudentTripsLogById(Integer studentId) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select * from " + STUDENTS_TRIPS_LOGS_TABLE + " where id1 = ?" , new String []{String.valueOf(studentId)});
        // Keeps its default fields when no row matches; with several matches, the last row read
        // wins.
        StudentTripsLog log = new StudentTripsLog() ;
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    log.studentId= c.getInt(c.getColumnIndex("id1"));
                    log.status= c.getInt(c.getColumnIndex("status"));
                    log.statusDurationMillisec= c.getInt(c.getColumnIndex("statusDurationMillisec"));
                    log.latitude= c.getString(c.getColumnIndex("latitude"));
                    log.longitude= c.getString(c.getColumnIndex("longitude"));
                } while (c.moveToNext());
            }
            c.close();
        }
        return log ;
    }
    /**
     * Updates every log row whose id1 equals studentId, in all trips.
     */
    public void updateStudentTripsLogById(Integer studentId , String latitude , String longitude , Boolean droppedInHomeZone ){
        SQLiteDatabase database = null ;
        try {
            database = getWritableDatabase() ;
            database.beginTransaction();
            ContentValues values = new ContentValues();

            // Null arguments are stored as '' rather than SQL null.
            if (latitude != null )
                values.put("latitude", latitude);
            else
                values.put("latitude", "");
            if (longitude != null)
                values.put("longitude", longitude);
            else
                values.put("longitude", "");
            if (droppedInHomeZone != null)
                values.put("droppedInHomeZone", droppedInHomeZone.toString());
            else
                values.put("droppedInHomeZone", "");

            database.update(STUDENTS_TRIPS_LOGS_TABLE, values, "id1 =? ", new String[]{String.valueOf(studentId)});
            database.setTransactionSuccessful();
        }finally {
            if (database != null) {
                database.endTransaction();
                database.close();
            }
        }


    }
    /**
     * Updates only latitude and longitude, leaving droppedInHomeZone unchanged. All rows are
     * written in one transaction.
     */
    public void updateStudentTripsLogByIdList(List<StudentTripsLog> listStudentTripsLog){
        SQLiteDatabase database = null ;
        try {
            database = getWritableDatabase() ;
            database.beginTransaction();
            for(int i = 0 ; i<listStudentTripsLog.size() ; i++ ) {

                StudentTripsLog log = listStudentTripsLog.get(i);
                ContentValues values = new ContentValues();
                if (log.latitude != null )
                    values.put("latitude", log.latitude);
                else
                    values.put("latitude", "");
                if (log.longitude != null)
                    values.put("longitude", log.longitude);
                else
                    values.put("longitude", "");
                // Each entry updates every row sharing its studentId as id1.
                database.update(STUDENTS_TRIPS_LOGS_TABLE, values, "id1 =? ", new String[]{String.valueOf(log.studentId)});
            }
            database.setTransactionSuccessful();
        }finally {
            if (database != null) {
                database.endTransaction();
                database.close();
            }
        }
    }





}
