/*
 * Species scoring settings filled from a JSON object, printed by title.
 */
package zwee.ly.dao;

import org.json.JSONObject;

public class Species {

	public int id = 0;
	public String title = "";
	public double factor = 0;
	public double minimum = 0;
	public int bag_limit = 0;
	public String formula = "";
	public String photo = "";
	public String description = "";
	public double bonus_points = 0;
	public double limit_bonus_points = 0;

	public Species() {

	}

	/**
	 * optDouble yields NaN, not 0, for a missing key, so an absent "Factor" replaces the 0 default
	 * with NaN; photo is never read here and stays "".
	 */
	public Species(JSONObject js) {
		this.id = js.optInt("Id");
		this.title = js.optString("Title");
		this.factor = js.optDouble("Factor");
		this.formula = js.optString("Formula");
		this.minimum = js.optDouble("Minimum");
		this.bag_limit = js.optInt("BagLimit");
		this.description = js.optString("Description");
		this.bonus_points = js.optDouble("BonusPoints");
		this.limit_bonus_points = js.optDouble("LimitBonusPoints");
	}

	@Override
	public String toString() {
		return this.title;
	}

}
