/*
 * Holds one student's status entry for a trip: the status, how long it lasted, an optional
 * position and whether the student was dropped in the home zone, keyed by a three-part composite
 * id. getValues flattens the entry into ContentValues columns, spreading the composite id over
 * id1, id2 and sessionId.
 */
package com.norvara.eshool_driver.DriverVersionOnePackage.StudentsLogsPackage.Objects;

import android.content.ContentValues;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.norvara.eshool_driver.DriverVersionOnePackage.AppUtils.ThreeCompositeId;

public class StudentTripsLog {

    public Integer studentId;

    public Integer status;
    public Integer statusDurationMillisec;

    @JsonIgnore
    public ThreeCompositeId threeCompositeId;


    public String latitude;
    public String longitude;
    @JsonIgnore
    public Boolean droppedInHomeZone;



    public StudentTripsLog(){

    }
    /**
     * Leaves latitude, longitude and droppedInHomeZone null; getValues then writes null
     * coordinates and an empty string for droppedInHomeZone.
     */
    public StudentTripsLog(Integer studentId,Integer status,Integer statusDurationMillisec ,
                           ThreeCompositeId threeCompositeId){
        this.studentId = studentId;
        this.status = status;
        this.statusDurationMillisec= statusDurationMillisec;
        this.threeCompositeId = threeCompositeId;
    }
    public StudentTripsLog(Integer studentId,Integer status,Integer statusDurationMillisec ,
                           ThreeCompositeId threeCompositeId,String latitude,String longitude ,Boolean droppedInHomeZone){
        this.studentId = studentId;
        this.status = status;
        this.statusDurationMillisec= statusDurationMillisec;
        this.threeCompositeId = threeCompositeId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.droppedInHomeZone = droppedInHomeZone;
    }

    @JsonIgnore
    public ContentValues getValues(){
        ContentValues contentValues = new ContentValues();
        contentValues.put("id1" , threeCompositeId.id1);
        contentValues.put("id2" , threeCompositeId.id2);
        contentValues.put("sessionId" , threeCompositeId.sessionId);
        contentValues.put("status" , status);
        contentValues.put("statusDurationMillisec" , statusDurationMillisec);

        contentValues.put("latitude",latitude);
        contentValues.put("longitude",longitude);
        contentValues.put("droppedInHomeZone", droppedInHomeZone != null ? droppedInHomeZone.toString() : "");

        return contentValues;
    }


}
