/*
 * Maps a reply whose acknowledgement is a plain boolean; unknown properties are ignored.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverLoginPackage.Responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DriverRemoveUserResponse {

    public boolean acknowledgement;
}
