/*
 * Field bundle for posting one catch, keeping coordinates and date as strings alongside video and
 * photo File handles.
 */
package zwee.ly.dao;

import java.io.File;

public class ListingToPost {

    public int anglerId = 0;
    public String latitude = "";
    public String longitude = "";
    public String date = "";
    public double weight = 0;
    public String guid = "";
    public int speciesId = 0;
    public int lodgeId = 0;
    public int utcOffset = 0;
    /**
     * Both File fields start null until a caller assigns them.
     */
    public File video;
    public File photo;

}
