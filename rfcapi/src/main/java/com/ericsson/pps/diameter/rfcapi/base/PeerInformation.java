package com.ericsson.pps.diameter.rfcapi.base;

import com.ericsson.pps.diameter.rfcapi.base.avp.DisconnectCauseAvp;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.ApplicationId;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.DiameterUri;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.IPAddress;
import com.ericsson.pps.diameter.rfcapi.base.impl.peer.PeerInfo;
import com.ericsson.pps.diameter.rfcapi.util.Yamler;

/**
 * Provides information and capabilities of a peer.
 * 
 */
public abstract class PeerInformation
{
    /**
     * Status values returned by getStatus; toString prints a name only for these four values.
     */
    public final static int STATUS_REMOVED = 0;
    public final static int STATUS_CONNECTED = 1;
    public final static int STATUS_DISCONNECTED = 2;
    public final static int STATUS_DEFINED = 3;
    
    /**
     * All getters delegate to this object, so the values shown are live and change as the peer's
     * state changes.
     */
    private final PeerInfo myPeerInfo;

    public PeerInformation(final PeerInfo thePeer)
    {
        myPeerInfo = thePeer;
    }


    /**
     * Used to ease access to the secure flag of the peer.
     * 
     * @return true if the peer communication is encrypted.
     * 
     */
    public boolean isSecureConnection()
    {
        return myPeerInfo.useTLS();
    }


    /**
     * Used to ease access to the Host IP addresses of the peer.
     * 
     * @return array of all the ip addresses of this peer
     * 
     */
    public IPAddress[] getHostIPAddresses()
    {
        return myPeerInfo.getIpAddresses();
    }


    /**
     * Used to ease access to the Origin-Realm AVP of the peer.
     * 
     * @return realm string
     * 
     */
    public String getRealm()
    {
        return myPeerInfo.getRealm();
    }


    /**
     * Used to ease access to the Host Identity AVP of the peer.
     * 
     * @return The contents of the Origin-Host AVP.
     * 
     */
    public String getHost()
    {
        return myPeerInfo.getHostName();
    }

    
    /**
     * The configured host address or fqdn
     * 
     * @return the configured host address
     * 
     */
    public String getConnectAddress()
    {
        return myPeerInfo.getConnectAddress();
    }


    /**
     * Used to ease access to the Firmware-Revision AVP of the peer.
     * 
     * @return The contents of the Firmware-Revision AVP.
     * 
     */
    public long getFirmwareRevision()
    {
        return myPeerInfo.getFirmwareRevision();
    }


    /**
     * Used to ease access to the Product-Name of the peer.
     * 
     * @return The contents of the Product-Name AVP.
     * 
     */
    public String getProductName()
    {
        return myPeerInfo.getProductName();
    }


    /**
     * Used to ease access to the value of the Vendor-Id AVP of the peer.
     * 
     * @return The contents of the Vendor-Id AVP.
     * 
     */
    public long getVendorId()
    {
        return myPeerInfo.getVendorId();
    }


    /**
     * Not supported.
     * 
     * @return always null
     * 
     */
    public ApplicationId[] getApplications()
    {
        // Not supported; callers must handle null. For the applications shared with the local
        // peer, use getCommonApplications.
        return null;
    }

    /**
     * Gets all the application Ids this peer has in common with the local peer
     * 
     * @return the common application id array
     * 
     */
    public ApplicationId[] getCommonApplications()
    {
        return myPeerInfo.getCommonApplications();
    }

    
    /**
     * Gets all the vendors supported by this peer
     * 
     * @return the supported vendors array
     * 
     */
    public long[] getSupportedVendorIds()
    {
        return myPeerInfo.getSupportedVendors();
    }


    /**
     * Returns the connected peers Diameter Uri
     * 
     * @return DiameterUri
     * 
     */
    public DiameterUri getDiameterUri()
    {
        return myPeerInfo.getDiameterUri();
    }


    /**
     * Gets the status of the peer.
     * 
     * @return status of the peer can be
     *         STATUS_REMOVED|STATUS_CONNECTED|STATUS_DISCONNECTED|STATUS_DEFINED
     * 
     */
    public int getStatus()
    {
        return myPeerInfo.getStatus();
    }


    /**
     * Returns the reason for it's last disconnection.
     * 
     * @return The reason for the last disconnection
     * 
     */
    public int getDisconnectReason()
    {
        return myPeerInfo.getDisconnectReason();
    }


    /**
     * Returns the cause code that where received or send within the DPR
     * 
     * @return the cause code sent within the DPR
     * 
     */

    public int getLatestDisconnectCause()
    {
        return myPeerInfo.getDisconnectCause();
    }


    /**
     * Is this peer a auto-connect peer?
     * 
     * @return The autoconnect flag
     */
    public boolean isAutoconnecting()
    {
        return myPeerInfo.isAutoconnecting();
    }

    @Override
    public String toString()
    {
        // Builds a YAML-like dump; any exception thrown while collecting fields is turned into the
        // returned text rather than passed on.
        final Yamler aYamler = new Yamler();
        try
        {
            aYamler.append("Host", getHost());
            aYamler.append("Realm", getRealm());
            aYamler.append("ConnectAddress", getConnectAddress());
            aYamler.append("Host IP", getHostIPAddresses(), true);
            aYamler.append("Product name", getProductName());
            aYamler.append("Firmware rev", getFirmwareRevision());
            aYamler.append("VendorId", getVendorId());
            aYamler.append("Supported vendors", getSupportedVendorIds());
            aYamler.append("Common applications", getCommonApplications(), false);

            // An unknown status value leaves this null, and null is what gets appended.
            String statusStr = null;
            switch (getStatus())
            {
            case STATUS_CONNECTED:
                statusStr = "CONNECTED";
                break;

            case STATUS_DISCONNECTED:
                statusStr = "DISCONNECTED";
                break;
                
            case STATUS_DEFINED:
                statusStr = "DEFINED";
                break;
                
            case STATUS_REMOVED:
                statusStr = "REMOVED";
                break;
            }
            aYamler.append("Status", statusStr);

            // The disconnect details are printed only for a disconnected peer, since reason and
            // cause mean nothing otherwise.
            if (this.getStatus() == PeerInformation.STATUS_DISCONNECTED)
            {
                String dsconnStr = null;
                // REASON_NOT_ACCEPTED has no case, so it leaves dsconnStr null.
                switch (getDisconnectReason())
                {
                case PeerConnectionListener.REASON_SENT_DPR:
                    // The DPR cause only matters when a DPR was sent or received; on a link
                    // failure no cause is printed.
                    dsconnStr = "Send DPR with cause - " + DisconnectCauseAvp.toString(this.getLatestDisconnectCause());
                    break;
                case PeerConnectionListener.REASON_RECEIVED_DPR:
                    dsconnStr = "Received DPR with cause - " + DisconnectCauseAvp.toString(this.getLatestDisconnectCause());
                    break;
                case PeerConnectionListener.REASON_LINK_FAILURE:
                    dsconnStr = "Link failure";
                    break;
                }
                aYamler.append("Disconnect reason", dsconnStr);
                aYamler.append("Automatic reconnect", isAutoconnecting());
            }
        }
        catch (Exception e)
        {
            return "Exception received:\n" + e;
        }

        return aYamler.toString();

    }
}
