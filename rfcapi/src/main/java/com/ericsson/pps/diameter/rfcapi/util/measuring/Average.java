/*
 * Averages the most recent samples held in a fixed-size ring; step counts puts, and step modulo
 * the capacity picks the slot to overwrite.
 */
package com.ericsson.pps.diameter.rfcapi.util.measuring;

import java.util.concurrent.atomic.AtomicInteger;

public class Average<E extends Number> {

	Number[] values;
	AtomicInteger step;
	int samples;
	
	public Average(int samples) {
	    init(samples);
	}
	
	public void init(int samples) {
	    this.samples = samples;
        values = new Number[samples];
        step = new AtomicInteger(0);
	}
	
    public void put(E v)
	{
		// At Integer.MAX_VALUE the counter resets to length plus the next slot; with length 3,
		// MAX_VALUE writes slot 1, then becomes 5, writing slot 2 next.
		values[step.getAndUpdate(s -> s == Integer.MAX_VALUE ? values.length + (int) ((s + 1L) % values.length) : s + 1) % values.length] = v;
		
	}
	public double getAvg()
	{
	    // Before the ring fills only the first step slots are averaged; with no puts len is 0 and
	    // the result is NaN.
	    int len = step.get() > values.length ? values.length : step.get();
	    
		double ret = 0;
		for (int i=0; i<len; i++)
		  ret += values[i].doubleValue();
		
		return ret / len;
	}
}
