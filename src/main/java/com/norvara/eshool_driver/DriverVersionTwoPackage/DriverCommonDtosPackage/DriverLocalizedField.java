/*
 * Holds one text in Arabic, English and French, built from JSON, from three strings or from a
 * Parcel, and written back out as JSON by toString or to a Parcel. Locale lookups read the
 * localizedItems map, not the three fields. Only the JSON-string and three-string constructors
 * fill that map, so instances made by Jackson, by the no-argument constructor or from a Parcel,
 * and any later setter calls, leave it empty or stale, and lookups then return null or old text.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverCommonDtosPackage;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DriverLocalizedField implements Parcelable {

    /**
     * Rebuilds instances through the Parcel constructor, which reads the three strings back.
     */
    public static final Parcelable.Creator<DriverLocalizedField> CREATOR = new Parcelable.Creator<DriverLocalizedField>() {
        public DriverLocalizedField createFromParcel(Parcel in) {
            return new DriverLocalizedField(in);
        }

        public DriverLocalizedField[] newArray(int size) {
            return new DriverLocalizedField[size];
        }
    };
    private String ar;
    private String en;
    private String fr;
    private HashMap<String, String> localizedItems;

    public DriverLocalizedField() {

        localizedItems = new HashMap<String, String>();

    }

    /**
     * Parses json into a temporary instance, then fills each blank language from the first
     * non-empty one in the order ar, en, fr, or with "" when all three are blank; {"en":"Stop"}
     * gives ar, en and fr all "Stop". If parsing throws IOException, the fields stay null and the
     * map stays empty.
     */
    public DriverLocalizedField(String json) {

        localizedItems = new HashMap<String, String>();

        final ObjectMapper mapper = new ObjectMapper();
        try {

            DriverLocalizedField cachedObject = mapper.readValue(json, DriverLocalizedField.class);

            // Missing translations fall back to the first non-empty one
            if (cachedObject.getAr() != null && !cachedObject.getAr().isEmpty()) {
                ar = cachedObject.getAr();
            } else {
                ar = getNonEmptyItem(cachedObject);
            }

            if (cachedObject.getEn() != null && !cachedObject.getEn().isEmpty()) {
                en = cachedObject.getEn();
            } else {
                en = getNonEmptyItem(cachedObject);
            }

            if (cachedObject.getFr() != null && !cachedObject.getFr().isEmpty()) {
                fr = cachedObject.getFr();
            } else {
                fr = getNonEmptyItem(cachedObject);
            }

            localizedItems.put("ar", ar);
            localizedItems.put("en", en);
            localizedItems.put("fr", fr);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public DriverLocalizedField(String ar, String en, String fr) {

        localizedItems = new HashMap<String, String>();

        this.ar = ar;
        this.en = en;
        this.fr = fr;

        localizedItems.put("ar", ar);
        localizedItems.put("en", en);
        localizedItems.put("fr", fr);

    }

    /**
     * Reads ar, en, fr in the same order writeToParcel writes them, so changing one side alone
     * shifts the values; the map is not refilled here.
     */
    protected DriverLocalizedField(Parcel in) {

        localizedItems = new HashMap<String, String>();

        ar = in.readString();
        en = in.readString();
        fr = in.readString();

    }

    /**
     * "tr" gets the Arabic text, and both "en_us" and "en_US" get the English one; any other code
     * returns null, and a null argument throws NullPointerException because a String switch cannot
     * take null.
     */
    public String getLocalizedFiledByLocal(String local) {
        switch (local) {
            case "ar":
            case "tr":
                return localizedItems.get("ar");
            case "en":
            case "en_us":
            case "en_US":
                return localizedItems.get("en");
            case "fr":
                return localizedItems.get("fr");
            default:
                return null;
        }
    }

    private String getNonEmptyItem(DriverLocalizedField item) {

        if (item.getAr() != null && !item.getAr().isEmpty()) {
            return item.getAr();
        } else if (item.getEn() != null && !item.getEn().isEmpty()) {
            return item.getEn();
        } else if (item.getFr() != null && !item.getFr().isEmpty()) {
            return item.getFr();
        } else {
            return "";
        }

    }

    public String getAr() {
        return ar;
    }

    public void setAr(String ar) {
        this.ar = ar;
    }

    public String getEn() {
        return en;
    }

    public void setEn(String en) {
        this.en = en;
    }

    public String getFr() {
        return fr;
    }

    public void setFr(String fr) {
        this.fr = fr;
    }

    @JsonIgnore
    public HashMap<String, String> getLocalizedItems() {
        return localizedItems;
    }

    public void setLocalizedItems(HashMap<String, String> localizedItems) {
        this.localizedItems = localizedItems;
    }

    /**
     * Produces the JSON shape the String constructor reads, so its output can be passed back to
     * rebuild the object; returns "" if writing fails.
     */
    public String toString() {

        final ObjectMapper mapper = new ObjectMapper();

        String jsonFieldString = "";

        final StringWriter wr = new StringWriter();
        try {
            mapper.writeValue(wr, this);
            jsonFieldString = wr.toString();
            wr.close();
        } catch (IOException e) {
            e.printStackTrace();
        }


        return jsonFieldString;

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ar);
        dest.writeString(en);
        dest.writeString(fr);
    }
}
