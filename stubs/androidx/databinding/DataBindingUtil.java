// Stand-in for the data-binding runtime (androidx.databinding:databinding-runtime), which Maven
// Central does not serve and which the Android Gradle plugin normally brings. Without
// the binding compiler's table of layouts, the binding of a layout is found by its name in the
// databinding package of the layout's resource package: layout "list_item_x" is bound by
// ListItemXBindingImpl, or else ListItemXBinding, made with its (DataBindingComponent, View)
// constructor.
package androidx.databinding;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;

public class DataBindingUtil {
    private DataBindingUtil() {
    }

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(layoutId, parent, false);
        T binding = bind(view, layoutId);
        if (attachToParent && parent != null) parent.addView(view);
        return binding;
    }

    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        return bind(content.getChildAt(content.getChildCount() - 1), layoutId);
    }

    @SuppressWarnings("unchecked")
    private static <T extends ViewDataBinding> T bind(View root, int layoutId) {
        ViewDataBinding existing = ViewDataBinding.getBinding(root);
        if (existing != null) return (T) existing;
        Resources resources = root.getResources();
        StringBuilder name = new StringBuilder();
        for (String part : resources.getResourceEntryName(layoutId).split("_")) {
            if (!part.isEmpty()) name.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        String prefix = resources.getResourcePackageName(layoutId) + ".databinding." + name + "Binding";
        for (String className : new String[]{prefix + "Impl", prefix}) {
            try {
                Constructor<?> constructor = Class.forName(className).getConstructor(DataBindingComponent.class, View.class);
                return (T) constructor.newInstance(null, root);
            } catch (ClassNotFoundException | NoSuchMethodException e) {
                // try the next name
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot make " + className, e);
            }
        }
        throw new IllegalArgumentException("no binding class for layout " + resources.getResourceEntryName(layoutId));
    }
}
