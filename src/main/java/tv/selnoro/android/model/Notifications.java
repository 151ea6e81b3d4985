/*
 * Keeps a newest-first list of notifications held as JSON text and parsed into new JSONObjects on
 * every read. add inserts at the front and trims the tail, and setReadStatus rewrites one entry
 * with read set to true.
 */
package tv.selnoro.android.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;

import org.json.JSONException;
import org.json.JSONObject;

public class Notifications implements Serializable{
	
	private ArrayList<String> notifications = new ArrayList<String>();

	public ArrayList<JSONObject> getNotifications() {
		ArrayList<JSONObject> notifs = new ArrayList<JSONObject>();
		try {
			for(String notif : notifications){
				try {
					// A malformed entry is skipped, so the returned list can be shorter than the
					// stored one.
					notifs.add(new JSONObject(notif));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}catch (ConcurrentModificationException ex){
			ex.printStackTrace();
		}
		return notifs;
	}

	public void setReadStatus(int position) {
		try{
			JSONObject jsonObj = new JSONObject(notifications.get(position));
			jsonObj.put("read",true);
			notifications.set(position,jsonObj.toString());
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	public void add(JSONObject object) {
		notifications.add(0,object.toString());
		int totalNotifications = notifications.size();
		if(totalNotifications > 30) {
			// Counting down keeps the lower indices valid while removing. Every index above 30
			// goes, so 32 entries after an insert become 31.
			for (int i = totalNotifications - 1; i > 30; i--) {
				notifications.remove(i);
			}
		}

	}
}
