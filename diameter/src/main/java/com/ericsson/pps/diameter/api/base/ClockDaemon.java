package com.ericsson.pps.diameter.api.base;

import EDU.oswego.cs.dl.util.concurrent.ThreadFactoryUser;

import java.util.LinkedList;

/*******************************************************************************
 * Class ClockDaemon
 * Runs submitted tasks after a given delay in a single daemon thread.
 * Tasks are kept in a time-ordered, doubly linked list and grouped
 * in time clusters of 500 milliseconds.
 */
public class ClockDaemon extends ThreadFactoryUser {
	/**
	 * List used for storing jobs.
	 * Each job is stored in a TaskNode object.
	 */
	protected final LinkedList myJobs = new LinkedList();
	
	/**
	 * Reference to the top or first task to be executed in the timer list.
	 */
	protected TaskNode myFirstTask = null;
	
	/**
	 * Reference to the last task to be executed, in the timer list.
	 */
	protected TaskNode myLastTask = null;
	
	/**
	 * The current size of the linked list.
	 */
	protected int size_ = 0;
	
	boolean useHighPriority;

	private static class TaskNode implements Comparable {
		
		private TaskNode next = null;
		private TaskNode prev = null;
		
		TaskNode getPrev() {
			return prev;
		}
		
		TaskNode getNext() {
			return next;
		}

		synchronized void setPrev(TaskNode aTaskNode) {
			prev = aTaskNode;
		}
		
		synchronized void setNext(TaskNode aTaskNode) {
			next = aTaskNode;
		}
		
		private boolean cancelled_ = false;
		private boolean executed_ = false;
		
		synchronized void setCancelled() {
			cancelled_ = true;
		}
		
		synchronized boolean isCancelled() {
			return cancelled_;
		}
		
		synchronized void setExecuted() {
			executed_ = true;
		}
		
		synchronized boolean hasExecuted() {
			return executed_;
		}
		
		/**
		 * Time used to calculate when method should be executed. 
		 */
		private long timeToRun_;
		
		/**
		 * The Runnable command that was submitted for execution.
		 */
		final Runnable command;
		
		void setTimeToRun(long time) {
			this.timeToRun_ = time;
		}
		
		long getTimeToRun() {
			return timeToRun_;
		}
		
		public int compareTo(Object other) {
			long otime = ((TaskNode)other).getTimeToRun();
			long time = getTimeToRun();
			return time < otime ? -1 : (time == otime) ? 0 : 1;
		}
		
		TaskNode(long when, Runnable r) {
			// The stored value is a cluster number, not milliseconds: a task due at 1,000,750 ms
			// goes to cluster 2001, so every task due in the same 500 ms slot compares equal and
			// runs in insertion order.
			timeToRun_ = when / 500; // place in the correct time cluster
			command = r;
		}
	}
	
	/**
	 * Runs the submitted method after a specific delay.
	 * 
	 * @param millisecondsToWait Time to wait before the task is run.
	 *  
	 * @param command The task to run.
	 * 
	 * @return Task callback that can be used to cancel the execution, if desired.
	 */
	public synchronized Object executeAfterDelay(long millisecondsToWait, Runnable command) {
		
		long timeToRun = System.currentTimeMillis() + millisecondsToWait;
		
		TaskNode node = new TaskNode(timeToRun, command);
				
		// Only a new head changes how long the daemon must sleep, so waking it for a tail insert
		// would be wasted work.
		if (insert(node)) notify();
		
		// Starts the daemon lazily on first use and again after shutDown or after the run loop has
		// exited and cleared the thread.
		restart();
		
		return node;
	}
	
	/**
	 * Cancels a scheduled task.
	 * 
	 * @param handle The callback returned by executeAfterDelay.
	 */
	public synchronized void cancel(Object handle) {
		TaskNode node = (TaskNode)handle;
		// A second cancel, or a cancel after the task was taken for running, must not decrement
		// the size or relink neighbours again.
		if (node.isCancelled() || node.hasExecuted()) return;

		--size_;
		
		if (useHighPriority) {
			InternalStatistics.timeoutQueueSize = getSize();
		}
		
		TaskNode prev = node.getPrev();
		TaskNode next = node.getNext();
		
		// A null neighbour means the node is at that end of the list, so the head or tail
		// reference moves instead.
		if (prev != null) prev.setNext(next); else myFirstTask = next;
		
		if (next != null) next.setPrev(prev); else myLastTask = prev;
		
		node.setNext(null);
		node.setPrev(null);

		node.setCancelled();
	}
    
	/**
	 * Used for getting the thread used to execute the scheduled tasks.
	 * 
	 * @return Thread object.
	 */
	public synchronized Thread getThread() { return thread_; }
	
    protected Thread thread_;
	
	protected synchronized void clearThread() { thread_ = null; }
    
    /**
     * (Re)start this executor. Since the daemon thread
     * checks dynamically for new tasks, there is no real
     * difference between start and restart. 
     */
    public synchronized void restart() {
        if (thread_ == null) {
            thread_ = threadFactory_.newThread(runLoop_);
            
            if (useHighPriority) thread_.setPriority(Thread.MAX_PRIORITY);
            	
            thread_.start();
        }
    }
    
    /**
     * Stop the executor by interrupting the daemon thread that
     * was processing the tasks. 
     */
    public synchronized void shutDown() {
        // Scheduled nodes live in the linked TaskNode chain, not in myJobs, so clearing it leaves
        // them in place for a restarted thread.
        myJobs.clear();
        
        if (thread_ != null) {
        	thread_.interrupt();
        }
        
        thread_ = null;
    }
    
    /**
     * Return the next task to execute. Wait if necessary until
     * a task arrives, and/or its waiting time elapses. Returns
     * null when the thread has been interrupted.
     */
    protected synchronized TaskNode nextTask() {
    	
        try {
        	while (!Thread.interrupted()) {
        		
        		if (useHighPriority) {
        			InternalStatistics.timeoutQueueSize = getSize();
        		}
        		
        		TaskNode node = peek();
        		
        		if (node == null) {
        			wait(500);
        		} else {
        			
        			// Now is converted to the same 500 ms cluster units as the task, so the wait
        			// below is a count of clusters passed to wait() as milliseconds and can end
        			// early; the loop simply checks the head again.
        			long now = System.currentTimeMillis() / 500;
        			long waitTime = node.getTimeToRun();
        			
        			if (waitTime > now) {
        				wait(waitTime - now);
        			} else {
        				// Cancelled nodes are already unlinked by cancel, so this check only skips
        				// a node cancelled between peek and extract under another lock order.
        				node = extract();
        				if (!node.isCancelled()) {
        					// Marked under the lock that cancel takes, so a cancel issued from now on,
        					// during or after execution, is ignored.
        					node.setExecuted();
        					return node;
        				}
        			}
        		}
        	}
        	
        }
        catch(InterruptedException ex) {}
        return null;
    }
    
    /**
     * Call the launcher in its own thread
     */
    protected class RunLoop implements Runnable {
        public void run() {
            try {
                for (;;) {
                    TaskNode task = nextTask();
                    if (task != null) {
                    	task.command.run();
                    } else {
                        break;
                    }
                }
            }
            finally {
                // Clearing the reference on any exit, including a task throwing, lets restart
                // create a fresh daemon thread.
                clearThread();
            }
        }
    }
    
    protected final RunLoop runLoop_;
    
    public ClockDaemon() {
        runLoop_ = new RunLoop();
    }
    
    public ClockDaemon(boolean highPriority) {
        useHighPriority = highPriority;
        runLoop_ = new RunLoop();
    }
    
	private synchronized boolean insert(TaskNode node) {
		
		if (myLastTask == null) {
			myFirstTask = node;
			myLastTask = node;
			++size_;
			return true;
		} else if (node.getTimeToRun() >= myLastTask.getTimeToRun()) {
			myLastTask.setNext(node);
			node.setPrev(myLastTask);
			myLastTask = node;
			++size_;
			return false;
		} else {
			
			// Scans backwards from the tail because new tasks usually fall near the end; tmpnode
			// always has a successor here since the tail case was handled above.
			TaskNode tmpnode = myLastTask;
			
			while (tmpnode != null) {
				if (node.getTimeToRun() >= tmpnode.getTimeToRun()) {
					node.setNext(tmpnode.getNext());
					tmpnode.getNext().setPrev(node);
					node.setPrev(tmpnode);
					tmpnode.setNext(node);
					++size_;
					return false;
				}
				tmpnode = tmpnode.getPrev();
			}
			// No node had an earlier or equal cluster, so the new node becomes the head and the
			// daemon must be woken to shorten its wait.
			myFirstTask.setPrev(node);
			node.setNext(myFirstTask);
			myFirstTask = node;
			++size_;
			return true;
		}
	}
	
	private TaskNode peek() {
		return myFirstTask == null ? null : myFirstTask;
	}
	
	private synchronized TaskNode extract() {
		
		// An empty list forces the counter back to zero so it cannot drift negative.
		if (myFirstTask == null) {
			size_ = 0;
			return null;
		}

		TaskNode node = myFirstTask;
		myFirstTask = node.getNext();
		node.setNext(null);
		--size_;
		if (myFirstTask == null) {
			myLastTask = null;
		} else {
			myFirstTask.setPrev(null);
		}
		return node;
	}
	
	/**
	 * Returns the number of outstanding tasks in the linked list.
	 */
	public synchronized int getSize() {
		return size_;
	}
	
	/**
	 * Task used by test program.
	 */
	public static class TestTask implements Runnable {
	
		int myId;
		
		public TestTask(int id) {
			myId = id;
		}
	
		public void run() {
			System.out.println("Test Task: " + myId);
		}
	}

	public static class TestTaskAdder implements Runnable {
		
		int myId;
		ClockDaemon myCD;
		Thread myThread = null;
		LinkedList myTasks = new LinkedList();
		long myStartTime = 0;
		
		public TestTaskAdder(int id, ClockDaemon aCD) {
			myId = id;
			myCD = aCD;
			myStartTime = System.currentTimeMillis() + 5000;
			
			myThread = new Thread(this);
			myThread.setName("TaskAdderThread-" + myId);
			myThread.start();
		}
		
		public void run() {
			try {
				while (true) {
					for (int i = 0; i < 100; i++) {
						Object handle = myCD.executeAfterDelay(30000, new TestTask(myId));
						myTasks.add(handle);
						
						// Once the start delay has passed, each new task is matched by cancelling
						// the oldest, so the queue size should stay roughly constant.
						if (myStartTime < System.currentTimeMillis()) {
							handle = myTasks.removeFirst();
							myCD.cancel(handle);
						}
					}
					
					synchronized (this) {
						wait(100);
					}
				}
			} catch (InterruptedException e) {
				return;
			}
		}
		
	}
	
	public static class TestTaskPrinter implements Runnable {
		
		ClockDaemon myCD;
		Thread myThread = null;
		
		public TestTaskPrinter(ClockDaemon aCD) {
			myCD = aCD;
			myThread = new Thread(this);
			myThread.setName("TaskPrinter");
			myThread.start();
		}
		
		public void run() {
			try {
				while (true) {
					System.out.println("Current size: " + myCD.getSize());
					synchronized (this) {
						wait(10000);
					}
				} 
			} catch (InterruptedException e) {
				return;
			}
		}
	}
	
	public static void main(String[] args) {
		
		ClockDaemon cd = new ClockDaemon();
		TestTask tt = new TestTask(1);
		Object handle = cd.executeAfterDelay(10000, tt);
		cd.executeAfterDelay(10000, tt);
		cd.executeAfterDelay(10000, tt);

		System.out.println("Size: " + cd.getSize());
		cd.cancel(handle);
		System.out.println("Size: " + cd.getSize());
	}
}
