/*
 * Realm-persisted lodge row with an id, a competition id and a title, the stored counterpart of
 * dao.Lodge. Its getters and setters forward to realmGet$ and realmSet$, so a proxy subclass can
 * redirect every read and write to the database row.
 */
package zwee.ly.database;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.zwee_ly_database_LodgeRealmProxyInterface;

public class Lodge extends RealmObject implements zwee_ly_database_LodgeRealmProxyInterface {

    private int id;

    private int competitionId;

    private String title;

    public Lodge() {
        // A plain new Lodge() has no Realm context, so this call is skipped.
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

    public int getCompetitionId() {
        return realmGet$competitionId();
    }

    public void setCompetitionId(int competitionId) {
        realmSet$competitionId(competitionId);
    }

    public String getTitle() {
        return realmGet$title();
    }

    public void setTitle(String title) {
        realmSet$title(title);
    }

    /**
     * The realmGet$ and realmSet$ methods only read or assign the fields, with no validation of
     * ids or title.
     */
    @Override
    public int realmGet$competitionId() {
        return this.competitionId;
    }

    @Override
    public int realmGet$id() {
        return this.id;
    }

    @Override
    public String realmGet$title() {
        return this.title;
    }

    @Override
    public void realmSet$competitionId(int competitionId) {
        this.competitionId = competitionId;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }
}
