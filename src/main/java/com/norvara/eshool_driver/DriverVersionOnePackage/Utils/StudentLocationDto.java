/*
 * Carries one student location for a trip in public fields that Jackson can map, and turns it into
 * ContentValues keyed by the field names for SQLite inserts. getValues is marked JsonIgnore so
 * that serialization does not treat it as a property named values.
 */
package com.norvara.eshool_driver.DriverVersionOnePackage.Utils;

import android.content.ContentValues;

import com.fasterxml.jackson.annotation.JsonIgnore;

@SuppressWarnings("unused")
public class StudentLocationDto {
  public Integer tripId;
  public String uniqueId;
  public String latitude;
  public String longitude;
  @SuppressWarnings("unused")
  public String locationDescription;

  @JsonIgnore
  public ContentValues getValues()
  {
    ContentValues contentValues = new ContentValues();
    contentValues.put("tripId", tripId);
    contentValues.put("uniqueId", uniqueId);
    contentValues.put("latitude", latitude);
    contentValues.put("longitude", longitude);
    contentValues.put("locationDescription", locationDescription);
    return contentValues;
  }
}
