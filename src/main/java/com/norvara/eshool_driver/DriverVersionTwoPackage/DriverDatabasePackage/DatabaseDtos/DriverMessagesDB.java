package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverDatabasePackage.DatabaseDtos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.realm.RealmObject;
import io.realm.com_norvara_eshool_driver_DriverVersionTwoPackage_DriverDatabasePackage_DatabaseDtos_DriverMessagesDBRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * Realm row that Jackson can also deserialize. Unknown JSON properties are skipped instead of
 * failing the parse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DriverMessagesDB extends RealmObject
        implements com_norvara_eshool_driver_DriverVersionTwoPackage_DriverDatabasePackage_DatabaseDtos_DriverMessagesDBRealmProxyInterface {

    public String message;
    /**
     * Primitive boolean, so this column never holds null and a new object starts false. The
     * message column may be null.
     */
    public boolean durationMessageRequired;

    public DriverMessagesDB() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public boolean realmGet$durationMessageRequired() {
        return durationMessageRequired;
    }

    @Override
    public void realmSet$durationMessageRequired(boolean durationMessageRequired) {
        this.durationMessageRequired = durationMessageRequired;
    }

    @Override
    public String realmGet$message() {
        return message;
    }

    @Override
    public void realmSet$message(String message) {
        this.message = message;
    }
}
