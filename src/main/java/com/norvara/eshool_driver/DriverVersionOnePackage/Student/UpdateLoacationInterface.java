/*
 * Jackson-bound payload holding a list of AvailableStudents entries; unknown JSON properties are
 * ignored.
 */
package com.norvara.eshool_driver.DriverVersionOnePackage.Student;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown =  true)
public class UpdateLoacationInterface {
    public List<AvailableStudents> availableStudents;

}
