/*
 * Mutable angler record with a selection flag and running weight, points and count totals.
 */
package zwee.ly.dao;

public class Angler {

	public String name = "";
	public int id;
	public boolean selected = false;
	public double total_weight;
	public double total_points;
	public int total_count;

	public Angler() {

	}

}
