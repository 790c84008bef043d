/*
 * Request body naming a trip and the ids of the students it dropped away from their home location.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripStudentsPackage.Requests;

import java.util.List;

public class NotifyTeachersAboutStudentLocationRequest
{
    public Integer tripId;

    public List<Integer> studentsDroppedOutsideHomeLocation;
}
