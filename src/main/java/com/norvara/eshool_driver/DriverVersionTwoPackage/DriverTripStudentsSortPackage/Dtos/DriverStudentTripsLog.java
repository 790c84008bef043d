/*
 * Plain data holder for one student trip log entry: location strings, status, student id and
 * status duration.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripStudentsSortPackage.Dtos;

public class DriverStudentTripsLog {
    public String latitude;
    public String longitude;
    public Integer status;
    public Integer studentId;
    public Integer statusDurationMillisec;
}
