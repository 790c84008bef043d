/*
 * Response to adding trip logs, carrying the absent students, an acknowledgement and a status.
 * mapInternalData must run after reading to fill the string list.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripPackage.Responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.norvara.eshool_driver.DriverVersionOnePackage.AppUtils.ThreeCompositeId;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DriverAddTripLogsResponse {

    public List<ThreeCompositeId> absentStudents=new ArrayList<>();
    public List<String> absentStudentsStrings=new ArrayList<>();
    public boolean acknowledgement;
    public String tripLogStatus;

    public void mapInternalData()
    {
        // This appends without clearing first, so each further call adds every id again.
        for(ThreeCompositeId absentStudent:absentStudents){
            absentStudentsStrings.add(absentStudent.getThreeCompositeIdAsString());
        }
    }

}
