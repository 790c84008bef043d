/*
 * Holds one text in Arabic, English and French, plus a map from locale code to text that
 * getLocalizedFiledByLocal reads. Instances come from a JSON string, from three strings, or from a
 * Parcel. toString writes the JSON form back out, and writeToParcel writes the three strings in
 * the order the Parcel constructor reads them. The map is filled only by those three constructors,
 * so after the setters or the no-argument constructor, lookups no longer match the fields.
 */
package com.norvara.eshool_driver.DriverVersionOnePackage.Utils;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LocalizedField implements Parcelable {

    /**
     * Android uses this to rebuild instances that were written into a Parcel.
     */
    public static final Parcelable.Creator<LocalizedField> CREATOR = new Parcelable.Creator<LocalizedField>() {

        @Override
        public LocalizedField createFromParcel(Parcel source) {
            return new LocalizedField(source);
        }

        @Override
        public LocalizedField[] newArray(int size) {
            return new LocalizedField[size];
        }
    };

    private String ar;
    private String en;
    private String fr;

    /**
     * Keys are "ar", "en" and "fr"; setAr, setEn and setFr do not update it.
     */
    private HashMap<String, String> localizedItems = new HashMap<>();

    /**
     * Read order ar, en, fr must match writeToParcel. localizedItems is rebuilt from them, so
     * getLocalizedFiledByLocal works on an unparcelled instance.
     */
    protected LocalizedField(Parcel in) {
        ar = in.readString();
        en = in.readString();
        fr = in.readString();

        localizedItems.put("ar", ar);
        localizedItems.put("en", en);
        localizedItems.put("fr", fr);
    }

    public LocalizedField(String value) {
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            // Jackson builds a bean from a JSON object with ar, en and fr keys, ignoring other
            // keys; text that is not JSON ends in the catch below, leaving all fields null and the
            // map empty.
            LocalizedField bean = objectMapper.readValue(value, LocalizedField.class);
            // Each missing or empty language is filled from getNonEmptyItem, so
            // {"ar":"","en":"Bus"} gives "Bus" for all three.
            if(bean.getAr() != null && !bean.getAr().isEmpty()){
                this.ar = bean.getAr();
            }else {
                this.ar = getNonEmptyItem(bean);
            }

            if(bean.getEn() != null && !bean.getEn().isEmpty()){
                this.en = bean.getEn();
            }else {
                this.en = getNonEmptyItem(bean);
            }

            if(bean.getFr() != null && !bean.getFr().isEmpty()){
                this.fr = bean.getFr();
            }else{
                this.fr = getNonEmptyItem(bean);
            }

            localizedItems.put("ar", ar);
            localizedItems.put("en", en);
            localizedItems.put("fr", fr);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public LocalizedField(String ar, String en, String fr) {
        this.ar = ar;
        this.en = en;
        this.fr = fr;

        localizedItems.put("ar", ar);
        localizedItems.put("en", en);
        localizedItems.put("fr", fr);
    }

    public String getLocalizedFiledByLocal(String locale) {
        // "tr" is served the Arabic text and three spellings select English; any other code, such
        // as "de" or "en_GB", returns null, and a null locale throws NullPointerException.
        switch (locale) {
            case "ar":
            case "tr":
                return localizedItems.get("ar");
            case "fr":
                return localizedItems.get("fr");
            case "en":
            case "en_US":
            case "en_us":
                return localizedItems.get("en");
        }

        return null;
    }

    /**
     * Fallback order is ar, then en, then fr; the result is "" when all three are null or empty.
     */
    private String getNonEmptyItem(LocalizedField field) {
        if(field.getAr() != null && !field.getAr().isEmpty())
            return field.getAr();
        if(field.getEn() != null && !field.getEn().isEmpty())
            return field.getEn();
        if(field.getFr() != null && !field.getFr().isEmpty())
            return field.getFr();

        return "";
    }

    public LocalizedField() {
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

    @Override
    public String toString() {
        String str = "";
        ObjectMapper objectMapper = new ObjectMapper();
        StringWriter writer = new StringWriter();
        try {
            // Jackson writes ar, en and fr through the getters; getLocalizedItems is @JsonIgnore,
            // so the map is left out and the output parses back through the String constructor. On
            // an IOException the result is "".
            objectMapper.writeValue(writer, this);
            str = writer.toString();

            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return str;
    }



    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the reads in the Parcel constructor.
        dest.writeString(this.ar);
        dest.writeString(this.en);
        dest.writeString(this.fr);


    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }
}
