/*
 * Three trip kinds: notDefined, going and arriving.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverEnumsPackage;

public enum TripTypeEnums {
    notDefined,
    going,
    arriving
}
