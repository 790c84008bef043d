// Stand-in for Realm's io.realm.RealmResults: the objects a query found, in its order.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

public class RealmResults<E> extends ArrayList<E> {

    private final Realm realm;

    RealmResults(Realm realm, Collection<E> objects) {
        // Copies the objects once, unlike Realm's live, auto-updating results.
        super(objects);
        this.realm = realm;
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(realm, this);
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return where().sort(fieldName, sortOrder).findAll();
    }

    public boolean deleteAllFromRealm() {
        realm.delete(new ArrayList<>(this));
        clear();
        return true;
    }
}
