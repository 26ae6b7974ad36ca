/*
 * Upgrades the Realm schema one version at a time. Each `if` block handles a single old version
 * and raises oldVersion, so the next block also runs, and a database from version 0 passes through
 * every later step in one call. Versions 0 to 5 only advance the counter. Version 6 adds the Lodge
 * class and lodge fields on Fish, version 7 adds History, and version 8 adds scoring fields to
 * Spec.
 */
package zwee.ly.keepnet;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class MyMigration implements RealmMigration {
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {

        RealmSchema schema = realm.getSchema();
        // The blocks must stay in ascending order and each must raise oldVersion, or a database
        // several versions behind would stop partway through.
        if (oldVersion == 0) {
            oldVersion++;
        }
        if (oldVersion == 1) {
            oldVersion++;
        }
        if (oldVersion == 2) {
            oldVersion++;
        }
        if (oldVersion == 3) {
            oldVersion++;
        }
        if (oldVersion == 4) {
            oldVersion++;
        }
        if (oldVersion == 5) {
            oldVersion++;
        }
        if (oldVersion == 6) {
            schema.create("Lodge")
                    .addField("id", long.class)
                    .addField("competitionId", long.class)
                    .addField("title", String.class);
            RealmObjectSchema fishSchema = schema.get("Fish");
            // The lodge fields are added only when a Fish class already exists in the schema;
            // without it, the step still advances to version 7.
            if (fishSchema != null) {
                fishSchema.addField("lodgeId", long.class)
                        .addField("lodge", String.class);
            }
            oldVersion++;
        }
        if (oldVersion == 7) {
            schema.create("History")
                    .addField("id", long.class)
                    .addField("team", String.class)
                    .addField("competition", String.class)
                    .addField("password", String.class);
            oldVersion++;
        }
        if (oldVersion == 8) {
            // As with Fish, the new Spec fields are added only when that class is present.
            RealmObjectSchema specsSchema = schema.get("Spec");
            if (specsSchema != null) {
                specsSchema.addField("title", String.class)
                        .addField("factor", double.class)
                        .addField("minimum", double.class)
                        .addField("bag_limit", int.class)
                        .addField("formula", String.class)
                        .addField("description", String.class)
                        .addField("bonus_points", double.class)
                        .addField("limit_bonus_points", double.class);
            }
        }
    }
}
