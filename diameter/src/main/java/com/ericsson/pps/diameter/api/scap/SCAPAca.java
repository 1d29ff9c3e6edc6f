package com.ericsson.pps.diameter.api.scap;

import com.ericsson.pps.diameter.api.base.Avp;
import com.ericsson.pps.diameter.api.base.AvpDataException;
import com.ericsson.pps.diameter.api.base.BadMessageException;
import com.ericsson.pps.diameter.api.base.DiameterMessage;
import com.ericsson.pps.diameter.api.base.NoRouteException;
import com.ericsson.pps.diameter.api.base.OwnPeerInfo;
import com.ericsson.pps.diameter.api.base.URISyntaxException;
import com.ericsson.pps.diameter.api.base.UnknownServiceException;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * This class represents the SCAP-Answer and provides the methods
 * needed to set the data contained in it.
 *
 * @see com.ericsson.pps.diameter.api.scap.SCAPCommand
 */
public class SCAPAca
   extends SCAPCommand
{
   /**
    * Create a new SCAP-Answer.
    *
    * @param acr The request as a SCAPAcr
    * @param resultCode Diameter Result-Code for the response
    */
   public SCAPAca(SCAPAcr acr, int resultCode)
   {
      // Logged before the header is copied, so the entry appears even if the request has no
      // message.
      logger.fine("ACA created with result code" + resultCode);
      
      // The answer starts from the request's header, so it reuses its command code and
      // identifiers; only the request bit is flipped below.
      msgM = acr.getDiameterMessage().copyHeader();
      // An answer must not carry the request bit, or the peer would treat it as a new request.
      msgM.setRequestBit(false);
      
      // Result-Code is set before copyMessage runs. That is why the later inserts at positions 0
      // and 1 push it to the third place once both AVPs are present.
      setResultCode(resultCode);
      setOriginHostId(OwnPeerInfo.getInstance().getDiameterUri());
      setOriginRealm(OwnPeerInfo.getInstance().getRealm());
      // Copies run last, so the AVPs copied to the front land before Origin-Host, Origin-Realm and
      // Result-Code.
      copyMessage(acr.getDiameterMessage());
   }
   
   /**
    * This method creates an SCAPAca object from a DiameterMessage.
    * A check of the message type is carried out upon instantiation.
    *
    * @param msg Diameter Message to wrap
    * @exception BadMessageException When not a valid SCAP message.
    */
   public SCAPAca(DiameterMessage msg)
      throws BadMessageException
   {
      // A null message is rejected up front, so msgM is never null after this constructor.
      if (msg == null)
      {
         throw new BadMessageException(msg, "Could not create SCAP ACA from null message");
      }
      if ((msg.getCommandCode() != 271)
            || msg.isRequest())
      {
         throw new BadMessageException(msg, "Not an SCAP answer");
      }
      // The message is wrapped, not copied, so changes made through this answer also change the
      // caller's message.
      msgM = msg;
   }
   
   /**
    * Copies the relevant AVPs of the request into this answer.
    */
   private void copyMessage(DiameterMessage msg)
   {
      Avp avp = msg.getAvp(263);
      if (avp != null)
      {
         Avp addAvp = new Avp(avp);
         // Goes to index 0 so that this AVP leads the answer.
         msgM.add(0, addAvp);
      }
      
      avp = msg.getAvp(260);
      if (avp != null)
      {
         Avp addAvp = new Avp(avp);
         // Goes to index 1, right after the one above. If 263 was absent, index 1 is still used,
         // which assumes the message already holds at least one AVP from the constructor.
         msgM.add(1, addAvp);
      }
      
      avp = msg.getAvp(480);
      if (avp != null)
      {
         Avp addAvp = new Avp(avp);
         msgM.add(addAvp);
      }
      
      avp = msg.getAvp(485);
      if (avp != null)
      {
         Avp addAvp = new Avp(avp);
         msgM.add(addAvp);
      }
      
      avp = msg.getAvp(1);
      if (avp != null)
      {
         Avp addAvp = new Avp(avp);
         msgM.add(addAvp);
      }
      
      avp = msg.getAvp(287);
      if (avp != null)
      {
         Avp addAvp = new Avp(avp);
         msgM.add(addAvp);
      }
      
      avp = msg.getAvp(44);
      if (avp != null)
      {
         Avp addAvp = new Avp(avp);
         msgM.add(addAvp);
      }
      
      avp = msg.getAvp(50);
      if (avp != null)
      {
         Avp addAvp = new Avp(avp);
         msgM.add(addAvp);
      }
      
      avp = msg.getAvp(278);
      if (avp != null)
      {
         Avp addAvp = new Avp(avp);
         msgM.add(addAvp);
      }
      
      avp = msg.getAvp(553);
      if (avp != null)
      {
         Avp addAvp = new Avp(avp);
         msgM.add(addAvp);
      }
      
      // Unlike the single AVPs above, every instance of 284 is copied, and the order of the
      // request is kept.
      if (msg.getAvp(284) != null)
      {
         Avp[] avps = msg.getAvps(284);
         for (int i = 0; i < avps.length; i++)
         {
            Avp addAvp = new Avp(avps[i]);
            msgM.add(addAvp);
         }
      }
   }

   /**
    * This method retrieves the Check-Balance-Result AVP from a SCAP Answer.
    *
    * @exception AvpDataException If the Check-Balance-Result AVP was missing or was otherwise invalid
    * @return The check-balance-result
    */   
   public int getCheckBalanceResult()
      throws AvpDataException
   {
      try
      {
         // A missing AVP shows up as a NullPointerException from getAvp and is turned into
         // AvpDataException. Any other failure is wrapped the same way.
         return msgM.getAvp(614).getAsInt();
      }
      catch (NullPointerException ex)
      {
         throw new AvpDataException("No Cost-Information Avp found");
      }
      catch (Exception ex)
      {
         throw new AvpDataException("Exception caught: " + ex);
      }
   }

   /**
    * This method retrieves the Cost-Information AVP from a SCAP Answer.
    *
    * @exception AvpDataException If the cost Information was missing or was otherwise invalid
    * @return  The cost information
    */   
   public CostInformation getCostInformation()
      throws AvpDataException
   {
      try
      {
         // The grouped AVP is read one child at a time; children with other codes are ignored.
         Iterator iter = msgM.getAvp(604).getDataAsGroup().iterator();
         // A child that is absent leaves its field at 0. For example, a group holding only 603=1.5
         // gives cost 1.5 and currency 0.
         double tmpCost = 0;
         int tmpCurrency = 0;   
         while(iter.hasNext())
         {
            Avp avp = (Avp)iter.next();
            switch(avp.getAvpCode())
            {
               case 544:
                  // If a code appears more than once, the last one read wins.
                  tmpCurrency = avp.getAsInt();
               break;
        
               case 603:
                  tmpCost = avp.getAsDouble();
               break;
            }
         }
         
         return new CostInformation(tmpCost,tmpCurrency);
      }
      catch (NullPointerException ex)
      {
         throw new AvpDataException("No Cost-Information Avp found");
      }
      catch (Exception ex)
      {
         throw new AvpDataException("Exception caught: " + ex);
      }
   }

   /**
    * This method retrieves the Error-Reporting-Host AVP from a SCAP Answer.
    *
    * @exception AvpDataException If the Error-Reporting-Host AVP was missing or was otherwise invalid
    * @return The Error-Reporting-Host
    */   
   public String getErrorReportingHost()
      throws AvpDataException
   {
      try
      {
         return msgM.getAvp(294).getAsUTF8String();
      }
      catch (NullPointerException ex)
      {
         throw new AvpDataException("No Error-Reporting-Host Avp found");
      }
      catch (Exception ex)
      {
         throw new AvpDataException("Exception caught: " + ex);
      }
   }
    
   /**
    * This method retrieves the Final-Unit-Indication AVP from a SCAP Answer.
    *
    * @exception AvpDataException If the Final-Unit-Indication AVP was missing or was otherwise invalid
    * @return The Final-Unit-Indication
    */   
   public int getFinalUnitIndication()
      throws AvpDataException
   {
      try
      {
         return msgM.getAvp(601).getAsInt();
      }
      catch (NullPointerException ex)
      {
         throw new AvpDataException("No Final-Unit-Indication Avp found");
      }
      catch (Exception ex)
      {
         throw new AvpDataException("Exception caught: " + ex);
      }
   }

    
   /**
    * This method retrieves the Granted-Service-Unit AVP from a SCAP Answer. 
    *
    * @exception AvpDataException If the Granted-Service-Unit AVP was missing or was otherwise invalid
    * @return The Granted-Service-Unit
    */   
   public List getGrantedServiceUnitList()
      throws AvpDataException
   {
      Avp[] avps = null;
      
      try
      {  
         // Collects every Granted-Service-Unit instance under vendor 193. A null result is handled
         // below as not found.
         avps = msgM.getAvps(602, 193);
      }
      catch (NullPointerException ex)
      {
         throw new AvpDataException("No Granted-Service-Unit Avps found");
      }
      catch (Exception ex)
      {
         throw new AvpDataException("Exception caught: " + ex);
      }   
      
      if (avps == null)
      {
         throw new AvpDataException("No Granted-Service-Unit Avps found");
      }
         
      // One Unit per AVP, in message order. The list is never empty when returned, because a
      // missing AVP throws instead.
      List list = new LinkedList();
      for (int i = 0; i < avps.length; i++)
      {
         list.add(new Unit(avps[i]));
      }
      
      return list;
   }

    /**
    * This method retrieves the Used-Amount Cups-Avp from a SCAP Answer.
    *
    * @exception AvpDataException If the Used-Amount AVP was missing or was otherwise invalid
    * @return The Used-Amount AVP
    */   
   public Avp getUsedAmountAvp()
      throws AvpDataException
   {
      Avp avp = null;
    
      try
      {  
         // Only the first matching AVP is returned. It is given back raw, so the caller must read
         // its grouped content.
         avp = msgM.getAvp(806, 193);
      }
      catch (NullPointerException ex)
      {
         throw new AvpDataException("No Used Amount Avps found");
      }
      catch (Exception ex)
      {
         throw new AvpDataException("Exception caught: " + ex);
      }   
      
      if (avp == null)
      {
         throw new AvpDataException("No Used Amount Avps found");
      }
      
      return avp;
   }
    
   /**
    * This method retrieves the Deducted-Amount Cups-Avp from a SCAP Answer.
    *
    * @exception AvpDataException If the Deducted-Amount AVP was missing or was otherwise invalid
    * @return The Deducted-Amount AVP
    */   
   public Avp getDeductedAmountAvp()
      throws AvpDataException
   {
      Avp avp = null;
    
      try
      {  
         avp = msgM.getAvp(807, 193);
      }
      catch (NullPointerException ex)
      {
         throw new AvpDataException("No Deducted Amount Avps found");
      }
      catch (Exception ex)
      {
         throw new AvpDataException("Exception caught: " + ex);
      }   
      
      if (avp == null)
      {
         throw new AvpDataException("No Deducted Amount Avps found");
      }
      
      return avp;
   }
   
   /**
    * This method retrieves the Result-Reason-Code Cups-Avp from a SCAP Answer.
    *
    * @exception AvpDataException If the Result-Reason-Code AVP was missing or was otherwise invalid
    * @return The Result-Reason-Code
    */   
   public int getResultReasonCode()
      throws AvpDataException
   {
      Avp avp = null;
    
      try
      {  
         avp = msgM.getAvp(900, 193);
      }
      catch (NullPointerException ex)
      {
         throw new AvpDataException("No Result Reason Code Avps found");
      }
      catch (Exception ex)
      {
         throw new AvpDataException("Exception caught: " + ex);
      }   
      
      if (avp == null)
      {
         throw new AvpDataException("No Result Reason Code Avps found");
      }
      
      // Parsing happens outside the try, so a bad data type here is not wrapped in
      // AvpDataException.
      return avp.getAsInt();
   }
   
   /**
    * This method retrieves the Result-Code AVP from a SCAP Answer.
    *
    * @exception AvpDataException If the AVP was missing or was otherwise invalid
    * @return The Result-Code
    */
   public int getResultCode()
      throws AvpDataException
   {
      try
      {
         return msgM.getAvp(268).getAsInt();
      }
      catch (NullPointerException ex)
      {
         throw new AvpDataException("No Result-Code Avp found");
      }
      catch (Exception ex)
      {
         throw new AvpDataException("Exception caught: " + ex);
      }
   }
   
   /**
    * Remove the Check-Balance-Result AVP from the answer if it exists.
    */
   public void removeCheckBalanceResult()
   {
      // The cached reference must be cleared as well. If it were kept, the next set call would
      // write into an AVP no longer in the message.
      msgM.removeAll(614, 193);
      checkBalanceResultAvp = null;
   }
   
   /**
    * Set the Check-Balance-Result AVP in the answer.
    *
    * @param tmpCheckBalanceResult Check-Balance-Result to set
    */
   public void setCheckBalanceResult(int tmpCheckBalanceResult)
   {
      // The first call either adopts an AVP already in the message or adds a new one. Later calls
      // only overwrite the data, so at most one is created.
      if (checkBalanceResultAvp == null)
      {
         Avp avp = msgM.getAvp(614, 193);
         if (avp != null)
         {
            checkBalanceResultAvp = avp;
         }
         else
         {
            checkBalanceResultAvp = new Avp(614, 193);
            msgM.add(checkBalanceResultAvp);
         }
      }
      
      checkBalanceResultAvp.setData(tmpCheckBalanceResult);
      // Needed after any data change, because the header length must match the new encoded size.
      msgM.recomputeMessageLength();
   }
   
   /**
    * Remove the Cost-Information AVP from the answer if it exists.
    */
   public void removeCostInformation()
   {
      msgM.removeAll(604, 193);
      costInformationAvp = null;
   }
   
   /**
    * Set the Cost-Information AVP in the answer.
    *
    * @param costInformation CostInformation to set
    */
   public void setCostInformation(CostInformation costInformation)
   {
      if (costInformationAvp == null)
      {
         Avp avp = msgM.getAvp(604, 193);
         if (avp != null)
         {
            costInformationAvp = avp;
         }
         else
         {
            costInformationAvp = new Avp(604, 193);
            msgM.add(costInformationAvp);
         }
      }
        
      // The whole group is rebuilt on each call. Cost goes in as 603, then currency as 544, and
      // any earlier children are replaced.
      LinkedList list = new LinkedList();

      Avp avp = new Avp(603, 193);
      avp.setData(costInformation.getCost());
      list.add(avp);
      
      avp = new Avp(544, 193);
      avp.setData(costInformation.getCurrencyCode());
      list.add(avp);

      costInformationAvp.setData(list);
      msgM.recomputeMessageLength();
   }
    
   /**
    * Remove the Error-Reporting-Host AVP from the answer if it exists.
    */
   public void removeErrorReportingHost()
   {
      // This one and Result-Code are removed with vendor 0, unlike the vendor-193 AVPs.
      msgM.removeAll(294, 0);
      errorReportingHostAvp = null;
   }
   
   /**
    * Set the Error-Reporting-Host AVP in the answer.
    *
    * @param errorReportingHost to set
    */
   public void setErrorReportingHost(String errorReportingHost)
   {
      if (errorReportingHostAvp == null)
      {
         Avp avp = msgM.getAvp(294);
         if (avp != null)
         {
            errorReportingHostAvp = avp;
         }
         else
         {
            errorReportingHostAvp = new Avp(294);
            msgM.add(errorReportingHostAvp);
         }
      }
        
      errorReportingHostAvp.setData(errorReportingHost);
      msgM.recomputeMessageLength();
   }
    
   /**
    * Remove the Final-Unit-Indication AVP from the answer if it exists.
    */
   public void removeFinalUnitIndication()
   {
      msgM.removeAll(601, 193);
      finalUnitIndicationAvp = null;
   }
   
   /**
    * Set the Final-Unit-Indication AVP in the answer.
    *
    * @param tmpFinalUnitIndication Final-Unit-Indication to set
    */
   public void setFinalUnitIndication(int tmpFinalUnitIndication)
   {
      if (finalUnitIndicationAvp == null)
      {
         Avp avp = msgM.getAvp(601, 193);
         if (avp != null)
         {
            finalUnitIndicationAvp = avp;
         }
         else
         {
            finalUnitIndicationAvp = new Avp(601, 193);
            msgM.add(finalUnitIndicationAvp);
         }
      }
        
      finalUnitIndicationAvp.setData(tmpFinalUnitIndication);
      msgM.recomputeMessageLength();
   }
        
   /**
    * Remove the Granted-Service-Unit AVP from the answer if it exists.
    */
   public void removeGrantedServiceUnit()
   {
      msgM.removeAll(602, 193);
   }
    
   /**
    * Add a Granted-Service-Unit AVP to the answer.
    *
    * @param grantedServiceUnit to set
    */
   public void addGrantedServiceUnit(Unit grantedServiceUnit)
   {
      // Adds without removing, so repeated calls build up several Granted-Service-Unit AVPs. If
      // the Unit returns null, nothing is added.
      Avp avp = grantedServiceUnit.getAsAvp(602);
      if (avp != null)
      {
         msgM.add(avp);
      }
   }
    
   /**
    * Remove the Used-Amount Avp from the answer if it exists.
    */
   public void removeUsedAmount()
   {
      msgM.removeAll(806, 193);
   }

   /**
    * Remove the Deducted-Amount Avp from the answer if it exists.
    */
   public void removeDeductedAmount()
   {
      msgM.removeAll(807, 193);
   }    
    
   /**
    * Set the Granted-Service-Unit AVP(s) in the answer.
    *
    * @param list <code>List</code> with Unit objects to set
    */
   public void setGrantedServiceUnitList(List list)
   {
      // Replaces all existing Granted-Service-Unit AVPs. An empty list leaves none.
      msgM.removeAll(602, 193);
      
      Iterator iter = list.iterator();
      while (iter.hasNext())
      {
         Unit grantedServiceUnit = (Unit)iter.next();
         Avp avp = grantedServiceUnit.getAsAvp(602);
         if (avp != null)
         {
            msgM.add(avp);
         }
      }
   }

   /**
    * Set the Deducted Amount.
    *
    * @param value the value.
    * @param currency the currency.
    */
   public void setDeductedAmount(double value, int currency)
   {
      // Any earlier value is removed first, so at most one Deducted-Amount exists after this call.
      msgM.removeAll(807, 193);
      
      Avp avp = new Avp(807, 193);

      LinkedList list = new LinkedList();
      UnitValue unitValue = new UnitValue(value);
      list.add(unitValue.getAsAvp());
      // A negative currency means no currency. For example, -1 writes only the value child, while
      // 0 or more also adds 544.
      if (currency > -1)
      {
         Avp subAvp = new Avp(544, 193);
         subAvp.setData(currency);
         list.add(subAvp);
      }
      avp.setData(list);
      msgM.add(avp);
   }

   /**
    * Set the Used Amount.
    *
    * @param value the value.
    * @param currency the currency.
    */
   public void setUsedAmount(double value, int currency)
   {
      // Same replace-then-add pattern as setDeductedAmount, under code 806.
      msgM.removeAll(806, 193);
      
      Avp avp = new Avp(806, 193);

      LinkedList list = new LinkedList();
      UnitValue unitValue = new UnitValue(value);
      list.add(unitValue.getAsAvp());
      if (currency > -1)
      {
         Avp subAvp = new Avp(544, 193);
         subAvp.setData(currency);
         list.add(subAvp);
      }
      avp.setData(list);
      msgM.add(avp);
   }
     
   /**
    * Remove the Result-Reason-Code AVP from the answer if it exists.
    */
   public void removeResultReasonCode()
   {
      msgM.removeAll(900, 193);
      resultReasonCodeAvp = null;
   }
    
   /**
    * Remove the Result-Code AVP from the answer if it exists.
    */
   public void removeResultCode()
   {
      msgM.removeAll(268, 0);
      resultCodeAvp = null;
   }
   
   /**
    * Set the Result-Reason-Code AVP in the answer.
    *
    * @param resultReasonCode the Result-Reason-Code to set
    */
   public void setResultReasonCode(int resultReasonCode)
   {
      if (resultReasonCodeAvp == null)
      {
         Avp avp = msgM.getAvp(900, 193);
         if (avp != null)
         {
            resultReasonCodeAvp = avp;
         }
         else
         {
            resultReasonCodeAvp = new Avp(900, 193);
            msgM.add(resultReasonCodeAvp);
         }
      }
      
      resultReasonCodeAvp.setData(resultReasonCode);
      // The mandatory bit is cleared, so a receiver that does not know this AVP will not reject
      // the answer.
      resultReasonCodeAvp.setMBit(false);
      msgM.recomputeMessageLength();
   }
    
   /**
    * Set the Result-Code AVP in the answer.
    *
    * @param resultCode the resultcode to set
    */
   public void setResultCode(int resultCode)
   {
      if (resultCodeAvp == null)
      {
         Avp avp = msgM.getAvp(268);
         if (avp != null)
         {
            resultCodeAvp = avp;
         }
         else
         {
            resultCodeAvp = new Avp(268);
            // With three or more AVPs, Result-Code goes to the third position. Otherwise it is
            // appended at the end.
            if (msgM.size() >= 3)
            {
               //insert after the first two AVPs
               msgM.add(2, resultCodeAvp);
            }
            else
            {
               msgM.add(resultCodeAvp);
            }
         }
      }
      
      // When an existing AVP was adopted, it is overwritten in place and keeps its position.
      resultCodeAvp.setData(resultCode);
      msgM.recomputeMessageLength();
   }
   
   /**
    * Submit this answer to the Diameter Stack.
    *
    * @exception NoRouteException If no route was found for the destination
    * @exception IOException If something went wrong during the write
    */
   public void submit()
      throws NoRouteException, IOException
   {
      // Send failures other than NoRouteException and IOException are only logged or ignored, so
      // the caller gets no exception for them.
      try 
      {  	  
         msgM.send();
      } 
      catch (URISyntaxException urise)
      {
         logger.error("Failed to send message due to faulty DiameterURI");
      }
      catch (UnknownServiceException use)
      {
         logger.error("Failed to send message due to faulty DiameterURI");
      }
      catch (AvpDataException ade) 
      {
         logger.error("Failed to send message due to faulty Destination Host AVP");
      }
      catch (BadMessageException bme) 
      {
      }
   }

   /**
    * Cached handles into msgM, filled lazily by the setters. Each remove method sets its cache
    * back to null so it stays in step with the message.
    */
   private Avp checkBalanceResultAvp = null;
   private Avp costInformationAvp = null;
   private Avp errorReportingHostAvp = null;
   private Avp finalUnitIndicationAvp = null;
   private Avp resultCodeAvp = null;
   private Avp resultReasonCodeAvp = null;
   
}
