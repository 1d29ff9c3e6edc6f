package com.ericsson.pps.diameter.rfcapi.base.impl.config;

/**
 * For setting configuration parameters. AAA does not need to write anything
 * here is is just for internal DiameterStack configuration.
 */
public interface Configurable {

  /**
   * Each setter returns a boolean; what true or false means is left to the implementing class.
   */
  public boolean setValue(String key, boolean val);
  public boolean setValue(String key, int val);
  public boolean setValue(String key, long val);
  public boolean setValue(String key, String val);
  public Object getValue(String key);
}
