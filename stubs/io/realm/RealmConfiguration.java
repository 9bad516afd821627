// Stand-in for Realm Java (io.realm:realm-android-library), which Maven Central does not serve and
// whose native store cannot load off a device: which store to open. Each store is named by
// its file in the app's files folder, as Realm names it, but is kept in memory.
package io.realm;

import java.io.File;

public final class RealmConfiguration {
    final String path;
    final boolean deleteRealmIfMigrationNeeded;

    private RealmConfiguration(String path, boolean deleteRealmIfMigrationNeeded) {
        this.path = path;
        this.deleteRealmIfMigrationNeeded = deleteRealmIfMigrationNeeded;
    }

    public static final class Builder {
        private static final String DEFAULT_NAME = "default.realm";
        private final File directory;
        private boolean deleteRealmIfMigrationNeeded;

        /** Throws IllegalStateException before Realm.init. */
        public Builder() {
            directory = Realm.filesDir();
        }

        public Builder deleteRealmIfMigrationNeeded() {
            deleteRealmIfMigrationNeeded = true;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(directory, DEFAULT_NAME).getPath(), deleteRealmIfMigrationNeeded);
        }
    }
}
