/*
 * Holds one record of a kid: type, text fields, dates, temperature limits, measurements, a photo
 * path and a Bitmap. Compare sorts records by day, newest first, and ImageZoomActivity shows photo
 * full screen when it is not empty.
 */
package net.ixletor.Entity;

import android.graphics.Bitmap;

public class Record {
	private int id;
	private int record_type;
	private String description = "";
	private String sensor = "";
	/**
	 * Dates come in two forms, startDate and endDate as text and day and lastDate as long numbers;
	 * nothing here converts between them.
	 */
	private String startDate = "";
	private String endDate = "";
	/**
	 * Compare sorts on this, larger first: a record with day 200 comes before one with day 100,
	 * and equal days compare as 0.
	 */
	private long day;
	/**
	 * kid and kidId are separate fields; setting one does not update the other.
	 */
	private Kid kid;
	private int kidId;
	private long lastDate;
	private double high_temperature;
	private double low_temperature;
	private double weight;
	private double height;
	private double circum;
	private double temperature;
	/**
	 * The empty string means no photo and ImageZoomActivity leaves its view blank; otherwise it
	 * passes this path with the screen width and height to Utils.getRecordBitmapByPath.
	 */
	private String photo = "";
	/**
	 * Not derived from photo here; ImageZoomActivity decodes its own bitmap from the path rather
	 * than reading this one.
	 */
	private Bitmap bitmap;
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public int getRecord_type() {
		return record_type;
	}
	
	public void setRecord_type(int record_type) {
		this.record_type = record_type;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getSensor() {
		return sensor;
	}
	
	public void setSensor(String sensor) {
		this.sensor = sensor;
	}
	
	public String getStartDate() {
		return startDate;
	}
	
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	
	public String getEndDate() {
		return endDate;
	}
	
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	
	public long getDay() {
		return day;
	}
	
	public void setDay(long day) {
		this.day = day;
	}
	
	public Kid getKid() {
		return kid;
	}
	
	public void setKid(Kid kid) {
		this.kid = kid;
	}
	
	public int getKidId() {
		return kidId;
	}
	
	public void setKidId(int kidId) {
		this.kidId = kidId;
	}
	
	public long getLastDate() {
		return lastDate;
	}
	
	public void setLastDate(long lastDate) {
		this.lastDate = lastDate;
	}
	
	public double getHigh_temperature() {
		return high_temperature;
	}
	
	public void setHigh_temperature(double high_temperature) {
		this.high_temperature = high_temperature;
	}
	
	public double getLow_temperature() {
		return low_temperature;
	}
	
	public void setLow_temperature(double low_temperature) {
		this.low_temperature = low_temperature;
	}
	
	public double getWeight() {
		return weight;
	}
	
	public void setWeight(double weight) {
		this.weight = weight;
	}
	
	public double getHeight() {
		return height;
	}
	
	public void setHeight(double height) {
		this.height = height;
	}
	
	public double getCircum() {
		return circum;
	}
	
	public void setCircum(double circum) {
		this.circum = circum;
	}
	
	public double getTemperature() {
		return temperature;
	}
	
	public void setTemperature(double temperature) {
		this.temperature = temperature;
	}
	
	public String getPhoto() {
		return photo;
	}
	
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
