/*
 * Realm-persisted sponsor row with an id, a tier id, a leader board string and a link, each read
 * and written through a getter or setter that forwards to realmGet$ and realmSet$.
 */
package zwee.ly.database;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.zwee_ly_database_SponsorsRealmProxyInterface;

public class Sponsors extends RealmObject implements zwee_ly_database_SponsorsRealmProxyInterface {

    /**
     * The field is named Id with a capital letter, so its accessors are realmGet$Id and
     * realmSet$Id while the public wrappers use getId and setId.
     */
    private int Id;

    private int tierId;
    private String leaderBoard;
    private String link;

    public Sponsors() {
        // Only a proxy receives the Realm context; a plain new Sponsors() remains unmanaged.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public int getId() {
        return realmGet$Id();
    }

    public int getTierId() {
        return realmGet$tierId();
    }

    public String getLeaderBoard() {
        return realmGet$leaderBoard();
    }

    public String getLink() {
        return realmGet$link();
    }

    public void setId(int id) {
        realmSet$Id(id);
    }

    public void setTierId(int tierId) {
        realmSet$tierId(tierId);
    }

    public void setLeaderBoard(String leaderBoard) {
        realmSet$leaderBoard(leaderBoard);
    }

    public void setLink(String link) {
        realmSet$link(link);
    }

    /**
     * These methods return and assign the fields with no checks; a proxy subclass can override
     * them to use the stored row instead.
     */
    @Override
    public int realmGet$Id() {
        return this.Id;
    }

    @Override
    public String realmGet$leaderBoard() {
        return this.leaderBoard;
    }

    @Override
    public String realmGet$link() {
        return this.link;
    }

    @Override
    public int realmGet$tierId() {
        return this.tierId;
    }

    @Override
    public void realmSet$Id(int id) {
        this.Id = id;
    }

    @Override
    public void realmSet$leaderBoard(String leaderBoard) {
        this.leaderBoard = leaderBoard;
    }

    @Override
    public void realmSet$link(String link) {
        this.link = link;
    }

    @Override
    public void realmSet$tierId(int tierId) {
        this.tierId = tierId;
    }
}
