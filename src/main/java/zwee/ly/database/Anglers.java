/*
 * Realm-persisted angler row holding an id, a name and a team id. Each public getter and setter
 * delegates to a realmGet$ or realmSet$ method, which a RealmObjectProxy subclass can override to
 * read and write the stored row; on a plain instance they touch the fields directly.
 */
package zwee.ly.database;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.internal.RealmObjectProxy;
import io.realm.zwee_ly_database_AnglersRealmProxyInterface;

public class Anglers extends RealmObject implements zwee_ly_database_AnglersRealmProxyInterface {

    @Ignore
    private int tempReference;

    private int id;

    private String name;

    private int teamId;

    public Anglers() {
        // Only a proxy instance has a Realm context to attach; a plain new Anglers() skips this
        // and stays unmanaged.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public int getId() {
        return realmGet$id();
    }

    public void setId(int id) {
        realmSet$id(id);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public int getTeamId() {
        return realmGet$teamId();
    }

    public void setTeamId(int teamId) {
        realmSet$teamId(teamId);
    }

    @Override
    public int realmGet$id() {
        return this.id;
    }

    @Override
    public String realmGet$name() {
        return this.name;
    }

    @Override
    public int realmGet$teamId() {
        return this.teamId;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$teamId(int teamId) {
        this.teamId = teamId;
    }
}
