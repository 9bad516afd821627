/*
 * ArrayList that calls an optional Listener on adds and removes, passing a flag for whether the
 * size changed; with no listener set it behaves as a plain ArrayList.
 */
package obvalin.structure;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class ResponsiveList<T> extends ArrayList<T> {

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void add(int index, T element) {
        // The listener is called before the element is inserted, so it still sees the old
        // contents.
        if (listener != null)
            listener.onUpdate(true);
        super.add(index, element);
    }

    @Override
    public boolean add(T t) {
        boolean value;
        value = super.add(t);
        if (listener != null)
            listener.onUpdate(true);
        return value;
    }

    @Override
    public boolean remove(Object o) {
        boolean value;
        value = super.remove(o);
        // Passes false here even when an element was removed.
        if (listener != null)
            listener.onUpdate(false);
        return value;
    }

    @Override
    public T remove(int index) {
        T value;
        value = super.remove(index);
        if (listener != null)
            listener.onUpdate(true);
        return value;
    }

    public interface Listener {
        void onUpdate(boolean dataSizeChanged);
    }
}
