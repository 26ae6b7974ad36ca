/*
 * Two string fields, id and angler, both starting empty.
 */
package zwee.ly.dao;

public class Filter {

    public String id = "";
    public String angler = "";

    public Filter() {

    }

}
