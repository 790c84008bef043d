/*
 * Holds upgrade advice bound by Jackson from three JSON fields, with unknown keys dropped, and
 * converts it to and from a stored row. Force outranks recommend when both flags are set, and the
 * row keeps that choice as an UPGRADE_TYPE ordinal.
 */
package com.norvara.eshool_driver.DriverVersionOnePackage;

import android.content.ContentValues;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.norvara.eshool_driver.DriverVersionOnePackage.Utils.CONSTANTS;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AppUpgradeInfo {
    public boolean forceUpgrade;
    public boolean recommendUpgrade;
    public String upgradeMessage = "";
    /**
     * Local bookkeeping only: Jackson neither reads nor writes it.
     */
    @JsonIgnore
    public String lastNotified = "";

    @JsonIgnore
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        // Stored as an enum ordinal, so reordering the UPGRADE_TYPE constants would change what
        // existing rows mean.
        values.put("type", Integer.valueOf(getTypeNumber()));
        values.put("message", this.upgradeMessage);
        values.put("lastNotified", this.lastNotified);
        return values;
    }

    @JsonIgnore
    private int getTypeNumber() {
        if (this.forceUpgrade) {
            return CONSTANTS.UPGRADE_TYPE.FORCE.ordinal();
        }
        if (this.recommendUpgrade) {
            return CONSTANTS.UPGRADE_TYPE.RECOMMEND.ordinal();
        }
        return CONSTANTS.UPGRADE_TYPE.NO_UPGRADE.ordinal();
    }

    @JsonIgnore
    public CONSTANTS.UPGRADE_TYPE getType() {
        if (this.forceUpgrade) {
            return CONSTANTS.UPGRADE_TYPE.FORCE;
        }
        if (this.recommendUpgrade) {
            return CONSTANTS.UPGRADE_TYPE.RECOMMEND;
        }
        return CONSTANTS.UPGRADE_TYPE.NO_UPGRADE;
    }

    /**
     * Rebuilds the flags from a stored ordinal, clearing both first so NO_UPGRADE leaves them
     * false; a t outside the enum's range throws ArrayIndexOutOfBoundsException.
     */
    @JsonIgnore
    public void setType(int t) {
        this.forceUpgrade = false;
        this.recommendUpgrade = false;
        switch (CONSTANTS.UPGRADE_TYPE.values()[t]) {
            case RECOMMEND:
                this.recommendUpgrade = true;
                break;
            case FORCE:
                this.forceUpgrade = true;
                break;
        }
    }
}
