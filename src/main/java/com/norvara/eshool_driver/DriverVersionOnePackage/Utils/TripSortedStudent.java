/*
 * Describes one student on a trip: composite id, image fields, localized name, its sortingOrder
 * position, a dummy flag and the trip number.
 */
package com.norvara.eshool_driver.DriverVersionOnePackage.Utils;

import com.norvara.eshool_driver.DriverVersionOnePackage.AppUtils.StudentCompositeId;

@SuppressWarnings("unused")
public class TripSortedStudent {
  public StudentCompositeId compositeId;
  public String imageURL;
  public String image;
  @SuppressWarnings("unused")
  public LocalizedField localizedName;
  public int sortingOrder;
  public boolean isDummy;

  public int trip;
}
