/*
 * Pairs a record id and a sensor id with a lastSyncDate and a maxTemper value; each field has a
 * getter and setter and nothing else.
 */
package net.ixletor.Entity;

public class TemperatureNotification {
	private int recordId;
	private String sensorId = "";
	private long lastSyncDate;
	/**
	 * A double, while Temperature.value is a float, so copying a reading in widens it.
	 */
	private double maxTemper;
	
	public int getRecordId() {
		return recordId;
	}
	
	public void setRecordId(int recordId) {
		this.recordId = recordId;
	}
	
	public String getSensorId() {
		return sensorId;
	}
	
	public void setSensorId(String sensorId) {
		this.sensorId = sensorId;
	}
	
	public long getLastSyncDate() {
		return lastSyncDate;
	}
	
	public void setLastSyncDate(long lastSyncDate) {
		this.lastSyncDate = lastSyncDate;
	}
	
	public double getMaxTemper() {
		return maxTemper;
	}
	
	public void setMaxTemper(double maxTemper) {
		this.maxTemper = maxTemper;
	}
}
