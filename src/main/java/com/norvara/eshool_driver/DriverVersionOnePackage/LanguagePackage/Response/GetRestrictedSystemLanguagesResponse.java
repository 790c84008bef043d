/*
 * Holds the restricted language codes read from a JSON response. mapLanguages rewrites "kur" to
 * "ku" and "tur" to "tr", keeps other codes, replaces the list with the mapped copy and joins it
 * with commas, so ["kur","en"] becomes "ku,en". A null or empty list leaves both fields unchanged.
 */
package com.norvara.eshool_driver.DriverVersionOnePackage.LanguagePackage.Response;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetRestrictedSystemLanguagesResponse {
    public List<String> restrictedSystemLanguages;

    /**
     * Excluded from JSON and set only by mapLanguages.
     */
    @JsonIgnore
    public String restrictedSystemLanguagesString;

    @JsonIgnore
    public void mapLanguages() {
        if (restrictedSystemLanguages != null && !restrictedSystemLanguages.isEmpty()) {
            List<String> languages = new ArrayList<>();
            for (int i = 0; i < restrictedSystemLanguages.size(); i++) {
                if (restrictedSystemLanguages.get(i).equals("kur")) {
                    languages.add("ku");
                } else if (restrictedSystemLanguages.get(i).equals("tur")) {
                    languages.add("tr");
                } else {
                    languages.add(restrictedSystemLanguages.get(i));
                }
            }
            this.restrictedSystemLanguages = new ArrayList<>();
            this.restrictedSystemLanguages.addAll(languages);
            restrictedSystemLanguagesString = String.join(",", this.restrictedSystemLanguages);
        }
    }
}
