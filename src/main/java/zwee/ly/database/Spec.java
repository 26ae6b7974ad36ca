/*
 * Realm-persisted species settings: its key, title, scoring factor, minimum, bag limit, formula,
 * photo, description and bonus points. Setters, and the speciesId and speciesPhoto getters,
 * forward to realmGet$ and realmSet$, which a RealmObjectProxy subclass can override to use the
 * stored row. toString returns the title through realmGet$title, so an instance prints by name.
 */
package zwee.ly.database;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.internal.RealmObjectProxy;
import io.realm.zwee_ly_database_SpecRealmProxyInterface;

public class Spec extends RealmObject implements zwee_ly_database_SpecRealmProxyInterface {

    @Ignore
    private int tempReference;

    private int speciesId;

    /**
     * These fields are public and have setters only. speciesId and speciesPhoto also have getters;
     * every wrapper routes through realmGet$ and realmSet$.
     */
    public String title;
    public double factor;
    public double minimum;
    public int bag_limit;
    public String formula;
    /**
     * Besides speciesId and tempReference, speciesPhoto is the only private field, reached through
     * its own getter and setter.
     */
    private String speciesPhoto;
    public String description;
    public double bonus_points;
    public double limit_bonus_points;

    public Spec() {
        // Only a proxy instance gets the Realm context; a plain new Spec() stays unmanaged.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public int getSpeciesId() {
        return realmGet$speciesId();
    }

    public void setSpeciesId(int id) {
        realmSet$speciesId(id);
    }

    public void setSpeciesPhoto(String speciesPhoto) {
        realmSet$speciesPhoto(speciesPhoto);
    }

    public String getSpeciesPhoto() {
        return realmGet$speciesPhoto();
    }

    /**
     * These setters have no getter counterparts, so values written through them are read back only
     * through realmGet$ or the public fields.
     */
    public void setTitle(String title) {
        realmSet$title(title);
    }

    public void setFactor(double factor) {
        realmSet$factor(factor);
    }

    public void setMinimum(double minimum) {
        realmSet$minimum(minimum);
    }

    public void setBag_limit(int bag_limit) {
        realmSet$bag_limit(bag_limit);
    }

    public void setFormula(String formula) {
        realmSet$formula(formula);
    }

    public void setDescription(String description) {
        realmSet$description(description);
    }

    public void setBonus_points(double bonus_points) {
        realmSet$bonus_points(bonus_points);
    }

    public void setLimit_bonus_points(double limit_bonus_points) {
        realmSet$limit_bonus_points(limit_bonus_points);
    }

    /**
     * Each realmGet$ returns its field, and each realmSet$ below assigns it without checks, so
     * null titles or negative limits are kept as given.
     */
    @Override
    public int realmGet$bag_limit() {
        return this.bag_limit;
    }

    @Override
    public double realmGet$bonus_points() {
        return this.bonus_points;
    }

    @Override
    public String realmGet$description() {
        return this.description;
    }

    @Override
    public double realmGet$factor() {
        return this.factor;
    }

    @Override
    public String realmGet$formula() {
        return this.formula;
    }

    @Override
    public double realmGet$limit_bonus_points() {
        return this.limit_bonus_points;
    }

    @Override
    public double realmGet$minimum() {
        return this.minimum;
    }

    @Override
    public int realmGet$speciesId() {
        return this.speciesId;
    }

    @Override
    public String realmGet$speciesPhoto() {
        return this.speciesPhoto;
    }

    @Override
    public String realmGet$title() {
        return this.title;
    }

    @Override
    public void realmSet$bag_limit(int bag_limit) {
        this.bag_limit = bag_limit;
    }

    @Override
    public void realmSet$bonus_points(double bonus_points) {
        this.bonus_points = bonus_points;
    }

    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public void realmSet$factor(double factor) {
        this.factor = factor;
    }

    @Override
    public void realmSet$formula(String formula) {
        this.formula = formula;
    }

    @Override
    public void realmSet$limit_bonus_points(double limit_bonus_points) {
        this.limit_bonus_points = limit_bonus_points;
    }

    @Override
    public void realmSet$minimum(double minimum) {
        this.minimum = minimum;
    }

    @Override
    public void realmSet$speciesId(int speciesId) {
        this.speciesId = speciesId;
    }

    @Override
    public void realmSet$speciesPhoto(String speciesPhoto) {
        this.speciesPhoto = speciesPhoto;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    /**
     * Going through realmGet$title means a managed object prints its stored title; a Spec with no
     * title returns null.
     */
    @Override
    public String toString() {
        return realmGet$title();
    }
}
