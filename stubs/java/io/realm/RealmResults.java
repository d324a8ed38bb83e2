// Stand-in for the Realm Java library (not served on Maven Central): the list of objects a query
// found in the in-process store (a snapshot, not a live view), sortable by field name.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Realm realm;
    private final List<E> items;

    RealmResults(Realm realm, List<E> items) {
        this.realm = realm;
        this.items = items;
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    public RealmResults<E> sort(String field, Sort order) {
        return sort(new String[]{field}, new Sort[]{order});
    }

    /** A new result sorted by fields[0], then fields[1], ...; nulls come first in ascending order. */
    public RealmResults<E> sort(final String[] fields, final Sort[] orders) {
        if (fields == null || orders == null || fields.length != orders.length || fields.length == 0) {
            throw new IllegalArgumentException("Number of fields and sort orders do not match.");
        }
        realm.checkOpen();
        List<E> sorted = new ArrayList<E>(items);
        synchronized (Realm.LOCK) {
            Collections.sort(sorted, new Comparator<E>() {
                public int compare(E a, E b) {
                    for (int i = 0; i < fields.length; i++) {
                        int c = compareValues(Fields.read(a, fields[i]), Fields.read(b, fields[i]));
                        if (c != 0) {
                            return orders[i] == Sort.DESCENDING ? -c : c;
                        }
                    }
                    return 0;
                }
            });
        }
        return new RealmResults<E>(realm, sorted);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Comparable) {
            return ((Comparable) a).compareTo(b);
        }
        throw new IllegalArgumentException("Cannot sort on " + a.getClass().getSimpleName());
    }
}
