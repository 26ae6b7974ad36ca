/*
 * Mutable in-memory catch record that mixes stored values with screen state such as a
 * BitmapDrawable, upload progress and syncing and compressing flags.
 */
package zwee.ly.dao;

import android.graphics.drawable.BitmapDrawable;

public class Fish {

	public String guid = "";
	public int angler_id = 0;
	public String angler = "";
	public String friendly_date = "";
	public String date_time = "";
	public double weight;
	public String video = "";
	public String latitude = "";
	public String longitude = "";
	public String synced = "";
	/**
	 * Boxed Boolean, unlike inBag and compressed, so it may hold null; both boxed flags start
	 * false.
	 */
	public Boolean isSyncing = false;
	public BitmapDrawable bitmapDrawable;
	public String remote_video = "";
	public String remote_photo = "";
	public int upload_progress = 0;
	public String band = "";
	public int speciesId = 0;
	public String species = "";
	public int lodgeId = 0;
	public String lodge = "";
	public double points = 0;
	public boolean inBag = false;
	public boolean compressed = false;
	public Boolean isCompressing = false;

	public Fish() {

	}

}
