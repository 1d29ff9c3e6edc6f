package com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownServiceException;
import java.util.StringTokenizer;

/**
 * A class representing a Diameter URI. This URI may look as follows:<br>
 * aaa[s]://FQDN[:Port][;transport=TransportProtocol[;protocol=
 * TransmissionProtocol]] TransportProtocol is one of TCP, SCTP
 * and transmission protocol is one of DIAMETER, RADIUS or TACACS+.
 * <p>
 * For example: aaa://host1.example.com:5656;transport=TCP
 * 
 */
public class DiameterUri implements DerivedDataFormat {
	/**
	 * Represents the enumeration of possible values for the DiameterUri.
	 */
	public static enum DiameterUriTransport {
		TCP, SCTP
	}

	/**
	 * Represents the enumeration of possible values for the transmission
	 * protocol.
	 */
	public static enum DiameterUriProtocol {
		DIAMETER("diameter"), RADIUS("radius"), TACACS("tacacs+");

		private String stringValue;

		DiameterUriProtocol(final String stringValue) {
			this.stringValue = stringValue;
		}

		@Override
		public String toString() {
			return stringValue;
		}

	}

	/**
	 * getPort returns this value when the URI carries no port.
	 */
	public static final int DEFAULT_PORT = 3868;
	private String myUriString = "";
	private boolean myUseSecurity = true;
	private String myScheme = "";
	private String myPath = "";
	private int myPort = DEFAULT_PORT;
	private String myFQDN = null;
	/**
	 * These defaults stay in effect when a parsed string has no transport or protocol parameter.
	 */
	private DiameterUriTransport myTransport = DiameterUriTransport.SCTP;
	private DiameterUriProtocol myProtocol = DiameterUriProtocol.DIAMETER;

	/**
	 * Constructs a Diameter URI from a URI, a transport protocol and a
	 * transmission protocol.
	 * 
	 * @param uri
	 *            the URI.
	 * @param transportProtocol
	 *            the transport protocol.
	 * @param transmissionProtocol
	 *            the transmission protocol.
	 * @throws URISyntaxException
	 *             if the URI is invalid.
	 * @throws UnknownServiceException
	 *             if the scheme is not a diameter scheme.
	 */
	public DiameterUri(final URI uri, final String transportProtocol, final String transmissionProtocol) throws URISyntaxException, UnknownServiceException {
		this(uri, transportProtocol);
		// Parsed as the protocol parameter, so "tacacs+" is accepted and an unknown name throws
		// URISyntaxException.
		myProtocol = getProtocol("protocol=" + transmissionProtocol);
		// The protocol is appended after the transport, so the stored text always orders transport
		// before protocol.
		myUriString += ";protocol=" + transmissionProtocol;
	}

	/**
	 * Constructs a Diameter URI from a URI and a transport protocol.
	 * 
	 * @param uri
	 *            the URI.
	 * @param transportProtocol
	 *            the transport protocol.
	 * @throws URISyntaxException
	 *             if the URI is invalid.
	 * @throws UnknownServiceException
	 *             if the scheme is not a diameter scheme.
	 */
	public DiameterUri(final URI uri, final String transportProtocol) throws URISyntaxException, UnknownServiceException {
		// The parameter text is kept exactly as passed, case included, and equals(Object) and
		// hashCode compare this text.
		myUriString = uri.toString() + ";transport=" + transportProtocol;
		// This path has no null-host check, so getHost may return null.
		myFQDN = uri.getHost();
		myScheme = uri.getScheme();
		// The scheme must be exactly "aaa" or "aaas", otherwise UnknownServiceException is thrown.
		myUseSecurity = usesSecurity(myScheme);
		// The port stays -1 when absent, and getPort() maps -1 to DEFAULT_PORT.
		myPort = getPort(uri);
		myPath = uri.getPath();
		myTransport = DiameterUriTransport.valueOf(transportProtocol.toUpperCase());
	}

	/**
	 * Constructs a Diameter URI from a string representing a URI.
	 * 
	 * @param URIString
	 *            the string representing an AAA URI.
	 * @throws URISyntaxException
	 *             if the string is invalid.
	 * @throws UnknownServiceException
	 *             if the scheme is not a diameter scheme.
	 */
	public DiameterUri(String URIString) throws URISyntaxException, UnknownServiceException {
		// The full input, parameters included, is kept as the string form.
		myUriString = URIString;
		String params = "";
		if (URIString.contains(";")) {
			final int i = URIString.indexOf(";");
			params = URIString.substring(i + 1);
			URIString = URIString.substring(0, i);
		}

		final URI uri = new URI(URIString);
		// java.net.URI leaves the host null when no server-based authority can be parsed, so such
		// strings are rejected here.
		if (uri.getHost() == null) {
			throw new URISyntaxException(URIString, "The hostname could not be resolved from the provided URI string");
		}
		myFQDN = uri.getHost();
		myScheme = uri.getScheme();
		myUseSecurity = usesSecurity(myScheme);
		myPort = getPort(uri);
		myPath = uri.getPath();
		// These are substring tests. Keys that are absent leave the field defaults in place.
		if (params.contains("transport")) {
			myTransport = getTransport(params);
		}
		if (params.contains("protocol")) {
			myProtocol = getProtocol(params);
		}
	}

	/**
	 * Extracts and returns if security is used.
	 * 
	 * @param scheme
	 *            the scheme String.
	 * @return if security is used.
	 * @throws UnknownServiceException
	 *             if some unkown scheme is used.
	 */
	public static boolean usesSecurity(final String scheme) throws UnknownServiceException {
		// The comparison is case-sensitive, so "AAA" throws.
		if (scheme.equals("aaa")) {
			return false;
		}

		if (scheme.equals("aaas")) {
			return true;
		}

		throw new UnknownServiceException("The Scheme '" + scheme + "' is not of diameter standard.");
	}

	/**
	 * Gets the transport protocol from the given string.
	 * 
	 * @param params
	 *            the string to parse.
	 * @return the transport protocol.
	 * @throws URISyntaxException
	 *             if parsing failed.
	 */
	public static DiameterUriTransport getTransport(final String params) throws URISyntaxException {
		try {
			// Any failure, including an unknown transport name, is rethrown as URISyntaxException
			// with the original cause attached.
			final String transportName = getFromPath(params, "transport");
			final DiameterUriTransport transport = DiameterUriTransport.valueOf(transportName.toUpperCase());
			return transport;
		} catch (Exception e) {
			URISyntaxException e2 = new URISyntaxException(params, "Failed to parse transport from '" + params + "'.\n" + e.getMessage());
			e2.initCause(e);
			throw e2;
		}
	}

	/**
	 * Gets the transmission protocol from the given string.
	 * 
	 * @param params
	 *            the string to parse.
	 * @return the transmission protocol.
	 * @throws URISyntaxException
	 *             if parsing failed.
	 */
	public static DiameterUriProtocol getProtocol(final String params) throws URISyntaxException {
		final String protocolName = getFromPath(params, "protocol");
		for (final DiameterUriProtocol protocol : DiameterUriProtocol.values()) {
			if (protocol.toString().equalsIgnoreCase(protocolName) || protocol.name().equalsIgnoreCase(protocolName)) {
				return protocol;
			}
		}
		throw new URISyntaxException(params, "Failed to parse protocol from '" + params + "'.");
	}

	/**
	 * Parses the given string.
	 * 
	 * @param params
	 *            the string to parse.
	 * @param whatToGet
	 *            the key to get.
	 * @return the parsed value.
	 * @throws URISyntaxException
	 *             if parsing failed.
	 */
	public static String getFromPath(final String params, final String whatToGet) throws URISyntaxException {
		// Each ';'-separated token is split at '=', and the first token whose key equals whatToGet
		// exactly wins. For example, "transport=tcp;protocol=radius" with "protocol" gives
		// "radius".
		final StringTokenizer st = new StringTokenizer(params, ";");
		String s;
		while (st.hasMoreTokens()) {
			s = st.nextToken();
			String[] t;
			t = s.split("=");
			if (whatToGet.equals(t[0])) {
				return t[1];
			}
		}
		if (!"".equals(params)) {
			final String[] t = st.nextToken().split("=");
			if (whatToGet.equals(t[0])) {
				return t[1];
			}
		}
		throw new URISyntaxException(params, whatToGet + " not found.");
	}

	/**
	 * Returns the given port.
	 * 
	 * @param uri
	 *            the uri with the port.
	 * @return the port.
	 * @throws URISyntaxException
	 *             if the port is out of range.
	 */
	public static int getPort(final URI uri) throws URISyntaxException {
		// URI.getPort returns -1 when no port is given. The range check accepts -1 so that absence
		// passes through.
		final int port = uri.getPort();
		if (port < -1 || port > 65535) {
			throw new URISyntaxException(uri.toString(), "The port is out of bounds");
		}
		return port;
	}

	/**
	 * Constructs a Diameter URI from an URI object.
	 * 
	 * @param URI
	 *            the URI object representing an AAA URI.
	 * @throws URISyntaxException
	 *             if the URI is invalid.
	 * @throws UnknownServiceException
	 *             if the scheme is not a diameter scheme.
	 */
	public DiameterUri(final URI URI) throws URISyntaxException, UnknownServiceException {
		// This delegates to string parsing so the host and parameter checks there also apply.
		this(URI.toString());
	}

	/**
	 * Compares the given String to this DiameterUri.
	 * 
	 * @param uri
	 *            the string to compare.
	 * @return true if equal.
	 */
	public boolean equals(final String uri) {
		try {
			// A string that fails to parse counts as not equal.
			return equals(new DiameterUri(uri));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Compares the given DiameterUri to this DiameterUri.
	 * 
	 * @param uri
	 *            the DiameterUri to compare.
	 * @return true if equal.
	 */
	public boolean equals(final DiameterUri uri) {
		if (myUseSecurity != uri.myUseSecurity) {
			return false;
		}

		if (!myScheme.equals(uri.myScheme)) {
			return false;
		}

		if (!myPath.equals(uri.myPath)) {
			return false;
		}

		if (myPort != uri.myPort) {
			return false;
		}

		if (!myFQDN.equals(uri.myFQDN)) {
			return false;
		}

		if (!myTransport.equals(uri.myTransport)) {
			return false;
		}

		if (!myProtocol.equals(uri.myProtocol)) {
			return false;
		}

		return true;
	}

	/*
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object obj) {
		if (obj instanceof DiameterUri) {
			// Only the stored text is compared. hashCode uses the same text, keeping the two
			// consistent.
			return myUriString.equals(((DiameterUri) obj).myUriString);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return myUriString.hashCode();
	}

	/**
	 * Returns true if security should be used.
	 * 
	 * @return true if security is used.
	 */
	public boolean useSecurity() {
		return myUseSecurity;
	}

	/**
	 * Gets the scheme of this URI.
	 * 
	 * @return the scheme.
	 */
	public String getScheme() {
		return myScheme;
	}

	/**
	 * Gets the hostname belonging to this URI.
	 * 
	 * @return the Fully Qualified Domain Name.
	 */
	public String getHost() {
		return myFQDN;
	}

	/**
	 * Gets the port associated with this URI.
	 * 
	 * @return the port.
	 */
	public int getPort() {
		// -1 means the URI carried no port.
		if (myPort == -1) {
			return DEFAULT_PORT;
		}
		return myPort;
	}

	/**
	 * Gets the path associated with this URI.
	 * 
	 * @return the path.
	 * @throws UnknownServiceException
	 *             declared for API compatibility.
	 */
	public String getPath() throws UnknownServiceException {
		return myPath;
	}

	/**
	 * Gets the transport protocol used for this URI.
	 * 
	 * @return the transport protocol
	 */
	public String getTransport() {
		// This returns the enum name in lower case, e.g. SCTP gives "sctp".
		return myTransport.toString().toLowerCase();
	}

	/**
	 * Gets the protocol used for this URI.
	 * 
	 * @return the transmission protocol
	 */
	public String getProtocol() {
		// This returns the enum's string value, e.g. "tacacs+" for TACACS.
		return myProtocol.toString();
	}

	/**
	 * Gets a String representation of this URI.
	 * 
	 * @return the String representing this URI.
	 */
	public String getUriAsString() {
		return myUriString;
	}

	/**
	 * Function from DerivedDataFormat. Gets an octet string representation of
	 * this instance.
	 * 
	 * @see com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.DerivedDataFormat#getOctetString()
	 * @return an octet string representation of this instance.
	 */
	public byte[] getOctetString() {
		// String.getBytes() encodes with the platform default charset.
		return myUriString.getBytes();
	}

	/**
	 * Convert to string format.
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return myUriString;
	}

	/**
	 * Gets the avp data type of a Diameter URI.
	 * 
	 * @return the Diameter URI data type.
	 */
	public int getType() {
		return 12;
	}
}
