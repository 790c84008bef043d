/*
 * Holds the server's restricted language codes. mapLanguages rewrites the three-letter codes "kur"
 * and "tur" as "ku" and "tr", keeps all other codes, and joins the result with commas.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripPackage.Responses;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DriverGetRestrictedSystemLanguagesResponse {

    public List<String> restrictedSystemLanguages;
    @JsonIgnore
    public String restrictedSystemLanguagesString;

    @JsonIgnore
    public void mapLanguages()
    {
        // A null or empty list leaves both fields untouched, so the string stays null.
        if(restrictedSystemLanguages!=null && !restrictedSystemLanguages.isEmpty())
        {
            List<String> tempList=new ArrayList<>();
            for (int i=0;i<restrictedSystemLanguages.size();i++)
            {
                // For example, ["kur","en","tur"] becomes ["ku","en","tr"] and the string
                // "ku,en,tr".
                if(restrictedSystemLanguages.get(i).equals("kur"))
                {
                    tempList.add("ku");
                }else if(restrictedSystemLanguages.get(i).equals("tur")){
                    tempList.add("tr");
                }else {
                    tempList.add(restrictedSystemLanguages.get(i));
                }
            }
            // The converted codes go into a new list, which replaces the deserialized one.
            restrictedSystemLanguages=new ArrayList<>();
            restrictedSystemLanguages.addAll(tempList);
            restrictedSystemLanguagesString=String.join(",",restrictedSystemLanguages);
        }
    }
}
