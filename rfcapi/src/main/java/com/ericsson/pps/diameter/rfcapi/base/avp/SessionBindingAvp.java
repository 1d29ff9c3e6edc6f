/*
 * Wraps the Session-Binding AVP (code 270), an Unsigned32 used as a bit mask. The constants are
 * single-bit flags that callers OR together into the constructor argument. Each isXSet method then
 * tests one of those bits in the stored value.
 */
package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Unsigned32;

/**
 * Wrapper for the Session-Binding AVP.
 */
public class SessionBindingAvp extends Unsigned32 {

	public static final int AVP_CODE = 270;

	/**
	 * Each flag is a distinct power of two, so they combine without overlap; for example, RE_AUTH
	 * | ACCOUNTING is 5.
	 */
	public static final int RE_AUTH = 0x00000001;
    public static final int STR = 0x00000002;
    public static final int ACCOUNTING = 0x00000004;

    public SessionBindingAvp(){
        super(AVP_CODE);
        myAvpType = 3;
    }

    public SessionBindingAvp(int bindingMask) {
        super(AVP_CODE);
        myAvpType = 3;
        setData(bindingMask);
    }

    public SessionBindingAvp(long bindingMask) {
        super(AVP_CODE);
        myAvpType = 3;
        setData((int) bindingMask);
    }

    public SessionBindingAvp(final Avp a) {
        super(a);
    }

    /**
     * Check whether the bit for RE-AUTH has been set.
     * @return true if set, false if not.
     * @throws AvpDataException
     */
    public boolean isReAuthSet() throws AvpDataException {
        long bindingMask = getValue();
        // Each test ANDs the mask with one flag and checks for a nonzero result. With mask 5 this
        // is true for RE_AUTH and ACCOUNTING and false for STR, since 5 & 2 is 0.
        return (bindingMask & RE_AUTH) > 0;
    }

    public boolean isStrSet() throws AvpDataException {
        long bindingMask = getValue();
        return (bindingMask & STR) > 0;
    }

    public boolean isAccountingSet() throws AvpDataException {
        long bindingMask = getValue();
        return (bindingMask & ACCOUNTING) > 0;
    }

    public String toString() {
        try {
            // Prints the raw mask number, not the names of the flags that are set.
            return "SessionBinding: " + getValue();
        } catch (AvpDataException e1) {
            return "SessionBinding: (value could not be fetched)";
        }
    }

    @Override
    public String getName() {
        return "Session-Binding";
    }

}
