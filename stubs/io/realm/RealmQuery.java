// Stand-in for Realm's io.realm.RealmQuery: filters and sorts stored objects by field name.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E> {

    private final Realm realm;
    private final List<E> objects;

    RealmQuery(Realm realm, Collection<E> objects) {
        this.realm = realm;
        // Results are a snapshot taken here, not live: objects stored or changed later do not
        // show, unlike Realm's auto-updating results.
        this.objects = new ArrayList<>(objects);
    }

    public RealmQuery<E> equalTo(String fieldName, Object value) {
        objects.removeIf(object -> !Objects.equals(Realm.value(object, fieldName), value));
        return this;
    }

    public RealmQuery<E> notEqualTo(String fieldName, Object value) {
        objects.removeIf(object -> Objects.equals(Realm.value(object, fieldName), value));
        return this;
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        objects.removeIf(object -> Realm.value(object, fieldName) == null);
        return this;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        Comparator<E> comparator = Comparator.comparing(object -> (Comparable) Realm.value(object, fieldName), Comparator.nullsFirst(Comparator.naturalOrder()));
        objects.sort(sortOrder == Sort.ASCENDING ? comparator : comparator.reversed());
        return this;
    }

    public E findFirst() {
        return objects.isEmpty() ? null : objects.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, objects);
    }
}
