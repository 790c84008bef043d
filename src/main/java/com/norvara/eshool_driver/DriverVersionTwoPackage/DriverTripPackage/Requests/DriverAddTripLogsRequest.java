/*
 * Request body that reports a trip's per-student logs, speed logs, ended flag, duration in
 * milliseconds and trip id. Unknown properties are skipped when reading.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripPackage.Requests;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.norvara.eshool_driver.DriverVersionOnePackage.Utils.DriverTripSpeedLogs;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripStudentsSortPackage.Dtos.DriverStudentTripsLog;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DriverAddTripLogsRequest {
    /**
     * This list has no initial value, so it stays null unless set.
     */
    public List<Integer> studentsDroppedOutsideHomeLocation;
    public List<DriverStudentTripsLog> students=new ArrayList<>();
    public List<DriverTripSpeedLogs> tripSpeedLogs=new ArrayList<>();
    public boolean tripEnded;
    public Integer durationMillisec;
    public Integer tripId;



}
