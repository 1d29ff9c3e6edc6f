package com.ericsson.pps.diameter.api.base;

import java.net.InetAddress;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Capabilities Exchange Answer
 * 
 * <pre>
 *      &lt;CEA&gt; ::= &lt; Diameter Header: 257 &gt;
 *                  { Result-Code }
 *                  [ Error-Message ]
 *                  { Origin-Host }
 *                  { Origin-Realm }
 *                  1*{ Host-IP-Address }
 *                  { Vendor-Id }
 *                  { Product-Name }
 *                  [ Origin-State-Id ]
 *                  *[ Supported-Vendor-Id ]
 *                  *[ Auth-Application-Id ]
 *                  *[ Inband-Security-Id ] // ignored
 *                  *[ Acct-Application-Id ]
 *                  *[ Vendor-Specific-Application-Id ]
 *                  [ Firmware-Revision ]
 *                  *[ AVP ]
 * </pre>
 */
public class Cea
{
  /**
   * The base diameter message.
   */
  DiameterMessage myMessage;

  /**
   * Constructor.
   * 
   * @param message
   *                the message to wrap into a Cea
   * @throws BadMessageException
   *                 if the message is not a CEA
   */
  public Cea(final DiameterMessage message) throws BadMessageException
  {
    // The message is kept before the check, so the exception can carry it; a request or any
    // command code other than 257 is rejected.
    myMessage = message;
    if (myMessage.isRequest() || message.getCommandCode() != 257)
    {
      throw new BadMessageException(myMessage, "Not a Capabilities Exchange Answer");
    }
  }

  /**
   * Constructor.
   * 
   * @param cer
   *                the cer message
   * @param resultCode
   *                the result-code avp value
   * @param errorMessage
   *                the error-message avp value
   * @param appIdList
   *                a list of {@link com.ericsson.pps.diameter.api.base.ApplicationId} entries
   */
  public Cea(final Cer cer, final int resultCode, final String errorMessage,
      final LinkedList appIdList)
  {
    // The answer reuses the header of the request, so identifiers that pair the answer with the
    // CER stay the same; only the request bit is cleared below.
    myMessage = cer.getMessage().copyHeader();
    myMessage.setRequestBit(false);
    Avp a;

    // set Result Code
    a = new Avp(268);
    // Result-Code is added first, and the other mandatory AVPs follow in the grammar order shown
    // above.
    a.setData(resultCode);
    myMessage.add(a);

    // set Origin Host
    a = new Avp(264);
    a.setData(OwnPeerInfo.getInstance().getDiameterUri());
    myMessage.add(a);

    // set Origin Realm
    a = new Avp(296);
    a.setData(OwnPeerInfo.getInstance().getRealm());
    myMessage.add(a);

    // set Error Message
    if (errorMessage != null)
    {
      a = new Avp(281);
      a.setData(errorMessage);
      myMessage.add(a);
    }

    // set Host IP Address
    InetAddress addr;
    addr = OwnPeerInfo.getInstance().getIpAddress();
    a = new Avp(257);
    // Only one Host-IP-Address is written, in the form that Cer.addressData gives.
    a.setData(Cer.addressData(addr));
    myMessage.add(a);

    // set vendor id
    a = new Avp(266);
    a.setData(OwnPeerInfo.getInstance().getVendorId());
    myMessage.add(a);

    // set Product Name
    a = new Avp(269);
    a.setData(OwnPeerInfo.getInstance().getProductName());
    // Product-Name is sent with the M bit cleared, unlike the mandatory AVPs around it.
    a.setMBit(false);
    myMessage.add(a);

    // set application id list
    if (appIdList != null)
    {
      for (Iterator i = appIdList.iterator(); i.hasNext();)
      {
        final ApplicationId id = (ApplicationId) i.next();
        // A zero vendor id means a plain application id. A nonzero accounting id selects
        // Acct-Application-Id, otherwise Auth-Application-Id is written, even when the auth id is
        // zero.
        if (id.getVendorId() == 0)
        {
          if (id.getAcctApplId() == 0)
          {
            // Auth-Application-Id
            a = new Avp(258);
            a.setData(id.getAuthApplId());
            myMessage.add(a);
          }
          else
          {
            // Acct-Application-Id
            a = new Avp(259);
            a.setData(id.getAcctApplId());
            myMessage.add(a);
          }
        }
        else
        {
          // Vendor-Specific-Application-Id
          a = new Avp(260);
          final LinkedList vsA = new LinkedList();

          Avp tmp = new Avp(266);
          tmp.setData(id.getVendorId());
          vsA.add(tmp);

          if (id.getAuthApplId() != 0)
          {
            tmp = new Avp(258);
            tmp.setData(id.getAuthApplId());
            vsA.add(tmp);
          }

          if (id.getAcctApplId() != 0)
          {
            tmp = new Avp(259);
            tmp.setData(id.getAcctApplId());
            vsA.add(tmp);
          }

          a.setData(vsA);
          myMessage.add(a);
        }
      }
    }

    // firmware revision
    if (OwnPeerInfo.getInstance().getFirmwareRevision() != -1)
    {
      a = new Avp(267);
      a.setData(OwnPeerInfo.getInstance().getFirmwareRevision());
      // Firmware-Revision is also sent with the M bit cleared.
      a.setMBit(false);
      myMessage.add(a);
    }
  }

  /**
   * Returns the input message.
   * 
   * @return the input message
   */
  public DiameterMessage getMessage()
  {
    return (myMessage);
  }

  /**
   * Reads the result-code AVP.
   * 
   * @return the result-code AVP value
   * @throws BadMessageException
   *                 if the result-code AVP not exists or the data has a bad format
   */
  public int getResultCode() throws BadMessageException
  {
    final Avp a = myMessage.getAvp(268);
    if (a == null)
    {
      throw new BadMessageException(myMessage, "Result-Code AVP not found.");
    }
    try
    {
      // A missing AVP and a badly formed value both become BadMessageException, so callers handle
      // a single exception type.
      return (a.getAsInt());
    }
    catch (final AvpDataException e)
    {
      throw new BadMessageException(myMessage, e.getMessage());
    }
  }

  /**
   * Reads the origin-host AVP.
   * 
   * @return the origin-host AVP value
   * @throws BadMessageException
   *                 if the origin-host AVP not exists or the data has a bad format
   */
  public String getOriginHost() throws BadMessageException
  {
    final Avp a = myMessage.getAvp(264);
    if (a == null)
    {
      throw new BadMessageException(myMessage, "Origin-Host AVP not found.");
    }
    String host = null;
    try
    {
      host = a.getAsUTF8String();
    }
    catch (final AvpDataException e)
    {
      throw new BadMessageException(myMessage, e.getMessage());
    }
    return (host);
  }

  /**
   * Reads the origin-realm AVP.
   * 
   * @return the origin-realm AVP value
   * @throws BadMessageException
   *                 if the origin-realm AVP not exists or the data has a bad format
   */
  public String getOriginRealm() throws BadMessageException
  {
    final Avp a = myMessage.getAvp(296);
    if (a == null)
    {
      throw new BadMessageException(myMessage, "Origin-Realm AVP not found.");
    }
    String realm = null;
    try
    {
      realm = a.getAsUTF8String();
    }
    catch (final AvpDataException e)
    {
      throw new BadMessageException(myMessage, e.getMessage());
    }
    return (realm);
  }

  /**
   * Reads the origin state identifier.
   * 
   * @return the value of the origin state identifier
   */
  public int getOriginStateId()
  {
    final Avp avp = myMessage.getAvp(278);
    if (avp == null)
    {
      // Integer.MAX_VALUE stands for absent and also for unreadable, so callers cannot tell the
      // two apart.
      return Integer.MAX_VALUE;
    }
    int id = Integer.MAX_VALUE;
    try
    {
      id = avp.getAsInt();
    }
    catch (final AvpDataException e)
    {
      // nop
    }
    return (id);
  }

  /**
   * Sets the value of the origin state id.
   * 
   * @param id
   *                the origin state id
   */
  public void setOriginStateId(final int id)
  {
    // An existing Origin-State-Id is overwritten in place, so repeated calls never add a second
    // AVP.
    Avp a = myMessage.getAvp(278);
    if (a == null)
    {
      a = new Avp(278);
      myMessage.add(a);
    }
    a.setData(id);
  }

  /**
   * Reads the error message.
   * 
   * @return the value of the error message or null if the avp not exists
   */
  public String getErrorMessage()
  {
    final Avp avp = myMessage.getAvp(281);
    if (avp == null)
    {
      return null;
    }
    String msg = null;
    try
    {
      // An unreadable Error-Message yields null, the same as a missing one.
      msg = avp.getAsUTF8String();
    }
    catch (final AvpDataException e)
    {
      // nop
    }
    return (msg);
  }

  /**
   * Sets the error message.
   * 
   * @param msg
   *                the error message
   */
  public void setErrorMessage(final String msg)
  {
    // Like the origin state id, the Error-Message AVP is reused if present, so only one ever
    // exists.
    Avp avp = myMessage.getAvp(281);
    if (avp == null)
    {
      avp = new Avp(281);
      myMessage.add(avp);
    }
    avp.setData(msg);
  }

  /**
   * Reads the vendor id AVP.
   * 
   * @return the vendor id value
   * @throws BadMessageException
   *                 if the vendor id not exists or the data has a bad format
   */
  public int getVendorId() throws BadMessageException
  {
    final Avp a = myMessage.getAvp(266);
    if (a == null)
    {
      throw new BadMessageException(myMessage, "Vendor-Id not found");
    }
    int vid = 0;
    try
    {
      vid = a.getAsInt();
    }
    catch (final AvpDataException e)
    {
      throw new BadMessageException(myMessage, e.getMessage());
    }
    return (vid);
  }

  /**
   * Reads the product name AVP.
   * 
   * @return the product name AVP value
   * @throws BadMessageException
   *                 if the product name AVP not exists or the data has a bad format
   */
  public String getProductName() throws BadMessageException
  {
    final Avp a = myMessage.getAvp(269);
    if (a == null)
    {
      throw new BadMessageException(myMessage, "Product-Name not found");
    }
    String name = null;
    try
    {
      name = a.getAsUTF8String();
    }
    catch (final AvpDataException e)
    {
      throw new BadMessageException(myMessage, e.getMessage());
    }
    return (name);
  }

  /**
   * Returns the list of supported vendor ids.
   * 
   * @return the list of supported vendor ids
   */
  public int[] getSupportedVendorId()
  {
    // A null result from getAvps means no Supported-Vendor-Id AVPs, and it is returned as an empty
    // array.
    final Avp[] avps = myMessage.getAvps(265);
    if (avps == null)
    {
      return (new int[0]);
    }
    final int[] vendors = new int[avps.length];
    for (int i = 0; i < avps.length; i++)
    {
      try
      {
        vendors[i] = avps[i].getAsInt();
      }
      catch (final AvpDataException e)
      {
        // An unreadable entry becomes 0 so the array keeps one slot per AVP and indexes still line
        // up.
        vendors[i] = 0;
      }
    }
    return (vendors);
  }

  /**
   * Sets the values of the supported vendor ids.
   * 
   * @param vendors
   *                the values of the supported vendor ids
   */
  public void setSupportedVendorId(final int[] vendors)
  {
    // Each call appends new AVPs without removing existing ones, so calling twice sends the ids
    // twice.
    for (int i = 0; i < vendors.length; i++)
    {
      final Avp a = new Avp(265);
      a.setData(vendors[i]);
      myMessage.add(a);
    }
  }

  /**
   * Reads the application ids.
   * 
   * @return the list of {@link com.ericsson.pps.diameter.api.base.ApplicationId} entries
   */
  public LinkedList getApplicationIds()
  {
    // Auth-Application-Id, Acct-Application-Id and Vendor-Specific-Application-Id AVPs
    final Avp[] authAvps = myMessage.getAvps(258);
    final Avp[] acctAvps = myMessage.getAvps(259);
    final Avp[] vspecAvps = myMessage.getAvps(260);
    int authNum = 0;
    int acctNum = 0;
    int vspecNum = 0;
    int tmpInt;
    if (authAvps != null)
    {
      authNum = authAvps.length;
    }
    if (acctAvps != null)
    {
      acctNum = acctAvps.length;
    }
    if (vspecAvps != null)
    {
      vspecNum = vspecAvps.length;
    }

    final LinkedList appIds = new LinkedList();

    for (int i = 0; i < authNum; i++)
    {
      try
      {
        tmpInt = authAvps[i].getAsInt();
        // The argument order here is vendor, acct, auth; an auth-only id is built as (0, 0, auth).
        appIds.add(new ApplicationId(0, 0, tmpInt));
      }
      catch (final AvpDataException e)
      {
        // nop
      }
    }

    // Plain ids come first, auth then acct, and vendor-specific ones last, whatever their order in
    // the message.
    for (int i = 0; i < acctNum; i++)
    {
      try
      {
        tmpInt = acctAvps[i].getAsInt();
        appIds.add(new ApplicationId(0, tmpInt, 0));
      }
      catch (final AvpDataException e)
      {
        // nop
      }
    }

    for (int i = 0; i < vspecNum; i++)
    {
      List vspec;
      try
      {
        vspec = vspecAvps[i].getDataAsGroup();
      }
      catch (final AvpDataException e)
      {
        // A grouped AVP that cannot be decoded is skipped, not reported.
        continue;
      }
      int auth = 0;
      int acct = 0;
      int vid = 0;
      // The flags start true, so a missing member counts as valid and its value stays 0. A group
      // with only Vendor-Id is still accepted as (vid, 0, 0).
      boolean vidOk = true, authOk = true, acctOk = true;
      for (final Iterator j = vspec.iterator(); j.hasNext();)
      {
        final Avp avp = (Avp) j.next();
        if (avp.getAvpCode() == 258)
        {
          try
          {
            auth = avp.getAsInt();
          }
          catch (final AvpDataException e)
          {
            authOk = false;
          }
        }
        else if (avp.getAvpCode() == 259)
        {
          try
          {
            acct = avp.getAsInt();
          }
          catch (final AvpDataException e)
          {
            acctOk = false;
          }
        }
        else if (avp.getAvpCode() == 266)
        {
          try
          {
            vid = avp.getAsInt();
          }
          catch (final AvpDataException e)
          {
            vidOk = false;
          }
        }
      }
      // An entry is dropped only when the vendor id is bad or both application ids are bad; one
      // bad id alone still adds the entry with that id left at 0.
      if (vidOk && (authOk || acctOk))
      {
        appIds.add(new ApplicationId(vid, acct, auth));
      }
    }

    return (appIds);
  }

  /**
   * Reads the value of the firmware revision.
   * 
   * @return the value of the firmware revision or {@link java.lang.Integer#MAX_VALUE} if not
   *         exists
   */
  public int getFirmwareRevision()
  {
    final Avp avp = myMessage.getAvp(267);
    if (avp == null)
    {
      // As with the origin state id, MAX_VALUE covers both the absent and the unreadable case.
      return Integer.MAX_VALUE;
    }
    int rev = Integer.MAX_VALUE;
    try
    {
      rev = avp.getAsInt();
    }
    catch (final AvpDataException e)
    {
      // nop
    }
    return (rev);
  }
}
