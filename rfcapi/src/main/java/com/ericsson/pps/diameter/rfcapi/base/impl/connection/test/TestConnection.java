/*
 * Stands in for a network connection: it does no I/O and instead forwards close, connection-state,
 * send-permission and send calls to one TestHandler. That handler is kept in a static field shared
 * by all instances, so setTestHandler changes behaviour for every connection. Answers the handler
 * produces come back through returnAnswer to the connection listener. receiveMessage,
 * connectionClosed and receivedGarbage pass events on to that listener when one is set.
 */
package com.ericsson.pps.diameter.rfcapi.base.impl.connection.test;

import com.ericsson.pps.diameter.rfcapi.base.DiameterStack;
import com.ericsson.pps.diameter.rfcapi.base.impl.connection.Connection;
import com.ericsson.pps.diameter.rfcapi.base.impl.connection.ConnectionListener;
import com.ericsson.pps.diameter.rfcapi.base.impl.message.DiameterAbstractMessage;
import com.ericsson.pps.diameter.rfcapi.base.impl.peer.PeerInfo;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterMessage;
import com.ericsson.pps.diameter.rfcapi.util.DiameterLogger;

import java.io.IOException;
import java.net.InetAddress;

public class TestConnection implements Connection
{

    
    static DiameterLogger logger = DiameterLogger.getLogger("com.ericsson.pps.diameter.rfcapi.base");
 
    
    /**
     * Each call reads this static field afresh, so a handler set here also applies to connections
     * that already exist.
     */
    private static TestHandler myTestHandler = null;

    
    PeerInfo myPeerInfo = null;

    
    ConnectionListener myListener = null;
    
    
    int myPort;

    
    InetAddress myRemoteAddress;

    
    private DiameterStack myDiameterStack;

    public TestConnection(DiameterStack ds,PeerInfo pi, ConnectionListener cl)
    {
        // pi must not be null, because its FQDN is read for logging before anything else.
        logger.debug("Creating TestConnection for peer '"+pi.getFqdn()+"'");
        logger.debug("Current test handler: "+(myTestHandler==null ? "null" : myTestHandler.getClass()));
        myDiameterStack = ds;
        // A default handler is created only when none is installed, so a handler set earlier is
        // kept.
        if (myTestHandler==null)
        {
            myTestHandler = new TestHandler(myDiameterStack);
        }
        myPeerInfo = pi;
        try
        {
            myPort = pi.getDiameterUri().getPort();
            myRemoteAddress = InetAddress.getByName(pi.getDiameterUri().getHost());
        }
        catch (Exception e)
        {
            myPort = -1;
            myRemoteAddress = null;
        }
        myListener = cl;

        // The handler is told last, once all fields are set, so it can read them from the
        // connection.
        myTestHandler.connectionCreated(this, pi);
    }
    
    
    public static void setTestHandler(TestHandler th)
    {
        myTestHandler = th;
        logger.debug("Changed test handler to "+th.getClass());
    }

    
    public PeerInfo getPeerInfo()
    {
        return myPeerInfo;
    }

    
    public void close()
    {
        myTestHandler.handleClose(this);
    }

    
    public InetAddress getRemoteAddress()
    {
        return myRemoteAddress;
    }

    
    public int getRemotePort()
    {
        return myPort;
    }

    
    public boolean isConnected()
    {
        return myTestHandler.handleIsConnected(this);
    }

    
    public boolean okToSendNewMessage()
    {
        return myTestHandler.handleOkToSendNewMessage(this);
    }

    
    public void run()
    {
    }

    
    public void sendMessage(DiameterAbstractMessage m) throws IOException
    {
        myTestHandler.handleSendMessage(this, m);
    }
    
    /**
     * Get the connection listener
     * @return the connection listener
     */    
    public ConnectionListener getConnectionListener()
    {
        return myListener;
    }
    
    /**
     * Set the connection listener
     */    
    public void setConnectionListener(ConnectionListener listener)
    {
        myListener = listener;
    }

    /**
     * Use to "deliver" an answer message from the receiver of the connection.
     * @param msg Diameter message
     */    
    public void returnAnswer(DiameterMessage msg)
    {
        // Passes msg straight to the listener, which must already be set; the message's stack is
        // not assigned here.
        myListener.receiveMessage(msg);
    }


    
    public void receiveMessage(DiameterMessage msg)
    {
        // The message is bound to this connection's stack before the listener sees it, and with no
        // listener it is dropped.
        msg.setDiameterStack(myDiameterStack);
        if (myListener != null)
        {
            myListener.receiveMessage(msg);
        }
    }

    
    public void connectionClosed()
    {
        if (myListener != null)
        {
            myListener.connectionClosed();
        }
    }

    
    public void receivedGarbage()
    {
        if (myListener != null)
        {
            myListener.receivedGarbage();
        }
    }

    
    public void startSendingWatchdogs()
    {
    }

    
    public String setupMeasurment(String testName)
    {
        return "";
    }

    
    public void teardownMeasurment()
    {
    }
}
