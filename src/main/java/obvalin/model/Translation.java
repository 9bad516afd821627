package obvalin.model;

import java.util.HashMap;

/**
 * The server's translations for one language: string resource name to its text.
 */
public class Translation extends HashMap<String, String> {
}
