/*
 * Request body that carries a trip message and a trip duration message for one trip id, addressed
 * to a list of composite student ids. The constructor starts the list empty so callers can append
 * to it at once.
 */
package com.norvara.eshool_driver.DriverVersionOnePackage.StudentsLogsPackage.Requests;

import com.norvara.eshool_driver.DriverVersionOnePackage.AppUtils.ThreeCompositeId;

import java.util.ArrayList;
import java.util.List;

public class SendTripMessageRequest {
    public List<ThreeCompositeId> studentIdList;
    public String tripMessage;
    public String tripDurationMessage;
    public Integer tripId;

    public SendTripMessageRequest(){
        this.studentIdList=new ArrayList<>();
    }
}
