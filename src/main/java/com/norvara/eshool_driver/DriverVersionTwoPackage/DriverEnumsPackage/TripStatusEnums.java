/*
 * A trip is either started or ended, with no other states.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverEnumsPackage;

public enum TripStatusEnums {
    started,
    ended
}
