/*
 * Plain row model for one picker language: display text, code and status flags.
 */
package com.norvara.eshool_driver.DriverVersionOnePackage.LanguagePackage.Objects;

public class LanguageDto {
    public String language;
    public String languageAcronym;
    public boolean selected;
    public boolean isRestricted;
    public boolean isPending;
}
