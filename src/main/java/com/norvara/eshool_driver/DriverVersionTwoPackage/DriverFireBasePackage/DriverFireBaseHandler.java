/*
 * Keeps a driver's live trip state in a Firebase Realtime Database under driverList/<driverId> and
 * reports results back to the trips and trip-students screens. The constructor builds a named
 * FirebaseApp. initMainRefs must run before any other method, because every read and write goes
 * through the references it sets. Writes attach completion listeners that call into
 * DriverTripsActivity or DriverTripStudentsActivity when the write succeeds, and most reads are
 * single-value listeners that scan the driver node's children. Student assignments also go to a
 * separate root studentList node, and a persistent listener on deviceId lets a device notice when
 * another device takes over the trip.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverFireBasePackage;

import android.content.Context;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverDatabasePackage.DatabaseDtos.DriverTripStudentsDB;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverEnumsPackage.DriverTripStudentStatusEnums;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverEnumsPackage.TripStatusEnums;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverMainContext;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripPackage.DriverTripsActivity;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripStudentsPackage.DriverTripStudentsActivity;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripStudentsPackage.ViewDtos.DriverTripStudentsViewDto;
import com.norvara.eshool_driver.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DriverFireBaseHandler {
    /**
     * Serves as the Android context for Firebase and resource lookup, and is asked for the current
     * students screen inside write callbacks rather than using a context passed in.
     */
    private DriverMainContext driverMainContext = null;
    private FirebaseApp firebaseApp = null;
    /**
     * Holds the database URL read from the app options, so the legacy Firebase client and the
     * newer FirebaseDatabase reference are both built on the same tree.
     */
    private String path = null;
    private Firebase mainFireBase = null ;
    /**
     * Points at driverList/<driverId> and holds every per-trip field (tripId, deviceId,
     * timestamps, trip_status, driverStudentList, nextStudentId, bearing, speed). It stays null
     * until initMainRefs runs.
     */
    private Firebase driversFireBase = null;
    private Firebase studentsListFireBase = null;
    /**
     * Refers to the same driver node through the newer API, because GeoFire takes a
     * DatabaseReference rather than a legacy Firebase ref.
     */
    private DatabaseReference driversFireBaseRef = null;
    private GeoFire geoFire = null;
    /**
     * context and deviceId are set by addTripOwnerListener and read later by
     * deviceIdValueEventListener. They are fields because that listener is a single shared field,
     * not a new object per call.
     */
    Context context;
    String deviceId;

    public DriverFireBaseHandler(DriverMainContext driverMainContext) {
        this.driverMainContext = driverMainContext;
        this.createFireBaseApp();
    }

    private void createFireBaseApp() {
        // The legacy client needs the Android context before any Firebase ref is created in
        // initMainRefs.
        Firebase.setAndroidContext( this.driverMainContext );
        FirebaseOptions options = new FirebaseOptions.Builder().
                setDatabaseUrl("https://bus-tracker.example").
                setApiKey(driverMainContext.getResources().getString(R.string.google_api_key_value)).
                        setApplicationId("YOUR_FIREBASE_APP_ID").
                build();
       // A named app keeps this database configuration apart from the default FirebaseApp, and
       // later lookups pass this instance explicitly.
       this.firebaseApp = FirebaseApp.initializeApp(driverMainContext,options,"EschoolDriver");
    }

    public void initMainRefs(String driverId) {
        this.path = this.firebaseApp.getOptions().getDatabaseUrl();
        this.mainFireBase=  new Firebase(this.path);
        // All trip data for this driver hangs under driverList/<driverId>. studentList sits at the
        // root and maps student keys to a driver id.
        this.driversFireBase = this.mainFireBase.child("driverList").child(driverId);
        this.studentsListFireBase = this.mainFireBase.child("studentList");

        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance(this.firebaseApp);
        // File.separator is "/" on Android, so this appends "/driverList" to the URL before
        // selecting the driver child.
        this.driversFireBaseRef =
                firebaseDatabase.getReferenceFromUrl(this.path+ File.separator+"driverList").
                        child(driverId);
        // GeoFire stores under the driver node, so updateTripLocation's "location" key ends up at
        // driverList/<driverId>/location.
        this.geoFire = new GeoFire(this.driversFireBaseRef);
    }

    /**
     * Reads the driver node once and reports its tripId, or 0 when none is stored, to
     * DriverTripsActivity. Any other context gets nothing, and a cancelled read produces no
     * callback.
     */
    public void checkIfAnyTripStarted(Context context){
        this.driversFireBase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                int activeTripId = 0;
                for(DataSnapshot d : dataSnapshot.getChildren()) {
                    if(d!=null && d.getKey().equals("tripId") && d.getValue()!=null) {
                        // Numbers come back as Long. toIntExact converts them, so a stored 42
                        // becomes int 42, and it throws ArithmeticException for values outside the
                        // int range.
                        activeTripId =  Math.toIntExact((Long)d.getValue());
                    }
                }
                if(context instanceof DriverTripsActivity)
                    ((DriverTripsActivity)context).updateActiveTrip(activeTripId, true);
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });
    }

    /**
     * Does the same lookup as checkIfAnyTripStarted but also passes along the clicked trip id, so
     * the screen can compare it with the trip already running.
     */
    public void checkIfAnyTripStartedOnItemClicked(Context context, int tripId){
        this.driversFireBase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                int activeTripId = 0;
                boolean tripStarted = false;
                for(DataSnapshot d : dataSnapshot.getChildren()) {
                    if(d!=null && d.getKey().equals("tripId") && d.getValue()!=null) {
                        activeTripId =  Math.toIntExact((Long)d.getValue());
                    }
                }
                // A stored tripId of 0 counts the same as a missing one, meaning no trip has
                // started.
                if(activeTripId != 0)
                    tripStarted = true;

                if(context instanceof DriverTripsActivity)
                    ((DriverTripsActivity)context).updateActiveTripOnItemClicked(tripId, activeTripId, tripStarted);
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });
    }



    /**
     * setValue replaces the whole driver node, so fields left from an earlier trip (student list,
     * next student, end time, bearing, speed) are dropped. On success it reads the server start
     * time back and notifies the trips screen. Because that read is asynchronous,
     * onStartTripOnFirebaseSuccess runs before the start time arrives.
     */
    public void startTrip(final Context context, int driverID, final int driverTripId, int sessionId,
                          TripStatusEnums tripStatusEnums, String deviceId) {
        Map<String, Object> fireBaseTripObject = new HashMap<>();
        fireBaseTripObject.put("driverId", driverID);
        fireBaseTripObject.put("deviceId", deviceId);
        fireBaseTripObject.put("tripId", driverTripId);
        fireBaseTripObject.put("sessionId", sessionId);
        // A server-side timestamp placeholder; the server replaces it with its own epoch
        // milliseconds.
        fireBaseTripObject.put("tripStartTimeStamp", ServerValue.TIMESTAMP);
        // Stores the enum's toString text. grabAnotherDriverStudentsStates does not read this
        // field.
        fireBaseTripObject.put("trip_status", tripStatusEnums.toString());
        this.driversFireBase.setValue(fireBaseTripObject, new Firebase.CompletionListener() {
            @Override
            public void onComplete(FirebaseError firebaseError, Firebase firebase) {
                if (firebaseError == null) {
                    if (context instanceof DriverTripsActivity){
                        getTripStartTimeFromFirebase(context, driverTripId);
                        ((DriverTripsActivity)context).onStartTripOnFirebaseSuccess(driverTripId);
                    }
                }
            }
        });
    }


    /**
     * Each student's generated key is written under studentList with the driver id as its value.
     * There is no completion listener, and an empty list writes nothing.
     */
    public void addStudentsToDriver(String driverId, List<DriverTripStudentsDB> tripStudents)
    {
        for(DriverTripStudentsDB d : tripStudents) {
            this.studentsListFireBase.child(d.generatedUserKey).setValue(driverId);
        }
    }


    /**
     * Writes a server end time, then reads it back so the students screen can store the resolved
     * value. The read-back only happens when the context is DriverTripStudentsActivity.
     */
    public void setTripEndTimeOnFirebase(final Context context, final int tripId) {
        this.driversFireBase.child("tripEndTimeStamp").setValue(ServerValue.TIMESTAMP, new Firebase.CompletionListener() {
            @Override
            public void onComplete(FirebaseError firebaseError, Firebase firebase) {
                if (firebaseError == null) {
                    if (context instanceof DriverTripStudentsActivity){
                        getTripEndTimeOnFirebase(context, tripId);
                    }
                }
            }
        });
    }

    /**
     * Overwrites the node's deviceId with this device's id, then reads the existing start time
     * back. Other devices listening through addTripOwnerListener on the same node will see the
     * changed id.
     */
    public void updateDriverDeviceId(final Context context, final String deviceId, final int tripId) {
        this.driversFireBase.child("deviceId").setValue(deviceId, new Firebase.CompletionListener() {
            @Override
            public void onComplete(FirebaseError firebaseError, Firebase firebase) {
                if (firebaseError == null) {
                    grabAnotherDriverDeviceStartTime(context, deviceId, tripId);
                }
            }
        });
    }

    /**
     * The listener stays attached, firing once with the current value and again on every change,
     * until removeTripOwnerListener detaches it. The stored context must be a
     * DriverTripStudentsActivity, because the listener casts it.
     */
    public void addTripOwnerListener(Context context, String deviceId){
        this.context = context;
        this.deviceId = deviceId;
        this.driversFireBase.child("deviceId").addValueEventListener(deviceIdValueEventListener);
    }

    ValueEventListener deviceIdValueEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // A null value, as happens after stopTrip deletes the node, is ignored. A different
            // id, compared case-insensitively, means another device now owns the trip.
            if(dataSnapshot != null && dataSnapshot.getKey().equals("deviceId") && dataSnapshot.getValue()!=null) {
                String deviceId = dataSnapshot.getValue().toString();
                if(!DriverFireBaseHandler.this.deviceId.equalsIgnoreCase(deviceId)){
                    ((DriverTripStudentsActivity)context).onTripTakenBySomeoneElse();
                }
            }
        }

        @Override
        public void onCancelled(FirebaseError firebaseError) {
        }
    };


    public void removeTripOwnerListener(){
        this.driversFireBase.child("deviceId").removeEventListener(deviceIdValueEventListener);
    }

    /**
     * The third argument true marks this path; getTripStartTimeFromFirebase passes false instead.
     * If the node has no children at all, the loop never runs and no callback is made.
     */
    public void grabAnotherDriverDeviceStartTime(final Context context, String deviceId, final int tripId) {
        this.driversFireBase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
               for(DataSnapshot d : dataSnapshot.getChildren()) {
                    // Reports "0" and stops when the node has no tripStartTimeStamp.
                    if(d == null || dataSnapshot.hasChild("tripStartTimeStamp") == false){
                        ((DriverTripsActivity)context).updateTripStartTimeInDatabase(tripId,
                                "0",true);
                        break;
                    }
                    if (d.getKey().equals("tripStartTimeStamp") && d.getValue()!=null) {
                        Long tripStartLongTimeStamp = 0L;

                        if(d.getValue()!=null && !d.getValue().toString().isEmpty()) {
                            tripStartLongTimeStamp =  (Long)d.getValue();
                        }
                        // The millisecond value goes to the screen as a string, for example 5000L
                        // becomes "5000".
                        String tripStartTimeStampDate = tripStartLongTimeStamp+"";
                        ((DriverTripsActivity)context).updateTripStartTimeInDatabase(tripId,
                                tripStartTimeStampDate,true);
                    }
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });

    }

    /**
     * Rebuilds the screen's student states from driverStudentList, using each child key as the
     * student key. Every entry is expected to carry a status string, as both check-in writers
     * always write one.
     */
    public void grabAnotherDriverStudentsStates(Context context){
        this.driversFireBase.child("driverStudentList").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                List<DriverTripStudentsViewDto> tripStudentsStates = new ArrayList<>();
                for(DataSnapshot d : dataSnapshot.getChildren()) {

                    DriverTripStudentsViewDto tripStudentsViewDto = new DriverTripStudentsViewDto();
                    tripStudentsViewDto.generatedUserKey = d.getKey();

                    // isAbsent is written as a Boolean; a missing value reads as false.
                    tripStudentsViewDto.absent = Boolean.TRUE.equals(d.child("isAbsent").
                                                  getValue(Boolean.class));
                    // selected is true only for the exact text "available", which is what a
                    // check-in writes.
                    tripStudentsViewDto.selected = d.child("status").
                            getValue(String.class).equals("available"); // status : notAvailable, available
                    tripStudentsStates.add(tripStudentsViewDto);
                }
                ((DriverTripStudentsActivity)context).grabAnotherDriverStudentsStates(tripStudentsStates);

            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });
    }


    /**
     * Hands over the raw string stored by setNextStudentList, such as "[k1, k2]", for the screen
     * to parse. Nothing is delivered when the node is missing.
     */
    public void grabNextStudents(Context context) {
        this.driversFireBase.child("nextStudentIdList").addListenerForSingleValueEvent(new
                                                                                    ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot != null && dataSnapshot.getValue() != null) {
                    String studentsList = dataSnapshot.getValue().toString();
                    ((DriverTripStudentsActivity)context).onGrabNextStudents(studentsList);
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });
    }

    /**
     * Only the tripEndTimeStamp child triggers the callback, and its Long value is passed on as
     * text. The context is cast to DriverTripStudentsActivity.
     */
    public void getTripEndTimeOnFirebase(Context context, final int tripId){
        this.driversFireBase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for(DataSnapshot d : dataSnapshot.getChildren()) {
                    if (d!= null && d.getKey().equals("tripEndTimeStamp") && d.getValue()!=null) {
                        Long tripEndTime = (Long) d.getValue();
                        ((DriverTripStudentsActivity)context).updateTripEndTimeInDatabase(
                                context,
                                tripEndTime+"", tripId);
                    }
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });

    }

    /**
     * Reports the server start time to the trips screen with false as the third argument, which
     * separates it from the takeover path.
     */
    public void getTripStartTimeFromFirebase(Context context, final int tripId){
        this.driversFireBase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for(DataSnapshot d : dataSnapshot.getChildren()) {
                    if (d!= null && d.getKey().equals("tripStartTimeStamp") && d.getValue()!=null) {
                        Long tripStartTime = (Long) d.getValue();
                        ((DriverTripsActivity)context).updateTripStartTimeInDatabase(tripId, tripStartTime+"",
                                false);
                    }
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });
    }

    /**
     * Deletes the whole driver node, including location, student states and next-student fields.
     * The students screen is told only when the delete succeeds.
     */
    public void stopTrip(Context context) {
        this.driversFireBase.removeValue(new Firebase.CompletionListener() {
            @Override
            public void onComplete(FirebaseError firebaseError, Firebase firebase) {
                if (firebaseError == null) {
                    if (context instanceof DriverTripStudentsActivity)
                        ((DriverTripStudentsActivity) context).endTripOnFireBaseCompleted();
                }
            }
        });
    }

    /**
     * setValue replaces the student's whole entry, so notes reset to "" and droppedInHomeZone is
     * removed whenever null is passed. The result goes to whatever students screen is current when
     * the write completes.
     */
    public void setStudentCheckedInOut(String generatedUserKey, final int position, final boolean checkedIn,
                                       boolean absent, Boolean droppedInHomeZone) {
        Map<String, Object> tripStudent = new HashMap<>();
        tripStudent.put("isAbsent", absent);
        tripStudent.put("notes", "");
        DriverTripStudentStatusEnums status = checkedIn? DriverTripStudentStatusEnums.available:
                DriverTripStudentStatusEnums.notAvailable;

        tripStudent.put("status", status.toString());
        if(droppedInHomeZone !=null) {
            tripStudent.put("droppedInHomeZone", droppedInHomeZone);
        }
        this.driversFireBase.child("driverStudentList").child(generatedUserKey)
                .setValue(tripStudent, new Firebase.CompletionListener() {
                    @Override
                    public void onComplete(FirebaseError firebaseError, Firebase firebase) {
                        // The students screen can go away before the write completes.
                        if (firebaseError == null && driverMainContext.getDriverTripStudentsActivity() != null) {
                            driverMainContext.getDriverTripStudentsActivity().
                                    onSetStudentCheckedInOutSucceeded(position, checkedIn, false);
                        }
                    }
                });


    }

    /**
     * Writes only while a students screen exists. It never writes droppedInHomeZone, so any
     * earlier value for that student is dropped. It is called once per student, and the callback
     * carries that student's position.
     */
    public void setAllStudentsCheckedInOut(String generatedUserKey, final int position,
                                           final boolean checkedIn, boolean absent) {
        if(this.driverMainContext.getDriverTripStudentsActivity() != null) {
            Map<String, Object> tripStudent = new HashMap<>();
            tripStudent.put("isAbsent", absent);
            tripStudent.put("notes", "");
            DriverTripStudentStatusEnums status = checkedIn ? DriverTripStudentStatusEnums.available :
                    DriverTripStudentStatusEnums.notAvailable;
            tripStudent.put("status", status.toString());
            this.driversFireBase.child("driverStudentList").child(generatedUserKey).
                    setValue(tripStudent, new Firebase.CompletionListener() {
                    @Override
                    public void onComplete(FirebaseError firebaseError, Firebase firebase) {
                        if (firebaseError == null && driverMainContext.getDriverTripStudentsActivity() != null) {
                            driverMainContext.getDriverTripStudentsActivity().
                                    onSetAllStudentsCheckedInOutSucceeded(position, checkedIn);
                        }
                    }
                });
        }

    }

    /**
     * Writes only the droppedInHomeZone child, leaving status and isAbsent in place. Passing null
     * deletes that child.
     */
    public void updateDroppedOutsideHome(String generatedUserKey, Boolean droppedInHomeZone) {
        this.driversFireBase.child("driverStudentList").child(generatedUserKey).
                child("droppedInHomeZone").setValue(droppedInHomeZone, new Firebase.CompletionListener() {
            @Override
            public void onComplete(FirebaseError firebaseError, Firebase firebase) {

            }
        });
    }

    /**
     * Stores a single student key at nextStudentId; clearNextStudent removes it again.
     */
    public void setNextStudent(final String nextStudent, final int position) {
        this.driversFireBase.child("nextStudentId").setValue(nextStudent,
                                                             new Firebase.CompletionListener() {
                                                                 @Override
                                                                 public void onComplete(FirebaseError firebaseError, Firebase firebase)
                                                                 {
                                                                     if(firebaseError== null && driverMainContext.getDriverTripStudentsActivity() != null)
                                                                         driverMainContext.getDriverTripStudentsActivity().
                                                                                 onSetNextStudentSucceeded(position);
                                                                 }
                                                             });
    }

    public void setNextStudentList(List<String> nextStudentList, final int selectedPosition,
                                   final int nextPosition) {

        String[] nextStudents = new String[nextStudentList.size()];
        nextStudents = nextStudentList.toArray(nextStudents);
        // Arrays.toString turns ["k1","k2"] into "[k1, k2]". The list is stored as one string
        // value rather than as child nodes.
        String list = Arrays.toString(nextStudents);

        this.driversFireBase.child("nextStudentIdList").setValue(list,
                new Firebase.CompletionListener() {
                    @Override
                    public void onComplete(FirebaseError firebaseError, Firebase firebase)
                    {
                        if(firebaseError== null && driverMainContext.getDriverTripStudentsActivity() != null)
                            driverMainContext.getDriverTripStudentsActivity().
                                    onSetNextStudentListSucceeded(selectedPosition, nextPosition);
                    }
                });
    }

    public void clearNextStudent() {
        this.driversFireBase.child("nextStudentId").removeValue(new Firebase.CompletionListener() {
            @Override
            public void onComplete(FirebaseError firebaseError, Firebase firebase) {
                if(firebaseError== null && driverMainContext.getDriverTripStudentsActivity() != null)
                    driverMainContext.getDriverTripStudentsActivity().onClearNextStudentSucceeded();
            }
        });
    }

    /**
     * GeoFire writes the geohash and coordinates under "location" without a completion listener. A
     * bearing of exactly 0 is not written, so the previous bearing remains. Speed is written only
     * when positive, so a stopped vehicle keeps its last nonzero speed.
     */
    public void updateTripLocation(LatLng latLng, Double bearing,float speed) {
        this.geoFire.setLocation("location", new GeoLocation(latLng.latitude, latLng.longitude));
         if(bearing!=0) {
             this.driversFireBase.child("bearing").
                     setValue(bearing);
         }
        if(speed>0) {
            this.driversFireBase.child("speed").
                    setValue(speed);
        }
    }

    /**
     * Reports the node's deviceId (null if absent) and its active tripId (0 if absent) together
     * with the requested trip id, so the trips screen can decide who owns which trip.
     */
    public void getDriverDeviceId(Context context, int tripId){
        this.driversFireBase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String deviceId = null;
                int activeTripId = 0;
                for(DataSnapshot d : dataSnapshot.getChildren()) {
                    if (d!= null && d.getKey().equals("deviceId") && d.getValue()!=null) {
                        deviceId = (String)d.getValue();
                    }

                    if(d!=null && d.getKey().equals("tripId") && d.getValue()!=null) {
                        activeTripId =  Math.toIntExact((Long)d.getValue());
                    }
                }
                ((DriverTripsActivity)context).onGetDriverDeviceIdSucceed(deviceId, tripId, activeTripId);
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });
    }
}
