/*
 * Serializable holder for one catch entry: who caught it, where, which lodge and species, its
 * size, media paths and band.
 */
package zwee.ly.dao;

import java.io.Serializable;

public class AddFishModel implements Serializable {

    public int anglerId;
    public int lodgeId;
    public int speciesId;
    public double size;
    public double latitude;
    public double longitude;
    public String guid;
    public String photoPath;
    public String videoPath;
    public String band;

    public AddFishModel() {

    }
}
