/*
 * Serializable holder for one user's profile: id, name, screen name, avatar, three counts and
 * invite and follow flags. Each field is read and written through a plain getter and setter with
 * no checks.
 */
package tv.selnoro.android.model;

import java.io.Serializable;

public class Users implements Serializable {
	
	/**
	 * A fixed id keeps earlier serialized instances loadable while the fields stay compatible.
	 * Changing it makes old data fail to deserialize.
	 */
	private static final long serialVersionUID = 248661357818000368L;
	
	/**
	 * These fields have package visibility, so classes in this package can set them without the
	 * setters. Counts start at 0 and the flags at false.
	 */
	String id;
	
	String name;
	
	String avatar;
	
	int totalMomments;
	
	int totalFollowers;
	
	int totalFollowing;
	
	boolean isInvited;
	
	boolean isFollowing;

	String screenName;
	
	public String getScreenName() {
		return screenName;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void setId(String iId){
		id = iId;
	}
	
	public String getId(){
		return id;
	}
	
	public boolean isInvited() {
		return isInvited;
	}

	public void setInvited(boolean isInvited) {
		this.isInvited = isInvited;
	}

	public boolean isFollowing() {
		return isFollowing;
	}

	public void setFollowing(boolean isFollowing) {
		this.isFollowing = isFollowing;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getTotalMomments() {
		return totalMomments;
	}

	public void setTotalMomments(int totalMomments) {
		this.totalMomments = totalMomments;
	}

	public int getTotalFollowers() {
		return totalFollowers;
	}

	public void setTotalFollowers(int totalFollowers) {
		this.totalFollowers = totalFollowers;
	}

	public int getTotalFollowing() {
		return totalFollowing;
	}

	public void setTotalFollowing(int totalFollowing) {
		this.totalFollowing = totalFollowing;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
