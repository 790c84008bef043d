/*
 * Request body that pairs a trip id with message and duration texts for the listed students. The
 * id list starts empty, not null.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripPackage.Requests;

import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverCommonDtosPackage.DriverThreeCompositeId;

import java.util.ArrayList;
import java.util.List;

public class DriverTripMessageRequest {

    public List<DriverThreeCompositeId> studentIdList=new ArrayList<>();
    public Integer tripId;
    public String tripMessage;
    public String tripDurationMessage;
}
