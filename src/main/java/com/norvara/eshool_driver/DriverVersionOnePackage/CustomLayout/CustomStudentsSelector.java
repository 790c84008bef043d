package com.norvara.eshool_driver.DriverVersionOnePackage.CustomLayout;

/**
 * Declares selectAllStudents and unSelectAllStudents, for selecting or clearing every student at
 * once.
 */
public interface CustomStudentsSelector {
    void selectAllStudents();

    void unSelectAllStudents();
}
