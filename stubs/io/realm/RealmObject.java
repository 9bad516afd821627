// Stand-in for Realm Java (io.realm:realm-android-library), which Maven Central does not serve and
// whose native store cannot load off a device: the base of stored model classes. Objects
// given to copyToRealm stay unmanaged; the copies it returns and the ones queries find are managed.
package io.realm;

public abstract class RealmObject {
    transient Realm.Store store;

    /** Removes this managed object from its store; only inside a write transaction. */
    public final void deleteFromRealm() {
        if (store == null) throw new IllegalStateException("This object is not managed by a Realm");
        store.remove(this);
    }
}
