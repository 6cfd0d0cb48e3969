// Stand-in for the Realm database library (io.realm.RealmList): the list type of to-many fields,
// stored together with the object that holds it.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
    }
}
