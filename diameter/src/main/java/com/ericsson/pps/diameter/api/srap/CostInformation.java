package com.ericsson.pps.diameter.api.srap;

/******************************************************************************
 * Class purpose:<br>
 * This class is a container for cost-information, which only contain a double
 * holding the cost and a Currency Code.
 *****************************************************************************/
public class CostInformation {

	/**
	 * Plain value holder. The cost and the currency code are stored as given, with no checks.
	 */
	public CostInformation(double cost, int currencyCode) {
		super();
		costM =cost;
		currencyCodeM = currencyCode;
	}

	public double getCost() {
		return costM;
	}

	public void setCost(double cost) {
		this.costM = cost;
	}

	public int getCurrencyCode() {
		return currencyCodeM;
	}

	public void setCurrencyCode(int currencyCode) {
		this.currencyCodeM = currencyCode;
	}

	private double costM = 0;

	private int currencyCodeM = 0;
}
