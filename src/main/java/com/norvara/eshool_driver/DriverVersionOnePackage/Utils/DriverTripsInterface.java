/*
 * Jackson target for a driver trips reply: the trip list plus settings that apply to all trips.
 * After deserialization two methods post-process it, and neither runs on its own.
 * mapTripSpeedLimit pushes the shared speed limit into every trip and trims each trip's time to
 * hours and minutes. mapStudentsListTripId gathers the locations of students on arriving trips
 * into arriveTripStudentsLocationList.
 */
package com.norvara.eshool_driver.DriverVersionOnePackage.Utils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DriverTripsInterface {
    public BigDecimal speedLimit;
    public List<DriverTrip> driverTrips;
    public List<DriverMessages> tripMessagesList;
    public Boolean tripMessagesEnabled;
    public boolean QRRequiredOnStartTrip = false;
    public boolean QRRequiredOnEndTrip = false;
    public boolean parentCustomLocationEnabled;
    public Boolean displayStudentAbsence;


    /**
     * Never read from JSON; filled only by mapStudentsListTripId, which appends without clearing,
     * so a second call duplicates every entry.
     */
    @JsonIgnore
    public List<StudentLocationDto> arriveTripStudentsLocationList = new ArrayList<>();

    @JsonIgnore
    public void mapTripSpeedLimit() {
        // Unlike mapStudentsListTripId there is no null check here, so driverTrips must already be
        // set.
        for (DriverTrip driverTrip : driverTrips) {
            driverTrip.speedLimit = speedLimit;
            if (driverTrip.timeDto != null && driverTrip.timeDto.timeStr != null && !driverTrip.timeDto.timeStr.isEmpty()) {
                // Example: "07:30:00" splits into three parts and becomes "07:30"; a value with no
                // colon throws ArrayIndexOutOfBoundsException.
                String[] split = driverTrip.timeDto.timeStr.split(":");
                driverTrip.timeStr = split[0] + ":" + split[1];
            }
        }
    }

    @JsonIgnore
    public void mapStudentsListTripId() {
        if (driverTrips != null && !driverTrips.isEmpty()) {
            for (DriverTrip driverTrip : driverTrips) {
                if (driverTrip.getType().equals(CONSTANTS.TRIP_TYPE.arriving)) {
                    if (driverTrip.driverTripStudents != null && !driverTrip.driverTripStudents.isEmpty()) {
                        for (DriverTripStudents driverTripStudent : driverTrip.driverTripStudents) {
                            StudentLocationDto studentLocation = new StudentLocationDto();
                            studentLocation.tripId = driverTrip.id;
                            // The same string that getValues writes to the uniqueId column.
                            studentLocation.uniqueId = driverTripStudent.id.getThreeCompositeIdAsString();
                            studentLocation.latitude = driverTripStudent.latitude;
                            studentLocation.longitude = driverTripStudent.longitude;
                            studentLocation.locationDescription = driverTripStudent.locationDescription;
                            arriveTripStudentsLocationList.add(studentLocation);
                        }
                    }
                }
            }
        }
    }
}
