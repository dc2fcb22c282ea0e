/*
 * Mutable serializable holder for two pairs of values, each a long unit with an int count: one
 * pair suffixed Sum and one suffixed Agg. All four fields are set by the constructor and can be
 * changed afterwards through the setters.
 */
package rs.zendenix.elrerio.rest.services.rawdata;

import java.io.Serializable;

public class TimeWindowLimitValues implements Serializable {

	/**
	 * Serialized instances stay compatible only while this value and the field layout stay
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private long unitSum;

	private int countSum;

	private long unitAgg;

	private int countAgg;

	public TimeWindowLimitValues(long unitSum, int countSum, long unitAgg, int countAgg) {
		this.unitSum = unitSum;
		this.countSum = countSum;
		this.unitAgg = unitAgg;
		this.countAgg = countAgg;
	}

	public long getUnitSum() {
		return unitSum;
	}

	public void setUnitSum(long unitSum) {
		this.unitSum = unitSum;
	}

	public int getCountSum() {
		return countSum;
	}

	public void setCountSum(int countSum) {
		this.countSum = countSum;
	}

	public long getUnitAgg() {
		return unitAgg;
	}

	public void setUnitAgg(long unitAgg) {
		this.unitAgg = unitAgg;
	}

	public int getCountAgg() {
		return countAgg;
	}

	public void setCountAgg(int countAgg) {
		this.countAgg = countAgg;
	}
}
