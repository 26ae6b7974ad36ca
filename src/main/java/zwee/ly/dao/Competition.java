/*
 * Competition id and title; toString gives back the title alone.
 */
package zwee.ly.dao;

public class Competition {

	public int id = 0;
	public String title = "";

	public Competition() {

	}

	@Override
	public String toString() {
		return this.title;
	}

}
