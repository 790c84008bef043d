package com.norvara.eshool_driver.DriverVersionOnePackage.AppUtils;

/**
 * Enumerates four trip log results: success, trip_not_found, already_ended and failed.
 */
public enum TripLogStatus {
    success,
    trip_not_found,
    already_ended,
    failed
}
