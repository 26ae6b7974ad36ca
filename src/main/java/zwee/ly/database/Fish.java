/*
 * Realm-persisted catch row covering who caught it, when and where, its weight, local and remote
 * media paths, species, lodge, scoring, bag and compression flags, team and sync state. Every
 * public getter or setter calls the matching realmGet$ or realmSet$ method, and those read or
 * write the plain field. A RealmObjectProxy subclass can override that realmGet$ and realmSet$
 * pair, so code going through the getters and setters works the same on unmanaged objects and on
 * managed ones backed by the database.
 */
package zwee.ly.database;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.internal.RealmObjectProxy;
import io.realm.zwee_ly_database_FishRealmProxyInterface;

public class Fish extends RealmObject implements zwee_ly_database_FishRealmProxyInterface {

    @Ignore
    private int tempReference;


    /**
     * On a new unmanaged object each String column starts null, numbers start at 0 and booleans at
     * false.
     */
    private String guid;
    private int angler_id;
    private String angler;
    private String friendly_date;
    private String date_time;
    private double weight;
    private String video;
    /**
     * image has no counterpart in dao.Fish, which carries a BitmapDrawable instead.
     */
    private String image;
    private String latitude;
    private String longitude;
    /**
     * synced, latitude and longitude are kept as strings here, just as in dao.Fish.
     */
    private String synced;
    private String remote_video;
    private String remote_photo;
    private int speciesId;
    private String species;
    private int lodgeId;
    private String lodge;
    private double points;
    private boolean inBag;
    private boolean compressed;
    /**
     * teamId has no matching field in dao.Fish.
     */
    private int teamId;
    private String band;

    public Fish() {
        // Attaches the Realm object context only when this instance is a proxy; a plain new Fish()
        // stays unmanaged until it is copied into a Realm.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Getters and setters hold no logic of their own; each forwards to the realmGet$ or realmSet$
     * method of the same field, so overriding those methods changes every read and write path.
     */
    public String getAngler() {
        return realmGet$angler();
    }

    /**
     * On a managed object a setter must be called inside a Realm write transaction, since Realm
     * rejects changes made outside one.
     */
    public void setAngler(String angler) {
        realmSet$angler(angler);
    }

    public String getFriendly_date() {
        return realmGet$friendly_date();
    }

    public void setFriendly_date(String friendly_date) {
        realmSet$friendly_date(friendly_date);
    }

    public String getDate_time() {
        return realmGet$date_time();
    }

    public void setDate_time(String date_time) {
        realmSet$date_time(date_time);
    }

    /**
     * Weight is a plain double; nothing converts units or rounds it on the way in or out.
     */
    public double getWeight() {
        return realmGet$weight();
    }

    public void setWeight(double weight) {
        realmSet$weight(weight);
    }

    public String getVideo() {
        return realmGet$video();
    }

    public void setVideo(String video) {
        realmSet$video(video);
    }

    public String getLatitude() {
        return realmGet$latitude();
    }

    public void setLatitude(String latitude) {
        realmSet$latitude(latitude);
    }

    public String getLongitude() {
        return realmGet$longitude();
    }

    public void setLongitude(String longitude) {
        realmSet$longitude(longitude);
    }

    public String getGuid() {
        return realmGet$guid();
    }

    public void setGuid(String guid) {
        realmSet$guid(guid);
    }

    public int getAngler_id() {
        return realmGet$angler_id();
    }

    public void setAngler_id(int angler_id) {
        realmSet$angler_id(angler_id);
    }

    public String getImage() {
        return realmGet$image();
    }

    public void setImage(String image) {
        realmSet$image(image);
    }

    public String getSynced() {
        return realmGet$synced();
    }

    public void setSynced(String synced) {
        realmSet$synced(synced);
    }

    public int getTeamId() {
        return realmGet$teamId();
    }

    public void setTeamId(int teamId) {
        realmSet$teamId(teamId);
    }

    public String getRemote_video() {
        return realmGet$remote_video();
    }

    public void setRemote_video(String remote_video) {
        realmSet$remote_video(remote_video);
    }

    public String getRemote_photo() {
        return realmGet$remote_photo();
    }

    public void setRemote_photo(String remote_photo) {
        realmSet$remote_photo(remote_photo);
    }

    public int getSpeciesId() {
        return realmGet$speciesId();
    }

    public void setSpeciesId(int speciesId) {
        realmSet$speciesId(speciesId);
    }

    public String getSpecies() {
        return realmGet$species();
    }

    public void setSpecies(String species) {
        realmSet$species(species);
    }

    public int getLodgeId() {
        return realmGet$lodgeId();
    }

    public void setLodgeId(int lodgeId) {
        realmSet$lodgeId(lodgeId);
    }

    public String getLodge() {
        return realmGet$lodge();
    }

    public void setLodge(String lodge) {
        realmSet$lodge(lodge);
    }

    /**
     * Points are stored as given; nothing here computes them from weight or species.
     */
    public double getPoints() {
        return realmGet$points();
    }

    public void setPoints(double points) {
        realmSet$points(points);
    }

    /**
     * inBag and compressed default to false and change only through these setters or their
     * realmSet$ methods.
     */
    public boolean isInBag() {
        return realmGet$inBag();
    }

    public void setInBag(boolean inBag) {
        realmSet$inBag(inBag);
    }

    public boolean isCompressed() {
        return realmGet$compressed();
    }

    public void setCompressed(boolean compressed) {
        realmSet$compressed(compressed);
    }

    public String getBand() {
        return realmGet$band();
    }

    public void setBand(String band) {
        realmSet$band(band);
    }

    /**
     * The realmGet$ methods return the Java field directly; on a plain object the fields are the
     * real storage, while a proxy replaces these methods with reads from the database row.
     */
    @Override
    public String realmGet$angler() {
        return this.angler;
    }

    @Override
    public int realmGet$angler_id() {
        return this.angler_id;
    }

    @Override
    public String realmGet$band() {
        return this.band;
    }

    @Override
    public boolean realmGet$compressed() {
        return this.compressed;
    }

    @Override
    public String realmGet$date_time() {
        return this.date_time;
    }

    @Override
    public String realmGet$friendly_date() {
        return this.friendly_date;
    }

    @Override
    public String realmGet$guid() {
        return this.guid;
    }

    @Override
    public String realmGet$image() {
        return this.image;
    }

    @Override
    public boolean realmGet$inBag() {
        return this.inBag;
    }

    @Override
    public String realmGet$latitude() {
        return this.latitude;
    }

    @Override
    public String realmGet$lodge() {
        return this.lodge;
    }

    @Override
    public int realmGet$lodgeId() {
        return this.lodgeId;
    }

    @Override
    public String realmGet$longitude() {
        return this.longitude;
    }

    @Override
    public double realmGet$points() {
        return this.points;
    }

    @Override
    public String realmGet$remote_photo() {
        return this.remote_photo;
    }

    @Override
    public String realmGet$remote_video() {
        return this.remote_video;
    }

    @Override
    public String realmGet$species() {
        return this.species;
    }

    @Override
    public int realmGet$speciesId() {
        return this.speciesId;
    }

    @Override
    public String realmGet$synced() {
        return this.synced;
    }

    @Override
    public int realmGet$teamId() {
        return this.teamId;
    }

    @Override
    public String realmGet$video() {
        return this.video;
    }

    @Override
    public double realmGet$weight() {
        return this.weight;
    }

    /**
     * The realmSet$ methods only assign the field, with no null or range check, so null strings or
     * a negative weight are stored as given.
     */
    @Override
    public void realmSet$angler(String angler) {
        this.angler = angler;
    }

    @Override
    public void realmSet$angler_id(int angler_id) {
        this.angler_id = angler_id;
    }

    @Override
    public void realmSet$band(String band) {
        this.band = band;
    }

    @Override
    public void realmSet$compressed(boolean compressed) {
        this.compressed = compressed;
    }

    @Override
    public void realmSet$date_time(String date_time) {
        this.date_time = date_time;
    }

    @Override
    public void realmSet$friendly_date(String friendly_date) {
        this.friendly_date = friendly_date;
    }

    @Override
    public void realmSet$guid(String guid) {
        this.guid = guid;
    }

    @Override
    public void realmSet$image(String image) {
        this.image = image;
    }

    @Override
    public void realmSet$inBag(boolean inBag) {
        // Despite the space in this .inBag, this is an ordinary field assignment.
        this .inBag = inBag;
    }

    @Override
    public void realmSet$latitude(String latitude) {
        this.latitude = latitude;
    }

    @Override
    public void realmSet$lodge(String lodge) {
        this.lodge = lodge;
    }

    @Override
    public void realmSet$lodgeId(int lodgeId) {
        this.lodgeId = lodgeId;
    }

    @Override
    public void realmSet$longitude(String longitude) {
        this.longitude = longitude;
    }

    @Override
    public void realmSet$points(double points) {
        this.points = points;
    }

    @Override
    public void realmSet$remote_photo(String remote_photo) {
        this.remote_photo = remote_photo;
    }

    @Override
    public void realmSet$remote_video(String remote_video) {
        this.remote_video = remote_video;
    }

    @Override
    public void realmSet$species(String species) {
        this.species = species;
    }

    @Override
    public void realmSet$speciesId(int speciesId) {
        this.speciesId = speciesId;
    }

    @Override
    public void realmSet$synced(String synced) {
        this.synced = synced;
    }

    @Override
    public void realmSet$teamId(int teamId) {
        this.teamId = teamId;
    }

    @Override
    public void realmSet$video(String video) {
        this.video = video;
    }

    @Override
    public void realmSet$weight(double weight) {
        this.weight = weight;
    }
}
