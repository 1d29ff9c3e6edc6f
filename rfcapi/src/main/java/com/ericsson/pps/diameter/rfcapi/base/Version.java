package com.ericsson.pps.diameter.rfcapi.base;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Class for identifying the version of the CommunicationsSDK and Diameter Base
 * API. Contains a simple text loader for the two version identifiers that are
 * in Version.txt.
 */
public class Version {

	private static String myCSDKPackageVersion = null;

	private static String myDiameteBaseAPIVersion = null;

	/**
	 * Version string for the CommunicationsSDK package.
	 * 
	 * @return The CommunicationsSDK Package version string.
	 */
	public static String getCSDKPackageVersion() {
		// Loading is lazy and not synchronized, so concurrent first calls may read the file more
		// than once.
		if (myCSDKPackageVersion == null)
			loadVersionInfo();
		return myCSDKPackageVersion;
	}

	/**
	 * Version string for the Diameter Base API.
	 * 
	 * @return The Diameter Base API version string.
	 */
	public static String getDiameterBaseAPIVersion() {
		if (myDiameteBaseAPIVersion == null)
			loadVersionInfo();
		return myDiameteBaseAPIVersion;
	}

	/**
	 * Load the version information from the resource
	 * com/ericsson/pps/diameter/rfcapi/base/Version.txt
	 */
	protected static void loadVersionInfo() {
		// Read through the class loader of this class, so the file is found beside it. A missing
		// resource gives a null URL, and the resulting exception lands in the catch below.
		URL versionTxtURL = Version.class.getClassLoader().getResource("com/ericsson/pps/diameter/rfcapi/base/Version.txt");
		try {
			// The reader is never closed.
			BufferedReader reader = new BufferedReader(new InputStreamReader(versionTxtURL.openStream()));
			// The first line is the SDK version and the second the base API version; a shorter
			// file leaves null, so the next getter call loads again.
			myCSDKPackageVersion = reader.readLine();
			myDiameteBaseAPIVersion = reader.readLine();
		} catch (Exception e) {
			// Fallback text is set on any failure, so later calls do not try to reload.
			myCSDKPackageVersion = "Not Available";
			myDiameteBaseAPIVersion = "Not Available";
		}
	}

	private Version() {
	}
}
