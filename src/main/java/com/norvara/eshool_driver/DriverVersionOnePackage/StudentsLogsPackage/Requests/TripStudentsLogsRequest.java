/*
 * Groups one trip's per-student status logs and driver speed logs with the trip id, the elapsed
 * duration and whether the trip has ended. The constructor creates both lists empty, so callers
 * append without null checks. When Jackson writes the students, each entry leaves out its
 * @JsonIgnore fields.
 */
package com.norvara.eshool_driver.DriverVersionOnePackage.StudentsLogsPackage.Requests;

import com.norvara.eshool_driver.DriverVersionOnePackage.StudentsLogsPackage.Objects.StudentTripsLog;
import com.norvara.eshool_driver.DriverVersionOnePackage.Utils.DriverTripSpeedLogs;

import java.util.ArrayList;
import java.util.List;

public class TripStudentsLogsRequest {


    public Integer tripId;
    public boolean tripEnded ;
    public Integer durationMillisec;

    public List<StudentTripsLog> students;
    public List<DriverTripSpeedLogs> tripSpeedLogs;


    public TripStudentsLogsRequest(){
        this.students  = new ArrayList<>();
        this.tripSpeedLogs =  new ArrayList<>();
    }
}
