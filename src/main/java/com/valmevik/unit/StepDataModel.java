package com.valmevik.unit;

/**
 * One row of a day's step table: the hour (myid, 0 to 23), its steps, distance and calories.
 */
public class StepDataModel {
	private int myid;
	private int step;
	private int distance;
	private int cal;

	public int getMyid() {
		return myid;
	}

	public void setMyid(int myid) {
		this.myid = myid;
	}

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public int getCal() {
		return cal;
	}

	public void setCal(int cal) {
		this.cal = cal;
	}
}
