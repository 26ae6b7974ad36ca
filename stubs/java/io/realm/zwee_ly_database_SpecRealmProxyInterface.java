// Stand-in for the interface Realm's annotation processor generates for zwee.ly.database.Spec:
// the realmGet$/realmSet$ accessors the model implements over its own fields.
package io.realm;

public interface zwee_ly_database_SpecRealmProxyInterface {

    int realmGet$bag_limit();

    double realmGet$bonus_points();

    String realmGet$description();

    double realmGet$factor();

    String realmGet$formula();

    double realmGet$limit_bonus_points();

    double realmGet$minimum();

    int realmGet$speciesId();

    String realmGet$speciesPhoto();

    String realmGet$title();

    void realmSet$bag_limit(int bag_limit);

    void realmSet$bonus_points(double bonus_points);

    void realmSet$description(String description);

    void realmSet$factor(double factor);

    void realmSet$formula(String formula);

    void realmSet$limit_bonus_points(double limit_bonus_points);

    void realmSet$minimum(double minimum);

    void realmSet$speciesId(int speciesId);

    void realmSet$speciesPhoto(String speciesPhoto);

    void realmSet$title(String title);
}
