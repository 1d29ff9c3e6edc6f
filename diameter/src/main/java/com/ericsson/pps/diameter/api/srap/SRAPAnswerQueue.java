/*
 * Hands each ACR whose answer has arrived to one background thread, which calls its
 * sendAnswerToListener so the application listener runs there rather than in the caller of
 * SRAPAcr.processAnswer. processAnswer stores the ACR through storeInQueue, and run polls the same
 * queue in first-in, first-out order.
 */
package com.ericsson.pps.diameter.api.srap;

import EDU.oswego.cs.dl.util.concurrent.LinkedQueue;
import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;

/**
 *  Internal helper class that hands received answers to the
 *  asynchronous listeners of their requests.
 */

public class SRAPAnswerQueue  implements  Runnable {
    
    
    
    private int numberOfThreads=1;
    
    /**
     * Singleton pattern, returns the single instance.
     */
    public static SRAPAnswerQueue getInstance() {
	return singletonInstance; 
    }
	

    public void storeInQueue(SRAPAcr acr){
	// If the put is interrupted, the ACR is dropped and its listener is not called.
	try{
	    receivedAnswers.put(acr);
	}
	catch(InterruptedException er){
	    // ignored
	}
    }
    
    /**
     * The answer queue also serves as the executor's work channel; executing this object starts
     * run on a pool thread.
     */
    private SRAPAnswerQueue(){
	PooledExecutor peExecutor = 
	    new PooledExecutor(receivedAnswers, numberOfThreads);
	
	// Catch InterruptedException
	try {
	    peExecutor.execute(this);
	}
	catch(InterruptedException er) {	
	}
    }
        
    private LinkedQueue receivedAnswers       = new LinkedQueue();
    private static SRAPAnswerQueue singletonInstance = new SRAPAnswerQueue();
    
    
    public void run() {
	boolean running = true;
	Thread.currentThread().setName("SRAPAnswerProvider");
	SRAPAcr query = null;
    
	while(running) {
	    query = null;
	    try  {
		// The one-second timeout returns null when idle; running is never cleared, so this loop
		// never exits.
		query = (SRAPAcr)receivedAnswers.poll(1000);
	    }
	    catch(InterruptedException er){
		// Do nothing
	    }
	    if(query != null) {
		query.sendAnswerToListener();
		query = null;
	    }

	}
	
    }
    

}
