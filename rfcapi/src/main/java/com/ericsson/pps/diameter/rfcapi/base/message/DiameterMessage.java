/*
 * Models a Diameter message as an ordered list of AVPs and keeps three things in step: the AVP
 * list, the message length in the header, and cached copies of a few base AVPs such as Result-Code
 * and the application id. Messages are built by adding AVPs, or decoded by readMessage, which
 * reads the header and then adds AVPs until the declared length is reached. A request is sent
 * either by blocking on a one-item Slot until setAnswerMessage fills it, or by registering a
 * listener and a delayed timeout task on the stack's peer manager. In the listener case, the
 * timeout task and setAnswerMessage both lock the message, and the ANSWERED status decides which
 * one reports to the listener.
 */
package com.ericsson.pps.diameter.rfcapi.base.message;

import EDU.oswego.cs.dl.util.concurrent.Slot;

import com.ericsson.pps.diameter.rfcapi.base.DiameterStack;
import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;
import com.ericsson.pps.diameter.rfcapi.base.avp.OriginHostAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.VendorSpecificApplicationIdAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.ApplicationId;
import com.ericsson.pps.diameter.rfcapi.base.impl.message.DiameterAbstractMessage;
import com.ericsson.pps.diameter.rfcapi.base.impl.message.TimeoutHandler;
import com.ericsson.pps.diameter.rfcapi.base.impl.peer.PeerInfo;
import com.ericsson.pps.diameter.rfcapi.util.DiameterLogger;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.UnknownServiceException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * This is the representation of the Diameter Message in any Diameter
 * Server / Client application.  Extends <code>DiameterAbstractMessage</code>
 * and <code>java.util.List</code>.<br>
 * List implementation holds AVPs in the order they were <code>add</code>ed
 * <br>
 * Do not use any of the unsupported <code>java.util.List</code> methods
 *<br><br>
 * This class is not thread safe.
 *
 */
public class DiameterMessage extends DiameterAbstractMessage implements List {
	private final static DiameterLogger logger = DiameterLogger.getLogger("com.ericsson.pps.diameter.rfcapi.base");
	/**
	 * Read only when a message is constructed, so setDefaultTimeout affects messages created
	 * afterwards, not existing ones. Value is in milliseconds.
	 */
	private static long defaultTimeout = 60*1000;  //60 seconds
	
	/** AVP List */
    private List<Avp> avpList = new LinkedList<Avp>();
    
    /**
     * Hands the answer from setAnswerMessage to the thread blocked in send(); used only when no
     * listener is registered.
     */
    private Slot myAnswer = new Slot();
    private long myTimeout = defaultTimeout;
    
    /**
     * Set to SENT or NOT_SENT from outside through setMessageSent and setMessageNotSent, and set
     * to ANSWERED by setAnswerMessage; the timeout task reads it under the message lock.
     */
    private Status myStatus = Status.NOT_SENT;
    private boolean timedOut = false;
    
    /**
     * Called with myHandlerObject when a request gets no answer in time.
     */
    private TimeoutHandler myHandler;
    private Object myHandlerObject;

	/**
	 * Only stored and returned here.
	 */
	private int myPriority = 10;
	
	private PeerInfo myPeerInfo = null;
	
	/**
	 * Handle returned by addDelayedTask, kept so the timeout task can be cancelled when an answer
	 * arrives or sending fails.
	 */
	private Object myTaskId = null;
	/**
	 * When non-null, answers go to this listener instead of into myAnswer.
	 */
	private DiameterMessageListener myListener = null;

	/**
	 * Filled lazily by getDuplicationKey and carried over by the copy constructor.
	 */
	String myDuplicationKey = null;
	
	boolean isExternal = false;
	private boolean isRedirected = false;
	
	/**
	 * These four fields are filled by cacheAvp whenever a matching base AVP is added, so each
	 * holds the most recently cached match.
	 */
	private ApplicationId myApplicationId = null;
	private Avp myDestinationRealm = null;
	private Avp myDestinationHost = null;
	private Avp myResultCode = null;
	
    
    /**
     * Creates an instance of a message or answer.
     * 
     * @param commandCode the command code 
     */
    public DiameterMessage( final int commandCode ) {
		super( commandCode );
    }
    
    public DiameterMessage( final int commandCode , boolean request ) {
		super( commandCode, request );
    }
    
    /** Copy constructor - copies all property of the given message 
     * to be cloned
	 */
    public DiameterMessage( final DiameterMessage messageToBeCloned ) {
    	// Of this class's own fields, only the duplication key is copied; status, timeout,
    	// listener, handler and peer info start at their defaults.
    	super( messageToBeCloned );    	
  
    	myDuplicationKey = messageToBeCloned.myDuplicationKey;
    	
        // set the header length to 20, all further additions to this message
    	// will recompute the length (calls add() )
        setMessageLength( 20 );
        // Each AVP is duplicated with the Avp copy constructor, so the copy does not share AVP
        // objects with the source.
        for ( Avp avp : messageToBeCloned.avpList) {
        	//use add() method as it computes message length after AVP addition
        	// and also add avp to internal cache
        	this.add( new Avp( avp ) ); 
        }                
    }    
    
    /** Creates a Diameter Message with the same header information
     * as the current message.
     * Message will have: Application Id, flags, version, hop id;
     * end-to-end id; peer info; command code.
     * 
     * @return New Diameter Message
     */
    public DiameterMessage copyHeader() {
        // Built as a non-request and holds no AVPs, so its length stays at the 20-byte header
        // until AVPs are added; the flags are then copied unchanged from this message.
        DiameterMessage newMessage = new DiameterMessage( this.getCommandCode(), false );
        
        newMessage.setDiameterStack( myDiameterStack );
        newMessage.setApplicationId( this.getApplicationId() );
        newMessage.setEndId( this.getEndId() );
        newMessage.setHopId( this.getHopId() );
        newMessage.setVersion( this.getVersion() );
        newMessage.setFlags( this.getFlags() );
        newMessage.setPeerInfo( this.getPeerInfo() );
        
        return newMessage;
    }
    
    /**
     * Reads a <code>DiameterMessage</code> from the given stream.
     * 
     * @return a <code>DiameterMessage</code>.
     * 
     * @throws AvpDataException thrown if AVP decoding failed
     * @throws EOFException if EOF received
     * @throws IOException if Input stream error occurs
     */
    public static DiameterMessage readMessage( final DiameterStack diameterStack, final DataInputStream in ) throws EOFException, AvpDataException, IOException {
    	// Command code 0 is a placeholder that readHeader overwrites.
    	DiameterMessage message = new DiameterMessage(0,false);
    	
        message.setDiameterStack( diameterStack );
        
    	DiameterAbstractMessage.readHeader( diameterStack, in, message );    	    	        	
        
        // readHeader sets the length declared on the wire; it is saved here because clear() resets
        // the length to 20.
        final int messageLength = message.getMessageLength();
        //empty the avp list so it can be modified
        message.clear();
        // Each add grows the length by one AVP's total size. Example: declared 60, AVPs of 24 and
        // 16 bytes give 20, 44, 60 and the loop stops.
        while ( message.getMessageLength() < messageLength ) {
        	final Avp newAvp = Avp.readAvp( in );

        	//use add() method as it computes message length after AVP addition
        	message.add ( newAvp );        
        }
						
        // The loop can overshoot: with declared 60 and a third AVP making 64, the loop ends at 64
        // and this check rejects the message.
        if ( message.getMessageLength() != messageLength ) 
            throw new AvpDataException("Expected " + messageLength + 
                    "bytes, but read " + message.getMessageLength() + " bytes!");
        
        return message;				    	
    }
    
    
    /**
     * Reads a {@link DiameterMessage} from the given byte array.
     * 
     * @return a {@link DiameterMessage}.
     * 
     * @throws AvpDataException
     */
    public static DiameterMessage readMessage( final DiameterStack diameterStack, final byte[] data, final int totalLength ) throws AvpDataException {
    	DiameterMessage message = new DiameterMessage( 0, false );
    	
        message.setDiameterStack( diameterStack );
        
    	/* read the header */        
    	DiameterAbstractMessage.readHeader(diameterStack, data, totalLength, message);

    	// AVPs begin right after the 20-byte header.
    	int offset = 20;
        //empty the avp list so it can be modified        
        message.clear();
		while ( offset < totalLength ) {

            Avp avp = Avp.readAvp( data, offset );
            
            //use add() method as it computes message length after AVP addition
            message.add( avp );
            
            // Advances by the same total size that add() adds to the length, so offset and message
            // length move together.
            offset += avp.getTotalSize();
        }        
        return message;				    	
    }
    
    /**
     * Only AVPs with vendor id 0 or -1 are cached. All three application id AVPs write the same
     * field, so whichever came last wins. An AvpDataException leaves the earlier cached value
     * unchanged.
     */
    private void cacheAvp( final Avp avp ) {
    	try {
			if (  ( avp.getVendorId() == 0 ) ||
				  ( avp.getVendorId() == -1 ) ) {
				switch ( avp.getAvpCode() ) {
				case 258 : // Auth-Application-Id
				{
					// Auth-Application-Id goes into the third constructor argument and
					// Acct-Application-Id into the second; the other arguments are 0.
					myApplicationId = new ApplicationId( 0L, 0L, avp.getAsUint() );
					break;
				}
				case 259 : // Acct-Application-Id
				{
					myApplicationId = new ApplicationId( 0L, avp.getAsUint(), 0L );
					break;
				}		
				case 260 : // Vendor-Specific-Application-Id
				{
					myApplicationId = VendorSpecificApplicationIdAvp.getValue( avp.getData() ); 					
					break;
				}		
				case 268 : // Result-Code
				{
					//TODO: prehaps we should do RC caching for experimental results as well?
					myResultCode = avp;
					break;
				}
				case 283 : // Destination-Realm
				{
					myDestinationRealm = avp;
					break;
				}
				case 293 : // Destination-Host
				{
					myDestinationHost = avp;
					break;
				}
				}
			}
		}
		catch ( AvpDataException adex ) {
			//avp not accessible
		}
    }
    
    /**
     * Writes the header first, which uses the message length kept current by add and remove, then
     * the AVPs in list order.
     */
    public void writeMessage( final DataOutputStream out ) throws IOException {
    	super.writeHeader( out );
        
        for ( Avp avp : avpList) {
            avp.writeAvp( out );
        }
                    
        out.flush();
    }
    /**
     * Sends the message. For a request, waits for the answer
     * until the message timeout expires.
     * 
     * @return the answer, or null if this message is an answer
     * or no answer arrived in time
     * 
     * @throws BadMessageException
     * @throws NoRouteException
     * @throws AvpDataException
     * @throws IOException
     */
    public DiameterMessage send() throws BadMessageException, NoRouteException, AvpDataException, IOException{
        //this might throw an exception
        myDiameterStack.peerManager.sendMessage( this );
        // Blocks up to myTimeout milliseconds; Slot.poll returns null when the time runs out.
        if ( isRequest() ) {
            DiameterMessage answer = null;
            try {
                answer = (DiameterMessage)myAnswer.poll( myTimeout );
            }
            //clear the interrupted flag
            catch( InterruptedException iex ) {/*empty block*/ }

            // A null answer is treated as a timeout, including when the wait was interrupted.
            if ( answer == null ) {
            	timedOut = true;
            	if ( myHandler != null ) {
            		myHandler.timedOut( this, myHandlerObject );
            	}
            }
            
            return answer;
        }
        else {
        	// Answers are recorded on the own peer, presumably so duplicate requests can be
        	// answered again.
        	myDiameterStack.ownPeer.storeDuplicateAnswer( this );        	
        	return null;
        } 
    }
    
    /**
     * Non-blocking send: the answer or a timeout is reported through the listener instead of being
     * returned.
     */
    public void send( final DiameterMessageListener listener ) throws BadMessageException, NoRouteException, AvpDataException, IOException {
    	// A request with no listener is dropped without being sent; an answer with no listener is
    	// still sent.
    	if (  ( listener == null ) && ( isRequest() ) )
    	{
    		//deliver message to the trashcan
            logger.debug("No listener registered - Request discarded");    		
    		return;
    	} 
    		
    	myListener = listener;
    	
        if ( isRequest() ) {
        	// The timeout task is registered before sending so myTaskId is already set if an
        	// answer arrives at once, letting setAnswerMessage cancel it.
        	myTaskId = myDiameterStack.peerManager.addDelayedTask( myTimeout, new Runnable(){
				public void run() {
		            //lock (implicitly) this Diameter Message
			        synchronized ( DiameterMessage.this ) {
			        	//status of message is not ANSWERED
			        	//and a timeout handler was registered
			        	//therefore we can simulate a timeout
			            if ( (myStatus != Status.ANSWERED) && (myHandler != null) ) {
			            	timedOut = true;
			            	myHandler.timedOut( DiameterMessage.this, myHandlerObject );
			                // Called while still holding the message lock, so setAnswerMessage
			                // cannot run during this callback.
			                myListener.processAnswer( null, DiameterMessage.this );
			            }
			        }
				                                		
				}
        	});
        	
        	try {
	        	myDiameterStack.peerManager.sendMessage( this );
	        }
	        catch ( BadMessageException bmex ) {
	        	// Each failure path cancels the pending timeout task before rethrowing, so a
	        	// request that was never sent does not time out later. UnknownServiceException is
	        	// a subclass of IOException and is handled the same way.
	        	myDiameterStack.peerManager.cancelDelayedTask( myTaskId );
	        	throw bmex;
	        }
	        catch ( NoRouteException nrex ) {
	        	myDiameterStack.peerManager.cancelDelayedTask( myTaskId );
	        	throw nrex;
	        }
	        catch ( UnknownServiceException usex) {
	        	myDiameterStack.peerManager.cancelDelayedTask( myTaskId );
	        	throw usex;
	        }
	        catch ( AvpDataException advex ) {
	        	myDiameterStack.peerManager.cancelDelayedTask( myTaskId );
	        	throw advex;
	        }
	        catch ( IOException ioex ) {
	        	myDiameterStack.peerManager.cancelDelayedTask( myTaskId );
	        	throw ioex;
	        }
        }
        else {
        	myDiameterStack.peerManager.sendMessage( this );        	
        }        
    }
    
    private static enum Status {
    	NOT_SENT, SENT, ANSWERED
    }
    
    public void setTimeoutHandler( final TimeoutHandler handler, final Object handlerObject ){
    	this.myHandler = handler;
    	this.myHandlerObject = handlerObject;
    }

    public void setMessageSent() {
    	myStatus = Status.SENT;
    }
    
    public void setMessageNotSent() {
    	myStatus = Status.NOT_SENT;
    }
    
	public void setMessageBuffered() {    	
	}
	
    public synchronized boolean isNotSent() {
    	// Synchronized like isTimedOut, so it reads the status and timedOut set by the timeout
    	// task under the same lock.
    	return (myStatus != Status.SENT) && (timedOut != true);
    }	
	
    public synchronized boolean isTimedOut() {
    	return timedOut;
    }	
    
    public synchronized boolean isBuffered() {
    	return false;
    }
    
    /**
     * Built as origin host followed by the end-to-end id in decimal, e.g. "host1" and 42 give
     * "host142". Requests take the host from their Origin-Host AVP and answers from the peer's
     * FQDN.
     */
    public String getDuplicationKey() {
		if (myDuplicationKey == null ) {
			try {
				int endId = getEndId();
				String originHost = null;
				if ( isRequest() ) {
		        	originHost = getAvp(new OriginHostAvp()).getAsUTF8String();
				}
				else {
					originHost = myPeerInfo.getFqdn();
				}
				myDuplicationKey = originHost + Integer.toString( endId );				
			}
			catch ( Exception e ) {
				//ignore exception				
			}
		}
		
    	return myDuplicationKey;
    }
    
    public synchronized void setAnswerMessage( final DiameterMessage answerMessage ) {
        // Marked ANSWERED under the lock, which stops a timeout task that runs later from also
        // reporting to the listener.
        myStatus = Status.ANSWERED;
        if ( myListener == null ) {
            try {
                //this might block forever!
                myAnswer.put( answerMessage );
            }
            //clear the interrupted flag
            catch ( InterruptedException iex ) {/* empty block*/ }     		
    	}
        else {
        	// A non-null myTaskId means send(listener) scheduled a timeout, which is cancelled
        	// before the listener is told.
        	if ( myTaskId != null ) myDiameterStack.peerManager.cancelDelayedTask( myTaskId );
        	myListener.processAnswer( answerMessage, this );
        }
    }
    
    @Override
    public void setData( final byte[] data ) {
        throw new UnsupportedOperationException("setData() does not work!");
    }

    /**
     * Returns only the encoded AVPs in list order, without the 20-byte header.
     */
    @Override
    public byte[] getData() {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream( byteOut );
        
        try {
            for ( Avp avp : avpList) {
                avp.writeAvp( out );
            }
        }
        catch ( IOException ioex ) {
            // A byte array stream should not fail, so any IOException is turned into an unchecked
            // exception.
            throw new RuntimeException("Writing to byte array failed!");
        }
        
        return byteOut.toByteArray();
    }
    
    /**
     * Matches on AVP code alone, whatever the vendor. One pass counts and a second fills the
     * array. Returns null, not an empty array, when nothing matches.
     */
    public Avp[] getAvps( final int avpCode ) {
        int count = 0;
        for ( Avp avp : avpList) {
            if ( avp.getAvpCode() == avpCode ) {
                count++;
            }
        }
        
        if ( count == 0 )
            return null;
        
        Avp[] returnValue = new Avp[count];
        int index = 0;
        for ( Avp avp : avpList) {
            if ( avp.getAvpCode() == avpCode ) {
                returnValue[index++] = avp;
            }
        }
        
        return returnValue;                	    	
    }
    
    public Avp[] getAvps( final int avpCode, final int vendorId ) {
        int count = 0;
        for ( Avp avp : avpList) {
            if ( ( avp.getAvpCode() == avpCode ) && ( avp.getVendorId() == vendorId ) ) {
                count++;
            }
        }
        
        if ( count == 0 )
            return null;
        
        Avp[] returnValue = new Avp[count];
        int index = 0;
        for ( Avp avp : avpList) {
            if ( ( avp.getAvpCode() == avpCode ) && ( avp.getVendorId() == vendorId ) ) {
                returnValue[index++] = avp;
            }
        }
        
        return returnValue;        	
    	
    }
    
    /**
     * Returns copies of the matches, each made through the template's class constructor that takes
     * an Avp, so they have the template's subtype. If any copy fails, the error is logged and null
     * is returned.
     */
    public Avp[] getAvps( final Avp avp ) {
        int avpCode = avp.getAvpCode();
        int vendorId = avp.getVendorId();        

        int count = 0;
        for ( Avp avp1 : avpList ) {
            if ( ( avp1.getAvpCode() == avpCode ) && ( avp1.getVendorId() == vendorId ) )
                count++;
        }
        
        if ( count == 0 ) return null;
        
        Avp[] returnValue = new Avp[count];
        try {
            int index = 0;
            for ( Avp avp1 : avpList ) {
                if ( ( avp1.getAvpCode() == avpCode ) && ( avp1.getVendorId() == vendorId ) ) {
                            Avp cachedValue = avp.getClass().getConstructor( Avp.class ).newInstance( avp1 );                            
                            returnValue[index++] = cachedValue;
                        }
                    }
        }
        catch ( Exception ex ) {
            logger.error("Excaption caught: " + ex );
            return null;
        }
        
        return returnValue;
    }
    
    /**
     * Returns the first match in list order, or null.
     */
    public final Avp getAvp( final int avpCode ) {
        for ( Avp avp : avpList ) {
            if ( avp.getAvpCode() == avpCode ) {
                return avp;
            }
        }
        
        return null;
    }
    
    public final Avp getAvp( final int avpCode, final int vendorId ) {

    	for ( Avp avp : avpList ) {
    		if ( ( avp.getAvpCode() == avpCode ) && ( avp.getVendorId() == vendorId ) ) {
    			return avp;
    		}
    	}

    	return null;
    }
    
    public Avp getAvp( final Avp avp ) {
        return getAvp( avp, false );
    }              

    /**
     * The template takes the found AVP's flags and data in both modes. With replace, the template
     * takes the found AVP's place in the list and is returned; otherwise the stored AVP is
     * returned and the list is unchanged.
     */
    public Avp getAvp( final Avp avp, boolean replace ) {
        int avpCode = avp.getAvpCode();
        int vendorId = avp.getVendorId();        

        for ( int index = 0; index < avpList.size(); index++ ) {
            Avp avp1 = avpList.get( index );
            if ( ( avp1.getAvpCode() == avpCode ) && ( avp1.getVendorId() == vendorId ) ) {
                avp.setFlags( avp1.getFlags() );
                avp.setData( avp1.getData() );
                if ( replace ) {
                    avpList.set( index, avp );
                    return avp;
                }
                else {
                    return avp1;
                }
            }
        }
        
        return null;
    }    
    
    public Avp getResultCodeAvp() {
    	return myResultCode;
    }

    public Avp getDestinationHostAvp() {
    	return myDestinationHost;
    }
    
    public Avp getDestinationRealmAvp() {
    	return myDestinationRealm;
    }
    
    public ApplicationId getApplicationIdAvp() {
    	return myApplicationId;
    }
    	
	public List<Avp> getAvps() {
		// Read-only view of the live list, so later changes to the message show through it.
		return Collections.unmodifiableList( avpList );		
	}

	/**
	 * Copies the collection into a new ArrayList, caches its AVPs, recomputes the length from
	 * scratch and returns the previous list.
	 */
	public List<Avp> setAvps( Collection avpCollection ) {
		List<Avp> oldAvps = avpList;
		avpList = new ArrayList<Avp >( avpCollection );
		for ( Avp avp : avpList ) {
			cacheAvp( avp );
		}

		recomputeMessageLength();
		return oldAvps;
	}    
	
	public void setPeerInfo( final PeerInfo peerInfo ) {
		this.myPeerInfo = peerInfo;
	}
	
	public PeerInfo getPeerInfo() {
		return myPeerInfo;
	}

	public int indexOf(Object object) {
		return avpList.indexOf( object );
	}

	public int lastIndexOf(Object object) {
		return avpList.lastIndexOf( object );
	}

	public boolean addAll(int index, Collection newAvpCollection) {
		// Re-caches every AVP in the list, not only the new ones, so the cached fields reflect the
		// last match in list order. The length is then rebuilt in full rather than added up.
		boolean retVal = avpList.addAll( index, newAvpCollection );
		for ( Avp avp : avpList ) {
			cacheAvp(avp);
		}
		recomputeMessageLength(); //compute message length since adding completed
		return retVal;
	}

	public boolean addAll(Collection newAvpCollection) {
		boolean retVal = avpList.addAll( newAvpCollection );
		for ( Avp avp : avpList ) {
			cacheAvp(avp);
		}
		recomputeMessageLength(); //compute message length since adding completed
		return retVal;
	}

	public boolean add(Object object) {        
		Avp avp = (Avp)object;
		
		// Length grows by the AVP's total size before it is appended; e.g. 20 plus a 12-byte AVP
		// gives 32.
		setMessageLength( avp.getTotalSize() + getMessageLength() );
		cacheAvp(avp);
		return avpList.add( avp );
	}
	public boolean add(Avp avp) {						
		setMessageLength( avp.getTotalSize() + getMessageLength() );
		cacheAvp(avp);
		return avpList.add( avp );
	}	

	public void add(int index, Object object) {
		Avp avp = (Avp)object;
		
		// The cache takes this AVP even when it is inserted ahead of an earlier match, so the
		// cache follows insertion order, not list position.
		avpList.add( index, avp );
		setMessageLength( avp.getTotalSize() + getMessageLength() );
		cacheAvp(avp);
	}

	public Object get(int index) {
		return avpList.get( index );
	}

	public boolean contains(Object object) {
		return avpList.contains( object );
	}

	public int size() {
		return avpList.size();
	}

	public Object[] toArray(Object[] types) {
		return avpList.toArray( types );
	}

	public Object[] toArray()     {
		return avpList.toArray();
	}

	public Iterator<Avp> iterator()                      {
		return avpList.iterator();
	}

	public boolean remove(Object object) {
		// The length is reduced only when an AVP was actually removed.
		if ( avpList.remove( object ) ) {
			setMessageLength( getMessageLength() - ((Avp)object).getTotalSize() );
			return true;
		}
		
		return false;
	}

	public Object remove(int index) {
		Avp avp = avpList.remove( index );
		setMessageLength( getMessageLength() - avp.getTotalSize() );
		
		return avp;
	}

	public void clear() {
		avpList.clear();
		// Resets the length to the bare 20-byte header. The cached AVP fields keep their values.
		setMessageLength( 20 );
	}

	public boolean isEmpty() {
		return avpList.isEmpty();
	}

	public Object set(int index, Object object) {                    
		Avp avp = (Avp)object;
		
		Avp oldAvp = avpList.set( index, avp );
		// Adjusts by the size difference; replacing a 16-byte AVP with a 24-byte one adds 8.
		setMessageLength( getMessageLength() + avp.getTotalSize() - oldAvp.getTotalSize() );
		cacheAvp(avp);
		
		return oldAvp;		
	}

	public boolean containsAll(Collection collection) {
		throw new UnsupportedOperationException("TBD");
	}

	public boolean removeAll(Collection collection) {
		throw new UnsupportedOperationException("TBD");
	}
	
	public void removeAll( final int avpCode, final int vendorId ) {
		Avp[] avpsToBeRemoved = getAvps( avpCode, vendorId );
		if ( avpsToBeRemoved == null ) return;
		// Removes each match through remove(Object), so the length is reduced for every one.
		for ( Avp avp : avpsToBeRemoved ) remove( avp );
	}

	public void removeAll( final Avp avpToBeRemoved ) {
		removeAll( avpToBeRemoved.getAvpCode(), avpToBeRemoved.getVendorId() );
	}
	
	public boolean retainAll(Collection collection) {
		throw new UnsupportedOperationException("TBD");
	}

	public List<Avp> subList(int fromIndex, int toIndex) {
		// A view of the underlying list, so changes made through it skip the length and cache
		// bookkeeping done by add and remove; recomputeMessageLength can bring the length back in
		// line.
		return avpList.subList( fromIndex, toIndex );
	}

	public ListIterator<Avp> listIterator() {
		return avpList.listIterator();
	}

	public ListIterator<Avp> listIterator(int index) {
		return avpList.listIterator( index );
	}
	    
	/**
	 * Rebuilds the length from the header plus every AVP; e.g. 20 + 12 + 16 = 48.
	 */
	public void recomputeMessageLength( ) {
		//start with the 20 byte message header
		int totalSize = 20;
		
		for ( Avp avp : avpList ) {
			totalSize += avp.getTotalSize();
		}
		
		super.setMessageLength( totalSize );
	}
    
	public void setPriority( final int priority ) {
		myPriority = priority;
	}
	
	public int getPriority( ) {
		return myPriority;
	} 
	
	
	public void setExternal() {
		isExternal = true;
	}
	
	public boolean isExternal() {
		return isExternal;
	}
	
	/**
	 * Milliseconds; also changes the value readable through getDefaultTimeout.
	 */
	public static void setDefaultTimeout( final long defaultTimeout ) {
		DiameterMessage.defaultTimeout = defaultTimeout;		
	}
	
	public static long getDefaultTimeout() {
		return defaultTimeout;		
	}
	
	public void redirected() {
		isRedirected = true;
	}
	
	public boolean isRedirected() {
		return isRedirected;
	}
}
