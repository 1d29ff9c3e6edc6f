package com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes;

/**
 * Interface for data types whose content is specified using other data types
 * and which can be encoded as an octet string.
 */
public interface DerivedDataFormat {

	/**
	 * Method used to get the content of this object.
	 * 
	 * @return The data contained in this object in the form of an octet string.
	 */
	byte[] getOctetString();
}
