/*
 * Groups one record, one temperature and one kid. temperature starts as an empty Temperature, so
 * it is non-null until set to null; record and kid start null.
 */
package net.ixletor.Entity;

public class Monitor {
	private Record record;
	private Temperature temperature = new Temperature();
	private Kid kid;
	
	public Record getRecord() {
		return record;
	}
	
	public void setRecord(Record record) {
		this.record = record;
	}
	
	public Temperature getTemperature() {
		return temperature;
	}
	
	public void setTemperature(Temperature temperature) {
		this.temperature = temperature;
	}
	
	public Kid getKid() {
		return kid;
	}
	
	public void setKid(Kid kid) {
		this.kid = kid;
	}
}
