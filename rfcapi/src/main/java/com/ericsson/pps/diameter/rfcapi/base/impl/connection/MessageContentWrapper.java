/*
 * Pairs an encoded outgoing message with the System.nanoTime reading taken at construction, so the
 * message's wait in the send queue can be measured when it is polled.
 */
package com.ericsson.pps.diameter.rfcapi.base.impl.connection;

public class MessageContentWrapper {

    private final byte[] content;

    private final long createTime = System.nanoTime();

    public MessageContentWrapper(byte[] content) {
        super();
        this.content = content;
    }

    public byte[] getContent() {
        return this.content;
    }

    public long getCreateTime() {
        return this.createTime;
    }
}
