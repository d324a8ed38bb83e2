// Stand-in for the Realm Java library (not served on Maven Central): a query over the in-process
// store of io.realm.Realm. Conditions AND together and are checked against the fields read by name.
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RealmQuery<E extends RealmObject> {

    private interface Condition {
        boolean matches(Object fieldValue);
    }

    private final Realm realm;
    private final Class<E> clazz;
    private final List<String> fields = new ArrayList<String>();
    private final List<Condition> conditions = new ArrayList<Condition>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String field, final String value) {
        return add(field, new Condition() {
            public boolean matches(Object v) {
                return value == null ? v == null : value.equals(v);
            }
        });
    }

    public RealmQuery<E> equalTo(String field, final Boolean value) {
        return add(field, new Condition() {
            public boolean matches(Object v) {
                return value == null ? v == null : value.equals(v);
            }
        });
    }

    public RealmQuery<E> contains(String field, final String value, final Case casing) {
        if (value == null) {
            throw new IllegalArgumentException("Non-null 'value' required");
        }
        return add(field, new Condition() {
            public boolean matches(Object v) {
                if (!(v instanceof String)) {
                    return false;
                }
                if (casing == Case.INSENSITIVE) {
                    // Lowercasing here covers any Unicode text, while Realm matches
                    // case-insensitively only for Latin-1 characters.
                    return ((String) v).toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT));
                }
                return ((String) v).contains(value);
            }
        });
    }

    /**
     * Realm's findAll gives live results that follow later writes, and it refuses use off the
     * thread that opened the instance; this returns a fixed list of the current matches and checks
     * no thread.
     */
    public RealmResults<E> findAll() {
        realm.checkOpen();
        List<E> found = new ArrayList<E>();
        synchronized (Realm.LOCK) {
            for (RealmObject object : Realm.OBJECTS) {
                if (clazz.isInstance(object) && matches(object)) {
                    found.add(clazz.cast(object));
                }
            }
        }
        return new RealmResults<E>(realm, found);
    }

    /** The first match, or null when none. */
    public E findFirst() {
        RealmResults<E> all = findAll();
        return all.isEmpty() ? null : all.get(0);
    }

    public long count() {
        return findAll().size();
    }

    private RealmQuery<E> add(String field, Condition condition) {
        realm.checkOpen();
        Fields.find(clazz, field); // fails early on an unknown field, as Realm does
        fields.add(field);
        conditions.add(condition);
        return this;
    }

    private boolean matches(Object object) {
        for (int i = 0; i < conditions.size(); i++) {
            if (!conditions.get(i).matches(Fields.read(object, fields.get(i)))) {
                return false;
            }
        }
        return true;
    }
}
