/*
 * Lets an object set up measuring for a host and later tear it down.
 */
package com.ericsson.pps.diameter.rfcapi.util.measuring;

public interface Measurable
{
	public String setupMeasurment(String host);
	public void teardownMeasurment();
}
