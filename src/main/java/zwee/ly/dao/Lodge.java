/*
 * Lodge id, competition id and title, buildable from JSON and printed as its title.
 */
package zwee.ly.dao;

import org.json.JSONObject;

public class Lodge {

	public int id = 0;
	public int competitionId = 0;
	public String title = "";

	public Lodge() {

	}

	/**
	 * competitionId is not read from JSON and keeps 0; a missing "Id" or "Title" gives 0 or "".
	 */
	public Lodge(JSONObject js) {
		this.id = js.optInt("Id");
		this.title = js.optString("Title");
	}

	@Override
	public String toString() {
		return this.title;
	}

}
