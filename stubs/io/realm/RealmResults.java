// Stand-in for the Realm database library (io.realm.RealmResults): the objects a query found, in
// stored order, which can be deleted from their Realm together.
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final List<E> rows;

    RealmResults(List<E> rows) {
        this.rows = rows;
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }

    public boolean deleteAllFromRealm() {
        boolean any = !rows.isEmpty();
        for (E row : rows) {
            row.deleteFromRealm();
        }
        rows.clear();
        return any;
    }
}
