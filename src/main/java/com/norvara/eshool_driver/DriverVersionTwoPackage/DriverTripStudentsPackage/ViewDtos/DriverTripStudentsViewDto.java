/*
 * One student row of a trip as shown on screen, copied from the stored trip student record, with
 * coordinates kept as strings and flags for absence, selection and being next.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripStudentsPackage.ViewDtos;

import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverCommonDtosPackage.DriverLocalizedField;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverCommonDtosPackage.DriverThreeCompositeId;

public class DriverTripStudentsViewDto
{
    public String generatedUserKey;
    public String imageURL;
    public String fullName;
    public int tripId;
    public int id1;
    public int id2;
    public DriverThreeCompositeId id;
    public int sessionId;
    public boolean absent;
    public boolean selected;
    public boolean isNext;
    public String latitude;
    public String longitude;
    public String locationDescription;
    public int position;

    /**
     * Builds a new DriverLocalizedField from fullName on each call.
     */
    public DriverLocalizedField grabLocalizedFullName()
    {
        return new DriverLocalizedField(fullName);
    }

}
