// Stand-in for Realm's io.realm.internal.RealmObjectProxy, the interface of generated managed
// proxies. The stand-in Realm stores the model objects themselves, so no object implements it.
package io.realm.internal;

import io.realm.RealmModel;

public interface RealmObjectProxy extends RealmModel {

    void realm$injectObjectContext();
}
