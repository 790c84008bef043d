/*
 * Two availability states for a student on a driver's trip.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverEnumsPackage;

public enum DriverTripStudentStatusEnums {
    available,
    notAvailable
}
