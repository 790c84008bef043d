/*
 * Holds a login outcome flag and the jwt text that goes with it.
 */
package com.norvara.eshool_driver.DriverVersionOnePackage.Utils;

@SuppressWarnings("unused")
public class StatusLogInObject {
  public boolean loggedIn;
  public String jwt;
}
