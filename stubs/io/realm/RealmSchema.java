// Stand-in for Realm's io.realm.RealmSchema.
package io.realm;

public class RealmSchema {
}
