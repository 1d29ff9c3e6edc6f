/*
 * Holds a static dictionary of Diameter AVP and command definitions that the static initializer
 * fills once and that lookups then read. AVP definitions sit in a two-level map: the outer map is
 * keyed by the vendor id as a string, and each inner map is keyed by the AVP code as a string.
 * Command definitions sit in a flat map keyed by the command code string. The AVPTYPE constants
 * index both the type-name array and the filter array, so all three must stay in the same order.
 * Code in the same package can add entries through the protected add methods, and the public find
 * methods return null for unknown codes.
 */
package com.ericsson.pps.diameter.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * This class provides parts of a base dictionary. It also can be used as a
 * repository for (Vendor Specific) user dictionaries.
 */
public class DiameterHelper {

    /**
     * Private so that no instance is ever made; every member is static.
     */
    private DiameterHelper() {
    };

    /**
     * The AVPTYPE values run from 0 to 13 without gaps and are used as array indexes into
     * avpTypeStrings and avpTypeFilters, so a new type needs a constant, a name and a filter at
     * the same position.
     */
    public static final int AVPTYPE_OCTETSTRING = 0;

    public static final int AVPTYPE_INTEGER32 = 1;

    public static final int AVPTYPE_INTEGER64 = 2;

    public static final int AVPTYPE_UNSIGNED32 = 3;

    public static final int AVPTYPE_UNSIGNED64 = 4;

    public static final int AVPTYPE_FLOAT32 = 5;

    public static final int AVPTYPE_FLOAT64 = 6;

    public static final int AVPTYPE_GROUPED = 7;

    public static final int AVPTYPE_IPADDRESS = 8;

    public static final int AVPTYPE_TIME = 9;

    public static final int AVPTYPE_UTF8STRING = 10;

    public static final int AVPTYPE_DIAMETERIDENTITY = 11;

    public static final int AVPTYPE_ENUMERATED = 12;

    public static final int AVPTYPE_IPFILTERRULE = 13;

    /**
     * Indexed by the AVPTYPE constants; for example, avpTypeStrings[AVPTYPE_TIME] is "Time", at
     * index 9.
     */
    public static final String avpTypeStrings[] = { "Octetstring", "Integer32",
            "Integer64", "Unsigned32", "Unsigned64", "Float32", "Float64",
            "Grouped", "IPAddress", "Time", "UTF8String", "DiameterIdentity",
            "Enumerated", "IPFilterRule" };

    /**
     * Hashmap with AvpInfo Objects
     */
    private static HashMap myAvpInfo;

    /**
     * Holds one filter per type, in AVPTYPE order. This array is initialized before the static
     * block below runs, because static initializers run in textual order.
     */
    private static final AvpTypeFilter avpTypeFilters[] = new AvpTypeFilter[] {
            new AvpOctetStringFilter(), new AvpInteger32Filter(),
            new AvpInteger64Filter(), new AvpUnsigned32Filter(),
            new AvpUnsigned64Filter(), new AvpFloat32Filter(),
            new AvpFloat64Filter(), new AvpGroupedFilter(),
            new AvpIPAddressFilter(), new AvpTimeFilter(),
            new AvpUTF8StringFilter(), new AvpDiameterIdentityFilter(),
            new AvpEnumeratedFilter(), new AvpIPFilterRuleFilter() };

    /**
     * Returns the filter at the given type index. Any index outside 0..13, such as -1 or 14, falls
     * back to the octet-string filter at index 0, so callers never get null or an index exception.
     */
    public static AvpTypeFilter getAvpTypeFilter(int vavpType) {
        if (vavpType < 0 || vavpType >= avpTypeFilters.length)
            return avpTypeFilters[0];
        else
            return avpTypeFilters[vavpType];
    }

    /**
     * Hashmap with DiameterCommandInfo Objects
     */
    private static HashMap myDiameterCommandInfo;

    protected static void addDiameterCommandInfo(int commandCode,
            String abbreviation, String name) {
        addDiameterCommandInfo(0, commandCode, abbreviation, name);
    }

    /**
     * Stores the entry under the command code's decimal string, so adding a second entry with the
     * same command code replaces the first.
     */
    protected static void addDiameterCommandInfo(int vendorid, int commandCode,
            String abbreviation, String name) {
        myDiameterCommandInfo.put("" + commandCode,
                new DiameterCommandInfo(vendorid, commandCode, abbreviation,
                        name));
    }

    /**
     * Looks up with vendor id 0, the id used for the basic entries in the static block. Returns
     * null when nothing is stored for the code.
     */
    public static DiameterCommandInfo findDiameterCommandInfo(int commandCode) {
        return findDiameterCommandInfo(0, commandCode);
    }

    public static DiameterCommandInfo findDiameterCommandInfo(int vendorid,
            int commandCode) {
        return ((DiameterCommandInfo) myDiameterCommandInfo.get(""
                + commandCode));
    }

    /**
     * Copies the values into a TreeSet, so the result is sorted by the entries' natural ordering
     * and later changes to it do not touch the dictionary. Entries that compare as equal appear
     * only once.
     */
    public static Set getDiameterCommandInfos() {
        return new TreeSet(myDiameterCommandInfo.values());
    }

    /**
     * Methode um neue AvpInfos zu erzeugen
     * 
     * @param avpcode
     * @param name
     * @param avptype
     */
    protected static void addAvpInfo(int vendorid, int avpcode, String name,
            int avptype) {
        // Creates the vendor's inner map on first use. For example, the first addAvpInfo(193, ...)
        // call makes the "193" map, and later vendor-193 calls reuse it. A repeated code for the
        // same vendor overwrites the earlier AvpInfo.
        HashMap amyAvp = (HashMap) myAvpInfo.get(vendorid + "");
        if (amyAvp == null) {
            amyAvp = new HashMap();
            myAvpInfo.put(vendorid + "", amyAvp);
        }
        amyAvp.put(avpcode + "", new AvpInfo(vendorid, avpcode, name, avptype));
    }

    /**
     * Returns the AvpInfo for the given AvpCode
     * 
     * @param avpcode
     * @return
     */
    public static AvpInfo findAvpInfo(int avpcode) {
        // Searches vendor 0 only, so vendor-specific codes such as 544 under vendor 193 are not
        // found through this overload.
        return findAvpInfo(0, avpcode);
    }

    /**
     * Returns the AvpInfo for the given AvpCode
     * 
     * @param avpcode
     * @return
     */
    public static AvpInfo findAvpInfo(int vendor, int avpcode) {
        // Returns null both when the vendor has no inner map and when that map lacks the code.
        // Keys are built by the same int-to-string concatenation as in addAvpInfo, so they match.
        HashMap amyAvp = (HashMap) myAvpInfo.get(vendor + "");
        if (amyAvp != null)
            return ((AvpInfo) amyAvp.get(avpcode + ""));
        else
            return null;
    }

    /**
     * Returns all known AvpInfos of all vendors.
     */
    public static Set getAvpInfos() {
        // Merges the inner maps of all vendors into one sorted set. A vendor-0 entry and a
        // vendor-193 entry both survive unless their compareTo returns 0.
        Iterator it = myAvpInfo.values().iterator();
        Set sets = new TreeSet();
        while (it.hasNext())
            sets.addAll(((HashMap) it.next()).values());
        return sets;
    }

    /**
     * static ctor to initialize the hashmaps ...
     */
    static {
        // The outer map must exist before the first addAvpInfo call, which dereferences it. The
        // command map is likewise assigned just before the command entries are added.
        myAvpInfo = new HashMap();
        // Basic AVP's
        addAvpInfo(0, 1, "Username", AVPTYPE_UTF8STRING);
        addAvpInfo(0, 33, "Proxystate", AVPTYPE_OCTETSTRING);
        addAvpInfo(0, 44, "Accounting Radius Session ID", AVPTYPE_OCTETSTRING);
        addAvpInfo(0, 50, "Accounting Multisession ID", AVPTYPE_UTF8STRING);
        addAvpInfo(0, 257, "Host IP Address", AVPTYPE_IPADDRESS);
        addAvpInfo(0, 258, "Auth ApplicationID", AVPTYPE_UNSIGNED32);
        addAvpInfo(0, 259, "Acct ApplicationID", AVPTYPE_UNSIGNED32);
        addAvpInfo(0, 260, "Vendor Specific Application ID", AVPTYPE_GROUPED);
        addAvpInfo(0, 261, "Redirect Hostusage", AVPTYPE_ENUMERATED);
        addAvpInfo(0, 262, "Redirect Max Cache Time", AVPTYPE_UNSIGNED32);
        addAvpInfo(0, 263, "SessionID", AVPTYPE_UTF8STRING);
        addAvpInfo(0, 264, "Originhost", AVPTYPE_DIAMETERIDENTITY);
        addAvpInfo(0, 265, "Supported Vendor ID", AVPTYPE_UNSIGNED32);
        addAvpInfo(0, 266, "Vendor ID", AVPTYPE_UNSIGNED32);
        addAvpInfo(0, 267, "Firmware Revision", AVPTYPE_UNSIGNED32);
        addAvpInfo(0, 268, "Resultcode", AVPTYPE_UNSIGNED32);
        addAvpInfo(0, 269, "Productname", AVPTYPE_UTF8STRING);
        addAvpInfo(0, 273, "Disconnect Cause", AVPTYPE_ENUMERATED);
        addAvpInfo(0, 278, "Origin State ID", AVPTYPE_UNSIGNED32);
        addAvpInfo(0, 279, "Failed AVP", AVPTYPE_GROUPED);
        addAvpInfo(0, 280, "Proxyhost", AVPTYPE_DIAMETERIDENTITY);
        addAvpInfo(0, 281, "Errormessage", AVPTYPE_UTF8STRING);
        addAvpInfo(0, 282, "Route Record", AVPTYPE_DIAMETERIDENTITY);
        addAvpInfo(0, 283, "Destination Realm", AVPTYPE_UTF8STRING);
        addAvpInfo(0, 284, "Proxy Info", AVPTYPE_GROUPED);
        addAvpInfo(0, 287, "Accounting Subsession ID", AVPTYPE_UNSIGNED64);
        addAvpInfo(0, 292, "Redirect Host", AVPTYPE_DIAMETERIDENTITY);
        addAvpInfo(0, 293, "Destination Host", AVPTYPE_DIAMETERIDENTITY);
        addAvpInfo(0, 294, "Errorreporting Host", AVPTYPE_DIAMETERIDENTITY);
        addAvpInfo(0, 296, "Origin Realm", AVPTYPE_UTF8STRING);
        addAvpInfo(0, 480, "Accounting Record Type", AVPTYPE_ENUMERATED);
        addAvpInfo(0, 482, "Accounting Interim Interval", AVPTYPE_UNSIGNED32);
        addAvpInfo(0, 485, "Accounting Record Number", AVPTYPE_UNSIGNED32);
        // AVP's CCPS
        addAvpInfo(193, 544, "Currency Code", AVPTYPE_UNSIGNED32);
        addAvpInfo(193, 553, "Subscription ID", AVPTYPE_GROUPED);
        addAvpInfo(193, 554, "Subscription ID Data", AVPTYPE_UTF8STRING);
        addAvpInfo(193, 555, "Subscription ID Type", AVPTYPE_ENUMERATED);
        addAvpInfo(193, 559, "Original Subscription ID", AVPTYPE_GROUPED);
        addAvpInfo(193, 600, "Abnormal Termination Reason", AVPTYPE_ENUMERATED);
        addAvpInfo(193, 601, "Final Unit Indication", AVPTYPE_UNSIGNED32);
        addAvpInfo(193, 602, "Granted Service Unit", AVPTYPE_GROUPED);
        addAvpInfo(193, 603, "Cost", AVPTYPE_FLOAT64);
        addAvpInfo(193, 604, "Cost Information", AVPTYPE_GROUPED);
        addAvpInfo(193, 605, "Acct Correlation ID", AVPTYPE_UTF8STRING);
        addAvpInfo(193, 606, "Requested Service Unit", AVPTYPE_GROUPED);
        addAvpInfo(193, 607, "Service Parameter Info", AVPTYPE_GROUPED);
        addAvpInfo(193, 608, "Service Parameter Type", AVPTYPE_UNSIGNED32);
        addAvpInfo(193, 609, "Service Parameter Value", AVPTYPE_UTF8STRING);
        addAvpInfo(193, 610, "Event Timestamp", AVPTYPE_TIME);
        addAvpInfo(193, 611, "Unit Type", AVPTYPE_ENUMERATED);
        addAvpInfo(193, 612, "Unit Value", AVPTYPE_GROUPED);
        addAvpInfo(193, 613, "Used Service Unit", AVPTYPE_GROUPED);
        addAvpInfo(193, 614, "Check Balance Result", AVPTYPE_ENUMERATED);
        addAvpInfo(193, 615, "Requested Action", AVPTYPE_ENUMERATED);
        addAvpInfo(193, 616, "Exponent", AVPTYPE_INTEGER32);
        addAvpInfo(193, 617, "Value Digits", AVPTYPE_INTEGER64);
        addAvpInfo(193, 700, "User Parameter Info", AVPTYPE_GROUPED);
        addAvpInfo(193, 701, "Requested Service ", AVPTYPE_UTF8STRING);
        addAvpInfo(193, 702, "Cost Limit", AVPTYPE_GROUPED);
        addAvpInfo(193, 710, "User Parameter Name", AVPTYPE_UTF8STRING);
        addAvpInfo(193, 711, "User Parameter Format", AVPTYPE_UTF8STRING);
        addAvpInfo(193, 712, "User Parameter Value", AVPTYPE_UTF8STRING);
        addAvpInfo(193, 806, "Used Amount", AVPTYPE_GROUPED);
        addAvpInfo(193, 807, "Deducted Amount", AVPTYPE_GROUPED);
        addAvpInfo(193, 900, "Result Reason Code", AVPTYPE_UNSIGNED32);
        // DiameterCommandInfos
        myDiameterCommandInfo = new HashMap();
        // Uses the vendor-0 overload, so code 257 becomes key "257". The AVP map also holds a code
        // 257, but the two maps are separate, so the keys do not collide.
        addDiameterCommandInfo(257, "CE", "Capabilities-Exchange");
        addDiameterCommandInfo(258, "RA", "Re-Auth");
        addDiameterCommandInfo(271, "AC", "Accounting");
        addDiameterCommandInfo(274, "AS", "Abort-Session");
        addDiameterCommandInfo(275, "ST", "Session-Termination");
        addDiameterCommandInfo(280, "DW", "Device-Watchdog");
        addDiameterCommandInfo(282, "DP", "Disconnect-Peer");
    }

}
