/*
 * Carries a list of composite user ids to remove; os is fixed by its initializer, deviceId stays
 * null unless set, and the no-argument constructor leaves the list null.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverLoginPackage.Requests;

import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverCommonDtosPackage.DriverRemoveThreeCompositeId;

import java.util.List;

public class DriverRemoveUserRequest {

    public List<DriverRemoveThreeCompositeId> userIdsList;

    public DriverRemoveUserRequest(   ){}
    public DriverRemoveUserRequest( List<DriverRemoveThreeCompositeId> userIdsList )
    {
        this.userIdsList = userIdsList;
    }

    public String os       = "android";
    public String deviceId;
}
