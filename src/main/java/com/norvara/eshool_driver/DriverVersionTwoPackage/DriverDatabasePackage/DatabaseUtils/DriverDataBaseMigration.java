/*
 * Realm migration hook that reads the schema but changes nothing, whatever the old and new
 * versions are.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverDatabasePackage.DatabaseUtils;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

public class DriverDataBaseMigration implements RealmMigration {

    @Override
    public void migrate(final DynamicRealm realm, long oldVersion, long newVersion) {
        realm.getSchema();
    }
}
