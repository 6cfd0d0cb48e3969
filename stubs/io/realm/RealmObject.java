// Stand-in for the Realm database library (io.realm.RealmObject): base class of the stored model
// classes. An object read from a Realm knows that Realm, so it can delete itself from it.
package io.realm;

import java.io.Serializable;

public abstract class RealmObject implements Serializable {

    transient Realm realm;

    public final void deleteFromRealm() {
        if (realm == null) {
            throw new IllegalStateException("Object is not managed by a Realm");
        }
        realm.delete(this);
    }
}
