/*
 * Holds one kid's data: id, name, gender and state codes, dob text, certId, photo text and a
 * Bitmap, with a getter and setter for each and no other logic. String fields start as "", so
 * their getters return non-null until a setter passes null.
 */
package net.ixletor.Entity;

import android.graphics.Bitmap;

public class Kid {
	private int id;
	private String name = "";
	private int gender;
	private String dob = "";
	private String certId = "";
	private String photo = "";
	private int state;
	/**
	 * Not loaded from photo here; setting either leaves the other unchanged.
	 */
	private Bitmap bitmap;
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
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
	
	public String getCertId() {
		return certId;
	}
	
	public void setCertId(String certId) {
		this.certId = certId;
	}
	
	public String getPhoto() {
		return photo;
	}
	
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	
	public int getState() {
		return state;
	}
	
	public void setState(int state) {
		this.state = state;
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
