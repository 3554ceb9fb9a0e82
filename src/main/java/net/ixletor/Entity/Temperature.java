/*
 * Holds one temperature reading with its receive time and its record and sensor ids; record_id and
 * sensorId have setters only.
 */
package net.ixletor.Entity;

public class Temperature {
	private int id;
	private int record_id;
	private long recvDate;
	/**
	 * TabulateListAdapter shows 0 as "-.-", below 0 as "Lo", and Constants.TEMPER_MAX_VALUE or
	 * more as "Hi".
	 */
	private float value;
	private String sensorId = "";
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public void setRecord_id(int record_id) {
		this.record_id = record_id;
	}
	
	public long getRecvDate() {
		return recvDate;
	}
	
	public void setRecvDate(long recvDate) {
		this.recvDate = recvDate;
	}
	
	public float getValue() {
		return value;
	}
	
	public void setValue(float value) {
		this.value = value;
	}
	
	public void setSensorId(String sensorId) {
		this.sensorId = sensorId;
	}
}
