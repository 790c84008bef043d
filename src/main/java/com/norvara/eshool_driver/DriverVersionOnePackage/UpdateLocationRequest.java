/*
 * Holds one location report for a driver trip as public fields filled from an Android Location,
 * where xLocation takes the latitude and yLocation the longitude.
 */
package com.norvara.eshool_driver.DriverVersionOnePackage;

import android.location.Location;

import java.util.List;

public class UpdateLocationRequest{
    public String jwt;
    public String status;
    public double xLocation;
    public double yLocation;
    public long driverTripId;
    public List<Long> availableStudents;

    public UpdateLocationRequest(String jwt, Location currentLocation, String status, long driverTripId, List<Long> availableStudents ) {
        this.jwt = jwt;
        this.xLocation = currentLocation.getLatitude();
        this.yLocation = currentLocation.getLongitude();
        this.status = status;
        this.driverTripId = driverTripId;
        // The list is stored as given, not copied, so later changes made by the caller appear in
        // this request.
        this.availableStudents = availableStudents;
    }

    public void changeStatus(String status){
        this.status = status;
    }

    /**
     * Refreshes the position and the student list for the next report and keeps jwt and
     * driverTripId; status changes only through changeStatus.
     */
    public void update(Location currentLocation, List<Long> availableStudents) {
        this.xLocation = currentLocation.getLatitude();
        this.yLocation = currentLocation.getLongitude();
        this.status = this.status;
        this.availableStudents = availableStudents;
    }
}
