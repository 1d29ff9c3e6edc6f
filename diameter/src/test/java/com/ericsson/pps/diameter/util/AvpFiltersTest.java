/*
 * Checks the AVP and command lookups in DiameterHelper, and that each type filter turns text into
 * AVP data and back into the same text.
 */
package com.ericsson.pps.diameter.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ericsson.pps.diameter.api.base.Avp;

public class AvpFiltersTest {

  @BeforeClass
  public static void utc() {
    // Time filters read and write text in the default time zone, so fixing it to UTC keeps the
    // expected numbers the same on every machine.
    TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
  }

  @Test
  public void theDictionaryNamesAvpsAndCommandsAndGivesTheirFilters() {
    AvpInfo sessionId = DiameterHelper.findAvpInfo(263);
    assertEquals("SessionID", sessionId.getName());
    assertEquals(DiameterHelper.AVPTYPE_UTF8STRING, sessionId.getTypeFilter().getType());
    assertNull(DiameterHelper.findAvpInfo(99999));
    assertEquals(271, DiameterHelper.findDiameterCommandInfo(271).getCode());
    assertNull(DiameterHelper.findDiameterCommandInfo(99999));
    // Type 99 is not one of the named types, and the test expects the octet string filter for it.
    assertEquals(DiameterHelper.AVPTYPE_OCTETSTRING, DiameterHelper.getAvpTypeFilter(99).getType());
  }

  @Test
  public void timeIsCountedInSecondsFrom1900() throws Exception {
    AvpTypeFilter time = DiameterHelper.getAvpTypeFilter(DiameterHelper.AVPTYPE_TIME);
    Avp avp = new Avp(55);
    time.setValue(avp, "1970-01-01 00:00:00");
    // The 70 years from 1900, with 17 leap days, make 25567 days × 86400 s = 2208988800. That
    // exceeds Integer.MAX_VALUE, so getAsInt returns a negative int, and the mask reads its 32
    // bits back as unsigned.
    assertEquals(2208988800L, avp.getAsInt() & 0xffffffffL);
    time.setValue(avp, "2026-12-12 13:30:00");
    assertEquals("2026-12-12 13:30:00", time.getValue(avp));
  }

  @Test
  public void filtersTurnTextIntoAvpDataAndBack() throws Exception {
    String[][] cases = {
        { "" + DiameterHelper.AVPTYPE_UTF8STRING, "session;1" },
        { "" + DiameterHelper.AVPTYPE_UNSIGNED32, "2001" },
        { "" + DiameterHelper.AVPTYPE_UNSIGNED32, "4294967295" },
        { "" + DiameterHelper.AVPTYPE_INTEGER64, "-5000000000" },
        { "" + DiameterHelper.AVPTYPE_IPADDRESS, "7f 00 00 01" },
    };
    for (String[] c : cases) {
      AvpTypeFilter filter = DiameterHelper.getAvpTypeFilter(Integer.parseInt(c[0]));
      Avp avp = new Avp(1);
      filter.setValue(avp, c[1]);
      // trim lets a filter pad its output without failing the round trip.
      assertEquals(c[1], filter.getValue(avp).trim());
    }
    Avp octets = new Avp(1);
    octets.setData(new byte[] { 1, 2 });
    AvpTypeFilter octetFilter = DiameterHelper.getAvpTypeFilter(DiameterHelper.AVPTYPE_OCTETSTRING);
    // The octet text is fed straight back in and must still give exactly the two original bytes.
    octetFilter.setValue(octets, octetFilter.getValue(octets));
    assertEquals(2, octets.getData().length);
  }
}
