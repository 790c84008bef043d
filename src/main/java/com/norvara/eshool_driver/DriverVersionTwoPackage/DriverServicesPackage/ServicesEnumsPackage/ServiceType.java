/*
 * Names each remote driver service call, from login and trip lists to trip logs, messages, user
 * removal and teacher notifications.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverServicesPackage.ServicesEnumsPackage;

public enum ServiceType {
    driverLogin,
    getDriverTrips,
    addDriverTripLog,
    addDriverEndTripLog,
    sendDriverTripMessage,
    getRestrictedSystemLanguages,
    driverRemoveUser,
    driverMigrateUser,
    removeDriverUser,
    notifyTeachersAboutStudentLocation
}
