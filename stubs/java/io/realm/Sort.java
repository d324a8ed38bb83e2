// Stand-in for the Realm Java library (not served on Maven Central): sort order of RealmResults.
package io.realm;

public enum Sort {
    ASCENDING, DESCENDING
}
