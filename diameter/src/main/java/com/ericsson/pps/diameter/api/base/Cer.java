package com.ericsson.pps.diameter.api.base;

import java.net.InetAddress;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Capabilities Exchange Request
 * 
 * <pre>
 *      &lt;CER&gt; ::= &lt; Diameter Header: 257, REQ &gt;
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
public class Cer
{
  /**
   * The base diameter message.
   */
  DiameterMessage myMessage;

  /**
   * Constructor. Creates a new Cer instance.
   */
  public Cer()
  {
    // Command code 257 with the request bit set marks this as a CER, the form the parsing
    // constructor below accepts.
    myMessage = new DiameterMessage(257);
    myMessage.setRequestBit(true);
    Avp a;

    // set Origin Host
    a = new Avp(264);
    a.setData(OwnPeerInfo.getInstance().getDiameterUri());
    myMessage.add(a);

    // set Origin Realm
    a = new Avp(296);
    a.setData(OwnPeerInfo.getInstance().getRealm());
    myMessage.add(a);

    // set Host IP Address
    InetAddress addr;
    addr = OwnPeerInfo.getInstance().getIpAddress();
    a = new Avp(257);
    a.setData(addressData(addr));
    myMessage.add(a);

    // set vendor id
    a = new Avp(266);
    a.setData(OwnPeerInfo.getInstance().getVendorId());
    myMessage.add(a);

    // set Product Name
    a = new Avp(269);
    a.setData(OwnPeerInfo.getInstance().getProductName());
    // Product-Name is sent with the M bit cleared.
    a.setMBit(false);
    myMessage.add(a);

    // set application id list
    for (Iterator i = OwnPeerInfo.getInstance().getApplications().iterator(); i.hasNext();)
    {
      final ApplicationId id = (ApplicationId) i.next();
      // A zero vendor id gives a plain AVP: Acct-Application-Id if the acct id is nonzero,
      // otherwise Auth-Application-Id.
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

    // firmware revision
    if (OwnPeerInfo.getInstance().getFirmwareRevision() != -1)
    {
      a = new Avp(267);
      a.setData(OwnPeerInfo.getInstance().getFirmwareRevision());
      // Unlike the CEA, the M bit is left at its default here.
      myMessage.add(a);
    }
  }

  /**
   * Constructor.
   * 
   * @param message
   *                the message to create the Cer from
   * @throws BadMessageException
   *                 if the message is not a CER
   */
  public Cer(final DiameterMessage message) throws BadMessageException
  {
    // The message is stored first so the exception can carry it; answers and other command codes
    // are rejected.
    myMessage = message;
    if (!myMessage.isRequest() || message.getCommandCode() != 257)
    {
      throw new BadMessageException(myMessage, "Not a Capabilities Exchange Request");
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
   * Creates the answer for the received request.
   * 
   * @param resultCode
   *                the result-code to report to the remoter peer
   * @param errorMessage
   *                the error-message to report to the remote peer
   * @param appIds
   *                a list of {@link com.ericsson.pps.diameter.api.base.ApplicationId} entries
   *                that corresponds to the application ids that the local peer can support
   * @return The cea message instance
   */
  public Cea createReply(final int resultCode, final String errorMessage, final LinkedList appIds)
  {
    // The CEA copies this request's header, so it must be built from the received CER, not a new
    // one.
    return new Cea(this, resultCode, errorMessage, appIds);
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
      // A missing or badly formed value both raise BadMessageException.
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
      // Integer.MAX_VALUE means either absent or unreadable.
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
    // An existing AVP is updated in place so only one Origin-State-Id is present.
    Avp a = myMessage.getAvp(278);
    if (a == null)
    {
      a = new Avp(278);
      myMessage.add(a);
    }
    a.setData(id);
  }

  /**
   * The data of a Host-IP-Address AVP: the two-byte address family (1 for IPv4, 2 for IPv6)
   * followed by the raw address bytes. The CEA writes its address the same way.
   */
  static byte[] addressData(InetAddress addr)
  {
    final byte[] raw = addr.getAddress();
    final byte[] data = new byte[raw.length + 2];
    data[1] = (byte) (raw.length == 4 ? 1 : 2);
    System.arraycopy(raw, 0, data, 2, raw.length);
    return data;
  }

  /**
   * Walks the host ip address AVPs without decoding them.
   * 
   * @return always null
   */
  public LinkedList getHostIpAddress()
  {
    final Avp[] avps = myMessage.getAvps(257);
    final LinkedList addrList = new LinkedList();

    for (int i = 0; i < avps.length; i++)
    {
      final Avp a = avps[i];
    }

    return null;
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
    final Avp[] avps = myMessage.getAvps(265);
    if (avps == null)
    {
      // No Supported-Vendor-Id AVPs gives an empty array, never null.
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
        // An unreadable vendor id is stored as 0 so every AVP keeps its slot.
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
    // AVPs are appended on every call, never replaced.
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
   * @return a list of {@link com.ericsson.pps.diameter.api.base.ApplicationId} entries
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
        // The constructor order is vendor, acct, auth.
        appIds.add(new ApplicationId(0, 0, tmpInt));
      }
      catch (final AvpDataException e)
      {
        // nop
      }
    }

    // The result lists auth ids, then acct ids, then vendor-specific entries.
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
        continue;
      }
      int auth = 0;
      int acct = 0;
      int vid = 0;
      // Members that are absent count as valid and default to 0.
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
      // The entry is kept unless the vendor id is bad or both application ids are bad.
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
      // MAX_VALUE is returned for both a missing and an unreadable revision.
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
