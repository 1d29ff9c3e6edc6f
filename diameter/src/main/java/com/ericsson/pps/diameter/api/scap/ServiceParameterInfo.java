package com.ericsson.pps.diameter.api.scap;

import com.ericsson.pps.diameter.api.base.Avp;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The AVP Service-Parameter-Info contains event specific information.
 */
public class ServiceParameterInfo
{
  // Service parameter types
  public static final int SERVICE_PROVIDER_ID             = 0,
                          EXTENSION_NUMBER_1              = 1,
                          EXTENSION_NUMBER_2              = 2,
                          EXTENSION_NUMBER_3              = 3,
                          EXTENSION_NUMBER_4              = 4,
                          EXTENSION_TEXT                  = 5,
                          GPRS_QUALITY_OF_SERVICE         = 6,
                          REDIRECTING_PARTY_NUMBER        = 7,
                          ORIGINATING_LOCATION_INFORMATION= 8,
                          TERMINATING_LOCATION_INFORMATION= 9,
                          REGION_CHARGING_ORIGIN          = 10,
                          SUBSCRIPTION_TYPE               = 11,
                          SMS_DELIVERY_STATUS             = 12,
                          TIMEZONE                        = 13,
                          TRAFFIC_CASE                    = 14,
                          DEDICATED_ACCOUNT_ID            = 15,
                          CALLING_PARTY_NUMBER            = 16,
                          CALLED_PARTY_NUMBER             = 17,
                          TELE_SERVICE_CODE               = 18,
                          SERVICE_KEY                     = 19;

  /**
   * Creates a Service Parameter Info object from the AVP in the SCAP ACR
   * @param input AVP containing Service Parameter Info
   */
  public ServiceParameterInfo( Avp input)
  {
    // Any failure while reading the group is swallowed, so a malformed AVP leaves type -1 and
    // value null, or whatever was read before the failure.
    try
    {
      List l = input.getDataAsGroup();
      Avp avp;
      
      Iterator i = l.iterator();
      
      while (i.hasNext())
      {
        // Unknown member AVPs are skipped; if a code repeats, the last occurrence wins.
        avp = (Avp)i.next();
        
        switch (avp.getAvpCode())
        {
          case SCAPStack.SERVICE_PARAMETER_TYPE:
            serviceParameterTypeM = avp.getAsInt();
            break;
          case SCAPStack.SERVICE_PARAMETER_VALUE:
            serviceParameterValueM = avp.getAsUTF8String();
            break;
        }
      }
    }
    catch( Exception e)
    {
    }
  }
  
  /**
   * Creates a new Service Parameter Info object from type and value
   *
   * @param serviceParameterTypeP Type of the service parameter
   * @param serviceParameterValueP Value of the service parameter
   */
  public ServiceParameterInfo( int serviceParameterTypeP, String serviceParameterValueP)
  {
    serviceParameterTypeM = serviceParameterTypeP;
    serviceParameterValueM = serviceParameterValueP;
  }

  /**
   * Check whether the content of two Service Parameter Info objects is the same
   *
   * @param serviceParameterInfo Service Parameter info to compare with
   *
   * @return true if type and value are equal.
   */
  public boolean equals( ServiceParameterInfo serviceParameterInfo)
  {
    // This overloads rather than overrides Object.equals, so collections and equals(Object) still
    // compare by identity.
    if (serviceParameterInfo == null)
      return false;
    
    // A null value, for example one built from an AVP with no value member, equals only another
    // null value.
    if ( serviceParameterInfo.serviceParameterTypeM == serviceParameterTypeM
      && (serviceParameterInfo.serviceParameterValueM == null
          ? serviceParameterValueM == null
          : serviceParameterInfo.serviceParameterValueM.equals( serviceParameterValueM)))
    return true;
    
    return false;
  }

  /**
   *  Get Service Parameter Info as Avp
   * 
   * @return Service-Parameter-Info AVP containing type and value
   */
  public Avp getAsAvp()
  {
    Avp serviceParameterInfoAvp = new Avp( SCAPStack.SERVICE_PARAMETER_INFO, SCAPStack.VENDOR_ID);
    
    List l = new LinkedList();

    // Type -1 means unset, so the type member is omitted; an object with neither field set yields
    // an empty group.
    if (serviceParameterTypeM > -1)
    {
      Avp serviceParameterTypeAvp = new Avp( SCAPStack.SERVICE_PARAMETER_TYPE, SCAPStack.VENDOR_ID);

      serviceParameterTypeAvp.setData( serviceParameterTypeM);
      l.add( serviceParameterTypeAvp);
    }
    
    if (serviceParameterValueM != null)
    {
      Avp serviceParameterValueAvp = new Avp( SCAPStack.SERVICE_PARAMETER_VALUE, SCAPStack.VENDOR_ID);
    
      serviceParameterValueAvp.setData( serviceParameterValueM);
      l.add( serviceParameterValueAvp);
    }

    serviceParameterInfoAvp.setData(l);
    return serviceParameterInfoAvp;
  }

  /**
   * Retrieve type of the Service Parameter.
   *
   * @return service parameter type
   */
  public int getType()
  {
    return serviceParameterTypeM;
  }

  /**
   * Set a new value for the type of Service Parameter.
   *
   * @param serviceParameterTypeP new value
   */
  public void setType( int serviceParameterTypeP)
  {
    serviceParameterTypeM = serviceParameterTypeP;
  }
  
  /**
   * Retrieve value of the Service Parameter.
   *
   * @return service parameter value
   */
  public String getValue()
  {
    return serviceParameterValueM;
  }

  /**
   * Set a new value for the value of Service Parameter.
   *
   * @param serviceParameterValueP new value
   */
  public void setValue( String serviceParameterValueP)
  {
    serviceParameterValueM = serviceParameterValueP;
  }
  
  // Type and value of Service Parameter.
  private int serviceParameterTypeM = -1;
  /**
   * Null means unset; getAsAvp then leaves out the value member.
   */
  private String serviceParameterValueM = null;

}
