/*
 * Holds one reminder for a kid; ReminderListAdapter shows its name, course, due date and beforeDay
 * in each row.
 */
package net.ixletor.Entity;

public class Reminder {
	private int id;
	private String name = "";
	private String description = "";
	/**
	 * Shown after "Due on "; remindDate is held separately and nothing here derives it from
	 * dueDate and beforeDay.
	 */
	private String dueDate = "";
	private String remindDate = "";
	private int status;
	private Kid kid;
	/**
	 * ReminderListAdapter shows 1 as "1 day before", 7 as "1 week before", 14 as "2 weeks before",
	 * 30 or 31 as "1 month before", and any other n as "n days before".
	 */
	private int beforeDay;
	/**
	 * Empty means no course; the list row then hides its course line.
	 */
	private String course = "";
	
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
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getDueDate() {
		return dueDate;
	}
	
	public void setDueDate(String dueDate) {
		this.dueDate = dueDate;
	}
	
	public String getRemindDate() {
		return remindDate;
	}
	
	public void setRemindDate(String remindDate) {
		this.remindDate = remindDate;
	}
	
	public int getStatus() {
		return status;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	public Kid getKid() {
		return kid;
	}
	
	public void setKid(Kid kid) {
		this.kid = kid;
	}
	
	public int getBeforeDay() {
		return beforeDay;
	}
	
	public void setBeforeDay(int beforeDay) {
		this.beforeDay = beforeDay;
	}
	
	public String getCourse() {
		return course;
	}
	
	public void setCourse(String course) {
		this.course = course;
	}
}
