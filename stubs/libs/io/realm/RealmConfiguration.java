// Stand-in for Realm (its native library does not load on the JVM): the configuration; the in-memory store has no file, schema or migration to set.
package io.realm;

public class RealmConfiguration {

    public static class Builder {

        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        /** deleteRealmIfMigrationNeeded: the in-memory store never migrates. */
        public Builder a() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
