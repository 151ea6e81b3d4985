package tv.selnoro.android.model;

import java.io.Serializable;

/**
 * A video card: thumbnail, title, creator and watching count. Serializable, because
 * PopularVideoFragment keeps it in its arguments.
 */
public class ItemVideo implements Serializable {

	private static final long serialVersionUID = 1L;

	String thumbnails;

	String title;

	Users users;

	int totalWatching;

	public String getThumbnails() {
		return thumbnails;
	}

	public String getTitle() {
		return title;
	}

	public Users getUsers() {
		return users;
	}

	public int getTotalWatching() {
		return totalWatching;
	}
}
