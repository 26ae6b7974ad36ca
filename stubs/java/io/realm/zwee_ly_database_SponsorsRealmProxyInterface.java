// Stand-in for the interface Realm's annotation processor generates for zwee.ly.database.Sponsors:
// the realmGet$/realmSet$ accessors the model implements over its own fields.
package io.realm;

public interface zwee_ly_database_SponsorsRealmProxyInterface {

    int realmGet$Id();

    String realmGet$leaderBoard();

    String realmGet$link();

    int realmGet$tierId();

    void realmSet$Id(int id);

    void realmSet$leaderBoard(String leaderBoard);

    void realmSet$link(String link);

    void realmSet$tierId(int tierId);
}
