/*
 * Stand-in for the Realm database. The Realm that is served carries only Android-native
 * libraries, which can't load on the JVM, so this keeps the app's objects in memory, with just
 * the calls the app makes. A transaction is a lock: one thread writes at a time, and the app may
 * read from any thread (Volley's network thread reads the stored token).
 */
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {

    private static Realm defaultInstance;

    private final List<RealmObject> objects = new ArrayList<>();
    private final ReentrantLock transaction = new ReentrantLock();

    /** Opens a new, empty default Realm for this process. */
    public static synchronized void init(Context context) {
        defaultInstance = new Realm();
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultInstance == null) {
            throw new IllegalStateException("Call Realm.init(Context) first");
        }
        return defaultInstance;
    }

    public void beginTransaction() {
        transaction.lock();
    }

    public void commitTransaction() {
        transaction.unlock();
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkInTransaction();
        try {
            E object = clazz.newInstance();
            object.realm = this;
            synchronized (objects) {
                objects.add(object);
            }
            return object;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException(clazz + " needs a public no-argument constructor", e);
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    <E extends RealmObject> RealmResults<E> findAll(Class<E> clazz) {
        RealmResults<E> results = new RealmResults<>();
        synchronized (objects) {
            for (RealmObject object : objects) {
                if (object.getClass() == clazz) {
                    results.add(clazz.cast(object));
                }
            }
        }
        return results;
    }

    void delete(RealmObject object) {
        checkInTransaction();
        synchronized (objects) {
            objects.remove(object);
        }
    }

    private void checkInTransaction() {
        if (!transaction.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing a Realm is only allowed inside a transaction");
        }
    }
}
