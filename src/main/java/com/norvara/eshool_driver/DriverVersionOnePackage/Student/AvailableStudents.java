/*
 * Holds one student entry read by Jackson: an id, the abcent flag and a message, with unknown JSON
 * properties skipped.
 */
package com.norvara.eshool_driver.DriverVersionOnePackage.Student;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown =  true)
public class AvailableStudents {
    public long id;
    public Boolean abcent;
    public String message;
}
