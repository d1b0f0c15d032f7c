/*
 * Stand-in for Realm's RealmObject (see Realm): the base of every stored class.
 */
package io.realm;

public abstract class RealmObject {

    Realm realm;

    public final void deleteFromRealm() {
        realm.delete(this);
    }
}
