/*
 * Holds one language entry and the flags that decide how its row appears.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverLanguagePackage;

public class DriverLanguageDto {

    public String languageAcronym;
    public String language;
    public boolean selected;
    public boolean isRestricted;
    public boolean isPending;
}
