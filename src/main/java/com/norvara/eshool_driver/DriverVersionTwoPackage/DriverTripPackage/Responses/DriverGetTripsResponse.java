/*
 * Response listing a driver's trips with per-response settings. mapInternalValues must be called
 * after deserialization. It copies each student's composite-id parts into flat fields, derives a
 * string key, links the student to its trip, copies the name field and numbers students in list
 * order. It also copies the response-wide speed limit onto each trip.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripPackage.Responses;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverDatabasePackage.DatabaseDtos.DriverMessagesDB;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverDatabasePackage.DatabaseDtos.DriverTripDB;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverDatabasePackage.DatabaseDtos.DriverTripStudentsDB;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DriverGetTripsResponse {

    public List<DriverTripDB> driverTrips;
    public Boolean displayStudentAbsence,tripMessagesEnabled;
    public Float speedLimit;
    public List<DriverMessagesDB> tripMessagesList;
    public boolean QRRequiredOnStartTrip=false;
    public boolean QRRequiredOnEndTrip=false;
    public boolean parentCustomLocationEnabled;

    @JsonIgnore
    public void mapInternalValues()
    {
        for(DriverTripDB driverTripDB:driverTrips){
            // The order restarts at zero for each trip, so a trip with three students numbers them
            // 0, 1 and 2.
            int order=0;
            for(DriverTripStudentsDB driverTripStudent:driverTripDB.driverTripStudents){
                // The id's own id1 is set from its id, and the same value fills the student's flat
                // id1.
                driverTripStudent.id.id1=driverTripStudent.id.id;
                driverTripStudent.id1 = driverTripStudent.id.id;
                driverTripStudent.id2 = driverTripStudent.id.id2;
                driverTripStudent.sessionId = driverTripStudent.id.sessionId;
                // The key is built from the composite id after id1 has been filled in, so it uses
                // the copied value.
                driverTripStudent.generatedUserKey = driverTripStudent.id.grabDriverThreeCompositeIdAsString();
                driverTripStudent.tripId = driverTripDB.id;
                driverTripStudent.fullName = driverTripStudent.fullname;
                driverTripStudent.studentOrder = order;
                order+=1;
            }
            // Each trip gets the same speed limit, which may be null.
            driverTripDB.speedLimit = speedLimit;
        }
    }
}
