package tv.selnoro.android.model;

/**
 * A comment row: its text, its time as shown, and the avatar as a drawable resource id.
 */
public class Comments {

	String comment;

	String time;

	int avatar;

	public String getComment() {
		return comment;
	}

	public String getTime() {
		return time;
	}

	public int getAvatar() {
		return avatar;
	}
}
