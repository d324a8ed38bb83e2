// Stand-in for the Realm Java library (no JVM build is served on Maven Central): an in-process
// object store shared by every Realm handle of the process. All access synchronizes on one lock;
// a transaction holds it for its whole run and is rolled back if it throws.
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Realm {

    /** The shared store: every managed object of every class, guarded by LOCK. */
    static final Object LOCK = new Object();
    static final List<RealmObject> OBJECTS = new ArrayList<RealmObject>();
    /** Thread running a transaction, or null. Guarded by LOCK. */
    static Thread writer;

    private volatile boolean closed;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm() {
    }

    /** Sets the store up for a fresh app: it starts empty. */
    public static void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        synchronized (LOCK) {
            OBJECTS.clear();
            writer = null;
        }
    }

    /** A new handle over the shared store; close it when done. */
    public static Realm getDefaultInstance() {
        return new Realm();
    }

    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        checkOpen();
        synchronized (LOCK) {
            if (writer == Thread.currentThread()) {
                throw new IllegalStateException("The Realm is already in a write transaction");
            }
            List<RealmObject> members = new ArrayList<RealmObject>(OBJECTS);
            List<Object[]> values = new ArrayList<Object[]>();
            for (RealmObject o : members) {
                values.add(Fields.snapshot(o));
            }
            writer = Thread.currentThread();
            try {
                transaction.execute(this);
            } catch (RuntimeException | Error e) {
                OBJECTS.clear();
                OBJECTS.addAll(members);
                for (int i = 0; i < members.size(); i++) {
                    Fields.restore(members.get(i), values.get(i));
                }
                throw e;
            } finally {
                writer = null;
            }
        }
    }

    /** A new object added to the store; setter calls on the returned object are what is stored. */
    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkOpen();
        synchronized (LOCK) {
            checkInTransaction();
            E object = Fields.newInstance(clazz);
            OBJECTS.add(object);
            return object;
        }
    }

    /** Adds a managed copy of an unmanaged object (an already managed one is returned as is). */
    public <E extends RealmObject> E copyToRealm(E object) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        checkOpen();
        synchronized (LOCK) {
            checkInTransaction();
            if (object.isManaged()) {
                return object;
            }
            @SuppressWarnings("unchecked")
            E copy = (E) Fields.newInstance(object.getClass());
            Fields.restore(copy, Fields.snapshot(object));
            OBJECTS.add(copy);
            return copy;
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<E>(this, clazz);
    }

    /** True when the store holds no objects of any class. */
    public boolean isEmpty() {
        checkOpen();
        synchronized (LOCK) {
            return OBJECTS.isEmpty();
        }
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }

    void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    /** Caller holds LOCK. */
    static void checkInTransaction() {
        if (writer != Thread.currentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }
}
