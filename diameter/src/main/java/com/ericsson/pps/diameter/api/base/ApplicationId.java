package com.ericsson.pps.diameter.api.base;

/**
 * An application - vendor tuple used when a Diameter node informs the peer what it
 * is capable of doing.
 */
public class ApplicationId
{
    private int authApplicationId;
    private int acctApplicationId;
    private int vendorId;

    /**
     * Constructor taking the vendor id, the accounting id and the authentication id.
     */
    public ApplicationId(int vendorId, int acctId, int authId)
    {
        authApplicationId= authId;
        acctApplicationId= acctId;
        this.vendorId    = vendorId;
    }

    /**
     * Test two ApplicationId:s for equality.
     */
    @Override
    public boolean equals(Object other)
    {
        if(!(other instanceof ApplicationId))
        {
            return false;
        }
        // Overload resolution picks the typed equals below, so both paths compare the same three
        // fields.
        return equals( (ApplicationId)other );
    }

    /**
     * Test two ApplicationId:s for equality.
     */
    public boolean equals(ApplicationId other)
    {

        // A null argument throws NullPointerException here; only the Object overload filters it
        // out.
        return authApplicationId == other.authApplicationId &&
               acctApplicationId == other.acctApplicationId &&
               vendorId == other.vendorId;
    }

    /**
     * Get authentication-id part of this application id.
     * @return The authentication-id.
     */
    public int getAuthApplId()
    {
        return authApplicationId;
    }

    /**
     * Get accounting-id part of this application id.
     * @return The accounting-id.
     */
    public int getAcctApplId()
    {
        return acctApplicationId;
    }

    /**
     * Get the vendor id part of this application id.
     */
    public int getVendorId()
    {
        return vendorId;
    }

    /**
     * Calculate a hash code for this object.
     */
    @Override
    public int hashCode()
    {
        // The sum keeps hashCode consistent with equals, since equal ids give equal sums; swapped
        // values such as (1,2,3) and (3,2,1) collide.
        return vendorId + acctApplicationId + authApplicationId;
    }

    /**
     * Return a string representation of this ApplicationID.
     */
    @Override
    public String toString()
    {
        String r;
        // Builds one line per field, each ending in a newline, with a leading newline before the
        // first.
        r=  new StringBuffer().append( "\nAuth-Application-Id = " ).append( authApplicationId ).
            append( "\n" ).toString();
        r= new StringBuffer().append( r ).append( "Acct-Application-Id = " ).append( acctApplicationId ).
              append( "\n" ).toString();
        r= new StringBuffer().append( r ).append( "Vendor-Id           = " ).append( vendorId ).
              append( "\n" ).toString();
        return r;
    }
}
