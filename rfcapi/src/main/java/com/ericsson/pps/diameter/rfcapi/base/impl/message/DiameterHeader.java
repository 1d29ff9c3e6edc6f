/*
 * Holds just a Diameter message header with no AVP body. readHeader builds a fresh instance and
 * fills its five header words from the stream, and writeMessage writes only those words back. The
 * data and AVP setters throw UnsupportedOperationException, while the getters return empty
 * results.
 */
package com.ericsson.pps.diameter.rfcapi.base.impl.message;

import com.ericsson.pps.diameter.rfcapi.base.DiameterStack;
import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class DiameterHeader extends DiameterAbstractMessage {

    DiameterHeader(int aCode) {
        super(aCode);
    }

    public static DiameterHeader readHeader(DiameterStack messageFactory,
            DataInputStream dis) throws IOException, EOFException,
            AvpDataException {
        // The command code 0 and the end-to-end id taken by the constructor are both overwritten
        // by the words read from the stream.
        DiameterHeader mess = new DiameterHeader(0);
        DiameterAbstractMessage.readHeader(messageFactory, dis, mess);
        return mess;
    }

    @Override
    public void writeMessage(DataOutputStream dos)
            throws IOException {
        // Only the five header words are sent; the length word goes out as it was read or set.
        super.writeHeader(dos);
    }

    @Override
    public void setData(byte[] data) {
        throw new UnsupportedOperationException("No data to set");

    }

    @Override
    public byte[] getData() {
        return new byte[0];
    }

    @Override
    public List<Avp> setAvps(Collection<Avp> avps) {
        throw new UnsupportedOperationException("No data to set");
    }

    @Override
    public List<Avp> getAvps() {
        // Empty and unmodifiable, so callers cannot add AVPs through the returned list.
        return Collections.unmodifiableList(new LinkedList<Avp>());
    }
}
