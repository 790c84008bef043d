/*
 * Jackson-mapped reply holding an acknowledgement flag, the composite ids of absent students and a
 * trip log status string; ignoreUnknown lets reply fields with no matching member be skipped.
 */
package com.norvara.eshool_driver.DriverVersionOnePackage.StudentsLogsPackage.Responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.norvara.eshool_driver.DriverVersionOnePackage.AppUtils.ThreeCompositeId;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Acknowledgement {
    public boolean acknowledgement;
    public List<ThreeCompositeId> absentStudents;
    public String tripLogStatus ;
}
