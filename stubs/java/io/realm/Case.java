// Stand-in for the Realm Java library (not served on Maven Central): case handling of string
// conditions in RealmQuery.
package io.realm;

public enum Case {
    SENSITIVE, INSENSITIVE
}
