package com.ericsson.pps.diameter.api.scap;

/**
 * The AVP Subscription-Id identifies the subscriber needed to
 * perform a credit-control operation (e.g. Credit Authorisation).
 */
public class SubscriptionId
{
  // Subscription-Id types
  public static final int END_USER_MSISDN   = 0,
                          END_USER_IMSI     = 1,
                          END_USER_SIP_URL  = 2,
                          END_USER_NAI      = 3,
                          END_USER_PRIVATE  = 4;

  /**
   * Creates a new Subscription Id object from data and type.
   *
   * @param subscriptionIdDataP Phone number, SIP address etc.
   * @param subscriptionIdTypeP Type (E.164, IMSI, SIP-URL etc).
   */
  public SubscriptionId( String subscriptionIdDataP, int subscriptionIdTypeP)
  {
    // Data may be set to null here, which makes equals throw NullPointerException.
    subscriptionIdData = subscriptionIdDataP;
    subscriptionIdType = subscriptionIdTypeP;
  }

  /**
   * Compare desired Subscription Id's against this object.
   *
   * @param subscriptionId SubscriptionId to compare against.
   *
   * @return true if data and type are equal.
   */
  public boolean equals( SubscriptionId subscriptionId)
  {
    // This overloads rather than overrides Object.equals, so hash-based collections do not use it.
    if (subscriptionId == null)
      return false;
    
    if ( subscriptionIdData.equals( subscriptionId.subscriptionIdData)
      && subscriptionIdType == subscriptionId.subscriptionIdType)
      return true;

    return false;
  }

  /**
   * Retrieve the data from the Subscription Id.
   * 
   * @return Data from the Subscription Id.
   */
  public String getData()
  {
    return subscriptionIdData;
  }
  
  /**
   * Set data for the Subscription Id.
   * 
   * @param subscriptionIdDataP New data.
   */
  public void setData( String subscriptionIdDataP)
  {
    subscriptionIdData = subscriptionIdDataP;
  }
  
  /**
   * Retrieve the type of the Subscription Id.
   * 
   * @return Type of the Subscription Id.
   */
  public int getType()
  {
    return subscriptionIdType;
  } 

  /**
   * Set type for the Subscription Id.
   * 
   * @param subscriptionIdTypeP New type.
   */
  public void setType( int subscriptionIdTypeP)
  {
    subscriptionIdType = subscriptionIdTypeP;
  }
  
  /**
   * This method will retrieve all values from this Subscription Id in a string.
   *
   * @return Contents.
   */
  public String toString()
  {
    String buf = new String( "\nSubscription-Id-Data = "+subscriptionIdData+"\n");
    buf = buf.concat( "Subscription-Id-Type = "+subscriptionIdType+"\n");

    return buf;
  }

  // Type and data for the Subscription Id.
  private String subscriptionIdData = "";
  /**
   * Defaults to 0, which is END_USER_MSISDN, not a separate unset marker.
   */
  private int subscriptionIdType = 0;

}
