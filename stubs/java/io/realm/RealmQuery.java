/*
 * Stand-in for Realm's RealmQuery (see Realm): all stored objects of one class, in the order
 * they were created.
 */
package io.realm;

public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    public RealmResults<E> findAll() {
        return realm.findAll(clazz);
    }
}
