package com.ericsson.pps.diameter.rfcapi.base;

import java.util.Calendar;

/**
 * The class is used to keep the needed information for handling redirect.
 * 
 */
public class RedirectInfo
{
    /**
     * Cache lifetime, in the same unit as myTimeStamp (seconds) so getExpiryTime can add the two.
     */
    private final long myMaxCachTime;
    private final long myTimeStamp;
    private final String myStrData;
    private final int myIntData;
    private final String myRedirectHost;
    
    /**
     * Constructor for string keys.
     * 
     * @param theString
     * @param lifeTime
     * @param theRedirectHost
     */
    public RedirectInfo(final String theString, final long lifeTime, final String theRedirectHost)
    {
        // The timestamp is taken at construction, so an entry's lifetime starts when it is created
        // and not when it is first used.
        myTimeStamp = getTime();
        myMaxCachTime = lifeTime;
        myStrData = theString;
        myIntData = 0;
        myRedirectHost = theRedirectHost;
    }

    /**
     * Constructor for integer keys.
     * 
     * @param theInt
     * @param lifeTime
     * @param theRedirectHost
     */
    public RedirectInfo(final int theInt, final long lifeTime, final String theRedirectHost)
    {
        myTimeStamp = getTime();
        myMaxCachTime = lifeTime;
        myStrData = null;
        myIntData = theInt;
        myRedirectHost = theRedirectHost;
    }

    /**
     * Constructor for combined string and integer keys.
     * 
     * @param theStrName
     * @param theIntName
     * @param lifeTime
     * @param theRedirectHost
     */
    public RedirectInfo(final String theStrName, final int theIntName, final long lifeTime, final String theRedirectHost)
    {
        myTimeStamp = getTime();
        myMaxCachTime = lifeTime;
        myStrData = theStrName;
        myIntData = theIntName;
        myRedirectHost = theRedirectHost;
    }

    /**
     * @return myMaxCachTime
     */
    public long getMaxCachTime()
    {
        return myMaxCachTime;
    }

    /**
     * @return myTimeStamp
     */
    public long getTimeStamp()
    {
        return myTimeStamp;
    }

    /**
     * @return seconds when this data is to be removed
     */
    public long getExpiryTime()
    {
        // Example: created at 1000 s with a lifetime of 60 gives expiry at 1060 s. A very large
        // lifetime could overflow the long.
        return myTimeStamp + myMaxCachTime;
    }

    private long getTime()
    {   
        // Milliseconds are truncated to whole seconds, so an entry can expire up to almost one
        // second early.
        return Calendar.getInstance().getTimeInMillis() / 1000;
    }

    /**
     * @return myIntData
     */
    public int getU32Data()
    {
        // Returns 0 for entries built with only a string key, which cannot be told apart from an
        // integer key of 0.
        return myIntData;
    }

    /**
     * @return myStrData
     */
    public String getStrData()
    {
        // Returns null for entries built with only an integer key.
        return myStrData;
    }
    
    /**
     * @return myRedirectHost
     */
    public String getRedirectHost()
    {
        return myRedirectHost;
    }
}
