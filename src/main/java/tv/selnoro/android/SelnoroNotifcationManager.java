/*
 * Keeps each user's push notifications as JSON objects inside a Notifications object, serialized
 * to a file named "notif_" plus the user id plus ".dat" in the app cache dir. getInstance
 * recomputes that name from the stored user on every call and reloads the list when the user
 * changes. addToList marks each new entry unread and rewrites the whole file, setReadStatus
 * rewrites it after a change, and countUnread counts entries not marked read. An md5 hex helper is
 * included.
 */
package tv.selnoro.android;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import tv.selnoro.android.model.Notifications;

public class SelnoroNotifcationManager {

	/**
	 * Kept from the first construction and used to find the cache dir for every read and write.
	 */
	private Context context;
	private static SelnoroNotifcationManager instance;
	/**
	 * Needs a stored user: getUser returns null when none is stored, and the optString call would
	 * then throw. TEMP_FILENAME is static, so this sets the name used by every caller.
	 */
	public SelnoroNotifcationManager(Context iContext) {
		
		TEMP_FILENAME = "notif_"+SelnoroManager.getInstance().getUser(iContext).optString("user_id")+".dat";
		Log.i("Notif", TEMP_FILENAME);
		context = iContext;
		// Must follow the filename assignment, because getNotificationList reads TEMP_FILENAME.
		notifications  = getNotificationList();
	}
	
	public static SelnoroNotifcationManager getInstance(Context iContext){
		
		if (instance == null) {
			instance = new SelnoroNotifcationManager(iContext);
		}
		
		// The filename follows the current user on every call, and another user's file is loaded
		// in place of the cached list.
		String previous = TEMP_FILENAME;
		TEMP_FILENAME = "notif_"+SelnoroManager.getInstance().getUser(iContext).optString("user_id")+".dat";
		// For example, a previous "notif_12.dat" and a new "notif_34.dat" differ, so the list is
		// reloaded from the new file.
		if (!TEMP_FILENAME.equals(previous)) {
			instance.notifications = instance.getNotificationList();
		}
		
		return instance;
	}

	private String temp_path = "/Android/data/tv.selnoro.android/cache/";
	static String TEMP_FILENAME;

	Notifications notifications = null;


	public void addToList(JSONObject iPush){

		try{
			// Overwrites any "read" value in the incoming object and changes the caller's object
			// itself.
			iPush.put("read", false);
			notifications.add(iPush);
			SaveTemporary(notifications);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * optBoolean gives false for a missing key, so entries with read true, read false and no key
	 * count as 2 unread.
	 */
	public int countUnread(){

		int iLastUnread = 0;
		try{
			for(int a=0;a<notifications.getNotifications().size();a++){
				JSONObject temp = notifications.getNotifications().get(a);
				boolean iRead = temp.optBoolean("read");
				if(iRead==false){
					iLastUnread++;
				}

			}
		}catch (RuntimeException e) {
			e.printStackTrace();
		}
		return iLastUnread;
	}

	/**
	 * JSONException from the list propagates to the caller, while write errors are only logged.
	 */
	public void setReadStatus(int index) throws JSONException{
		try{
			notifications.setReadStatus(index);
			SaveTemporary(notifications);
		}catch(IOException io){
			io.printStackTrace();
		}
	}

	/**
	 * On a successful read it also sets the notifications field. A missing file or any read error
	 * returns a new empty list and leaves the field as it was.
	 */
	public Notifications getNotificationList() {

		Log.i("Notif",TEMP_FILENAME);
		File filename = new File(getSavePath(), TEMP_FILENAME);

		try {
			FileInputStream fin = new FileInputStream(filename);
			ObjectInputStream ois = new ObjectInputStream(fin);
			notifications = (Notifications) ois.readObject();
			ois.close();
			return notifications;
		}catch (Exception ex){
			ex.printStackTrace();
		}

		return new Notifications();
	}
	
	public ArrayList<JSONObject> getNotifications() {
		return notifications.getNotifications();
	}

	private String getSavePath() {

		return context.getCacheDir().getAbsolutePath();
	}

	/**
	 * Creates the dir and file if missing, then overwrites the file with the full list.
	 * createNewFile errors propagate, while serialization errors are only logged.
	 */
	public void SaveTemporary(Notifications cache) throws IOException {

		File tempDirectory = new File(getSavePath());

		if (!tempDirectory.exists()) {
			tempDirectory.mkdirs();
		}

		File filename = new File(tempDirectory, TEMP_FILENAME);

		if (!filename.exists()) {
			filename.createNewFile();
		}

		try {
			FileOutputStream fout = new FileOutputStream(filename);
			ObjectOutputStream oos = new ObjectOutputStream(fout);
			oos.writeObject(cache);
			oos.close();

		} catch (Exception ex) {

			ex.printStackTrace();

		}


	}

	
	/**
	 * Each digest byte is masked to 0–255 and padded to two hex digits: byte -1 gives "ff" and 5
	 * gives "05", for 32 characters in all. getBytes uses the platform charset, and "" is returned
	 * if MD5 is unavailable.
	 */
	public static final String md5(final String s) {
	    final String MD5 = "MD5";
	    try {
	        // Create MD5 Hash
	        MessageDigest digest = java.security.MessageDigest
	                .getInstance(MD5);
	        digest.update(s.getBytes());
	        byte messageDigest[] = digest.digest();

	        // Create Hex String
	        StringBuffer hexString = new StringBuffer();
	        for (int i = 0; i < messageDigest.length; i++) {
	            String h = Integer.toHexString(0xFF & messageDigest[i]);
	            while (h.length() < 2)
	                h = "0" + h;
	            hexString.append(h);
	        }
	        return hexString.toString();

	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    }
	    return "";
	}
}
