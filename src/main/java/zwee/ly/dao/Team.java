/*
 * Team id and name with running weight, points and count totals.
 */
package zwee.ly.dao;

public class Team {

	public int id = 0;
	public String name = "";
	public double total_weight;
	public double total_points;
	public int total_count;

	public Team() {

	}

}
