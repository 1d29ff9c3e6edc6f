package com.ericsson.pps.diameter.rfcapi.base.avp;

import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.E2ESequence;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.Grouped;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * The "E2E-Sequence" grouped Avp.
 *
 */
public class E2ESequenceAvp extends Grouped {

	/**
	 * UID
	 */
	private static final long serialVersionUID = 7019357473573236611L;
	
	/**
	 * Contains the actual grouped avp values.
	 */
	private E2ESequence myE2E = null;
	
	/**
	 * The Avp code value.
	 */
	public static final int AVP_CODE = 300;

	/**
	 * Creates an empty E2ESequence AVP instance.
	 */
	public E2ESequenceAvp() {
		super(AVP_CODE);
		
		myAvpType = 7;
	}

	/**
	 * Creates an E2ESequence AVP instance.
	 * 
	 * @param e2ESequence the data value.
	 */
	public E2ESequenceAvp(E2ESequence e2ESequence) {
		super(AVP_CODE);

		myAvpType = 7;
		
		setValue(e2ESequence);
	}

	/**
	 * Creates an E2ESequence AVP instance from another avp.
	 *
	 * @param avp avp containing all avp data (including header).
	 */
	public E2ESequenceAvp(Avp avp) {
		super(avp);
	}

	/**
	 * Set the value of this instance.
	 * 
	 * @param my the new value.
	 */
	private void setValue(E2ESequence my) {
		myE2E = my; 

		byte[] avp_data = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream(4);
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			// The wire layout is the nonce bytes followed by the counter as a 4-byte big-endian
			// int, so a 16-byte nonce gives 20 bytes of data. A null value or a null nonce throws
			// NullPointerException here.
			dos.writeInt(my.getCounter());
			// The 4 extra bytes hold the counter; writeInt always writes exactly 4 bytes.
			avp_data = new byte[my.getNonce().length + 4];
			System.arraycopy(my.getNonce(), 0, avp_data, 0, my.getNonce().length);
			// The counter bytes go after the nonce, at offset nonce length, matching what getValue
			// reads back.
			System.arraycopy(baos.toByteArray(), 0, avp_data, my.getNonce().length, dos.size());
		} catch (IOException e) {
			// A ByteArrayOutputStream never does real I/O, so this only satisfies the checked
			// signature.
			throw new RuntimeException("ByteArrayOutputStream exception:" + e);
		}
		
		setData(avp_data);
	}

	/**
	 * Get the value of this instance. An AvpDataException is thrown if there is a problem to parse the AVP data.
	 * The returned E2ESequence is the internal instance.
	 * 
	 * @return the value (an E2ESequence).
	 * @throws AvpDataException.
	 */
	public E2ESequence getValue() throws AvpDataException {
		//counter:
		//bytes[arr.length - 4] bytes[arr.length - 3] bytes[arr.length - 2] bytes[arr.length - 1] 
		byte[] avp_data = new byte[4];

		// The counter is always the last 4 bytes. Data shorter than 4 bytes makes arraycopy throw
		// IndexOutOfBoundsException, not AvpDataException.
		System.arraycopy(getData(), getData().length - 4, avp_data, 0, 4);
		ByteArrayInputStream bais = new ByteArrayInputStream(avp_data);
		DataInputStream dis = new DataInputStream(bais);
		
		int counter = 0;
		try {
			counter = dis.readInt();
		} catch (IOException e) {
			throw new AvpDataException("Avp does not contain an integer value");
		}
		
		//nonce:
		byte[] nonce = new byte[getData().length - 4];
		// Everything before the trailing counter is the nonce; exactly 4 bytes of data gives an
		// empty nonce.
		System.arraycopy(getData(), 0, nonce, 0, getData().length-4);
		
		// Reading also replaces the cached value, so increaseCounter works on what was last parsed
		// or set.
		myE2E = new E2ESequence(nonce,counter);
		
		return myE2E;
	}
	
	public void increaseCounter(){
		// myE2E is set only by setValue or getValue, so an instance built from another avp parses
		// its data first.
		if (myE2E == null) {
			try {
				getValue();
			} catch (AvpDataException e) {
				throw new RuntimeException("E2E-Sequence data exception:" + e);
			}
		}
		myE2E.increaseCounter();
		// Re-encoding is needed because the counter lives in the raw data, not only in the cached
		// object.
		setValue(myE2E);
	}

	@Override
	public String toString() {
		try {
			// getValue is parsed twice, so nonce and counter come from two separate parses of the
			// same data.
			return "E2ESequence values, Nonce: " + Arrays.toString(getValue().getNonce()) + " Counter:" + getValue().getCounter();
		} catch (AvpDataException e) {
			return "E2ESequence: (value could not be fetched)";
		}
	}

	/**
	 * Get the name of this AVP as specified in the Diameter Base RFC 3588. Useful e.g. to automatically generate
	 * log messages regarding a specific AVP.
	 * 
	 * @return name the name as in RFC 3588, or some specific constant string in case of the mandatory Vendor Specific AVP.
	 * @see VendorSpecificApplicationIdAvp
	 */
	@Override
	public String getName() {
		return "E2E-Sequence";	
	}
}
