/*
 * Wraps a Diameter accounting request message (command code 271), held in msgM, and reads and
 * writes its avps. It sends the message either synchronously or asynchronously. The constructors
 * build or adopt the message. Single-valued setters find or create an avp once, cache it in a
 * field and then overwrite its data, while list setters remove every avp of a code and add new
 * ones. submit() blocks and parses the reply into an SCAPAca; submit(listener) stores the listener
 * and sends with this object as answer listener, so processAnswer queues the request on
 * SCAPAnswerQueue, whose thread calls sendAnswerToListener. verify() checks a received request and
 * yields an error answer or null.
 */
package com.ericsson.pps.diameter.api.scap;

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
 * SCAP-specific Accounting Request &, Answer class
 */
public class SCAPAcr extends SCAPCommand implements
        DiameterAnswerListener {

    /**
     * Each my...Avp field caches the avp object last found in or added to msgM by its setter, so
     * repeat calls change that avp in place instead of adding a second one; the matching remove
     * method resets the field to null.
     */
    private Avp myAbnormalTerminationReasonAvp = null;

    private Avp myAcctCorrelationIdAvp = null;

    private Avp myDestinationRealmAvp = null;

    private Avp myEventTimeStampAvp = null;

    private Avp myOriginalSubscriptionIdAvp = null;

    private Avp myRequestedActionAvp = null;

    private List myRequestedServiceUnitAvps = null;

    private List myRouteRecordAvps = null;

    private List myServiceParameterInfoAvps = null;

    private List myUsedServiceUnitAvps = null;

    /**
     * Raw answer stored by processAnswer and read later by sendAnswerToListener on the queue
     * thread; null there means no answer was delivered.
     */
    private DiameterMessage myAnswer = null;

    /**
     * Set by submit(listener) before sending; sendAnswerToListener calls it, so it must be set
     * before any answer is handed on.
     */
    private SCAPAsynchronousAnswerListener myCallBack = null;

    /**
     * Added when converting a Date to the avp's 1900-based seconds and subtracted when converting
     * back; a stored value of 2208988800 maps to 0 ms, the Date epoch.
     */
    private static final long secondsBw1900And1970M = 2208988800L;

    /**
     * Create a new SCAP Accounting Request.
     * <p>
     * Besides the common Avps SCAP needs, the request gets the mandatory
     * Subscription-Information avp built from the given subscription id data
     * and type.
     * 
     * @param sessionIdP
     *            the subscription id data
     * @param typeP
     *            the subscription id type
     */
    public SCAPAcr(String sessionIdP, int typeP) {
        // A fresh message with command code 271, marked as a proxiable request.
        msgM = new DiameterMessage(271);
        msgM.setRequestBit(true);
        msgM.setProxiableBit(true);

        setVendorSpecificApplicationId(new ApplicationId(193,
                19302, 0));

        // Origin host and realm come from the OwnPeerInfo singleton, so every request built here
        // names the local peer.
        setOriginHostId(OwnPeerInfo.getInstance().getDiameterUri());
        setOriginRealm(OwnPeerInfo.getInstance().getRealm());

        // The grouped avp 553 holds the subscription type (555) followed by the data (554), all
        // under vendor 193; the same inner codes are read back by getOriginalSubscriptionId for
        // avp 559.
        Avp subscriptionInformation = new Avp(553, 193);

        Avp inSub = new Avp(555, 193);
        inSub.setData(typeP);

        Avp subid = new Avp(554, 193);
        subid.setData(sessionIdP);

        LinkedList<Avp> subList = new LinkedList<Avp>();
        subList.add(inSub);
        subList.add(subid);

        subscriptionInformation.setData(subList);
        // Add subscription id
        msgM.add(subscriptionInformation);
        msgM.indexOf(new Avp(553, 193));
    }

    /**
     * Create a copy of the given SCAPAcr. If it is null, an empty request is
     * created.
     * 
     * @param acrP
     */
    public SCAPAcr(SCAPAcr acrP) {
        // A null source gives the same message as the no-argument constructor: empty apart from
        // the request and proxiable bits.
        if (acrP == null) {
            msgM = new DiameterMessage(271);
            msgM.setRequestBit(true);
            msgM.setProxiableBit(true);
            return;
        }
        // The source message goes through DiameterMessage's copy constructor; the end id is then
        // set from the end-to-end value, and that end id is what equals and hashCode compare.
        msgM = new DiameterMessage(acrP.getDiameterMessage());
        msgM.setEndId(msgM.getEndToEnd());
    }

    /**
     * Create a new SCAPAcr from a diameter message.<br>
     * The message must be an ACR containing Subscription-Information.
     * 
     * @param diameterMessageP
     */
    public SCAPAcr(DiameterMessage diameterMessageP) throws BadMessageException {
        // Unlike the other constructors this one adopts the given message rather than building
        // one, so later setters change the caller's object.
        if (diameterMessageP == null)
            throw new BadMessageException(diameterMessageP,
                    "Message not Initiated");
        msgM = diameterMessageP;
        // The request bit is set before the checks below, so a message that is then rejected has
        // still been changed.
        msgM.setRequestBit(true);

        // Only command code 271 carrying avp 553 of vendor 193 is accepted; anything else raises
        // BadMessageException.
        if (diameterMessageP.getCommandCode() != 271)
            throw new BadMessageException(diameterMessageP,
                    "Message not ACR: " + diameterMessageP.getCommandCode());
        else if (diameterMessageP.indexOf(new Avp(553, 193)) < 0)
            throw new BadMessageException(diameterMessageP,
                    "No Subscriber information");

    }

    /**
     * Create a new empty SCAPAcr: <br>
     */
    public SCAPAcr() {
        // No origin, application id or subscription avps are added here, unlike the two-argument
        // constructor.
        msgM = new DiameterMessage(271);
        msgM.setRequestBit(true);
        msgM.setProxiableBit(true);

    }

    /**
     * 
     * @return AbnormalTerminationReason
     * @throws AvpDataException
     */
    public int getAbnormalTerminationReason() throws AvpDataException {
        // A null from getAvp makes the chained call throw NullPointerException, which is reported
        // as a missing avp; any other failure, such as a decoding error, is wrapped with its text.
        // The single-avp getters below follow the same pattern.
        try {
            return msgM.getAvp(600)
                    .getAsInt();
        } catch (NullPointerException exp) {
            throw new AvpDataException(
                    "No Abnormal-Termination-Reason Avp found");
        } catch (Exception exp) {
            throw new AvpDataException("Exception caught: " + exp);
        }
    }

    /**
     * 
     * @return accountingCorrelationId
     * @throws AvpDataException
     */
    public String getAccountingCorrelationId() throws AvpDataException {
        try {
            return msgM.getAvp(605)
                    .getAsUTF8String();
        } catch (NullPointerException exp) {
            throw new AvpDataException(
                    "No Accounting-Correlation-Id Avp found");
        } catch (Exception exp) {
            throw new AvpDataException("Exception caught: " + exp);
        }
    }

    /**
     * 
     * @return destinationRealm
     * @throws AvpDataException
     */
    public String getDestinationRealm() throws AvpDataException {
        try {
            return msgM.getAvp(283)
                    .getAsUTF8String();
        } catch (NullPointerException exp) {
            throw new AvpDataException("No Destination-Realm Avp found");
        } catch (Exception exp) {
            throw new AvpDataException("Exception caught: " + exp);
        }
    }

    /**
     * 
     * @return eventTimeStamp
     * @throws AvpDataException
     */
    public long getEventTimeStamp() throws AvpDataException {
        try {
            // the avp holds an unsigned 32-bit value
            int bytes = msgM.getAvp(610, 193)
                    .getAsInt();
            // Masking keeps the low 32 bits without sign extension: a stored int of -1 becomes
            // 4294967295 rather than -1.
            return (long) bytes & 0xffffffffL;
        } catch (NullPointerException exp) {
            throw new AvpDataException("No Event-Timestamp Avp found");
        } catch (Exception exp) {
            throw new AvpDataException("Exception caught: " + exp);
        }
    }

    /**
     * 
     * @return eventTimeStamp as Long (seconds since 1900)
     * @throws AvpDataException
     */
    public long getEventTimeStampAsLong() throws AvpDataException {
        // Same result as getEventTimeStamp: the unsigned seconds since 1900 as a long.
        try {
            // the avp holds an unsigned 32-bit value
            int bytes = msgM.getAvp(610, 193)
                    .getAsInt();

            return (long) bytes & 0xffffffffL;

        } catch (NullPointerException exp) {
            throw new AvpDataException("No Event-Timestamp Avp found");
        } catch (Exception exp) {
            throw new AvpDataException("Exception caught: " + exp);
        }
    }

    /**
     * 
     * @return eventTimeStamp as Integer (seconds since 1900)
     * @throws AvpDataException
     */
    public int getEventTimeStampAsInt() throws AvpDataException {
        try {
            // Returns the raw signed int, so a timestamp with the top bit set comes back negative;
            // getEventTimeStamp gives the unsigned value.
            return msgM.getAvp(610, 193)
                    .getAsInt();
        } catch (NullPointerException exp) {
            throw new AvpDataException("No Event-Timestamp Avp found");
        } catch (Exception exp) {
            throw new AvpDataException("Exception caught: " + exp);
        }
    }

    /**
     * 
     * @return eventTimeStamp as Date object
     * @throws AvpDataException
     */
    public Date getEventTimeStampAsDate() throws AvpDataException {
        // Shifts 1900-based seconds to the 1970 epoch, then to milliseconds: a stored 2208988860
        // gives 60 s, so Date(60000). A missing or bad avp propagates the AvpDataException from
        // getEventTimeStamp.
        long diameterEpoch = this.getEventTimeStamp() - secondsBw1900And1970M;
        return new java.util.Date(diameterEpoch * 1000);
    }

    /**
     * 
     * @return originalSubscriptionId
     * @throws AvpDataException
     */
    public SubscriptionId getOriginalSubscriptionId() throws AvpDataException {
        Object[] avpList;
        try {
            avpList = msgM.getAvp(559)
                    .getDataAsGroup().toArray();
        } catch (NullPointerException exp) {
            throw new AvpDataException("No Original-Subscription-Id Avp found");
        } catch (Exception exp) {
            throw new AvpDataException("Exception caught: " + exp);
        }

        logger.partial("There are " + avpList.length + " Avps");
        // A group with fewer than two inner avps yields null instead of an exception.
        if (avpList.length < 2) {
            return null;
        }

        // If an inner code is missing the defaults survive, e.g. two 554 avps give type -1; when a
        // code repeats, the last one wins.
        String data = "";
        int type = -1;
        for (int i = 0; i < avpList.length; i++) {
            switch (((Avp) avpList[i]).getAvpCode()) {
            case 554:
                data = ((Avp) avpList[i]).getAsUTF8String();
                break;
            case 555:
                type = ((Avp) avpList[i]).getAsInt();
                break;
            default:
                break;
            }
        }

        return new SubscriptionId(data, type);
    }

    /**
     * 
     * @return requestedAction
     * @throws AvpDataException
     */
    public int getRequestedAction() throws AvpDataException {
        try {
            return msgM.getAvp(615)
                    .getAsInt();
        } catch (NullPointerException exp) {
            throw new AvpDataException("No Requested-Action Avp found");
        } catch (Exception exp) {
            throw new AvpDataException("Exception caught: " + exp);
        }
    }

    /**
     * 
     * @return requestedServiceUnitList
     * @throws AvpDataException
     */
    public List getRequestedServiceUnitList() throws AvpDataException {
        Avp[] unfoldedAvps;
        try {
            unfoldedAvps = msgM
                    .getAvps(606);
        } catch (NullPointerException exp) {
            throw new AvpDataException("No Requested-Service-Unit Avps found");
        } catch (Exception exp) {
            throw new AvpDataException("Exception caught: " + exp);
        }

        // A null array from getAvps is treated as no avps present; otherwise each avp is wrapped
        // into a Unit in message order.
        if (unfoldedAvps == null) {
            throw new AvpDataException("No Requested-Service-Unit Avps found");
        } else {
            List list = new LinkedList();
            for (int i = 0; i < unfoldedAvps.length; i++) {
                Unit unit = new Unit(unfoldedAvps[i]);
                list.add(unit);
            }
            return list;
        }
    }

    /**
     * 
     * @return routeRecordList
     * @throws AvpDataException
     */
    public List getRouteRecordList() throws AvpDataException {
        Avp[] unfoldedAvps;
        try {
            unfoldedAvps = msgM.getAvps(282);
        } catch (NullPointerException exp) {
            throw new AvpDataException("No Route-Record Avps found");
        } catch (Exception exp) {
            throw new AvpDataException("Exception caught: " + exp);
        }

        if (unfoldedAvps == null) {
            throw new AvpDataException("No Route-Record Avps found");
        } else {
            List list = new LinkedList();
            if (unfoldedAvps.length >= 1) {
                for (int i = 0; i < unfoldedAvps.length; i++) {
                    // Each Route-Record is read as a UTF-8 string, keeping message order.
                    list.add(unfoldedAvps[i].getAsUTF8String());
                }
            }
            return list;
        }
    }

    /**
     * 
     * @return serviceParameterInfoList
     * @throws AvpDataException
     */
    public List getServiceParameterInfoList() throws AvpDataException {
        Avp[] unfoldedAvps;
        try {
            unfoldedAvps = msgM
                    .getAvps(607);
        } catch (NullPointerException exp) {
            throw new AvpDataException("No Service-Parameter-Info Avps found");
        } catch (Exception exp) {
            throw new AvpDataException("Exception caught: " + exp);
        }

        if (unfoldedAvps == null) {
            throw new AvpDataException("No Service-Parameter-Info Avps found");
        } else {
            List list = new LinkedList();
            for (int i = 0; i < unfoldedAvps.length; i++) {
                // Each avp is passed whole to the ServiceParameterInfo constructor, which does the
                // decoding.
                list.add(new ServiceParameterInfo(unfoldedAvps[i]));
            }
            return list;
        }
    }

    /**
     * 
     * @return usedServiceUnitList
     * @throws AvpDataException
     */
    public List getUsedServiceUnitList() throws AvpDataException {
        Avp[] unfoldedAvps;
        try {
            unfoldedAvps = msgM
                    .getAvps(613);
        } catch (NullPointerException exp) {
            throw new AvpDataException("No Used-Service-Unit Avp found");
        } catch (Exception exp) {
            throw new AvpDataException("Exception caught: " + exp);
        }

        if (unfoldedAvps == null) {
            throw new AvpDataException("No Used-Service-Unit Avp found");
        } else {
            List list = new LinkedList();
            for (int i = 0; i < unfoldedAvps.length; i++) {
                Unit unit = new Unit(unfoldedAvps[i]);
                list.add(unit);
            }
            return list;
        }
    }

    /**
     * When a Scap ACA is received the Answer Listenener should be called. If
     * the Answer is null, the listener is called with a null ACA
     */
    public synchronized void sendAnswerToListener() {
        DiameterMessage msg = null;
        SCAPAca scapAca = null;
        // A null myAnswer is delivered as a null ACA, so the listener still learns that the
        // request ended without an answer.
        if (null == myAnswer) {
            myCallBack.processAnswer(scapAca, this);
        } else {
            try {
                // Parsing happens here on the queue thread; if SCAPAca rejects the message, the
                // error is logged and the listener gets null, so each call reaches the listener
                // once.
                scapAca = new SCAPAca(myAnswer);
                myCallBack.processAnswer(scapAca, this);
            } catch (BadMessageException e) {
                logger.error("Received ACA could not be parsed: " + e.getMessage());
                myCallBack.processAnswer(null, this);
            }

        }
    }

    /**
     * The Asyncrhonous processAnser method from the DiameterAnswerListener.
     * The answer is stored and this request is put in the answer queue,
     * which later hands the answer to the listener.
     */
    public void processAnswer(DiameterMessage answeredMessageP,
            DiameterMessage messageSentP) {
        // Called for the send made in submit(listener), which passed this object as listener; the
        // answer is stored before queuing because sendAnswerToListener reads it.
        myAnswer = answeredMessageP;

        // The SCAPAnswerQueue thread polls this request and calls sendAnswerToListener, so the
        // listener runs there rather than on the thread that called processAnswer.
        SCAPAnswerQueue.getInstance().storeInQueue(this);
    }

    public void removeAbnormalTerminationReason() {
        // Removes every avp 600 of vendor 193 and drops the cache, so the next set looks the avp
        // up again.
        msgM.removeAll(600, 193);
        myAbnormalTerminationReasonAvp = null;
    }

    /**
     * Set the avp.
     */
    public void setAbnormalTerminationReason(int abnormalTerminationReason) {
        // Lookup order is cache, then an avp already in the message (e.g. from a parsed or copied
        // request), then a new one, so this setter never adds a second copy.
        if (myAbnormalTerminationReasonAvp == null) {
            Avp avp = msgM.getAvp(600, 193);
            if (avp != null) {
                myAbnormalTerminationReasonAvp = avp;
            } else {
                myAbnormalTerminationReasonAvp = new Avp(
                        600, 193);
                msgM.add(myAbnormalTerminationReasonAvp); // adds avp with updated length
            }
        }
        myAbnormalTerminationReasonAvp.setData(abnormalTerminationReason);
        // The data changed after the avp was placed in the message, so the message length is
        // recomputed here.
        msgM.recomputeMessageLength();
    }

    public void removeAccountingCorrelationId() {
        msgM.removeAll(605, 193);
        myAcctCorrelationIdAvp = null;
    }

    /**
     * Set the avp.
     */
    public void setAccountingCorrelationId(String accountingCorrelationId) {
        // Same find-or-create pattern as setAbnormalTerminationReason, for avp 605.
        if (myAcctCorrelationIdAvp == null) {
            Avp avp = msgM.getAvp(605, 193);
            if (avp != null) {
                myAcctCorrelationIdAvp = avp;
            } else {
                myAcctCorrelationIdAvp = new Avp(
                        605, 193);
                msgM.add(myAcctCorrelationIdAvp); // adds avp with updated length
            }
        }
        myAcctCorrelationIdAvp.setData(accountingCorrelationId);
        msgM.recomputeMessageLength();
    }

    public void removeDestinationRealm() {
        msgM.removeAll(283, 0);
        myDestinationRealmAvp = null;
    }

    /**
     * Set the avp.
     */
    public void setDestinationRealm(String destinationRealm) {
        // Looked up by code alone and created without a vendor, unlike the SCAP avps;
        // removeDestinationRealm removes it with vendor 0.
        if (myDestinationRealmAvp == null) {
            Avp avp = msgM.getAvp(283);
            if (avp != null) {
                myDestinationRealmAvp = avp;
            } else {
                myDestinationRealmAvp = new Avp(
                        283);
                msgM.add(myDestinationRealmAvp); // adds avp with updated length
            }
        }
        myDestinationRealmAvp.setData(destinationRealm);
        msgM.recomputeMessageLength();
    }

    /**
     * Replaces the wrapped message and forces the request and proxiable bits whatever the given
     * message had; a null argument throws NullPointerException at the first bit call.
     */
    public void setDiameterMessage(DiameterMessage dMessageP) {
        this.msgM = dMessageP;
        this.msgM.setRequestBit(true);
        this.msgM.setProxiableBit(true);
    }

    public void removeEventTimeStamp() {
        msgM.removeAll(610, 193);
        myEventTimeStampAvp = null;
    }

    /**
     * Set the avp from a Date, converted to seconds since 1900.
     */
    public void setEventTimeStamp(Date eventTimeStamp) {
        // Milliseconds are truncated to whole seconds and then shifted to the 1900 epoch:
        // getTime() of 1500 gives 1 + 2208988800 = 2208988801. A null Date throws
        // NullPointerException.
        long diameterEpoch = (eventTimeStamp.getTime()) / 1000L
        + secondsBw1900And1970M;
        // The argument is a long, so this resolves to the long overload, which keeps the low 32
        // bits.
        this.setEventTimeStamp(diameterEpoch);

    }

    /**
     * Set the avp.
     */
    public void setEventTimeStamp(long eventTimeStamp) {
        if (myEventTimeStampAvp == null) {
            Avp avp = msgM.getAvp(610, 193);
            if (avp != null) {
                myEventTimeStampAvp = avp;
            } else {
                myEventTimeStampAvp = new Avp(
                        610, 193);
                msgM.add(myEventTimeStampAvp); // adds avp with updated length
            }
        }
        // Only the low 32 bits are stored: 4294967296 is written as 0, and 4294967295 as the int
        // -1, which getEventTimeStamp reads back as 4294967295.
        myEventTimeStampAvp.setData((int) (eventTimeStamp & 0xffffffffL));
        msgM.recomputeMessageLength();
    }

    /**
     * @param eventTimeStamp
     *            as Integer
     */
    public void setEventTimeStamp(int eventTimeStamp) {
        if (myEventTimeStampAvp == null) {
            Avp avp = msgM.getAvp(610, 193);
            if (avp != null) {
                myEventTimeStampAvp = avp;
            } else {
                myEventTimeStampAvp = new Avp(
                        610, 193);
                msgM.add(myEventTimeStampAvp); // adds avp with updated length
            }
        }
        // Stores the int as is; a negative value reads back through getEventTimeStamp in unsigned
        // form, e.g. -1 as 4294967295.
        myEventTimeStampAvp.setData(eventTimeStamp);
        msgM.recomputeMessageLength();
    }

    public void removeOriginalSubscriptionId() {
        msgM.removeAll(559, 193);
        myOriginalSubscriptionIdAvp = null;
    }

    /**
     * Set the avp.
     */
    public void setOriginalSubscriptionId(SubscriptionId originalSubscriptionId) {
        // The grouped avp is found or created once, and its whole inner list is replaced on each
        // call, so earlier data and type do not linger.
        if (myOriginalSubscriptionIdAvp == null) {
            Avp avp = msgM.getAvp(559,
                    193);
            if (avp != null) {
                myOriginalSubscriptionIdAvp = avp;
            } else {
                myOriginalSubscriptionIdAvp = new Avp(
                        559, 193);
                msgM.add(myOriginalSubscriptionIdAvp); // adds avp with updated
                                                        // length
            }
        }

        // Inner order is type (555) then data (554), as in avp 553; getOriginalSubscriptionId
        // matches by code, so the order does not affect reading.
        Avp avp = new Avp(554,
                193);
        // A null SubscriptionId throws NullPointerException here, after avp 559 may already have
        // been added with no data.
        avp.setData(originalSubscriptionId.getData());

        Avp avp2 = new Avp(555,
                193);
        avp2.setData(originalSubscriptionId.getType());

        LinkedList<Avp> foldedList = new LinkedList<Avp>();
        foldedList.add(avp2);
        foldedList.add(avp);

        myOriginalSubscriptionIdAvp.setData(foldedList);
        msgM.recomputeMessageLength();
    }

    public void removeRequestedAction() {
        msgM.removeAll(615, 193);
        myRequestedActionAvp = null;
    }

    /**
     * Set the avp.
     */
    public void setRequestedAction(int requestedAction) {
        // Same find-or-create pattern, for avp 615.
        if (myRequestedActionAvp == null) {
            Avp avp = msgM
                    .getAvp(615, 193);
            if (avp != null) {
                myRequestedActionAvp = avp;
            } else {
                myRequestedActionAvp = new Avp(
                        615, 193);
                msgM.add(myRequestedActionAvp); // adds avp with updated length
            }
        }
        myRequestedActionAvp.setData(requestedAction);
        msgM.recomputeMessageLength();
    }

    /**
     * Remove all requested service unit avps.
     */
    public void removeRequestedServiceUnit() {
        // List avps are not cached in a field, so removing them needs no reset.
        msgM.removeAll(606, 193);
    }

    /**
     * Add a requested service unit avp, don't forget to call
     * recomputeMessageLength.
     */
    public void addRequestedServiceUnit(Unit unit) {
        // getAsAvp may return null, in which case nothing is added; the message length is left for
        // the caller to update.
        Avp avp = unit.getAsAvp(606);
        if (null != avp) {
            msgM.add(avp);
        }
    }

    /**
     * Set all the list of requested service unit avps. Previous avps are
     * removed.
     */
    public void setRequestedServiceUnitList(List unitList) {
        // Old avps go first, so the list fully replaces them; a null list throws after the
        // removal, leaving none, and a non-Unit element stops the loop part-way with a
        // ClassCastException.
        msgM.removeAll(606, 193);
        Iterator it = unitList.iterator();
        while (it.hasNext()) {
            Unit unit = (Unit) it.next();
            Avp avp = unit
                    .getAsAvp(606);
            if (null != avp) {
                msgM.add(avp);
            }
        }
    }

    public void removeRouteRecord() {
        msgM.removeAll(282, 0);
    }

    /**
     * Add a route record avp, don't forget to call recomputeMessageLength.
     */
    public void addRouteRecord(String routeRecord) {
        // Created by code only, without a vendor, matching the vendor 0 used by removeRouteRecord.
        Avp avp = new Avp(282);
        avp.setData(routeRecord);
        msgM.add(avp);
    }

    /**
     * Set the list of route record. Previous avps are removed.
     */
    public void setRouteRecordList(List routeRecordList) {
        // Each element must be a String; the message length is not recomputed here.
        msgM.removeAll(282, 0);
        for (int i = 0; i < routeRecordList.size(); ++i) {
            Avp avp = new Avp(282);
            avp.setData((String) routeRecordList.get(i));
            msgM.add(avp);
        }
    }

    public void removeServiceParameterInfo() {
        msgM.removeAll(607, 193);
    }

    /**
     * Add a service parameter info avp. Don't forget to call
     * recomputeMessageLength.
     */
    public void addServiceParameterInfo(ServiceParameterInfo serviceParameterInfo) {
        // build the avp
        Avp avp = new Avp(607, 193);
        // Builds the grouped avp 607 with type (608) then value (609), both vendor 193.
        LinkedList<Avp> type = new LinkedList<Avp>();
        Avp avp2 = new Avp(608, 193);
        avp2.setData(serviceParameterInfo.getType());
        Avp avp3 = new Avp(609, 193);
        avp3.setData(serviceParameterInfo.getValue());
        type.add(avp2);
        type.add(avp3);
        avp.setData(type);
        // add to list
        msgM.add(avp);
    }

    /**
     * Set all the service parameter info avps. Previous avps are removed.
     */
    public void setServiceParameterInfoList(List serviceParameterInfoList) {
        // Same grouping as addServiceParameterInfo, built for each element after all old 607 avps
        // are removed.
        msgM.removeAll(607, 193);
        Iterator it = serviceParameterInfoList.iterator();
        while (it.hasNext()) {
            ServiceParameterInfo serviceParameterInfo = (ServiceParameterInfo) it
                    .next();
            // build the avp
            Avp avp = new Avp(607, 193);
            LinkedList<Avp> type = new LinkedList<Avp>();
            Avp avp2 = new Avp(608,
                    193);
            avp2.setData(serviceParameterInfo.getType());
            Avp avp3 = new Avp(609,
                    193);
            avp3.setData(serviceParameterInfo.getValue());
            type.add(avp2);
            type.add(avp3);
            avp.setData(type);
            // add to list
            msgM.add(avp);

        }
    }

    /**
     * Remove all the used service unit avps.
     */
    public void removeUsedServiceUnit() {
        msgM.removeAll(613, 193);
    }

    /**
     * Add a used service unit avp. Don't forget to call
     * recomputeMessageLength.
     */
    public void addUsedServiceUnit(Unit unit) {
        Avp avp = unit.getAsAvp(613);
        if (null != avp) {
            msgM.add(avp);
        }
    }

    /**
     * Set the list of used service unit avps. Previous avps are removed.
     */
    public void setUsedServiceUnitList(List usedServiceUnitList) {
        // Removal comes before the null and empty checks, so passing null or an empty list clears
        // the used units instead of leaving them.
        msgM.removeAll(613, 193);
        if (null == usedServiceUnitList) {
            return;
        }
        if (usedServiceUnitList.size() <= 0) {
            return;
        }

        Iterator it = usedServiceUnitList.iterator();
        while (it.hasNext()) {
            Unit unit = (Unit) it.next();
            Avp avp = unit.getAsAvp(613);
            if (null != avp) {
                msgM.add(avp);
            }
        }
    }

    public void submit(SCAPAsynchronousAnswerListener scapAAL)
            throws NoRouteException, IOException {
        // The listener is stored before sending, so it is in place when the answer comes back
        // through processAnswer.
        this.myCallBack = scapAAL;

        try {
            // URI, service and message errors are logged and reported to the caller as an
            // IOException.
            msgM.send(this);
        } catch (URISyntaxException e) {
            logger
                    .error("Failed to send message due to faulty DiameterURI");
            throw new IOException("Failed to send message due to faulty DiameterURI");
        } catch (UnknownServiceException e) {
            logger
                    .error("Failed to send message due to faulty DiameterURI");
            throw new IOException("Failed to send message due to faulty DiameterURI");
        } catch (AvpDataException avpde) {
            // AvpDataException and BadMessageException are rethrown as IOException with their
            // message; NoRouteException passes through unchanged.
            logger.error("Failed to send message: " + avpde.getMessage());
            throw new IOException(avpde.getMessage());
        } catch (BadMessageException bme) {
            logger.error("Failed to send message: " + bme.getMessage());
            throw new IOException(bme.getMessage());
        }
    }

    public SCAPAca submit() throws NoRouteException, IOException {
        SCAPAca result = null;

        // Logs the message and, at debug level only, each of its avps before sending.
        logger.partial("Send SCAP ACR " + msgM.toString());
        logger.fine("The message contains " + msgM.size() + " Avps:");
        if (logger.isDebugLevel()) {
            Iterator<Avp> avpIt = msgM.iterator();
            while (avpIt.hasNext()) {
                logger.fine(avpIt.next().toString());
            }
        }

        try {
            // send() waits for the answer; a null answer is treated as a timeout and logged.
            DiameterMessage answer = msgM.send();
            logger.partial("SCAP ACA received " + msgM.toString());

            if (null != answer) {
                result = new SCAPAca(answer);
            } else {
                logger.error("Received ACR is null - Timeout");
            }

        } catch (URISyntaxException e) {
            // URI and service errors are only logged here, so this method returns null instead of
            // throwing, unlike submit(listener).
            logger
                    .error("Failed to send message due to faulty DiameterURI");
        } catch (UnknownServiceException e) {
            logger
                    .error("Failed to send message due to faulty DiameterURI");
        } catch (AvpDataException avpde) {
            logger.error("Failed to send message: " + avpde.getMessage());
            throw new IOException(avpde.getMessage());
        } catch (BadMessageException bme) {
        }

        // Null when no ACA was produced.
        return result;
    }

    public SCAPAca verify() {
        // The shared SCAPCommand checks run first, then avp 283 of vendor 0 is checked as
        // mandatory.
        verifyCommon();
        checkForMandatoryAvp(283, 0);
        Iterator it = msgM.iterator();
        while (it.hasNext()) {
            Avp avp = (Avp) it.next();
            // Each avp is sorted by code: the listed base codes pass, the SCAP codes go to
            // checkSCAPAvp, and any other avp fails only when its M bit is set.
            switch (avp.getAvpCode()) {
            // avps accepted without further checks
            case 1:
            case 44:
            case 50:
            case 260:
            case 263:
            case 264:
            case 278:
            case 282:
            case 283:
            case 284:
            case 296:
            case 480:
            case 482:
            case 485:
                break;
            // SCAP specific avps
            case 553:
            case 559:
            case 600:
            case 605:
            case 606:
            case 607:
            case 610:
            case 613:
            case 615:
                checkSCAPAvp(avp);
                break;
            default:
                if (avp.getMBit()) {
                    // The unknown avp is wrapped whole in a new avp 279 and collected, and the
                    // result code becomes 5013.
                    Avp failedAvp = new Avp(279);
                    failedAvp.setData(avp);
                    failedAvpsM.add(failedAvp);
                    verifyResultCodeM = 5013;
                }
            }
        }

        SCAPAca aca;
        // Any failed avp or a result code other than 2001 yields an ACA built with code 5013 and
        // the error bit, carrying every collected failed avp; null means the request passed.
        if (failedAvpsM.size() > 0 || verifyResultCodeM != 2001) {
            aca = new SCAPAca(this, 5013);
            aca.getDiameterMessage().setErrorBit(true);
            Iterator<Avp> failedIt = failedAvpsM.iterator();
            while (failedIt.hasNext()) {
                aca.getDiameterMessage().add(failedIt.next());
            }
        } else {
            aca = null;
        }

        return aca;
    }

    public boolean equals(Object objectP) {
        try {
            // Requests are equal when their end ids match; a null or non-SCAPAcr argument throws
            // inside the try and yields false.
            return ((SCAPAcr) objectP).getDiameterMessage().getEndId() == msgM
                    .getEndId();
        } catch (Exception exp) {
            return false;
        }
    }

    public int hashCode() {
        // Uses the same end id as equals, so equal requests hash alike; 0 when there is no
        // message.
        return msgM != null ? msgM.getEndId() : 0;
    }

  /**
   * Caller-owned data kept with the request and not written into the Diameter message; a listener
   * can read it back through the request argument.
   */
  private Object additionalInfo = null; 
  
  public void setAdditionalInfo(Object additionalInfo) { 
        this.additionalInfo=additionalInfo; 
  } 

  public Object getAdditionalInfo() { 
        return additionalInfo; 
  }   
}
