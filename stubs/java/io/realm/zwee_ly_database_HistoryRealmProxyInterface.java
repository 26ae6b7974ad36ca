// Stand-in for the interface Realm's annotation processor generates for zwee.ly.database.History:
// the realmGet$/realmSet$ accessors the model implements over its own fields.
package io.realm;

public interface zwee_ly_database_HistoryRealmProxyInterface {

    String realmGet$competition();

    int realmGet$id();

    String realmGet$password();

    String realmGet$team();

    void realmSet$competition(String competition);

    void realmSet$id(int id);

    void realmSet$password(String password);

    void realmSet$team(String team);
}
