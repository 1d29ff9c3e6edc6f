package com.ericsson.pps.diameter.api.srap;

import com.ericsson.pps.diameter.api.base.Avp;
import com.ericsson.pps.diameter.api.base.AvpDataException;
import com.ericsson.pps.diameter.api.base.BadMessageException;
import com.ericsson.pps.diameter.api.base.DiameterMessage;
import com.ericsson.pps.diameter.api.base.OwnPeerInfo;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/******************************************************************************
 * Class purpose:<br>
 * The class implements the SRAP-ACA that the PPS-Server is receiving when
 * prompting.
 *****************************************************************************/
public class SRAPAca extends SRAPCommand
{
	public SRAPAca(SRAPAcr a_acr, int a_resultCode)
	{
		super();		
		
		logger.fine("ACA created with result code" + a_resultCode);
		
		// The answer starts from a copy of the request header. It then needs its own AVPs and the
		// cleared request bit.
		msgM = a_acr.getDiameterMessage().copyHeader();
		
		//turn off request bit
		msgM.setRequestBit(false);
		
		//add answer AVP's here
		setResultCode(a_resultCode);	
		
		//add mandatory AVP's here
		this.setOriginHostId(OwnPeerInfo.getInstance().getDiameterUri());
		this.setOriginRealm(OwnPeerInfo.getInstance().getRealm());
		
		//copy AVPs from the request
		copyMessage(a_acr.getDiameterMessage());
	}

	public SRAPAca( DiameterMessage theMessageM ) throws BadMessageException
	{
		// A null message is rejected before any fields are read.
		super();		
		
		//check for null messages
		if( theMessageM == null )
		{
			throw new BadMessageException( theMessageM, "Could not create SRAP ACA from null message" );
		}
		
		//reject messages with another command code or that are requests
		if( (theMessageM.getCommandCode() != 271) || ( theMessageM.isRequest() ) )
		{
			throw new BadMessageException( theMessageM, "Not an SRAP answer" ); 
		}

		// The given message object is used directly as this answer's message. It is not copied.
		this.msgM = theMessageM;
	}
	
	/**
	 * This method will copy the session ID, Vendor-Specific-Application-Id,
	 * accounting record AVP's, AVP 553 and any Proxy-Info AVP's from the ACR.
	 * 
	 * @param theDiameterMessage the message to copy information from
	*/
	private void copyMessage (DiameterMessage theDiameterMessage)
	{
		Avp newAvp;
		Avp tmpAvp;
		
		//insert session_id Avp
		tmpAvp = theDiameterMessage.getAvp(263);
		if( tmpAvp != null )
		{
			newAvp = new Avp(tmpAvp);
			msgM.add(0, newAvp);
		}

		//Insert Vendor-Specific-Application-Id Avp
		tmpAvp = theDiameterMessage.getAvp(260);
		if( tmpAvp != null )
		{
			newAvp = new Avp(tmpAvp);
			msgM.add(1, newAvp);
		}
		
		//Insert Accounting-Record-Type
		tmpAvp = theDiameterMessage.getAvp(480);
		if( tmpAvp != null )
		{
			newAvp = new Avp(tmpAvp);
			msgM.add( newAvp);
		}
		
		//insert Accounting-Record-Number Avp
		tmpAvp = theDiameterMessage.getAvp(485);
		if( tmpAvp != null )
		{
			newAvp = new Avp(tmpAvp);
			msgM.add( newAvp);
		}	

		tmpAvp = theDiameterMessage.getAvp(553);
		if( tmpAvp != null )
		{
			newAvp = new Avp(tmpAvp);
			msgM.add( newAvp);
		}	
		
		//insert all Proxy-Info Avps
		tmpAvp = theDiameterMessage.getAvp(284);
		// The first lookup only checks whether any Proxy-Info exists. Then every instance is
		// copied, in order.
		if( tmpAvp != null )
		{
			Avp[] avps = theDiameterMessage.getAvps(284);
			for( int i = 0; i < avps.length; i++ )
			{
				newAvp = new Avp(avps[i]);
				msgM.add( newAvp );	
			}
		}
	}
	

	/**
	 * a_costInformation is the cost-information to be set as in AVP.
	 * 	 
	 * @param a_costInformation all cost-information to be set as an AVP.
	 */
	public void setCostInformation (CostInformation a_costInformation)
	{
		// The Cost-Information AVP is found once and cached, or created and appended once. Later
		// calls replace its grouped content instead of adding another AVP.
		if (costInformationAvp == null)
		{	
			Avp tempAvp = msgM.getAvp(604, 193);
			if (tempAvp != null)
			{
				costInformationAvp = tempAvp;
			}
			else
			{				
				costInformationAvp = new Avp(604, 193);
				msgM.add(costInformationAvp);
			}
		}
		
		List costInformationList = new LinkedList();
	
		// The double holding the cost
		Avp costAvp = new Avp(603, 193);
		costAvp.setData(a_costInformation.getCost());
		costInformationList.add(costAvp);

		// The currency code
		Avp currencyCodeAvp = new Avp(544, 193);
		currencyCodeAvp.setData(a_costInformation.getCurrencyCode());
		costInformationList.add(currencyCodeAvp);
	
		// The grouped data holds exactly two members: the cost (603), then the currency code
		// (544).
		costInformationAvp.setData(costInformationList);
		// The length is recomputed after every change, so the header matches the new content.
		msgM.recomputeMessageLength();
	}
	

	/**
	 * This method should be used to get a CostInformation object that holds the cost of the 
	 * booked service.
	 * 	 
	 * @return the CostInformation that was reserved by this session.
	 * @exception AvpDataException 	 */
	public CostInformation getCostInformation () throws AvpDataException
	{
		try
		{
			// A missing Cost-Information AVP gives a NullPointerException here, which is reported
			// as AvpDataException.
			Avp act = msgM.getAvp(604);
			List costAvps = act.getDataAsGroup();
			Iterator i = costAvps.iterator();
	
			Avp tempAvp;
			// Any member missing from the group leaves its value at 0 in the result.
			double cost = 0;
			int currencyCode = 0;
			
			while (i.hasNext()) 
			{ 
				tempAvp = (Avp)i.next();
				switch (tempAvp.getAvpCode()) 
				{
				case 603 : cost = tempAvp.getAsDouble(); break;
				case 544: currencyCode = tempAvp.getAsInt(); break;
				}
			}
			return new CostInformation(cost, currencyCode);
		} 
		catch (NullPointerException npe)
		{
			throw new AvpDataException("No Cost-Information Avp found");
		}
		catch (Exception e)
		{
			throw new AvpDataException("Exception caught: " + e);
		}
	}

	
	/**
	 * a_errorReportingHost is the host error-reporting-host to be set as in AVP.
	 * 	 
	 * @param a_errorReportingHost the URI in the form 'user@host.example'
	 */
	public void setErrorReportingHost(String a_errorReportingHost)
	{
		// Same caching as Cost-Information. The first call reuses an existing Error-Reporting-Host
		// AVP or appends a new one.
		if (errorReportingHostAvp == null) 
		{
			Avp tempAvp = msgM.getAvp(294);
			if (tempAvp != null) {
				errorReportingHostAvp = tempAvp;
			} else {
				errorReportingHostAvp = new Avp(294);
				msgM.add(errorReportingHostAvp);
			}
		} 

		errorReportingHostAvp.setData(a_errorReportingHost);
		msgM.recomputeMessageLength();
	}

	
	/**
	 * This method should be used to get a String that holds the Error-Reporting-Host in 
	 * 'diameterUser@Host.Realm' form.
	 * 	 
	 * @return the Error-Reporting-Host in 'diameterUser@Host.Realm' form 
	 * @exception AvpDataException 	 */
	public String getErrorReportingHost() throws AvpDataException
	{
		try
		{
			return msgM.getAvp(294).getAsUTF8String();
		} 
		catch (NullPointerException npe)
		{
			throw new AvpDataException("No Error-Reporting-Host Avp found");
		}
		catch (Exception e)
		{
			throw new AvpDataException("Exception caught: " + e);
		}
	}

	 	
	/**
	 * This method should be used to set the Result-Code, which should have one of the
	 * constants from SRAPMessage.
	 * 	 
	 * @param a_resultCode holding the Result-code constant
	 * @see com.ericsson.pps.diameter.api.srap.SRAPMessage
	 */
	public void setResultCode(int a_resultCode)
	{
		if (resultCodeAvp == null)
		{
			Avp tempAvp = msgM.getAvp(268);
			if (tempAvp != null)
			{
				resultCodeAvp = tempAvp;
			}
			else
			{
				resultCodeAvp = new Avp(268);
				// A new Result-Code goes at position 2 when the message already holds at least 3
				// AVPs. Otherwise it is appended at the end.
				if( msgM.size() >= 3)
				{
					msgM.add( 2, resultCodeAvp);					
				}
				else
				{	
					msgM.add(resultCodeAvp);
				}
			}
		}
		
		resultCodeAvp.setData(a_resultCode);
		msgM.recomputeMessageLength();
	}
	

	/**
	 * This method should be used to get the Result-Code, which may have one of the
	 * constants from SRAPMessage.
	 * 	 
	 * @return int holding the Result-code constant
	 * @see com.ericsson.pps.diameter.api.srap.SRAPMessage
	 * @exception AvpDataException 	 */	
	
	public int getResultCode() throws AvpDataException
	{
		try
		{
			return msgM.getAvp(268).getAsInt();
		} 
		catch (NullPointerException npe) 
		{
			throw new AvpDataException("No Result-Code Avp found");
		}
		catch (Exception e) 
		{
			throw new AvpDataException("Exception caught: " + e);
		}
	}

	
	


	/**
	 * Removes the cost information from the SRAP ACA.
	 * 
	 */
	public void removeCostInformation()
	{
		msgM.removeAll(604, 193);
		// The cached reference is cleared together with the AVP, so the next set call adds a fresh
		// one.
		costInformationAvp = null;
	}


	/**
	 * Removes the error reporting host from the SRAP ACA.
	 * 
	 */
	public void removeErrorReportingHost()
	{
		msgM.removeAll(294, 0);
		errorReportingHostAvp = null;
	}


	/**
	 * Removes the result code from the SRAPACA.
	 * 
	 */
	public void removeResultCode()
	{
		msgM.removeAll(268, 0);
		resultCodeAvp = null;
	}


	/**
	 * Removes the granted service unit from the SRAP ACA.
	 * 
	 */
	public void removeGrantedServiceUnit()
	{
		msgM.removeAll(602, 193);
	}


	/**
	 * Adds the granted service unit to the SRAP ACA.
	 * 	 
	 * @param a_grantedServiceUnit the service unit that should be granted
	 */
	public void addGrantedServiceUnit(Unit a_grantedServiceUnit)
	{
		// Units that give no AVP are skipped without an error.
		Avp grantedUnitAvp = a_grantedServiceUnit.getAsAvp(602);

		if(grantedUnitAvp != null)
		{
			msgM.add(grantedUnitAvp);
		}
	}
	
	
	/**
	 * Sets the granted service unit list in the SRAP ACA.
	 * 	 
	 * @param a_grantedServiceUnitList list of Unit
	 */	
	public void setGrantedServiceUnitList (List a_grantedServiceUnitList)
	{
		
		//remove existing GSUs
		msgM.removeAll( 602, 193);
		

		//Process the list and insert Unit AVPs
		
		Iterator gsuIterator = a_grantedServiceUnitList.iterator();
		
		while( gsuIterator.hasNext() )
		{	
			Unit tempUnit = (Unit) gsuIterator.next();
			
			Avp gsuAvp = tempUnit.getAsAvp(602);
			
			if( gsuAvp != null )	
			{	
				msgM.add(gsuAvp);
			}	
		}

	}



	/**
	 * This method should be used to get a MessageList of Unit that holds the Granted-Service-Unit of the 
	 * booked service.
	 * 	 
	 * @return a MessageList of Unit
	 * @exception AvpDataException	 */
	public List getGrantedServiceUnitList()  throws AvpDataException
	{
		Avp[] gsuAvps;

		try
		{
			gsuAvps = msgM.getAvps(602, 193);
		}
		catch (NullPointerException npe)
		{
			throw new AvpDataException("No Granted-Service-Unit Avps found");
		}
		catch (Exception e)
		{
			throw new AvpDataException("Exception caught: " + e);
		}

		// An absent or failed lookup is reported as AvpDataException. An empty array gives an
		// empty list.
		if (gsuAvps == null)
		{
			throw new AvpDataException("No Granted-Service-Unit Avps found");
		}

		List gsuList = new LinkedList();

		// Create list of GrantedServiceUnits
		for (int i = 0; i < gsuAvps.length; i++)
		{
			gsuList.add(new Unit(gsuAvps[i]));
		}

		return gsuList;
	}
	
	/**
	 * The Cost-Information AVP of this message.
	 * 	
	 */	
	private Avp costInformationAvp = null;
	
	/**
	 * ErrorReportingHost is the host error-reporting-host to be set as in AVP.
	 * 
	 */	
	private Avp errorReportingHostAvp = null;
	
	/**
	 * The Result-Code AVP of this message.
	 * 
	 */	
	private Avp resultCodeAvp = null;


}
