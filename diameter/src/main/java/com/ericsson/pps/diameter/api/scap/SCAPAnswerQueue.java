package com.ericsson.pps.diameter.api.scap;

import EDU.oswego.cs.dl.util.concurrent.LinkedQueue;
import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;

import com.ericsson.pps.diameter.api.base.InternalStatistics;

/**
 * Queue to handle received answers.<br>
 * To prevent processing answers in the receiver threads,
 * this queue will be loop to process processAnswers in processor.
 * Requests which received an answer are stored in this queue.
 *  
 */
public class SCAPAnswerQueue implements Runnable {

	private int numberOfThreads = 1;

	/**
	 * Static method to retrieve the only one, existing instance.
	 */
	public static SCAPAnswerQueue getInstance() {
		return singletonInstance;
	}
	/**
	 * Store the object in a queue which is emptied by one thread.
	 * The thread runs the method sendAnswerToListener of the stored
	 * request.
	 */
	public void storeInQueue(SCAPAcr objectP) {
		try {
			receivedAnswers.put(objectP);
		} catch (java.lang.InterruptedException exp) {
			//Nothing to care about
		}
	}
	
	/**
	 * Private constructor for singleton pattern.
	 */
	private SCAPAnswerQueue() {
		// The same LinkedQueue serves both as the pool's work queue and as the answer queue.
		PooledExecutor pool = new PooledExecutor(receivedAnswers, numberOfThreads);
		try {
			// The single pool thread runs the endless loop in run, so answers are handed out one
			// at a time in arrival order.
			pool.execute(this);
		} catch (java.lang.InterruptedException e) {
			//Nothing to care about
		}
	}
	
	private LinkedQueue receivedAnswers = new LinkedQueue();
	/**
	 * This field is declared after receivedAnswers, so the queue already exists when the
	 * constructor hands it to the pool.
	 */
	private static SCAPAnswerQueue singletonInstance = new SCAPAnswerQueue();

	/**
	 * The run method is used to provide the 
	 * processor. It will be started at creation time
	 * and hands the queued answers to their listeners.
	 */
	public void run() {
		boolean running = true;
		
		Thread.currentThread().setName("SCAPAnswerProvider");
		
		while (running) {
			InternalStatistics.answerQueue = receivedAnswers.isEmpty();
			
			SCAPAcr acr = null;
			
			try {
				// The one-second poll timeout lets the loop refresh the empty flag in the
				// statistics even while no answers arrive.
				acr = (SCAPAcr)receivedAnswers.poll(1000);
			} catch (java.lang.InterruptedException exp) {
				//Nothing to care about
			}
			
			if (acr != null) {
				acr.sendAnswerToListener();
			}
		}
	}
}
