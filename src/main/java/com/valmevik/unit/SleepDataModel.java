package com.valmevik.unit;

/**
 * One sleep record: the hhmm start (userid, the table key), the state, the length in minutes and
 * the day it belongs to.
 */
public class SleepDataModel {
	private int userid;
	private int sleepstate;
	private int sleeplength;
	private int year;
	private int month;
	private int day;

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getSleepstate() {
		return sleepstate;
	}

	public void setSleepstate(int sleepstate) {
		this.sleepstate = sleepstate;
	}

	public int getSleeplength() {
		return sleeplength;
	}

	public void setSleeplength(int sleeplength) {
		this.sleeplength = sleeplength;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}
}
