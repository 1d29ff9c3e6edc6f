package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Grouped;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.ProxyInfo;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterMessage;

import java.util.LinkedList;
import java.util.List;

/**
 * The Proxy-Info AVP (AVP Code 284) is of type Grouped, and contains the identity and the 
 * local state information of the Diameter proxy host that added this AVP to a Diameter message. 
 * This grouped AVP MUST only be added by Diameter proxies.
 */
public class ProxyInfoAvp extends Grouped {

	/**
	 * The Avp code value.
	 */
	public static final int AVP_CODE = 284;
	
	/**
	 * Creates an empty Proxy-Info AVP instance.
	 */
	public ProxyInfoAvp() {
		super(AVP_CODE);
		
		myAvpType = 7;
	}

	/**
	 * Creates a Proxy-Info AVP instance from another avp.
	 *
	 * @param avp avp containing all avp data (including header).
	 */
	public ProxyInfoAvp(Avp avp) {
		super(avp);
		
		// The type is set again after copying, so it is 7 even if the source avp carried another
		// type.
		myAvpType = 7;
	}
	
	/**
	 * Creates a Proxy-Info AVP instance from a ProxyInfo.
	 *
	 * @param info the proxy host and state.
	 */
	public ProxyInfoAvp(ProxyInfo info) {
		super(AVP_CODE);
		
		myAvpType = 7;

		Avp proxyHost = new ProxyHostAvp();
		proxyHost.setData(info.getHostId());
		
		Avp proxyState = new ProxyStateAvp();
		proxyState.setData(info.getStateAsBytes());
		
		List<Avp> proxyInfo = new LinkedList<Avp>();
		// Host comes before state in the group; getValue matches by code, so the order does not
		// matter when reading.
		proxyInfo.add(proxyHost);
		proxyInfo.add(proxyState);
		
		setData(proxyInfo);
	}

	/**
	 * Set the value of this instance.
	 * 
	 * @param info the new value.
	 */
	public void setValue(ProxyInfo info) {
		Avp proxyHost = new ProxyHostAvp();
		proxyHost.setData(info.getHostId());
		
		Avp proxyState = new ProxyStateAvp();
		proxyState.setData(info.getStateAsBytes());
		
		List<Avp> proxyInfo = new LinkedList<Avp>();
		proxyInfo.add(proxyHost);
		proxyInfo.add(proxyState);
		
		// The whole group is replaced, dropping any earlier sub-AVPs.
		setData(proxyInfo);		
	}

	/**
	 * Get the value of this instance. An AvpDataException is thrown if there is a problem to parse the AVP data.
	 * 
	 * @return the value (a ProxyInfo).
	 * @throws AvpDataException
	 */
	public ProxyInfo getValue() throws AvpDataException {
		// A missing Proxy-Host leaves an empty host name, and a missing Proxy-State leaves a null
		// state; if either repeats, the last one read wins. Other codes are ignored.
		String proxyHost = "";
		byte[] proxyState = null;
		List<Avp> avps = getDataAsGroup();
		
		for(Avp a : avps) {
			switch (a.getAvpCode()) {
				case ProxyStateAvp.AVP_CODE:
					proxyState = a.getData();
					break;
				case ProxyHostAvp.AVP_CODE:
					proxyHost = a.getAsUTF8String();
					break;
			}
		}
		
		return new ProxyInfo(proxyHost, proxyState);
	}

	/**
	 * Extract all ProxyInfos from a DiameterMessage.
	 * 
	 * @param msg the diameter message
	 * @return List of all ProxyInfo values in the message. Null if none found.
	 */
	public static List<ProxyInfo> getProxyInfoList(DiameterMessage msg) {
		
        // The cast below holds only if getAvps returns ProxyInfoAvp instances for this template.
        Avp[] proxyInfoAvps = msg.getAvps(new ProxyInfoAvp());
        
        if (proxyInfoAvps == null) {
            // No matching AVP gives null, not an empty list; if every AVP fails to parse, the
            // result is an empty list instead.
            return null;
        }
        
        List<ProxyInfo> proxyInfos = new LinkedList<ProxyInfo>();
        
        for (int i = 0; i < proxyInfoAvps.length; i++) {
            try {
                ProxyInfo proxyInfo = ((ProxyInfoAvp)proxyInfoAvps[i]).getValue();
                // Any exception, not just a parse error, skips that entry, so the list can be
                // shorter than the number of AVPs found.
                proxyInfos.add(proxyInfo);
            } catch (Exception e) {
                // avps that cannot be parsed are skipped
            }
        }
        return proxyInfos;
    }

	
	@Override
	public String toString() {
		try {
			return "ProxyInfo: " + getValue();
		} catch (AvpDataException e) {
			return "ProxyInfo: (value could not be fetched)";
		}
	}

	/**
	 * Get the name of this AVP as specified in the Diameter Base RFC 3588. Useful e.g. to automatically generate
	 * log messages regarding a specific AVP.
	 * 
	 * @return name the name as in RFC 3588, or some specific constant string in case of the mandatory Vendor Specific AVP.
	 * @see VendorSpecificApplicationIdAvp
	 */
	@Override
	public String getName() {
		return "Proxy-Info";	
	}	
	
}
