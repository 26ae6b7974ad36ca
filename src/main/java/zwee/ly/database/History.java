/*
 * Realm-persisted record of an id with competition, team and password strings, exposed through
 * public fields and the realmGet$ and realmSet$ accessors only, with no getter or setter wrappers.
 */
package zwee.ly.database;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.zwee_ly_database_HistoryRealmProxyInterface;

public class History extends RealmObject implements zwee_ly_database_HistoryRealmProxyInterface {

    /**
     * Fields are public, so callers can assign them directly instead of through realmSet$.
     */
    public int id;

    public String competition;

    public String team;

    public String password;

    public History() {
        // Only a proxy instance receives the Realm object context; a plain new History() stays
        // unmanaged.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public String realmGet$competition() {
        return this.competition;
    }

    @Override
    public int realmGet$id() {
        return this.id;
    }

    @Override
    public String realmGet$password() {
        return this.password;
    }

    @Override
    public String realmGet$team() {
        return this.team;
    }

    @Override
    public void realmSet$competition(String competition) {
        this.competition = competition;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$password(String password) {
        this.password = password;
    }

    @Override
    public void realmSet$team(String team) {
        this.team = team;
    }

}
