/*
 * A message that is only a header: it reads the 20 header bytes from a stream and writes them back
 * out, and it has no body. Setting data or AVPs throws, and the getters return empty results.
 */
package com.ericsson.pps.diameter.api.base;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Diameter header class
 */
public class DiameterHeader extends DiameterAbstractMessage {
    
    // constructor
    DiameterHeader(int code) {
        super(code);
    } // DiameterHeader()
    
    
    public static DiameterHeader readHeader(DataInputStream stream)
      throws IOException, EOFException, AvpDataException
    {
        // Code 0 is overwritten when readHeader fills the command word; the super constructor
        // still draws an end-to-end id first.
        DiameterHeader header = new DiameterHeader(0);
        DiameterAbstractMessage.readHeader(stream, header);
        return header;
    } // readHeader()
    
    public void writeMessage(DataOutputStream stream) throws IOException {
        super.writeHeader(stream);
    } // writeMessage()
    
    public void setData(byte[] buffer) {
        throw new UnsupportedOperationException("No data to set");
    } // setData()
    
    public byte[] getData() {
        return new byte[0];
    } // getData()
    
    public List setAvps(Collection avps) {
        throw new UnsupportedOperationException("No data to set");
    } // setAvps()
    
    public List getAvps() {
        // The list is empty and read-only, so adding to it throws.
        return Collections.unmodifiableList(new LinkedList());
    } // getAvps()
    
} // class DiameterHeader
