package com.ericsson.pps.diameter.api.base;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

/*
 * This class is used to read the Version.txt file from the class path. It is used to determine the SDK and API versions.
 */
public class Version {
	private static String mySDKVersion = null;

	private static String myAPIVersion = null;

	private Version() {

	}

	/**
	 * Fetches the SDK version in runtime.
	 * 
	 * @return a String containing the SDK version
	 */
	public static String getSDKVersion() {
		if (mySDKVersion == null)
			loadVersionInfo();
		return mySDKVersion;
	}

	/**
	 * Fetches the API version in runtime.
	 * 
	 * @return a String containing the API version
	 */
	public static String getAPIVersion() {
		if (myAPIVersion == null)
			loadVersionInfo();
		return myAPIVersion;
	}

	/**
	 * Method that loads the Version.txt file based on URL to the location of the Version.txt file.
	 */
	protected static void loadVersionInfo() {
		URL url = Version.class.getClassLoader().getResource("com/ericsson/pps/diameter/api/Version.txt");
		try {
			BufferedReader textFile = new BufferedReader(new InputStreamReader(url.openStream()));
			mySDKVersion = textFile.readLine();
			myAPIVersion = textFile.readLine();
		} catch (Exception e) {
			mySDKVersion = "Charging SDK";
			myAPIVersion = "CXC 132 5283";
		}
	}
}
