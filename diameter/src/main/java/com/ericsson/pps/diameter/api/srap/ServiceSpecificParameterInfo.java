package com.ericsson.pps.diameter.api.srap;

import java.util.List;

/**
 * This interface ensures that all Service-Specific-Info commands including
 * charging information should implement these specific methods.
 */
public interface ServiceSpecificParameterInfo {

	/**
	 * This method returns a list of the Service-Parameter-Info included in the
	 * command.
	 * 
	 * @return a list of the Service-Parameter-Info included in the command.
	 */
	public List getServiceParameterInfoList();

	/**
	 * This method allows the user to define a set of the Service-Parameter-Info
	 * included in the command.
	 * 
	 * @param serviceParamterInfoList
	 *            a set of the Service-Parameter-Info to be included in the
	 *            command.
	 */
	public void setServiceParamterInfoList(List serviceParamterInfoList);

}
