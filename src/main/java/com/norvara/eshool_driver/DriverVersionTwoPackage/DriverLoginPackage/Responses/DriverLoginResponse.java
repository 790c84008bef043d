/*
 * Holds the login reply as mapped by Jackson; ignoreUnknown lets the reply carry extra properties
 * without failing, and any property absent from it leaves its field null or false. Names are
 * localized field objects, the user id is a composite id, and authToken is a plain string.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverLoginPackage.Responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverCommonDtosPackage.DriverAcknowledgement;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverCommonDtosPackage.DriverLocalizedField;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverCommonDtosPackage.DriverThreeCompositeId;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DriverLoginResponse {

    public DriverAcknowledgement acknowledgement;
    public String userHashId;
    public DriverLocalizedField firstName;
    public DriverLocalizedField middleName;
    public DriverLocalizedField lastName;
    public String authToken;
    public String userNumber;
    public DriverThreeCompositeId userId;
    public boolean loggedIn;
    public String profileImageURL;
}
