package com.ericsson.pps.diameter.api.srap;

import com.ericsson.pps.diameter.api.base.Avp;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.StringTokenizer;

/**
 * This class is used for storing information about the User-Parameter-Info
 * grouped information element.
 */
public class UserParameterInfo {

	/**
	 * This constructor reads the User-Parameter-Name, User-Parameter-Format
	 * and User-Parameter-Value from a User-Parameter-Info grouped AVP.
	 */
	public UserParameterInfo(Avp avp) {

		// Any failure, including a null avp, is swallowed, which can leave the name, format and
		// value list null.
		try {

			List userParameterinfos = avp.getDataAsGroup();

			Object nextInfo;
			Iterator iterator = userParameterinfos.iterator();
			while (iterator.hasNext()) {
				nextInfo = iterator.next();

				Avp nextAvp = (Avp) nextInfo;

				switch (nextAvp.getAvpCode()) {
				case SRAPStack.USER_PARAMETER_FORMAT:
					userParameterFormatM = nextAvp.getAsUTF8String();
					break;
				case SRAPStack.USER_PARAMETER_NAME:
					userParameterNameM = nextAvp.getAsUTF8String();
					break;
				case SRAPStack.USER_PARAMETER_VALUE:
					// Convert to LinkedList
					userParameterValueM = convertFromString(nextAvp
							.getAsUTF8String());
					break;

				}
			}

		} catch (Exception e) {
		}
		;
	}

	/**
	 * This constructor allows the user to define the User-Parameter-Name and
	 * UserParameterValue.
	 * 
	 * @param userParameterName
	 *            the User-Parameter-Name.
	 * @param userParameterValue
	 *            the User-Parameter-Value.
	 */
	public UserParameterInfo(String userParameterName,
			String userParameterValue) {
		this(userParameterName, userParameterValue, null);
	}

	/**
	 * This constructor allows the user to define the User-Parameter-Name and
	 * UserParameterValue.
	 * 
	 * @param userParameterName
	 *            the User-Parameter-Name.
	 * @param userParameterValue
	 *            the User-Parameter-Value.
	 * @param userParameterFormat
	 *            the User-Parameter-Format.
	 */
	public UserParameterInfo(String userParameterName,
			String userParameterValue, String userParameterFormat) {
		userParameterNameM = userParameterName;
		userParameterValueM = new LinkedList();
		// A null value is stored as a list element, and convertToString then appends the text
		// "null".
		userParameterValueM.add(userParameterValue);
		userParameterFormatM = userParameterFormat;

	}

	/**
	 * This constructor allows the user to define the User-Parameter-Name and
	 * UserParameterValue as an array of Strings.
	 * 
	 * @param userParameterName
	 *            the User-Parameter-Name.
	 * @param userParameterValue
	 *            the User-Parameter-Value.
	 */
	public UserParameterInfo(String userParameterName,
			String[] userParameterValue) {
		this(userParameterName, userParameterValue, null);
	}

	/**
	 * This constructor allows the user to define the User-Parameter-Name and
	 * UserParameterValue as an array of Strings.
	 * 
	 * @param userParameterName
	 *            the User-Parameter-Name.
	 * @param userParameterValue
	 *            the User-Parameter-Value.
	 * @param userParameterFormat
	 *            the User-Parameter-Format.
	 */
	public UserParameterInfo(String userParameterName,
			String[] userParameterValue, String userParameterFormat) {
		userParameterNameM = userParameterName;
		// A null array throws NullPointerException.
		userParameterValueM = convertFromStringArray(userParameterValue);
		userParameterFormatM = userParameterFormat;

	}

	/**
	 * This method tests if the specified UserParameterInfo contains the same
	 * values as this.
	 * 
	 * @param otherUserParameter
	 *            the User-Parameter-Info the should be compared to this.
	 * @return true if the contents is equal, otherwise false.
	 */
	public boolean equals(UserParameterInfo otherUserParameter) {
		if (otherUserParameter == null)
			return false;
		// A null name, format or value list only equals a null on the other side.
		if (Objects.equals(otherUserParameter.userParameterNameM, userParameterNameM)
				&& Objects.equals(otherUserParameter.userParameterValueM,
						userParameterValueM)
				&& Objects.equals(otherUserParameter.userParameterFormatM,
						userParameterFormatM))
			return true;

		return false;
	}

	/**
	 * This method creates an avp of this instance.
	 * 
	 * @return the this instance as an avp.
	 */
	public Avp getAsAvp() {

		Avp newAvp = new Avp(SRAPStack.USER_PARAMETER_INFO, SRAPStack.VENDOR_ID);
		Avp avpValue;
		// Create the grouped avp and add the sub-avp:s to the list
		LinkedList tmpList = new LinkedList();

		if (userParameterNameM != null) {
			avpValue = new Avp(SRAPStack.USER_PARAMETER_NAME, SRAPStack.VENDOR_ID);
			avpValue.setData(userParameterNameM);
			tmpList.add(avpValue);
		}

		if (userParameterValueM != null) {
			// Each entry is followed by a NUL, so the list a,b is sent as a, NUL, b, NUL.
			String strVal = convertToString(userParameterValueM);
			avpValue = new Avp(SRAPStack.USER_PARAMETER_VALUE,
					SRAPStack.VENDOR_ID);
			avpValue.setData(strVal);
			tmpList.add(avpValue);
		}
		
		if (userParameterFormatM != null) {
			avpValue = new Avp(SRAPStack.USER_PARAMETER_FORMAT, SRAPStack.VENDOR_ID);
			avpValue.setData(userParameterFormatM);
			tmpList.add(avpValue);
		}

		newAvp.setData(tmpList);

		return newAvp;
	}

	/**
	 * This method returns the User-Parameter-Name value.
	 * 
	 * @return the User-Parameter-Name value.
	 */
	public String getName() {

		return userParameterNameM;

	}

	/**
	 * This method sets the User-Parameter-Name value.
	 * 
	 * @param userParameterName
	 *            the User-Parameter-Name value.
	 */
	public void setName(String userParameterName) {

		userParameterNameM = userParameterName;

	}

	/**
	 * This method returns the User-Parameter-Value value.
	 * 
	 * @return the User-Parameter-Value value.
	 */
	public String[] getValue() {

		return convertToStringArray(userParameterValueM);

	}

	public String getFirstValue() {
		// Throws NullPointerException if the value list was never set, for example after a failed
		// decode.
		if (userParameterValueM.size() == 0)
			return null;

		return (String) userParameterValueM.getFirst();

	}

	/**
	 * This method adds a new value to the list of User-Parameter-Value
	 * values.
	 * 
	 * @param userParameterValue
	 *            the User-Parameter-Value value.
	 */
	public void addValue(String userParameterValue) {

		// Throws NullPointerException when the list is null.
		userParameterValueM.add(userParameterValue);

	}

	/**
	 * This method sets the User-Parameter-Value value.
	 * 
	 * @param userParameterValue
	 *            the User-Parameter-Value value.
	 */
	public void setValue(String userParameterValue[]) {

		userParameterValueM = convertFromStringArray(userParameterValue);

	}

	/**
	 * This method returns the User-Parameter-Format value.
	 * 
	 * @return the User-Parameter-Format value.
	 */
	public String getFormat() {

		return userParameterFormatM;

	}

	/**
	 * This method sets the User-Parameter-Format value.
	 * 
	 * @param userParameterFormat
	 *            the User-Parameter-Format value.
	 */
	public void setFormat(String userParameterFormat) {

		userParameterFormatM = userParameterFormat;

	}

	/**
	 * This method converts a nullctr seperated string to a LinkedList of
	 * strings.
	 * 
	 * @param userParameterValue
	 *            the User-Parameter-Value string.
	 * @return the LinkedList of strings.
	 */
	private LinkedList convertFromString(String userParameterValue) {

		LinkedList returnList = new LinkedList();

		// NUL is the separator. StringTokenizer skips empty tokens, so an empty string gives an
		// empty list.
		StringTokenizer st = new StringTokenizer(userParameterValue,
				(new Character(((char) 0))).toString());
		while (st.hasMoreTokens()) {
			returnList.add(st.nextToken());
		}

		return returnList;
	}

	/**
	 * This method converts an array of strings to a LinkedList of strings.
	 * 
	 * @param userParameterValue
	 *            the User-Parameter-Value string.
	 * @return the LinkedList of strings.
	 */
	private LinkedList convertFromStringArray(String[] userParameterValue) {

		LinkedList returnList = new LinkedList();

		for (int i = 0; i < userParameterValue.length; i++) {
			returnList.add(userParameterValue[i]);
		}

		return returnList;
	}

	/**
	 * This method converts a LinkedList of strings to a null ctr seperated
	 * String.
	 * 
	 * @param userParameterValue
	 *            the User-Parameter-Value as a LinkedList of strings.
	 * @return the User-Parameter-Value as a nullctr seperated String.
	 */
	private String convertToString(LinkedList userParameterValue) {

		StringBuffer returnStr = new StringBuffer();

		Iterator iter = userParameterValue.iterator();

		while (iter.hasNext()) {
			returnStr.append((String) iter.next());
			returnStr.append((char) 0x00);
		}

		return returnStr.toString();
	}

	/**
	 * This method converts a LinkedList of strings to an array of strings.
	 * 
	 * @param userParameterValue
	 *            the User-Parameter-Value as a LinkedList of strings.
	 * @return the User-Parameter-Value as an array of strings.
	 */
	private String[] convertToStringArray(LinkedList userParameterValue) {

		// Throws NullPointerException for a null list, so getValue fails after a failed decode.
		String[] returnStr = new String[userParameterValue.size()];

		userParameterValue.toArray(returnStr);

		return returnStr;
	}

	private String userParameterNameM = null;

	private String userParameterFormatM = null;

	/**
	 * Stays null until a constructor or setValue sets it. getFirstValue, addValue and getValue
	 * then throw.
	 */
	private LinkedList userParameterValueM = null;
}
