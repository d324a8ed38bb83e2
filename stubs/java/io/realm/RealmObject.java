// Stand-in for the Realm Java library (not served on Maven Central): base class of model objects
// kept in the in-process store of io.realm.Realm.
package io.realm;

public abstract class RealmObject {

    /** True while this object is held by the store. */
    public boolean isManaged() {
        synchronized (Realm.LOCK) {
            return indexInStore() >= 0;
        }
    }

    /** Removes this object from the store; must run inside a transaction. */
    public void deleteFromRealm() {
        synchronized (Realm.LOCK) {
            int index = indexInStore();
            if (index < 0) {
                throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
            }
            Realm.checkInTransaction();
            Realm.OBJECTS.remove(index);
        }
    }

    private int indexInStore() {
        for (int i = 0; i < Realm.OBJECTS.size(); i++) {
            if (Realm.OBJECTS.get(i) == this) {
                return i;
            }
        }
        return -1;
    }
}
