package com.ericsson.pps.diameter.rfcapi.base.message;

import com.ericsson.pps.diameter.rfcapi.base.DiameterStack;
import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;
import com.ericsson.pps.diameter.rfcapi.base.avp.DestinationHostAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.DestinationRealmAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.OriginHostAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.OriginRealmAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.ProxyInfoAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.RouteRecordAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.ProxyInfo;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.UnknownServiceException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * The DiameterRequest represents a request Diameter message. 
 */ 
public class DiameterRequest implements DiameterMessageListener, List
{
    /**
     * All List and AVP operations delegate to this message; the request keeps no AVPs of its own.
     */
    private DiameterMessage myRequest;
    /**
     * Set by send(DiameterAnswerListener) and called from processAnswer.
     */
    DiameterAnswerListener myListener = null;

    /**
     * Constructs a DiameterRequest with associated stack and given parameters.
     * 
     * @param stack
     *            The stack to associate with the request.
     * @param type
     *            The Diametertype for the request.
     * @param anApplicationId
     *            The application ID for the request.
     */
    public DiameterRequest(DiameterStack stack, int type, int anApplicationId)
    {
        // The stack must be set before the origin AVPs are added, because setOriginHostId and
        // setOriginRealm read ownPeerInfo from the message's stack.
        this.myRequest = new DiameterMessage(type);
        this.myRequest.setApplicationId(anApplicationId);
        this.myRequest.setDiameterStack(stack);
        this.myRequest.setRequestBit(true);
        // Origin-Host is added first so it sits at index 0 and Origin-Realm at index 1; the
        // setDestination methods rely on this when they insert at index 1.
        this.setOriginHostId();
        this.setOriginRealm();
        // Recomputed last, once both origin AVPs are in the message.
        this.recomputeMessageLength();
    }

    /**
     * Constructs a DiameterRequest from a given DiameterMessage.
     * 
     * @param aMessage
     *            The DiameterMessage to construct from.
     * @throws BadMessageException
     *             If the message is not a request.
     */
    public DiameterRequest(DiameterMessage aMessage) throws BadMessageException
    {
        // Only a message with the request bit set is accepted, and that same instance is wrapped;
        // its length is not recomputed.
        if (aMessage.isRequest())
        {
            this.myRequest = aMessage;
        } else
        {
            throw new BadMessageException(aMessage,
                "Diameter message is not a request");
        }
    }

    /**
     * Constructs a diameterrequest from the given diameterrequest
     * 
     */
    public DiameterRequest(DiameterRequest aMessage)
        throws BadMessageException
    {
        // The other request's listener is not carried over, so myListener stays null until
        // send(listener) is called on this copy.
        this.myRequest = new DiameterMessage(aMessage.myRequest);
    }

    /**
     * Set the Diameter application ID.
     * 
     */
    public void setApplicationId(int anApplicationId)
    {
        this.myRequest.setApplicationId(anApplicationId);
    }

    /**
     * Get the associated DiameterStack.
     * 
     */
    public DiameterStack getDiameterStack()
    {
        return this.myRequest.getDiameterStack();
    }

    /**
     * Get the wrapped DiameterMessage.
     * 
     */
    public DiameterMessage getDiameterMessage()
    {
        return this.myRequest;
    }

    /**
     * Get the command code of the wrapped Diameter message.
     * 
     */
    public int getCommandCode()
    {
        return this.myRequest.getCommandCode();
    }

    /**
     * Get the Diameter application ID.
     * 
     */
    public int getApplicationId()
    {
        return this.myRequest.getApplicationId();
    }

    /**
     * Create an answer linked to the request.
     * 
     */
    public DiameterAnswer createAnswer(long aResultCode)
    {
        // The answer is built from this request, which is passed in as its source.
        return new DiameterAnswer(this, aResultCode);
    }

    /**
     * Requests this message to be sent and waits for the answer.
     * 
     * @return The answer.
     * A null pointer ("null") is returned if no answer message was received for this
     * request.
     * @throws NoRouteException
     *             If a suitable route was not found for this Diameter message.
     * @throws URISyntaxException
     *             If a wrong format was supplied for the destination host and/or realm URI.
     * @throws BadMessageException
     *             if the message is malformed.
     * @throws AvpDataException
     *             if AVP data in the message is invalid.
     * @throws IOException
     *             if an exception occurs while while writing to or receiving from the peer.
     */
    public DiameterAnswer send() throws BadMessageException,
        NoRouteException, URISyntaxException, UnknownServiceException,
        AvpDataException, IOException
    {
        // Send message and wait for the answer.
        DiameterMessage aDiameterMessage = this.myRequest.send();
        // A null message means no answer was received, so null is returned instead of an answer
        // object.
        if (aDiameterMessage != null)
        {
            return new DiameterAnswer(aDiameterMessage);
        } else
        {
            return null;
        }
    }

    /**
     * Asynchronous send: this request registers itself as the message listener, and processAnswer
     * forwards the answer to aListener.
     */
    public void send(DiameterAnswerListener aListener)
        throws BadMessageException, NoRouteException, URISyntaxException,
        UnknownServiceException, AvpDataException, IOException
    {
        // Stored before sending so that an answer delivered to processAnswer finds this listener.
        myListener = aListener;
        this.myRequest.send(this);
    }

    private void setOriginHostId()
    {
        // Requires the message to already have a stack; the identity comes from the stack's own
        // peer info.
        String identity = this.myRequest.getDiameterStack().ownPeerInfo
            .getDiameterIdentity();
        this.add(new OriginHostAvp(identity));
    }

    private void setOriginRealm()
    {
        String realm = this.myRequest.getDiameterStack().ownPeerInfo
            .getRealm();
        this.add(new OriginRealmAvp(realm));
    }

    /**
     * Sets the destination realm.
     * 
     * @param aRealm
     *            The realm.
     */
    public void setDestinationRealm(String aRealm)
    {
        // The new AVP also serves as the match template for finding an existing Destination-Realm.
        final DestinationRealmAvp template = new DestinationRealmAvp();
        final Avp realmAvp = this.getAvp(template);

        if (realmAvp != null)
        {
            // An existing AVP is updated in place, so the message never gets a second
            // Destination-Realm.
            realmAvp.setData(aRealm);
        } else
        {
            template.setValue(aRealm);
            // After the constructor the size is 2 (Origin-Host, Origin-Realm), so the realm goes
            // to index 1, between them. With 0 or 1 AVPs it is appended instead.
            if (this.myRequest.size() > 1)
            {
                /*
                 * places the AVP at the second position in the collection, right after the Origin-Host AVP at index 0.
                 */
                this.add(1, template);
            } else
            {
                add(template);
            }
        }
        // Recomputed because an AVP was either added or had its data changed.
        this.recomputeMessageLength();
    }

    /**
     * @return The destination realm.
     */
    public String getDestinationRealm() throws AvpDataException
    {
        final Avp template = new DestinationRealmAvp();
        String realmAvp = null;

        if (this.getAvp(template) != null)
        {
            realmAvp = ((DestinationRealmAvp) template).getValue();
        }
        return realmAvp;
    }

    /**
     * Sets the destination host
     * 
     * @param aHost
     *            The destination host.
     */
    public void setDestinationHost(String aHost)
    {
        Avp template = new DestinationHostAvp();
        Avp hostAvp = this.getAvp(template);

        if (hostAvp != null)
        {
            hostAvp.setData(aHost);
        } else
        {
            ((DestinationHostAvp) template).setValue(aHost);
            // If both destination AVPs are inserted this way, the one set later takes index 1 and
            // pushes the earlier one to index 2.
            if (this.myRequest.size() >= 2)
                /*
                 * places the AVP at the second position in the collection, right after the Origin-Host AVP at index 0.
                 */
                this.add(1, template);
            else
            {
                this.add(template);
            }
        }
        this.recomputeMessageLength();
    }

    /**
     * @return The destination host
     */
    public String getDestinationHost() throws AvpDataException
    {
        final Avp template = new DestinationHostAvp();
        final Avp hostAvp = this.getAvp(template);

        if (hostAvp != null)
        {
            return ((DestinationHostAvp) template).getValue();
        } else
        {
            return null;
        }
    }

    /**
     * Remove every record-routes
     */
    public void removeRouteRecord()
    {
        // Removes every AVP matching the Route-Record template. Unlike setDestinationRealm, this
        // does not recompute the message length.
        this.myRequest.removeAll(new RouteRecordAvp());
    }

    /**
     * Add a route record to the end of the list of already defined route records in this message 
     */
    public void addRouteRecord(String aRoute)
    {
        Avp newRouteRecord = new RouteRecordAvp(aRoute);
        // Appended at the end of the whole message, not grouped with earlier Route-Record AVPs.
        myRequest.add(newRouteRecord);
    }

    /**
     * Set the given list as the list of route records 
     */
    public void setRouteRecordList(List<String> routesList)
    {
        // Existing Route-Records are removed first, so the list replaces them rather than adding
        // to them. An empty list leaves none.
        myRequest.removeAll(new RouteRecordAvp());

        // Routes are added in list order, each at the end of the message.
        for (String routeString : routesList)
        {
            Avp newRouteRecord = new RouteRecordAvp(routeString);
            myRequest.add(newRouteRecord);
        }
    }

    /**
     * @return All route records.
     * @throws AvpDataException 
     */
    public List<String> getRouteRecordList() throws AvpDataException
    {
        Avp[] routes = null;
        // Any exception from the lookup yields null, just as a null result does. Callers can
        // therefore tell a failed lookup (null) from no routes (empty list).
        try
        {
            routes = this.myRequest.getAvps(new RouteRecordAvp());
        } catch (NullPointerException e)
        {
        	return null;
        } catch (Exception e)
        {
        	return null;
        }

        if (routes == null)
        {
            return null;
        }

        LinkedList<String> routeList = new LinkedList<String>();

        if (routes.length >= 1)
        {
            for (Avp route : routes)
            {
                // Each route is read as a UTF-8 string in message order.
                routeList.add(route.getAsUTF8String());
            }
        }

        return routeList;
    }

    /**
     * Remove every proxy-info AVPs
     */
    public void removeProxyInfo()
    {
        this.myRequest.removeAll(new ProxyInfoAvp());
    }

    /**
     * Add a proxy-info to the end of the list of already defined proxy-info in this message
     */
    public void addProxyInfo(ProxyInfo proxyInfo)
    {
        Avp newProxyInfo = new ProxyInfoAvp(proxyInfo);
        myRequest.add(newProxyInfo);
    }

    /**
     * Set a given list as the list of proxy-info AVP in this message
     */
    public void setProxyInfoList(List<ProxyInfo> proxyInfoList)
    {
        Avp newProxyInfo;
        // As with Route-Records, the existing Proxy-Info AVPs are replaced and not merged.
        myRequest.removeAll(new ProxyInfoAvp());

        for (ProxyInfo proxyInfo : proxyInfoList)
        {
            newProxyInfo = new ProxyInfoAvp(proxyInfo);
            myRequest.add(newProxyInfo);
        }

    }

    /**
     * @return All proxy-info AVPs
     */
    public List<ProxyInfo> getProxyInfoList()
    {
        return ProxyInfoAvp.getProxyInfoList(myRequest);
    }

    /**
     * Set the data for this request.
     * 
     * @param aData
     *            The data.
     */
    public void setData(byte[] aData)
    {
        this.myRequest.setData(aData);
    }

    /**
     * @return The data for this request.
     */
    public byte[] getData()
    {
        return this.myRequest.getData();
    }

    /**
     * @param type The type (code) of Avp to retrieve.
     * @return All instances of the type in this Diameter request.
     */
    public Avp[] getAvps(int type)
    {
        return this.myRequest.getAvps(type);
    }

    /**
     * @param type The type (code) of Avp to retrieve.
     * @param aVendorId The vendor id.
     * @return All instances of the type in this Diameter request.
     */
    public Avp[] getAvps(int type, int aVendorId)
    {
        return this.myRequest.getAvps(type, aVendorId);
    }

    /**
     * @return The AVPs that match the template
     */
    public Avp[] getAvps(Avp aTemplate)
    {
        return this.myRequest.getAvps(aTemplate);
    }

    /**
     * @return The first instance of the AVP type
     */
    public Avp getAvp(int type)
    {
        return this.myRequest.getAvp(type);
    }

    /**
     * @param type        The type of AVP to fetch.
     * @param aVendorId   The vendor-id of AVP to fetch.
     * @return The AVP fetched by type and vendorId.
     */
    public final Avp getAvp(int type, int aVendorId)
    {
        return this.myRequest.getAvp(type, aVendorId);
    }

    /**
     * @return The first instance of the AVP type
     */
    public Avp getAvp(Avp aTemplate)
    {
        return this.myRequest.getAvp(aTemplate);
    }

    /**
     * @param aTemplate The template of the AVP to fetch.
     * @param deep If true, then grouped AVPs will also be searched.
     * @return The first AVP matching the template.
     */
    public Avp getAvp(Avp aTemplate, boolean deep)
    {
        return this.myRequest.getAvp(aTemplate, deep);
    }

    /**
     * @return All AVPs in this Diameter request.
     */
    public List<Avp> getAvps()
    {
        return this.myRequest.getAvps();
    }

    /**
     * Set all AVPs in this Diameter request.
     */
    public List<Avp> setAvps(Collection<Avp> aCollection)
    {
        return this.myRequest.setAvps(aCollection);
    }

    ///////////////////////////////////////////////////////
    // Implementation of java.util.List
    ///////////////////////////////////////////////////////

    /**
     * java.util.List compliant method.
     * 
     */
    public int indexOf(Object o)
    {
        return this.myRequest.indexOf(o);
    }

    /**
     * java.util.List compliant method.
     * 
     */
    public int lastIndexOf(Object o)
    {
        return this.myRequest.lastIndexOf(o);
    }

    /**
     * java.util.List compliant method.
     * 
     */
    public boolean addAll(int index, Collection c)
    {
        return this.myRequest.addAll(index, c);
    }

    /**
     * java.util.List compliant method.
     * 
     */
    public boolean addAll(Collection c)
    {
        return this.myRequest.addAll(c);
    }

    /**
     * java.util.List compliant method.
     * 
     */
    public boolean add(Object o)
    {
        return this.myRequest.add(o);
    }

    /**
     * java.util.List compliant method.
     * 
     */
    public void add(int index, Object element)
    {
        this.myRequest.add(index, element);
    }

    /**
     * java.util.List compliant method.
     * 
     */
    public Object get(int index)
    {
        return this.myRequest.get(index);
    }

    /**
     * java.util.List compliant method.
     * 
     */
    public boolean contains(Object o)
    {
        return this.myRequest.contains(o);
    }

    /**
     * java.util.List compliant method.
     * 
     */
    public int size()
    {
        return this.myRequest.size();
    }

    /**
     * java.util.List compliant method.
     * 
     */
    public Object[] toArray(Object[] array)
    {
        return this.myRequest.toArray(array);
    }

    /**
     * java.util.List compliant method.
     * 
     */
    public Object[] toArray()
    {
        return this.myRequest.toArray();
    }

    /**
     * java.util.List compliant method.
     * 
     */
    public Iterator<Avp> iterator()
    {
        return this.myRequest.iterator();
    }

    /**
     * java.util.List compliant method.
     * 
     */
    public boolean remove(Object o)
    {
        return this.myRequest.remove(o);
    }

    /**
     * java.util.List compliant method.
     * 
     */
    public Object remove(int atPos)
    {
        return this.myRequest.remove(atPos);
    }

    /**
     * java.util.List compliant method.
     * 
     */
    public void clear()
    {
        this.myRequest.clear();
    }

    /**
     * java.util.List compliant method.
     * 
     */
    public boolean isEmpty()
    {
        return this.myRequest.isEmpty();
    }

    /**
     * java.util.List compliant method.
     * 
     */
    public Object set(int atPos, Object toPut)
    {
        return this.myRequest.set(atPos, toPut);
    }

    /**
     * java.util.List compliant method.
     * 
     */
    public boolean containsAll(Collection c)
    {
        return this.myRequest.containsAll(c);
    }

    /**
     * java.util.List compliant method.
     * 
     */
    public boolean removeAll(Collection c)
    {
        return this.myRequest.removeAll(c);
    }

    /**
     * Remove all elements of a given type.
     * 
     */
    public void removeAll(int aType, int aVendorId)
    {
        this.myRequest.removeAll(aType, aVendorId);
    }

    /**
     * Remove all elements of a given type.
     * 
     */
    public void removeAll(Avp anAvp)
    {
        this.myRequest.removeAll(anAvp);
    }

    /**
     * java.util.List compliant method.
     * 
     */
    public boolean retainAll(Collection c)
    {
        return this.myRequest.retainAll(c);
    }

    /**
     * java.util.List compliant method.
     * 
     */
    public List<Avp> subList(int fromIndex, int toIndex)
    {
        return this.myRequest.subList(fromIndex, toIndex);
    }

    /**
     * java.util.List compliant method.
     * 
     */
    public ListIterator<Avp> listIterator()
    {
        return this.myRequest.listIterator();
    }

    /**
     * java.util.List compliant method.
     * 
     */
    public ListIterator<Avp> listIterator(int index)
    {
        return this.myRequest.listIterator(index);
    }

    //	 ////////////////////////////////////////////////////
    // Rooted methods
    ///////////////////////////////////////////////////////

    /**
     * Used to recompute message length.
     * Should be called when AVPs are added or removed from the message after unmarshalling.
     */
    public void recomputeMessageLength()
    {
        // Needed after AVPs are added, removed or resized. The List methods above do not do it
        // themselves.
        this.myRequest.recomputeMessageLength();
    }

    public void processAnswer(DiameterMessage msg, DiameterMessage anAnswer)
    {
        DiameterAnswer ans = null;

        // With no answer message, the listener receives a null answer.
        if (msg != null)
        {
            try
            {
                // A message that cannot be wrapped as an answer is also passed on as null; the
                // exception is dropped.
                ans = new DiameterAnswer(msg);
            } catch (Exception anE)
            {
            }
        }

        // Called in every case, so the listener must accept a null answer.
        myListener.processAnswer(ans, this);
    }
}
