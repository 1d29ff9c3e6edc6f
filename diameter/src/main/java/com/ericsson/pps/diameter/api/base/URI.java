package com.ericsson.pps.diameter.api.base;

public class URI {

	String myScheme = null;

	String myHost = null;

	int myPort = -1;

	String myPath = "";

	public URI(String uri) throws URISyntaxException {
		parse(uri);
	}

	private void parse(String uri) throws URISyntaxException {
		try {
			int sPos = 0; // scheme beginning
			int ePos = uri.indexOf("://"); // scheme end
			if (ePos == -1) {
				throw new URISyntaxException("No scheme available");
			}
			myScheme = uri.substring(sPos, ePos);
			sPos = ePos + 3; // host beginning
			ePos = uri.indexOf(';', sPos); // host end
			if (ePos == -1) {
				myHost = uri.substring(sPos);
			} else {
				myHost = uri.substring(sPos, ePos);
			}
			// The port stays -1 when the host part has no colon, and non-numeric text after the
			// colon raises URISyntaxException.
			int pPos = myHost.indexOf(':');
			if (pPos != -1) {
				myPort = Integer.parseInt(myHost.substring(pPos + 1));
				myHost = myHost.substring(0, pPos);
			}

			// The path keeps its leading ';' and stays "" when the string has no ';'.
			if (ePos != -1) {
				myPath = uri.substring(ePos);
			}
		} catch (IndexOutOfBoundsException ex) {
		} catch (NumberFormatException ex) {
			throw new URISyntaxException("Port not a number");
		}
	}

	public String getScheme() {
		return myScheme;
	}

	public String getHost() {
		return myHost;
	}

	public int getPort() {
		return myPort;
	}

	public String getPath() {
		return myPath;
	}
}
