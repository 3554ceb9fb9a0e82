/*
 * Holds a user's account details; CSHttpClient turns a Profile into the JSON body of a profile
 * update.
 */
package net.ixletor.Entity;

public class Profile {
	/**
	 * Sent as the Email field of that body.
	 */
	private String id = "";
	private String name = "";
	/**
	 * Sent only as Utils.getHashString of this text.
	 */
	private String password = "";
	/**
	 * 0 is sent as "Male", any other value as "Female".
	 */
	private int gender;
	/**
	 * Empty or unreadable text leaves DOB out of the body.
	 */
	private String dob = "";
	private String mobile = "";
	/**
	 * Has no getter, and the update body omits it.
	 */
	private String photo = "";
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getPassword() {
		return password;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	public int getGender() {
		return gender;
	}
	
	public void setGender(int gender) {
		this.gender = gender;
	}
	
	public String getDob() {
		return dob;
	}
	
	public void setDob(String dob) {
		this.dob = dob;
	}
	
	public String getMobile() {
		return mobile;
	}
	
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	
	public void setPhoto(String photo) {
		this.photo = photo;
	}
}
