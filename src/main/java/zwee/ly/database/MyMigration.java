/*
 * Upgrades a Realm database schema: when the stored data is at version 0, the Fish class is
 * dropped and rebuilt with a fixed set of fields. Any other starting version passes through
 * unchanged.
 */
package zwee.ly.database;

import android.util.Log;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class MyMigration implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();
        Log.d("OLD VERSION", oldVersion + "");
        if (oldVersion == 0) {
            // Removing before creating discards every stored Fish object, so version 0 Fish data
            // is lost.
            schema.remove("Fish");
            schema.create("Fish");

            RealmObjectSchema fishSchema = schema.get("Fish");
            // Each addField returns the same schema, so the calls chain.
            fishSchema.addField("id", int.class)
                    .addField("angler", String.class)
                    .addField("friendly_date", String.class)
                    .addField("date_time", int.class)
                    .addField("weight", double.class)
                    .addField("video", String.class)
                    .addField("latitude", String.class)
                    .addField("longitude", String.class);
        }
    }
}
