// Stand-in for Realm's RealmMigration: called by the Realm stand-in when it opens a file saved
// at an older schema version.
package io.realm;

public interface RealmMigration {

    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
