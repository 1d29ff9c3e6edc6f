package com.ericsson.pps.diameter.api.srap;

import com.ericsson.pps.diameter.api.base.ApplicationId;
import com.ericsson.pps.diameter.api.base.Avp;
import com.ericsson.pps.diameter.api.base.AvpDataException;
import com.ericsson.pps.diameter.api.base.BadMessageException;
import com.ericsson.pps.diameter.api.base.DiameterAnswerListener;
import com.ericsson.pps.diameter.api.base.DiameterMessage;
import com.ericsson.pps.diameter.api.base.NoRouteException;
import com.ericsson.pps.diameter.api.base.OwnPeerInfo;
import com.ericsson.pps.diameter.api.base.URISyntaxException;
import com.ericsson.pps.diameter.api.base.UnknownServiceException;

import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 *  This class wrapps a Accounting Request (ACR) message of the Debit
 *  Service.   The
 *  class provides method that encodes all AVP:s into the DiameterMessage
 *  that this class wraps a reference to.
 *  Use the accessor/modifier methods to read/write the data.  To send 
 *  the message, call the submit method.<br><br> 
 *
 *  This Class inherits {@link com.ericsson.pps.diameter.api.srap.SRAPCommand
 *  SRAPCommand}, with all methods declared there.<br><br>
 */
public class SRAPAcr extends SRAPCommand implements DiameterAnswerListener{


  private Avp myCostLimitAvp               = null;
  private Avp myDestinationRealmAvp        = null;
  private Avp myEventTimeStampAvp          = null;
  private Avp myRequestedActionAvp         = null;
  private Avp myRequestedServiceAvp        = null;
  private List myRequestedServiceUnitAvps   = null;
  private List myRouteRecordAvps            = null;
  private List myUsedServiceUnitAvps        = null;

  private DiameterMessage myAnswer                   = null;
  private SRAPAsynchronousAnswerListener myCallBack  = null;

    /**
    *  Constructor that will initiate the Diameter Message.  The
    *  Diameter Message flags will be set, as well as the
    *  Vendor-specific-application-id, Origin-Host and Origin-Realm.
    *  A grouped AVP holding the debit type and amount is added.
    *  <br><br>
    *
    *  @param useDebitType  String
    *  @param initialDebitAmount  int
    */
  public SRAPAcr(String useDebitType, int initialDebitAmount)
  {
    // Command code 271 is the Diameter Accounting Request; the getters and the DiameterMessage
    // constructor of this class expect this code.
    msgM = new DiameterMessage(271);
    msgM.setRequestBit(true);
    msgM.setProxiableBit(true);

    // Vendor 193 is also the vendor id given to every SRAP-specific AVP in this class, so the two
    // must stay in step.
    setVendorSpecificApplicationId(new 
				ApplicationId(193,
						      19310,
						      0));

    setOriginHostId(OwnPeerInfo.getInstance().getDiameterUri());
    setOriginRealm(OwnPeerInfo.getInstance().getRealm());


    // The grouped AVP holds the amount first and then the type, in the order they are added to the
    // list below.
    Avp costLimitGroupedAvp = new Avp(553,
					  193);
    
    Avp debitAmountAvp = new Avp(555,
				   193);
    debitAmountAvp.setData(initialDebitAmount);
    
    Avp debitTypeAvp = new Avp(554, 
				 193);
    debitTypeAvp.setData(useDebitType);

    List groupedAvps = new LinkedList();
    groupedAvps.add(debitAmountAvp);
    groupedAvps.add(debitTypeAvp);

    costLimitGroupedAvp.setData(groupedAvps);
  
    // Put together in msg

    msgM.add(costLimitGroupedAvp);

  }

    
    /**
     *  Constructor that will initiate the Diameter ACR message.  The
     *  Diameter Message flags will be set, as well as the
     *  Vendor-specific-application-id, Origin-Host and Origin-Realm.
     *
     */
    public SRAPAcr()
  {
    msgM = new DiameterMessage(271);
    msgM.setRequestBit(true);
    msgM.setProxiableBit(true);

    setVendorSpecificApplicationId(new ApplicationId(193,
						     19310,
						     0));

    setOriginHostId(OwnPeerInfo.getInstance().getDiameterUri());
    setOriginRealm(OwnPeerInfo.getInstance().getRealm());
  }
    
    /**
     *  Constructor that takes a SRAPAcr object as argument and copies
     *  its Diameter message.  If the argument is null, an empty ACR
     *  request is set up.
     *
     *  @param origMsg  the SRAPAcr object to copy
     */
    public SRAPAcr(SRAPAcr origMsg)
  {
        if (origMsg == null) {
            msgM = new DiameterMessage(271);
            msgM.setRequestBit(true);
            msgM.setProxiableBit(true);
            return;
        }
        // The copy shares no message object with the original; the message copy keeps the
        // end-to-end id, so equals and hashCode treat the copy as the same request.
        msgM = new DiameterMessage(origMsg.getDiameterMessage());
    }
    
    public SRAPAcr(DiameterMessage msg) throws BadMessageException {
        if (msg == null) {
            throw new BadMessageException(msg, "Message not Initiated");
        }
        // The given message is wrapped, not copied, so later setters change the caller's message.
        // The request bit is set before the command code is checked, so a rejected message is
        // still changed.
        msgM = msg;
        msgM.setRequestBit(true);
        if (msg.getCommandCode() != 271) {
            throw new BadMessageException(msg, "Message not ACR: " + msg.getCommandCode());
        }
    }
    
    /**
     *  Get the Cost-Limit AVPs.<br><br>
     *
     *  @return List  list containing all Cost-Limit AVPs in the ACR.
     *          Each element in the list is a Unit object
     */
  public List getCostLimitList() throws AvpDataException
  {
    Avp[] costLimitAvps = null;

    try {
      // A missing AVP may show up as a null result or as a NullPointerException; both are reported
      // as the same AvpDataException.
      costLimitAvps = msgM.getAvps(702);
    }
    catch(NullPointerException e) {
      throw new AvpDataException("No Cost-Limit Avps found");
    }
    catch(Exception e) {
      throw new AvpDataException("Exception caught: " + e );
    }

    if(costLimitAvps == null) {
      throw new AvpDataException("No Cost-Limit Avps found");
    }
    List costLimitList = new LinkedList();

    for (int i=0; i < costLimitAvps.length; i++) {
      costLimitList.add(new Unit(costLimitAvps[i]));
    }
    return( costLimitList );
  }


    /**
     *  Get the Destination-Realm in the ACR 
     *  <br><br>
     *
     *  @return String  the Destination Realm in the ACR
     */
    public String getDestinationRealm() throws AvpDataException
  {
    String rs;

    try {
      rs = msgM.getAvp(283).getAsUTF8String();
    }
    catch(NullPointerException e)  {
      throw new AvpDataException("No Destination-Realm Avp found");
    }
    catch(Exception e) {
      throw new AvpDataException("Exception caught: " + e);
    }
    
    return(rs);
  }

    /**
    *  Get the Event Timestamp (AcctTime) in the ACR as a long.<br>
    *  Note: This returns the Timestamp as it appears in the ACR.
    *
    *  @return long  The Event Timestamp as a long
    */
  public long getEventTimeStamp() throws AvpDataException
  {
    long rl;

    try {
      // The 32-bit value is masked so that timestamps past 2^31 seconds come back positive, for
      // example 0x80000000 gives 2147483648, not a negative number.
      rl = msgM.getAvp(610,
			 193).getAsInt() & 0xffffffffL;
    }
    catch(NullPointerException e)  {
      throw new AvpDataException("No Event-Timestamp Avp found");
    }
    catch(Exception e) {
      throw new AvpDataException("Exception caught: " + e);
    }
    
    return(rl);
  }


  /**
   *  Get the Event Timestamp (AcctTime) in the ACR as a long.<br>
   *  Note: This returns the Timestamp as it appears in the ACR.
   *
   *  @return long  The Event Timestamp as a long
   */
  public long getEventTimeStampAsLong() throws AvpDataException
  {
    long rl;
    
    try {
      rl = msgM.getAvp(610,
		       193).getAsInt() & 0xffffffffL;
    }
    catch(NullPointerException e)  {
      throw new AvpDataException("No Event-Timestamp Avp found");
    }
    catch(Exception e) {
      throw new AvpDataException("Exception caught: " + e);
    }
    
    return(rl);
  }

  /**
   *  Get the Event Timestamp (AcctTime) in the ACR as an integer.<br>
   *  Note: This returns the Timestamp as it appears in the ACR.
   *
   *  @return int The Event Timestamp as an int
   */
  public int getEventTimeStampAsInt() throws AvpDataException
  {
    int rl;
    
    try {
      // Not masked, so timestamps at or above 2^31 come back negative.
      rl = msgM.getAvp(610,
		       193).getAsInt();
    }
    catch(NullPointerException e)  {
      throw new AvpDataException("No Event-Timestamp Avp found");
    }
    catch(Exception e) {
      throw new AvpDataException("Exception caught: " + e);
    }
    
    return(rl);
  }

    /**
    *  Get the Event Timestamp (AcctTime) in the ACR as a java.util.Date<br>
    *  object.
    *
    *  @return Date  The Event Timestamp as a java.util.Date object
    */
  public Date getEventTimeStampAsDate() throws AvpDataException
  {
    long longTimestamp = getEventTimeStamp();
    /*
    * Correct the Diameter time (NTP) format to a java (POSIX) format.
    * NTP Timestamp values is expressed as seconds since January 1 1900,
    * where the POSIX value is a long expressed in second since
    * January 1 1970.
    */
    longTimestamp = longTimestamp -  secondsBw1900And1970M;

    Date dummyDate = new Date();
    // Seconds are turned into milliseconds, which is what Date expects.
    dummyDate.setTime(longTimestamp*1000);
    return(dummyDate);
  }

    /**
    *  Get the Requested-Action in the ACR 
    *  <br><br>
    *
    * @return int the Requested Action in the ACR 
    */
    public int getRequestedAction() throws AvpDataException
  {

    int action;

    try {
      action = msgM.getAvp(615).getAsInt();
    }
    catch(NullPointerException e)  {
      throw new AvpDataException("No Requested-Action Avp found");
    }
    catch(Exception e) {
      throw new AvpDataException("Exception caught: " + e);
    }
    return(action);
  }


    /**
     *  Get the Requested-Service in the ACR 
     *  <br><br>
     *
     *  @return String  the Requested Service in the ACR
     */
    public String getRequestedService() throws AvpDataException
  {
    String rs;

    try {
      rs = msgM.getAvp(701).getAsUTF8String();
    }
    catch(NullPointerException e)  {
      throw new AvpDataException("No Requested-Service Avp found");
    }
    catch(Exception e) {
      throw new AvpDataException("Exception caught: " + e);
    }

    return(rs);
  }
    


  /**
     *  Get the Requested-Service-Unit AVPs.<br><br>
     *
     *  @return List  list containing the Requested-Service-Unit AVPs in the ACR.
     *          Each element is a Unit object.
     */
  public List getRequestedServiceUnitList() throws AvpDataException
  {
    Avp[] rsuAvps = null;

    try {
      rsuAvps = msgM.getAvps(606);
    }
    catch(NullPointerException e) {
      throw new AvpDataException("No Requested-Service-Unit Avps found");
    }
    catch(Exception e) {
      throw new AvpDataException("Exception caught: " + e );
    }

    if(rsuAvps == null) {
      throw new AvpDataException("No Requested-Service-Unit Avps found");
    }
    List rsuList = new LinkedList();

    for (int i=0; i < rsuAvps.length; i++) {
      rsuList.add(new Unit(rsuAvps[i]));
    }
    return( rsuList );
  }

  
  /**
     *  Get the Route-Record AVPs.<br><br>
     *
     *  @return List   list containing all Route-Record AVPs in the ACR.
     *         Each element in the list is a String.
     */
  public List getRouteRecordList() throws AvpDataException
  {
    Avp[] routeRecordAvps = null;

    try {
      routeRecordAvps = msgM.getAvps(282);
    }
    catch(NullPointerException e) {
      throw new AvpDataException("No Route-Record Avps found");
    }
    catch(Exception e) {
      throw new AvpDataException("Exception caught: " + e );
    }

    if(routeRecordAvps == null) {
      throw new AvpDataException("No Route-Record Avps found");
    }
    List routeRecordList = new LinkedList();

    // An empty array gives back an empty list, not an exception.
    if( routeRecordAvps.length >= 1) {
      for (int i=0; i < routeRecordAvps.length; i++) {
        routeRecordList.add(routeRecordAvps[i].getAsUTF8String());
      }
    }
    return( routeRecordList );
  }


  /**
     *  Get the Used-Service-Unit AVPs.<br><br>
     *
     *  @return List  list containing all Used-Service-Unit AVPs in the ACR.
     *          Each element is a Unit object.  
     */
  public List getUsedServiceUnitList() throws AvpDataException
  {
    Avp[] usuAvps = null;

    try {
      usuAvps = msgM.getAvps(613);
    }
    catch(NullPointerException e) {
      throw new AvpDataException("No Used-Service-Unit Avp found");
    }
    catch(Exception e) {
      throw new AvpDataException("Exception caught: " + e );
    }

    if(usuAvps == null) {
      throw new AvpDataException("No Used-Service-Unit Avp found");
    }

    List usedServiceUnitList = new LinkedList();

    for (int i=0; i < usuAvps.length; i++) {
      usedServiceUnitList.add(new Unit(usuAvps[i]));
    }

    return( usedServiceUnitList );
  }

  /**
   * Send the received answer, together with this ACR, to the
   * asynchronous listener implementing the
   * SRAPAsynchronousAnswerListener interface.
   * 
   */
  public synchronized void sendAnswerToListener(){
    
    SRAPAca answer = null;

    // With no answer, the listener is still called, with a null answer, so it can see the failure
    // or timeout.
    if(myAnswer == null) {
      myCallBack.processAnswer(answer,this);
    } else {
      try {
	answer = new SRAPAca(myAnswer);
	myCallBack.processAnswer(answer,this);
      }
      catch(BadMessageException er) {
	logger.error("Received ACA could not be parsed: " + er.getMessage());
	myCallBack.processAnswer(null,this);
      }
    }
  }
  
    /**
      * The execution of this method is implied. <br> 
      * See: 
      *  {@link com.ericsson.pps.diameter.api.base.DiameterAnswerListener DiameterAnswerListener} 
      * @param ans  DiameterMessage
      * @param req  DiameterMessage
      */
    public void
    processAnswer(DiameterMessage ans, DiameterMessage req)
    {
      // Called on the Diameter stack's thread. The listener is called later from the
      // SRAPAnswerQueue thread, so a slow listener does not hold up the stack.
      this.myAnswer = ans;
      SRAPAnswerQueue.getInstance().storeInQueue(this);
    }

    /**
     *  Remove all Cost-Limit AVPs from the ACR.<br><br>
     *
     */
  public void removeCostLimit()
  {
    msgM.removeAll(702,193);
  }

    /**
    *  Add one Cost-Limit AVP to the ACR.<br>
    *
    *  @param  costLimitUnit  the Cost-Limit Unit object to be added
    */
  public void addCostLimit(Unit costLimitUnit)
  {
    // A Unit that gives no AVP is skipped without any notice; this holds for all add and set
    // methods that take Units.
    Avp costLimitAvp = costLimitUnit.getAsAvp(702);
    if(costLimitAvp != null)  {
      msgM.add(costLimitAvp);
    }
  }

  public void setCostLimitList(List costLimitList)
  {
    // A null list throws NullPointerException only after the old AVPs are gone, so the message is
    // left without any.
    msgM.removeAll(702,193);
    for(Iterator i = costLimitList.iterator(); i.hasNext();) {
      Unit costLimitUnit = (Unit)i.next();
      Avp costLimitAvp = costLimitUnit.getAsAvp(702);
      if(costLimitAvp != null)  {
        msgM.add(costLimitAvp);
      }      
    }
  }


    /**
     *  Remove the Destination-Realm AVP from the ACR.<br><br>
     *
     */
  public void removeDestinationRealm()
  {
    msgM.removeAll(283,0);
    myDestinationRealmAvp = null;
  }

  /**
   *  Set the Destination-Realm in the ACR.<br>
   *  Previous Destination-Realm will be lost.
   *
   *  @param  realm  String containing the new Destination-Realm
   */
  public void setDestinationRealm(String realm)
  {
    // The cached AVP is reused so repeated sets overwrite one AVP instead of adding duplicates. The
    // cache is cleared when setDiameterMessage replaces the message.
    if(myDestinationRealmAvp == null) {
      Avp destinationRealmAvp = msgM.getAvp(283);
      if(destinationRealmAvp == null) {
	myDestinationRealmAvp   = new Avp(283);
	msgM.add(myDestinationRealmAvp);
      } else {
	myDestinationRealmAvp = destinationRealmAvp;
      }
    }
    myDestinationRealmAvp.setData(realm);
    // The length is recomputed because setData on an AVP already in the message changes its size.
    msgM.recomputeMessageLength();
  }
    


    /**
     *  Set the Diameter message in the ACR.<br>
     *  Previous Diameter message will be lost.
     *
     *  @param  msg  Diametermessage
     */
    public void setDiameterMessage(DiameterMessage msg)
  {
    msgM = msg;
    myDestinationRealmAvp = myEventTimeStampAvp = myRequestedActionAvp = myRequestedServiceAvp = null;
    msgM.setRequestBit(true);
    msgM.setProxiableBit(true);
  }

     /**
    *  Remove the Event Timestamp (AcctTime) AVP from the ACR.<br><br>
    *
    */
  public void removeEventTimeStamp()
  {
    msgM.removeAll(610,193);
    myEventTimeStampAvp   = null;
  }

  /**
    *  Set the Event Timestamp in the ACR.<br>
    *  Previous Event Timestamp will be lost.
    *
    *  @param  timestamp Date value
    */
  public void setEventTimeStamp(Date timestamp)
  {
    /*
    * Correct the Java/POSIX time format to Diameter time (NTP) format.
    * NTP Timestamp values is expressed as seconds since January 1 1900,
    * where the POSIX value is a long expressed in second since
    * January 1 1970.
    */
    setEventTimeStamp(timestamp.getTime()/1000L + secondsBw1900And1970M);
  }

    /**
     *  Set the Event Timestamp in the ACR.<br>
     *  Previous Event Timestamp will be lost.
     *
     *  @param  timestamp  long value
     */
  public void setEventTimeStamp(long timestamp)
  {
    if(myEventTimeStampAvp == null) {
      Avp eventTimeStampAvp = msgM.getAvp(610,193);
      if(eventTimeStampAvp == null) {
	myEventTimeStampAvp   = new Avp(610,193);
	msgM.add(myEventTimeStampAvp);
      } else {
	myEventTimeStampAvp = eventTimeStampAvp;
      }
    }
    // Only the low 32 bits are kept, as Diameter Time is a 32-bit field; higher values wrap
    // around.
    myEventTimeStampAvp.setData((int)(timestamp & 
				      0xffffffffL));
    msgM.recomputeMessageLength();
  }
    
    /**
     *  Set the Event Timestamp in the ACR.<br>
     *  Previous Event Timestamp will be lost.
     *
     *  @param  timestamp  integer value
     */
  public void setEventTimeStamp(int timestamp)
  {
    if(myEventTimeStampAvp == null) {
      Avp eventTimeStampAvp = msgM.getAvp(610,193);
      if(eventTimeStampAvp == null) {
	myEventTimeStampAvp   = new Avp(610,193);
	msgM.add(myEventTimeStampAvp);
      } else {
	myEventTimeStampAvp = eventTimeStampAvp;
      }
    }
    myEventTimeStampAvp.setData(timestamp);
    msgM.recomputeMessageLength();
  }



    /**
     * remove the requested-action AVP
     */
  public void removeRequestedAction()
  {
    msgM.removeAll(615,193);
    myRequestedActionAvp           = null;
  }
    
    /**
     *  Set the Requested-Action in the ACR.<br>
     *  Previous Requested-Action will be lost.
     *
     *  @param  action  the requested action value
     */
    public void setRequestedAction(int action)
  {
    if(myRequestedActionAvp == null) {
      Avp requestedActionAvp = msgM.getAvp(615,193);
      if(requestedActionAvp == null) {
	myRequestedActionAvp   = new Avp(615,193);
	msgM.add(myRequestedActionAvp);
      } else {
	myRequestedActionAvp = requestedActionAvp;
      }
    }
    myRequestedActionAvp.setData(action);
    msgM.recomputeMessageLength();
  }


    /**
     *  Remove the Requested-Service AVP from the ACR.<br><bR>
     */
  public void removeRequestedService()
  {
    msgM.removeAll(701,193);
    myRequestedServiceAvp          = null;
  }

    /**
     *  Set the Requested-Service AVP in the ACR.<br>
     *  Previous Requested-Service AVP will be lost.
     *
     *  @param  serviceName  String containing the Service Name
     */
  public void setRequestedService(String serviceName)
  {
    if(myRequestedServiceAvp == null) {
      Avp requestedServiceAvp = msgM.getAvp(701,193);
      if(requestedServiceAvp == null) {
	myRequestedServiceAvp = new Avp(701,193);
	msgM.add(myRequestedServiceAvp);
      } else {
	myRequestedServiceAvp   = requestedServiceAvp;
      }
    }
    myRequestedServiceAvp.setData(serviceName);
    msgM.recomputeMessageLength();
  }
  

    /**
     *  Remove all Requested-Service-Unit AVPs from the ACR.<br><br>
     *
     */
  public void removeRequestedServiceUnit()
  {
    msgM.removeAll(606,193);
  }

    /**
     *
     *  Add Requested-Service-Unit AVP in the ACR.<br>
     *
     *  @param  rsu	The Requested-Service-Unit AVP to be added. 
     */
  public void addRequestedServiceUnit(Unit rsu)
  {
    Avp requestedServiceUnitAvp = rsu.getAsAvp(606);
    if(requestedServiceUnitAvp != null) {
      msgM.add(requestedServiceUnitAvp);
    }
  }

    /**
     *
     *  Set all Requested-Service-Unit AVPs in the ACR.<br>
     *  Previous Requested-Service-Unit AVPs will be lost.
     *
     *  @param rsul  The List containing the requested service units to be added
     */
  public void setRequestedServiceUnitList(List  rsul)
  {
    msgM.removeAll(606,193);

    for(Iterator i = rsul.iterator(); i.hasNext();) {
      Unit ru = (Unit) i.next();
      Avp requestedServiceUnitAvp = ru.getAsAvp(606);
      if(requestedServiceUnitAvp != null)  {
	msgM.add(requestedServiceUnitAvp);
      }
    }
  }

    /**
     *  Remove all Route-Record AVPs from the ACR.<br><br>
     */
  public void removeRouteRecord()
  {
    msgM.removeAll(282,0);
  }

    /**
     *
     *  Add one Route-Record AVP to the ACR.<br><br>
     *
     * @param  rr The new Route-Record.
     */
  public void addRouteRecord(String rr)
  {
    Avp rra = new Avp(282);
    rra.setData(rr);
    msgM.add(rra);
  }

    /**
     *  Set all Route-Rcord AVPs in the ACR.<br>
     *  Previous Route-Record AVPs will be lost.
     *
     *  @param rrl	The List containing the Route-Record AVPs
     */
  public void setRouteRecordList(List rrl)
  {
    // Each element must be a String, or a ClassCastException is thrown after the old records are
    // removed.
    msgM.removeAll(282,0);

    Avp rra;
    for (int i = 0; i < rrl.size(); i++) {
      rra = new Avp(282);
      rra.setData((String)rrl.get(i));
      msgM.add(rra);
    }
  }


    /**
    *  Remove all Used-Serivce-Unit AVPs in the ACR.<br>
    *
    */
  public void removeUsedServiceUnit()
  {
    msgM.removeAll(613,193);
  }

    /**
    *
    *  Add one Used-Service-Unit AVP to the ACR.<br>
    *
    *  @param usu	New Used-Service-Unit AVP to the ACR.
    */
  public void addUsedServiceUnit(Unit usu)
  {
    Avp usuAvp = usu.getAsAvp(613);
    if(usuAvp != null)  {
      msgM.add(usuAvp);
    }
  }

    /**
    *
    *  Set all Used-Serivce-Unit AVPs in the ACR.<br>
    *  Prevoius Used-Service-Unit AVPs will be lost.
    *
    *  @param usul	All Used-Serivce-Unit AVPs to be set in the ACR.
    */
  public void setUsedServiceUnitList(List  usul)
  {
    msgM.removeAll(613,193);
	
    // A null or empty list leaves the message with no Used-Service-Unit AVPs, unlike the other
    // set-list methods, which throw on null.
    if (usul == null) {
      return;
    }

    if(usul.size() <= 0) {
      return;
    }
    for(Iterator i = usul.iterator(); i.hasNext();) {
      Unit uu = (Unit) i.next();
      Avp usu = uu.getAsAvp(613);
      if(usu != null)  {
	msgM.add(usu);
      }
    }
  }

    /**
     *  Submits an asynchronous request and waits for the 
     *  answer in another thread :callback:processAnswer
     *
     *  @param  callback  SRAPAsynchorousAnswerListener listener for the
     *                    Accounting Answer (ACA)
     *
     *  @exception  NoRouteException
     *  @exception  IOException
     */
  public void submit(SRAPAsynchronousAnswerListener callback) throws 
    NoRouteException, 
    IOException
  {
    // The callback must be set before sending, since the answer can come back on another thread
    // before send returns.
    myCallBack   = callback;
    try {
      msgM.send(this);
    }
    catch(URISyntaxException e) {
      logger.error("Failed to send message due to faulty DiameterURI");
      throw new IOException("Failed to send message due to faulty DiameterURI");
    }
    catch(UnknownServiceException e) {
      logger.error("Failed to send message due to faulty DiameterURI");
      throw new IOException("Failed to send message due to faulty DiameterURI");
    }
    catch(AvpDataException e)  {
      logger.error("Failed to send message due to faulty Destination Host AVP");
      throw new IOException(e.getMessage());
    }
    catch(BadMessageException e)  {
      logger.error("Failed to send message: " + e.getMessage());
      throw new IOException(e.getMessage());
    }
  }
    

    /**
     *  Submit (send) the ACR message and wait for the ACA response.
     *
     *  @return SRAPAca  A SRAPAca object containing the answer, or null
     *         if no answer was received or the send failed.
     *
     *   @exception NoRouteException
     * 
     *   @exception IOException
     */
  public SRAPAca submit() throws NoRouteException, IOException
  {
    DiameterMessage answerMsg = null;
    logger.partial("Send SRAP ACR " + msgM);
    logger.fine("The message contains " + msgM.size() + " Avps:");
    if (logger.isDebugLevel()) {
      for (Iterator i = msgM.iterator(); i.hasNext();) {
        logger.fine(((Avp)i.next()).toString());
      }
    }
    try {
      answerMsg = msgM.send();          // Send the message
      // This logs the request, not the answer.
      logger.partial("SRAP ACA received " + msgM);
      if (answerMsg != null)   {        // Create a answerObject
	      // An answer that is not a valid ACA throws BadMessageException, which is caught below
	      // and turned into a null return.
	      return( new SRAPAca(answerMsg) );
      }
      logger.error("Received ACR is null - Timeout");
    }
    catch(URISyntaxException e)  {
      logger.error("Failed to send message due to faulty DiameterURI");
    }
    catch(UnknownServiceException e) {
      logger.error("Failed to send message due to faulty DiameterURI");
    }
    catch(AvpDataException e) {
      logger.error("Failed to send message due to faulty Destination Host AVP");
    }
    catch (BadMessageException e) {
        //No action
    }

    return( null );
  }

  /**
   * verify SRAPACR
   *
   * @return SRAPAca  an error answer listing the failed AVPs, or null if
   *         the ACR is valid
   */
  public SRAPAca verify()
  {
    verifyCommon();
    
    // verifyCommon and checkForMandatoryAvp record failures in failedAvpsM and verifyResultCodeM,
    // which are read at the end.
    checkForMandatoryAvp(283, 0);
    
    for (Iterator i = msgM.iterator(); i.hasNext();) {
      Avp avp = (Avp) i.next();
      int pvc = avp.getAvpCode();
      switch (pvc) {
        case 260:
        case 480:
        case 264:
        case 1:
        case 485:
        case 296:
        case 283:
        case 263:
        case 282:
        case 284:
        {
            // no action
        }
        break;
        
        // Codes for SRAP-specific AVPs are checked in detail. Any other unknown AVP fails only
        // when its mandatory bit is set.
        case 553:
        case 606:
        case 607:
        case 610:
        case 613:
        case 615:
        case 700:
        case 701:
        case 702:
        {
	        checkSRAPAvp(avp);
        }
        break;
        
        default:
        {
          if (avp.getMBit()) {
            // Code 279 is Failed-AVP; it wraps the offending AVP for the error answer.
            Avp wavp = new Avp(279);
            wavp.setData(avp);
            failedAvpsM.add(wavp);
            verifyResultCodeM = 5013;
          }
        }
      }
    }
    if (verifyResultCodeM == 2001 && failedAvpsM.size() <= 0) {
      return( null );
    }
    // The answer always carries 5013, even when verifyResultCodeM was set to some other error
    // code.
    SRAPAca answer = new SRAPAca(this, 5013);
    answer.getDiameterMessage().setErrorBit(true);
    for (Iterator i = failedAvpsM.iterator(); i.hasNext();) {
      answer.getDiameterMessage().add((Avp)i.next());
    }
    return( answer );
  }

    /** 
     *  Compare current Diameter Accounting request message with 
     *  another message to decide whether they are the same.  
     *  <br><br>  
     *                                                        
     *  @param obj Object whose "endId" attribute is to be compared. 
     *                                                        
     *  @return true  if both messages has the same "endId" attribute 
     */
  public boolean equals(Object obj) {
    boolean result = false;
    try {
      // Any non-SRAPAcr or null argument lands in the catch and gives false. Equality uses only
      // the end-to-end id, matching hashCode.
      SRAPAcr oldObj = (SRAPAcr)obj;
      int objEndId = oldObj.getDiameterMessage().getEndId();
      int thisEndId = msgM.getEndId();
      if (objEndId == thisEndId) {
	return( true );
      }
    }
    catch (Exception e) {
      // Do nothing; result already initialized to false
    }
    return( result );
  }

    /** 
     *  Get the hashcode for this message.
     *  Note: the message "endId" is used as hashcode.
     *  <br><br>  
     *
     *  @return int  message "endId" used as hashcode.
     */
  public int hashCode() {
    // The hash is taken from the message, so it changes if the end id or the message is changed
    // while the object sits in a hash-based collection.
    return ((msgM != null) ? msgM.getEndId() : 0);
  }


    /**
     * This is not used by the class itself; it lets the caller carry its own context to the
     * asynchronous callback.
     */
    private Object additionalInfo = null;

    public void setAdditionalInfo(Object addinfo)
    {
    	additionalInfo = addinfo;
    }
    
    public Object getAdditionalInfo()
    {
    	return additionalInfo;
    }
}
