// Stand-in for Realm Java (io.realm:realm-android-library), which Maven Central does not serve and
// whose native store cannot load off a device. An in-memory object store: one per realm file path,
// shared by every Realm opened on it. Writes (copyToRealm, deleteFromRealm, deleteAllFromRealm) need
// a write transaction, which one thread holds at a time; managed objects are changed in place.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

public final class Realm {
    private static final Map<String, Store> STORES = new HashMap<>();
    private static final ExecutorService ASYNC = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "realm-async-transaction");
        thread.setDaemon(true);
        return thread;
    });
    private static Context applicationContext;

    private final Store store;

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    /** The objects of one realm file. */
    static final class Store {
        private final List<RealmObject> rows = new ArrayList<>();
        private final ReentrantLock writeLock = new ReentrantLock();
        /** The rows as they were when the running write transaction began. */
        private List<RealmObject> rowsAtBegin;

        synchronized <E extends RealmObject> List<E> rows(Class<E> clazz) {
            List<E> found = new ArrayList<>();
            for (RealmObject row : rows) {
                if (row.getClass() == clazz) found.add(clazz.cast(row));
            }
            return found;
        }

        synchronized void add(RealmObject row) {
            checkInTransaction();
            row.store = this;
            rows.add(row);
        }

        synchronized void remove(RealmObject row) {
            checkInTransaction();
            if (!rows.remove(row)) throw new IllegalStateException("This object was already deleted");
            row.store = null;
        }

        private void checkInTransaction() {
            if (!writeLock.isHeldByCurrentThread()) throw new IllegalStateException("Cannot modify managed objects outside of a write transaction");
        }

        void begin() {
            if (writeLock.isHeldByCurrentThread()) throw new IllegalStateException("The Realm is already in a write transaction");
            writeLock.lock();
            synchronized (this) {
                rowsAtBegin = new ArrayList<>(rows);
            }
        }

        void commit() {
            checkInTransaction();
            rowsAtBegin = null;
            writeLock.unlock();
        }

        /** Puts back the objects stored or deleted since the transaction began (not field changes). */
        synchronized void cancel() {
            checkInTransaction();
            for (RealmObject row : rows) row.store = null;
            rows.clear();
            rows.addAll(rowsAtBegin);
            for (RealmObject row : rows) row.store = this;
            rowsAtBegin = null;
            writeLock.unlock();
        }
    }

    private Realm(Store store) {
        this.store = store;
    }

    public static synchronized void init(Context context) {
        applicationContext = context.getApplicationContext();
    }

    static synchronized File filesDir() {
        if (applicationContext == null) throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
        return applicationContext.getFilesDir();
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        synchronized (STORES) {
            Store store = STORES.get(configuration.path);
            if (store == null) STORES.put(configuration.path, store = new Store());
            return new Realm(store);
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(store, clazz);
    }

    public void beginTransaction() {
        store.begin();
    }

    public void commitTransaction() {
        store.commit();
    }

    /** Stores a copy of the object (its own fields, shallow) and returns the managed copy. */
    public <E extends RealmObject> E copyToRealm(E object) {
        if (object.store != null) throw new IllegalArgumentException("The object is already managed by a Realm");
        try {
            @SuppressWarnings("unchecked")
            Constructor<E> constructor = (Constructor<E>) object.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            E copy = constructor.newInstance();
            for (Class<?> c = object.getClass(); c != RealmObject.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers())) continue;
                    field.setAccessible(true);
                    field.set(copy, field.get(object));
                }
            }
            store.add(copy);
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("A model class needs a no-argument constructor: " + object.getClass(), e);
        }
    }

    /**
     * Runs the transaction on a background thread with its own Realm; on failure its stored and
     * deleted objects are put back. The callbacks run on the calling thread's Looper.
     */
    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess, Transaction.OnError onError) {
        Looper looper = Looper.myLooper();
        if (looper == null) throw new IllegalStateException("Your Realm is opened from a thread without a Looper. Async transaction callbacks can only be invoked from a Looper thread");
        Handler handler = new Handler(looper);
        ASYNC.execute(() -> {
            Realm bgRealm = new Realm(store);
            bgRealm.beginTransaction();
            try {
                transaction.execute(bgRealm);
                bgRealm.commitTransaction();
            } catch (Throwable error) {
                store.cancel();
                if (onError != null) handler.post(() -> onError.onError(error));
                return;
            }
            if (onSuccess != null) handler.post(onSuccess::onSuccess);
        });
    }
}
