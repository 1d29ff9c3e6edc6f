package com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes;

import java.util.Arrays;

/**
 * Message is implemented as a {@link Grouped}.
 * 
 */
public class E2ESequence extends Grouped {

	private byte[] myNonce;

	private int myCounter;

	/**
	 * Creates a new {@link E2ESequence} with the given nonce.
	 * 
	 * @param aNonce
	 *            the byte array to use as the nonce.
	 */
	public E2ESequence(final byte[] aNonce) {
		myCounter = 0;
		myNonce = aNonce;
		// This sets the same grouped type code that Grouped already set.
		myAvpType = 7;
	}

	/**
	 * Creates a new {@link E2ESequence} with the given nonce and counter.
	 * 
	 * @param aNonce
	 *            the byte array to use as the nonce.
	 * @param aCounter
	 *            the counter formerly used by this host with the
	 *            <code>aNonce</code>.
	 */
	public E2ESequence(final byte[] aNonce, final int aCounter) {
		myNonce = aNonce;
		myCounter = aCounter;
		myAvpType = 7;
	}

	/**
	 * Increases the counter with one.
	 */
	public void increaseCounter() {
		// The int wraps to Integer.MIN_VALUE after Integer.MAX_VALUE.
		myCounter++;
	}

	/**
	 * Gets the nonce.
	 * 
	 * @return the byte array used as a nonce.
	 */
	public byte[] getNonce() {
		// The stored array is returned, not a copy.
		return myNonce;
	}

	/**
	 * Gets the counter value.
	 * 
	 * @return the counter value.
	 */
	public int getCounter() {
		return myCounter;
	}

	/**
	 * Checks if the given object is equal to this.
	 * 
	 * @param object
	 *            the object to check.
	 * @return <code>true</code> if the given object is equal to this, otherwise
	 *         <code>false</code>.
	 */
	public boolean equals(final E2ESequence object) {
		if (null == object) {
			return false;
		}

		// Nonces are compared by content. Arrays.equals treats two null nonces as equal.
		if (object.myCounter == myCounter && Arrays.equals(object.myNonce, myNonce)) {
			return true;
		}
		return false;
	}
}
