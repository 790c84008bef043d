/*
 * Request body that carries a trip message and a duration message for students given by composite
 * ids. The id list starts empty.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripPackage.Requests;

import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverCommonDtosPackage.DriverThreeCompositeId;

import java.util.ArrayList;
import java.util.List;

public class DriverSendTripMessageRequest {

    public List<DriverThreeCompositeId> studentIdList=new ArrayList<>();
    public Integer tripId;
    public String tripMessage;
    public String tripDurationMessage;
}
