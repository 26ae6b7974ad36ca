// Stand-in for the interface Realm's annotation processor generates for zwee.ly.database.Lodge:
// the realmGet$/realmSet$ accessors the model implements over its own fields.
package io.realm;

public interface zwee_ly_database_LodgeRealmProxyInterface {

    int realmGet$competitionId();

    int realmGet$id();

    String realmGet$title();

    void realmSet$competitionId(int competitionId);

    void realmSet$id(int id);

    void realmSet$title(String title);
}
