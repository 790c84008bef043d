// Stand-in for Realm's io.realm.RealmObject: base of the stored models; invalid once deleted.
package io.realm;

public abstract class RealmObject implements RealmModel {

    boolean deleted;

    public boolean isValid() {
        return !deleted;
    }
}
