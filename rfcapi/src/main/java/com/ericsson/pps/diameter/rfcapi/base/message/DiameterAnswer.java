package com.ericsson.pps.diameter.rfcapi.base.message;

import com.ericsson.pps.diameter.rfcapi.base.DiameterStack;
import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;
import com.ericsson.pps.diameter.rfcapi.base.avp.ErrorReportingHostAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.FailedAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.OriginHostAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.OriginRealmAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.ProxyInfoAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.ResultCodeAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.ProxyInfo;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Wraps one answer DiameterMessage and forwards every List operation to it, so changes made
 * through this object change that message.
 */
public class DiameterAnswer implements List {
	
	private DiameterMessage myAnswer;

	/**
	 * Only a message with the request bit cleared is accepted; a request is rejected with
	 * BadMessageException.
	 */
	public DiameterAnswer( DiameterMessage msg) throws BadMessageException {
		if ( !msg.isRequest())
			myAnswer=msg;
		else
			throw new BadMessageException( msg, "Message is not an answer");
	}
	/**
	 * Creates an answer that is associated to a request
	 * @param request Request message that is answered
	 * @param resultCode Result code of the answer
	 */
	public DiameterAnswer( DiameterRequest request, long resultCode) {
		// Only the header is copied from the request, so it has no AVPs; the request and
		// retransmit bits are then cleared to mark it as an answer.
		myAnswer = request.getDiameterMessage().copyHeader();
		myAnswer.setRequestBit( false);
		myAnswer.setRetransmitBit( false);
		// Failures while copying Proxy-Info are ignored so an answer is still built.
		try {
			setProxyInfoList( request.getProxyInfoList());
		} 
		catch (Exception e) { }
		// Result codes 3000 to 3999 set the E bit, e.g. 3002 / 1000 is 3, but 2001 / 1000 is 2.
		if ( resultCode/1000==3)
			myAnswer.setErrorBit( true);	
		setResultCode( resultCode);
		setOriginHostId();
		setOriginRealm();
		// When timestamps are on, every AVP with code 193 and vendor 193 is copied from the
		// request.
		if (getDiameterStack().peerManager.setTimestamps) {
			Avp[] timestamps = request.getAvps(193, 193);
			for (Avp timestamp : timestamps) {
				add(timestamp);
			}
		}

		// The length is recomputed last so it counts every AVP added above.
		recomputeMessageLength();
	}
	public DiameterStack getDiameterStack() {
		return myAnswer.getDiameterStack();
	}
	public DiameterMessage getDiameterMessage() {
		return myAnswer;
	}
	/**
	 * Returns the command code of this answer
	 * @return command code
	 */
	public int getCommandCode() {
		return myAnswer.getCommandCode();
	}
    /**
     * Returns the application id of this answer
     * @return application id
     */
    public int getApplicationId() {
    	return myAnswer.getApplicationId();
    }
    /**
	 * Adds a Failed-AVP to answer, see RFC 3588. 
	 * @param failedValue AVP that caused the failure.
	 */
	public void addFailedAvp( com.ericsson.pps.diameter.rfcapi.base.avp.Avp failedValue) {
		// AVP code 279 is Failed-AVP; an existing one gains a new sub-AVP, so only one Failed-AVP
		// is kept.
		Avp avp = getAvp( 279);
		if ( avp!=null) {
	     	avp.addSubAvp( failedValue);			
	     	// The length is recomputed after addSubAvp, which changes the size of the nested AVP.
	     	recomputeMessageLength();
		}
		else {
			FailedAvp failedAvp = new FailedAvp();
			failedAvp.setValue( failedValue);
			add( failedAvp);
		}
	}
	/**
	 * Sends the response
	 */
	public void send() {
		// BadMessageException, NoRouteException, AvpDataException and IOException are all ignored,
		// so the caller cannot know whether the answer was sent.
		try {
			myAnswer.send();
		} catch (BadMessageException | NoRouteException | AvpDataException | IOException e) {
			// send failures are ignored
		}
	}
	private void setResultCode( long resultCode) {
		add( new ResultCodeAvp( resultCode));
	}
	private void setOriginHostId() {
		byte[] ipAddr = myAnswer.getDiameterStack().ownPeerInfo.getDiameterIdentityAsByteArray();
		add( new OriginHostAvp( ipAddr));
	}
    private void setOriginRealm() {
     	byte[] realm = myAnswer.getDiameterStack().ownPeerInfo.getRealmAsByteArray();
     	add( new OriginRealmAvp( realm));
    } 	
	/**
	 * Removes all Error Reporting Host Avps
	 */
    public void removeErrorReportingHost() {
    	myAnswer.removeAll( new ErrorReportingHostAvp());	
    }
	/**
	 * Sets the Error Reporting Host. Updates the existing Error Reporting Host Avp, or adds a new one with passed data if none exists.
	 * @param erh The Error Reporting Host.
	 */
    public void setErrorReportingHost( String erh) {
     	Avp avp = new ErrorReportingHostAvp();
     	Avp oldAvp = getAvp( avp);
     	if ( oldAvp!=null) {
     		oldAvp.setData( erh);
     		// The data of the existing AVP was changed in place, so the message length must be
     		// recomputed.
     		myAnswer.recomputeMessageLength();
     	}
     	else {
     		avp.setData( erh);
     		myAnswer.add( avp);
     	}
    }
	/**
	 * Get the Error Reporting Host from a message
	 * @return The Error Reporting Host
	 * @throws AvpDataException if error reporting host not found
	 */
    public String getErrorReportingHost() throws AvpDataException {
       	try {
        		// A missing AVP makes getAvp return null; the resulting NullPointerException is
        		// turned into AvpDataException.
        		return myAnswer.getAvp( new ErrorReportingHostAvp()).getAsUTF8String();
         		}
       	catch( NullPointerException e) { throw new AvpDataException("No Error-Reporting-Host Avp found");}
       	catch( Exception e) { throw new AvpDataException("Exception caught: "+e);}    	    	 
    }
	/**
	 * Gets the Result Code from a message. There must be at most one Result Code Avp per message.
	 * @return The Result Code
	 * @throws AvpDataException if Result Code was not found
	 */
    public int getResultCode() throws AvpDataException {
       	try {
        		// Only the first Result-Code AVP is read; a missing one raises AvpDataException.
        		return myAnswer.getAvp( new ResultCodeAvp()).getAsInt();
        	}
       	catch( NullPointerException e) { throw new AvpDataException("No Result-Code Avp found");}
       	catch( Exception e) { throw new AvpDataException("Exception caught: "+e);}    	 
    }
	/**
	 * Remove all Proxy-Info AVPs for messages
	 */
    public void removeProxyInfo() {
    	myAnswer.removeAll( new ProxyInfoAvp());	
    }
    /**
     * Adds a proxyinfo-avp to message
     * @param pi ProxyInfo to be added
     */
    public void addProxyInfo( ProxyInfo pi) {
        myAnswer.add( new ProxyInfoAvp( pi));
    }
	/**
	 * Sets Proxy-Info AVPs. Removes all Proxy-Info Avps and adds new Avps from List<ProxyInfo>
	 * @param pil List with proxy info avps
	 */
    public void setProxyInfoList( List<ProxyInfo> pil) {
    	// Existing Proxy-Info AVPs are always removed first; a null list leaves the answer with
    	// none.
    	myAnswer.removeAll( new ProxyInfoAvp());
    	if ( pil!=null) {
	    	// Proxy-Info AVPs are added in list order, so the order from the request is kept.
	    	for ( ProxyInfo pi : pil)
	    		myAnswer.add( new ProxyInfoAvp( pi));    		
    	}
    }
	/**
	 * Gets ordered List of ProxyInfo from message
	 * @return ordered list with proxy-info
	 * @throws AvpDataException When the "Proxy-Info" AVP cannot be constructed
	 */
    public List<ProxyInfo> getProxyInfoList() throws AvpDataException {
       	return ProxyInfoAvp.getProxyInfoList( myAnswer);
    }
    
    public void setData ( byte[] data) {
    	myAnswer.setData(data);
    }

    public byte[] getData() {
		return myAnswer.getData();
    }
    

    public Avp[] getAvps(int avpCode) {
    	return myAnswer.getAvps(avpCode);
    }

    public Avp[] getAvps(int avpCode, int vendorId) {
    	return myAnswer.getAvps(avpCode, vendorId);
    }
    
    public Avp[] getAvps( Avp avp) {
    	return myAnswer.getAvps( avp);
    }
    
	/**
	 * Returns the first AVP with defined AVP code contained in this answer.
	 * @param avpCode AVP code to be searched for.
     * @return first matching Avp or <code>null</code> if no Avp was found 
	 */
	public Avp getAvp(int avpCode) {
    	 return myAnswer.getAvp(avpCode);
    }
    
	/**
	 * Returns the first AVP with defined AVP code and vendor id contained in this answer.
	 * @param avpCode AVP code to be searched for.
	 * @param vendorId Vendor id
     * @return first matching Avp or null if no Avp was found 
	 */
	public final Avp getAvp(int avpCode, int vendorId) {
    	return myAnswer.getAvp(avpCode, vendorId);
    }

    
	/**
	 * Returns the first AVP with defined AVP code and vendor id contained in this answer.
	 * @param key Instance of AVP (only AVP code and vendor id are used by this method)
	 * @return first matching Avp or null if no Avp was found 
	 */
    public Avp getAvp( Avp key) {
    	return myAnswer.getAvp( key);
    }

	/**
	 * Returns the first AVP with defined AVP code and vendor id contained in this answer.
	 * @param key Instance of AVP (only AVP code and vendor id are used by this method)
	 * @param recursive Flag indicating if the Avp tree structure is to be searched recursively.
	 * @return first matching Avp or null if no Avp was found 
	 */
    public Avp getAvp( Avp key, boolean recursive) {
    	return myAnswer.getAvp( key, recursive);
    }

    
	/**
	 * Returns a List of {@link Avp}s contained in this answer.
	 * @return List of Avps contained in this answer
	 */
    public List<Avp> getAvps() {
        return myAnswer.getAvps();
    }
    	

	public List<Avp> setAvps( Collection c) {
		return myAnswer.setAvps( c);
	}
	
	public int indexOf(Object o) {
		return myAnswer.indexOf(o);
	}
	public int lastIndexOf(Object o) {
		return myAnswer.lastIndexOf(o);
	}
	public boolean addAll( int i, Collection c) {
		return myAnswer.addAll( i,  c);
	}
	public boolean addAll( Collection c) {
		return myAnswer.addAll( c);
	}
	public boolean add(Object o) {
		return myAnswer.add( o);
	}
	public void add( int i, Object o) {
		myAnswer.add( i, o);
	}
	public Object get(int index) {
		return myAnswer.get( index);
	}
	public boolean contains(Object o) {
		return myAnswer.contains( o);
	}
	public int size() {
		return myAnswer.size();
	}
	public Object[] toArray( Object[] array) {
		return myAnswer.toArray( array);
	}
	public Object[] toArray() {
		return myAnswer.toArray();
	}
	public Iterator<Avp> iterator() {
		return myAnswer.iterator();
	}
	public boolean remove(Object o) {
		return myAnswer.remove( o);
	}
	public Object remove(int index) {
		return myAnswer.remove( index);
	}
	public void clear() {
		myAnswer.clear();
	}
	public boolean isEmpty() {
	    return myAnswer.isEmpty();
	}
	public Object set(int index, Object element) {
		return myAnswer.set( index, element);
	}
	
	public boolean containsAll(Collection collection) {
		return myAnswer.containsAll( collection);
	}
	public boolean removeAll(Collection collection) {
		return myAnswer.removeAll( collection);
	}

	/**
	 * Removes all AVPs between the provided indices
	 * @param from The lower bound. This value is included in the interval
	 * @param to The upper bound. This value is not included in the interval
	 */
    public void removeAll( int from, int to) {
    	myAnswer.removeAll( from, to);
    }
    
	/**
	 * Removes all Avps whose avp code and vendor id corresponds to that of the key. This method does NOT search the hierarchical group structure.
     * @param key An avp instance used as a key for avp removal. Only Avp code and vendor id are used by this method.
	 */
    public void removeAll( Avp key) {
    	myAnswer.removeAll( key);
    }
    
	public boolean retainAll(Collection collection) {
		return myAnswer.retainAll( collection);
	}

	public List<Avp> subList( int fromIndex, int toIndex) {
		return myAnswer.subList( fromIndex, toIndex);
	}
	public ListIterator<Avp> listIterator() {
		return myAnswer.listIterator();
	}
	public ListIterator<Avp> listIterator( int index) {
		return myAnswer.listIterator( index);
	}

	public void recomputeMessageLength() {
		myAnswer.recomputeMessageLength();
	}
}
