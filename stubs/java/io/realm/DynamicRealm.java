// Stand-in for Realm's DynamicRealm: what a migration is given; it hands out the schema of the
// file being migrated.
package io.realm;

public class DynamicRealm {

    private final RealmSchema schema;

    DynamicRealm(RealmSchema schema) {
        this.schema = schema;
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
