// Stand-in for Realm's io.realm.RealmList: a list field of a model. Once its owner is stored, the
// objects added to it are stored too.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmList<E> extends AbstractList<E> {

    final List<E> items = new ArrayList<>();
    Realm realm;

    public RealmList() {
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public E set(int index, E element) {
        // Does not store the new element, unlike add here and Realm's managed lists.
        return items.set(index, element);
    }

    @Override
    public void add(int index, E element) {
        if (realm != null) {
            realm.add((RealmModel) element);
        }
        items.add(index, element);
    }

    @Override
    public E remove(int index) {
        return items.remove(index);
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return where().sort(fieldName, sortOrder).findAll();
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(realm, this);
    }

    public boolean deleteAllFromRealm() {
        realm.delete(new ArrayList<>(items));
        items.clear();
        return true;
    }
}
