// Stand-in for Realm Java (io.realm:realm-android-library), which Maven Central does not serve and
// whose native store cannot load off a device: the objects a query found, in the order
// they were stored.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public final class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm.Store store;
    private final List<E> rows;

    RealmResults(Realm.Store store, List<E> rows) {
        this.store = store;
        this.rows = new ArrayList<>(rows);
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }

    /** Removes every object found from the store; only inside a write transaction. */
    public boolean deleteAllFromRealm() {
        if (rows.isEmpty()) return false;
        for (E row : rows) store.remove(row);
        rows.clear();
        return true;
    }
}
