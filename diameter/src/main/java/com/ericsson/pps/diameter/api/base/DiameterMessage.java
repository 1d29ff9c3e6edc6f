/*
 * A Diameter message that keeps its AVPs in a linked list and exposes them through the List
 * interface, with each mutator keeping the header's message length at 20 plus the total size of
 * the AVPs. readMessage builds a message from a stream: it reads the header, then reads AVPs until
 * the declared length is reached. writeMessage writes the header and then the AVPs. send() hands
 * the message to PeerManager and, for a request, blocks on a Slot until setAnswerMessage fills it
 * or the timeout passes. send(listener) instead schedules a delayed timeout task and lets
 * setAnswerMessage or that task call the listener.
 */
package com.ericsson.pps.diameter.api.base;

import EDU.oswego.cs.dl.util.concurrent.Slot;

import com.ericsson.pps.diameter.util.DiameterLogger;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class DiameterMessage extends DiameterAbstractMessage implements List
{
	/**
	 * AVPs in wire order; any change here must also adjust the message length.
	 */
	private LinkedList avpList = new LinkedList();

	/**
	 * One-place handoff between threads: setAnswerMessage puts the answer here and the blocking
	 * send() polls it.
	 */
	private Slot myAnswer = new Slot();

	private long myTimeout;

	/**
	 * Copied into myTimeout by each constructor, so setDefaultTimeout only affects messages
	 * created afterwards.
	 */
	private static long defaultTimeout = 60000;

	/**
	 * Holds one of NOT_SENT, SENT, BUFFERED or ANSWERED.
	 */
	private int myStatus;

	public static final int NOT_SENT = 0;

	public static final int SENT = 1;

	public static final int BUFFERED = 2;

	public static final int ANSWERED = 3;

	private boolean timedOut = false;

	private TimeoutHandler myHandler;

	private Object myHandlerObject;

	private int myPriority;

	private PeerInfo myPeerInfo = null;

	/**
	 * Handle from addDelayedTask, kept so the timeout task can be cancelled when an answer arrives
	 * or sending fails.
	 */
	private Object myTaskId = null;

	/**
	 * Set only by send(listener); setAnswerMessage uses it to choose between waking the blocking
	 * sender and calling the listener.
	 */
	private DiameterAnswerListener myListener = null;

	/**
	 * Cached by getDuplicationKey and carried over by the copy constructor and copyHeader.
	 */
	String myDuplicationKey = null;
	
	public DiameterMessage(int commandCode)
	{
		super(commandCode);
		myStatus = NOT_SENT;
		myTimeout = defaultTimeout;
		myPriority = 10;
	}

	public DiameterMessage(int commandCode, boolean isRequest)
	{
		super(commandCode, isRequest);
		myStatus = NOT_SENT;
		myTimeout = defaultTimeout;
		myPriority = 10;
	}

	public DiameterMessage(DiameterMessage original)
	{
		super(original);
		myStatus = NOT_SENT;
		this.myTimeout = defaultTimeout;
		this.myPriority = 10;

		this.myDuplicationKey = original.myDuplicationKey;
		
		// The length is reset to the bare 20-byte header before copying, because each add grows it
		// by the AVP's total size.
		setMessageLength(20);
		Iterator iter = original.iterator();
		while (iter.hasNext())
			add(new Avp((Avp) iter.next()));

	}

	/**
	 * Creates a new message without AVPs carrying the header fields,
	 * peer info and duplication key of this message.
	 */
	public DiameterMessage copyHeader()
	{
		DiameterMessage newMsg = new DiameterMessage(getCommandCode(), false);
		newMsg.setVendorId(this.getVendorId());
		newMsg.setEndId(this.getEndId());
		newMsg.setHopId(this.getHopId());
		newMsg.setVersion(this.getVersion());
		newMsg.setFlags(this.getFlags());
		newMsg.setPeerInfo(this.getPeerInfo());
		
		newMsg.myDuplicationKey = this.myDuplicationKey;
		
		return newMsg;
	}

	public static DiameterMessage readMessage(DataInputStream input)
	    throws EOFException, AvpDataException, IOException
	{
		// readHeader fills the header, including the declared length, which is saved in size
		// before clear resets the length to 20 so that each read AVP grows it back.
		DiameterMessage newMsg = new DiameterMessage(0, false);
		readHeader(input, newMsg);
		int size = newMsg.getMessageLength();
		newMsg.clear();
		while (newMsg.getMessageLength() < size)
		{
			newMsg.add(Avp.readAvp(input));
		}
		// The loop stops once the length reaches or passes size, so an overshoot shows up here;
		// for example size 100 with AVPs of 40 and 48 bytes gives 108 and throws.
		if (newMsg.getMessageLength() != size)
			throw new AvpDataException("Expected " + size + "bytes, but read "
			    + newMsg.getMessageLength() + " bytes!");
		// Timestamps are added after the length check, so they enlarge the message beyond the
		// bytes read; requests get identifiers 13 and 14, answers 15 and 16.
		if (DiameterConfig.setTimestamps)
		{
			if (newMsg.isRequest())
			{
				newMsg.addTimestamp(newMsg.timestamp, 13);
				newMsg.addTimestamp(System.currentTimeMillis(), 14);
			}
			else
			{
				newMsg.addTimestamp(newMsg.timestamp, 15);
				newMsg.addTimestamp(System.currentTimeMillis(), 16);
			}
		}
		return newMsg;
	}

	public void writeMessage(DataOutputStream output) throws IOException
	{
		super.writeHeader(output);
		Iterator iter = iterator();
		while (iter.hasNext())
			((Avp) iter.next()).writeAvp(output);

		output.flush();
	}

	public DiameterMessage send() throws BadMessageException, NoRouteException,
	    URISyntaxException, UnknownServiceException, AvpDataException, IOException
	{
		if (DiameterConfig.setTimestamps)
			this.addTimestamp(System.currentTimeMillis(), 1);
		PeerManager.getInstance().sendMessage(this);
		// Answers expect no reply, so the method returns right after sending.
		if (!this.isRequest())
			return null;

		DiameterMessage answer = null;
		try
		{
			// Waits at most myTimeout milliseconds; an interrupt is swallowed and handled like a
			// timeout, since answer stays null.
			answer = (DiameterMessage) myAnswer.poll(myTimeout);
		}
		catch (InterruptedException e)
		{}

		if (answer != null && DiameterConfig.setTimestamps)
			answer.addTimestamp(System.currentTimeMillis(), 2);

		if (answer == null)
		{
			// Once set, isNotSent and isBuffered both report false.
			this.timedOut = true;
			if (myHandler != null)
				myHandler.timedOut(this, myHandlerObject);
		}
		return answer;
	}

	public void send(DiameterAnswerListener listener) throws BadMessageException,
	    NoRouteException, URISyntaxException, UnknownServiceException,
	    AvpDataException, IOException
	{
		// A request with no listener is dropped without sending, since nobody could receive its
		// answer.
		if (listener == null && isRequest())
			return;

		if (DiameterConfig.setTimestamps)
			addTimestamp(System.currentTimeMillis(), 1);

		myListener = listener;

		if (!isRequest())
		{
			PeerManager.getInstance().sendMessage(this);
			return;
		}
		// The timeout task is scheduled before sending, so myTaskId is already set if an answer
		// arrives quickly and setAnswerMessage needs to cancel it.
		myTaskId = PeerManager.getInstance().addDelayedTask(myTimeout,
		    new Runnable()
		    {
			    public void run()
			    {
				    // Locks the same object as setAnswerMessage, so the timeout and the answer
				    // cannot both reach the listener interleaved.
				    synchronized (DiameterMessage.this)
				    {
					    // When the answer won the race the status is ANSWERED and nothing happens;
					    // otherwise the listener is told about the timeout.
					    if (myStatus != ANSWERED)
					    {
						    timedOut = true;
						    if (myHandler != null)
							    myHandler.timedOut(DiameterMessage.this, myHandlerObject);
						    if (DiameterConfig.myInstance.isSentAndRecivedMsgLoged())
						    {
						        if (DiameterMessage.this.getAvp(263) != null)
						            logger.error("Stop processing the ACA with End-to-End " + DiameterMessage.this.endId);
						    }
							// The listener receives a null answer to signal the timeout.
							myListener.processAnswer(null, DiameterMessage.this);
					    }
				    }
			    }
		    });

		try
		{
			PeerManager.getInstance().sendMessage(this);
		}
		catch (BadMessageException e)
		{
			// On any send failure the timeout task is cancelled before rethrowing, so the listener
			// is not later told of a timeout for a message that never left.
			PeerManager.getInstance().cancelDelayedTask(myTaskId);
			throw e;
		}
		catch (NoRouteException e)
		{
			PeerManager.getInstance().cancelDelayedTask(myTaskId);
			throw e;
		}
		catch (URISyntaxException e)
		{
			PeerManager.getInstance().cancelDelayedTask(myTaskId);
			throw e;
		}
		catch (UnknownServiceException e)
		{
			PeerManager.getInstance().cancelDelayedTask(myTaskId);
			throw e;
		}
		catch (AvpDataException e)
		{
			PeerManager.getInstance().cancelDelayedTask(myTaskId);
			throw e;
		}
		catch (IOException e)
		{
			PeerManager.getInstance().cancelDelayedTask(myTaskId);
			throw e;
		}
	}

	public void setTimeoutHandler(TimeoutHandler handler, Object handlerObject)
	{
		this.myHandler = handler;
		this.myHandlerObject = handlerObject;
	}

	public void setMessageSent()
	{
		myStatus = SENT;
	}

	public void setMessageNotSent()
	{
		myStatus = NOT_SENT;
	}

	public void setMessageBuffered()
	{
		myStatus = BUFFERED;
	}

	public synchronized boolean isNotSent()
	{
		// False for a SENT message and for any message that has timed out.
		return (myStatus != SENT && !timedOut);
	}

	public synchronized boolean isBuffered()
	{
		return (myStatus == BUFFERED && !timedOut);
	}

	/**
	 * Builds the key from the UTF-8 text of AVP 264 followed by the end-to-end id; for example
	 * "abc" and 42 give "abc42". If anything throws, such as a missing AVP, the key stays null and
	 * is retried on the next call.
	 */
	public String getDuplicationKey()
    {
        if (myDuplicationKey == null)
        {
            try
            {
				int le2e = getEndId();
				String sessId = getAvp(264).getAsUTF8String();
				
	            myDuplicationKey = sessId+Integer.toString(le2e);
            }
            catch (Exception up) {}
        }
        return myDuplicationKey;
    }
	
	public DiameterLogger logger = DiameterLogger.getLogger("com.ericsson.pps.diameter.api.base");
	
	public synchronized void setAnswerMessage(DiameterMessage answer)
	{
		// Status is set first so a timeout task that runs after this lock is released sees
		// ANSWERED and does nothing.
		myStatus = ANSWERED;
		if (myListener == null)
		{
			try
			{
				// With no listener this is a blocking send() waiting on the slot.
				myAnswer.put(answer);
			}
			catch (InterruptedException e)
			{}
		}
		else
		{
			// With a listener the pending timeout task is cancelled before the listener is called
			// with the answer.
			if (myTaskId != null)
				PeerManager.getInstance().cancelDelayedTask(myTaskId);
			if (answer != null && DiameterConfig.setTimestamps)
				answer
				    .addTimestamp(System.currentTimeMillis(), 2);

			if (DiameterConfig.myInstance.isSentAndRecivedMsgLoged())
			{
			    if (answer != null && answer.getAvp(263) != null)
			        logger.error("Stop processing the ACA with End-to-End " + answer.endId);
			}

			myListener.processAnswer(answer, this);
		}
	}

	public void setData(byte[] data)
	{
		throw new UnsupportedOperationException("setData() does not work!");
	}

	/**
	 * Returns only the encoded AVPs, without the header.
	 */
	public byte[] getData()
	{
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		DataOutputStream writer = new DataOutputStream(byteStream);
		Iterator iter = iterator();
		try
		{
			while (iter.hasNext())
				((Avp) iter.next()).writeAvp(writer);
		}
		catch (java.io.IOException e)
		{
			throw new RuntimeException("Writing to byte array failed!");
		}
		return byteStream.toByteArray();
	}

	public Avp[] getAvps(int avpCode)
	{
		// Makes two passes, one to count and one to fill an exactly sized array; returns null
		// rather than an empty array when nothing matches.
		int found = 0;
		for (Iterator iter = avpList.iterator(); iter.hasNext();)
		{
			if (((Avp) iter.next()).getAvpCode() == avpCode)
				found++;
		}
		if (found == 0)
			return null;
		Avp[] newArr = new Avp[found];
		found = 0;
		for (Iterator iter = avpList.iterator(); iter.hasNext();)
		{
			Avp current = (Avp) iter.next();
			if (current.getAvpCode() == avpCode)
				newArr[found++] = current;
		}
		return newArr;
	}

	public Avp[] getAvps(int avpCode, int vendorId)
	{
		int found = 0;
		for (Iterator iter = avpList.iterator(); iter.hasNext();)
		{
			Avp current = (Avp) iter.next();
			if (current.getAvpCode() == avpCode && current.getVendorId() == vendorId)
				found++;
		}
		if (found == 0)
			return null;
		Avp[] newArr = new Avp[found];
		found = 0;
		for (Iterator iter = avpList.iterator(); iter.hasNext();)
		{
			Avp current = (Avp) iter.next();
			if (current.getAvpCode() == avpCode && current.getVendorId() == vendorId)
				newArr[found++] = current;
		}
		return newArr;
	}

	public final Avp getAvp(int avpCode)
	{
		for (Iterator iter = avpList.iterator(); iter.hasNext();)
		{
			Avp current = (Avp) iter.next();
			if (current.getAvpCode() == avpCode)
				return current;
		}
		return null;
	}

	public final Avp getAvp(int avpCode, int vendorId)
	{
		for (Iterator iter = avpList.iterator(); iter.hasNext();)
		{
			Avp current = (Avp) iter.next();
			if (current.getAvpCode() == avpCode && current.getVendorId() == vendorId)
				return current;
		}
		return null;
	}

	public List getAvps()
	{
		return Collections.unmodifiableList(avpList);
	}

	/**
	 * Replaces the list with a new copy of avps, recomputes the length and returns the old list.
	 */
	public List setAvps(Collection avps)
	{
		LinkedList returnList = avpList;
		avpList = new LinkedList(avps);
		recomputeMessageLength();
		return returnList;
	}

	/**
	 * Adds a timestamp to the message as an AVP with code 193 and vendor 193.
	 * The AVP data holds the timestamp shifted left by one byte, with the
	 * identifier in the low byte.
	 *
	 * @param timestamp the timestamp to add
	 * @param identifier the type of the timestamp, stored in the low byte
	 */
	public void addTimestamp(long timestamp, int identifier)
	{
		// The identifier occupies the low byte; for example timestamp 1000 and identifier 14 give
		// 1000 << 8 = 256000, plus 14, which is 256014. The top 8 bits of the timestamp are
		// shifted out.
		long constructedData = (timestamp << 8) + (identifier & 0x000000FF);
		Avp timestampContainer = new Avp(193, 193);
		timestampContainer.setData(constructedData);
		add(timestampContainer);
	}

	public void setPeerInfo(PeerInfo info)
	{
		myPeerInfo = info;
	}

	public PeerInfo getPeerInfo()
	{
		return myPeerInfo;
	}

	public int indexOf(Object o)
	{
		return avpList.indexOf(o);
	}

	public int lastIndexOf(Object o)
	{
		return avpList.lastIndexOf(o);
	}

	public boolean addAll(int index, Collection collection)
	{
		boolean returnValue = avpList.addAll(index, collection);
		recomputeMessageLength();
		return returnValue;
	}

	public boolean addAll(Collection collection)
	{
		boolean returnValue = avpList.addAll(collection);
		recomputeMessageLength();
		return returnValue;
	}

	public boolean add(Object obj)
	{
		// The cast throws ClassCastException for a non-Avp before the length or list is changed.
		Avp newObj = (Avp) obj;
		setMessageLength(newObj.getTotalSize() + getMessageLength());
		return avpList.add(newObj);
	}

	public void add(int index, Object obj)
	{
		Avp newObj = (Avp) obj;
		avpList.add(index, newObj);
		setMessageLength(newObj.getTotalSize() + getMessageLength());
	}

	public Object get(int index)
	{
		return avpList.get(index);
	}

	public boolean contains(Object obj)
	{
		return avpList.contains(obj);
	}

	public int size()
	{
		return avpList.size();
	}

	public Object[] toArray(Object[] a)
	{
		return avpList.toArray(a);
	}

	public Object[] toArray()
	{
		return avpList.toArray();
	}

	public Iterator iterator()
	{
		return avpList.iterator();
	}

	public boolean containsAll(Collection c)
	{
		throw new UnsupportedOperationException("TBD");
	}

	public boolean removeAll(Collection c)
	{
		throw new UnsupportedOperationException("TBD");
	}

	public boolean remove(Object o)
	{
		// The length is recomputed after the AVP is removed.
		if (avpList.contains(o))
		{
			avpList.remove(o);
			recomputeMessageLength();
			return true;
		}
		return false;
	}

	public Object remove(int index)
	{
		Avp removed = (Avp) avpList.remove(index);
		// Subtracts only the removed AVP's size rather than walking the whole list.
		setMessageLength(getMessageLength() - removed.getTotalSize());
		return removed;
	}

	public void clear()
	{
		avpList.clear();
		// 20 is the header size, the length of a message with no AVPs.
		setMessageLength(20);
	}

	public boolean isEmpty()
	{
		return avpList.isEmpty();
	}

	public Object set(int index, Object obj)
	{
		Avp removed = (Avp) avpList.set(index, obj);
		// Adjusts by the size difference; replacing a 48-byte AVP with a 32-byte one lowers the
		// length by 16.
		setMessageLength(getMessageLength() + ((Avp) obj).getTotalSize()
		    - removed.getTotalSize());
		return removed;
	}

	public boolean retainAll(Collection c)
	{
		throw new UnsupportedOperationException("TBD");
	}

	public List subList(int from, int to)
	{
		// Changes made through the returned view or list iterators bypass the length bookkeeping,
		// so recomputeMessageLength must be called afterwards.
		return avpList.subList(from, to);
	}

	public ListIterator listIterator()
	{
		return avpList.listIterator();
	}

	public ListIterator listIterator(int index)
	{
		return avpList.listIterator(index);
	}

	/**
	 * Recomputes the message length and sets it to the new
	 * value.
	 */
	public void recomputeMessageLength()
	{
		// Starts from the 20-byte header and adds each AVP's total size.
		int newLength = 20;
		for (Iterator iter = avpList.iterator(); iter.hasNext();)
		{
			newLength += ((Avp) iter.next()).getTotalSize();
		}
		super.setMessageLength(newLength);
	}

	public void setPriority(int priority)
	{
		myPriority = priority;
	}

	public int getPriority()
	{
		return myPriority;
	}

	public static void setDefaultTimeout(long timeout)
	{
		defaultTimeout = timeout;
	}

	public void removeAll(int avpCode, int vendorId)
	{
		// Matches are collected into an array first so the list is not changed while it is being
		// iterated; each remove also recomputes the length.
		Avp[] matching = getAvps(avpCode, vendorId);
		if (matching == null)
			return;

		Iterator iter = Arrays.asList(matching).iterator();
		while (iter.hasNext())
		{
			Avp matchingAVP = (Avp) iter.next();
			remove(matchingAVP);
		}
		recomputeMessageLength();
	}
}
