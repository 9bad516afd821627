package obvalin.appdata;

import android.content.Context;
import android.content.res.Resources;

import com.google.gson.Gson;

import obvalin.model.Translation;
import obvalin.utility.Prefs;

/**
 * Strings the server can override at runtime: a saved translation (resource name to text) wins
 * over the app's own string resource.
 */
public final class Restring {

    private static final String KEY = "obvalin_translations";
    private static Translation translation;

    private Restring() {
    }

    public static String getString(Context context, int resId) {
        Translation saved = get(context);
        if (saved != null && !saved.isEmpty()) {
            try {
                String text = saved.get(context.getResources().getResourceEntryName(resId));
                if (text != null && !text.isEmpty()) {
                    return text;
                }
            } catch (Resources.NotFoundException ignored) {
                // not an app resource: fall back to the context below
            }
        }
        return context.getString(resId);
    }

    public static void saveStrings(Context context, Translation strings) {
        translation = strings == null ? new Translation() : strings;
        Prefs.with(context).save(KEY, new Gson().toJson(translation));
    }

    private static Translation get(Context context) {
        if (translation == null) {
            String json = Prefs.with(context).getString(KEY, null);
            translation = json == null ? new Translation() : new Gson().fromJson(json, Translation.class);
        }
        return translation;
    }
}
