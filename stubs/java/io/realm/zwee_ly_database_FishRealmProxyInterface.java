// Stand-in for the interface Realm's annotation processor generates for zwee.ly.database.Fish:
// the realmGet$/realmSet$ accessors the model implements over its own fields.
package io.realm;

public interface zwee_ly_database_FishRealmProxyInterface {

    String realmGet$angler();

    int realmGet$angler_id();

    String realmGet$band();

    boolean realmGet$compressed();

    String realmGet$date_time();

    String realmGet$friendly_date();

    String realmGet$guid();

    String realmGet$image();

    boolean realmGet$inBag();

    String realmGet$latitude();

    String realmGet$lodge();

    int realmGet$lodgeId();

    String realmGet$longitude();

    double realmGet$points();

    String realmGet$remote_photo();

    String realmGet$remote_video();

    String realmGet$species();

    int realmGet$speciesId();

    String realmGet$synced();

    int realmGet$teamId();

    String realmGet$video();

    double realmGet$weight();

    void realmSet$angler(String angler);

    void realmSet$angler_id(int angler_id);

    void realmSet$band(String band);

    void realmSet$compressed(boolean compressed);

    void realmSet$date_time(String date_time);

    void realmSet$friendly_date(String friendly_date);

    void realmSet$guid(String guid);

    void realmSet$image(String image);

    void realmSet$inBag(boolean inBag);

    void realmSet$latitude(String latitude);

    void realmSet$lodge(String lodge);

    void realmSet$lodgeId(int lodgeId);

    void realmSet$longitude(String longitude);

    void realmSet$points(double points);

    void realmSet$remote_photo(String remote_photo);

    void realmSet$remote_video(String remote_video);

    void realmSet$species(String species);

    void realmSet$speciesId(int speciesId);

    void realmSet$synced(String synced);

    void realmSet$teamId(int teamId);

    void realmSet$video(String video);

    void realmSet$weight(double weight);
}
