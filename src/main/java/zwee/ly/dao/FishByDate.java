/*
 * Per-date aggregate pairing a display date and raw date string with total weight and fish count.
 */
package zwee.ly.dao;

public class FishByDate {

	public String friendly_date = "";
	public String date_time = "";
	public double total_weight;
	public int fish_count;

	public FishByDate() {

	}

}
