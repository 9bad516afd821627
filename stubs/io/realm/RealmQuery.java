// Stand-in for Realm Java (io.realm:realm-android-library), which Maven Central does not serve and
// whose native store cannot load off a device: conditions on the fields of one model class.
// Conditions are ANDed; or() starts a new group that is ORed with the ones before.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class RealmQuery<E extends RealmObject> {
    private final Realm.Store store;
    private final Class<E> clazz;
    /** Each group holds ANDed conditions; a row matches when any group matches. */
    private final List<List<Condition>> groups = new ArrayList<>();

    private static final class Condition {
        final Field field;
        final Object value;

        Condition(Field field, Object value) {
            this.field = field;
            this.value = value;
        }

        boolean matches(Object row) {
            try {
                return Objects.equals(field.get(row), value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    RealmQuery(Realm.Store store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
        groups.add(new ArrayList<>());
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(fieldName, value);
    }

    public RealmQuery<E> or() {
        if (groups.get(groups.size() - 1).isEmpty()) throw new IllegalStateException("or() needs a condition before it");
        groups.add(new ArrayList<>());
        return this;
    }

    /** The first object found, or null. */
    public E findFirst() {
        List<E> rows = find();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(store, find());
    }

    private RealmQuery<E> add(String fieldName, Object value) {
        groups.get(groups.size() - 1).add(new Condition(field(fieldName), value));
        return this;
    }

    private Field field(String name) {
        for (Class<?> c = clazz; c != RealmObject.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + clazz.getSimpleName() + "'");
    }

    private List<E> find() {
        if (groups.get(groups.size() - 1).isEmpty() && groups.size() > 1) throw new IllegalStateException("or() needs a condition after it");
        List<E> found = new ArrayList<>();
        for (E row : store.rows(clazz)) {
            for (List<Condition> group : groups) {
                boolean all = true;
                for (Condition condition : group) all &= condition.matches(row);
                if (all) {
                    found.add(row);
                    break;
                }
            }
        }
        return found;
    }
}
