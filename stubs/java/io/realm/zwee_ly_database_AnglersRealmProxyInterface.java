// Stand-in for the interface Realm's annotation processor generates for zwee.ly.database.Anglers:
// the realmGet$/realmSet$ accessors the model implements over its own fields.
package io.realm;

public interface zwee_ly_database_AnglersRealmProxyInterface {

    int realmGet$id();

    String realmGet$name();

    int realmGet$teamId();

    void realmSet$id(int id);

    void realmSet$name(String name);

    void realmSet$teamId(int teamId);
}
