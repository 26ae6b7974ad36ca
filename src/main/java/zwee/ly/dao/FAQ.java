/*
 * Holds one FAQ entry with its question, answer and sort position.
 */
package zwee.ly.dao;

public class FAQ {

	public int id = 0;
	public String title = "";
	public String question = "";
	public String answer = "";
	public int sortOrder = 0;

	public FAQ() {
		
	}

}
