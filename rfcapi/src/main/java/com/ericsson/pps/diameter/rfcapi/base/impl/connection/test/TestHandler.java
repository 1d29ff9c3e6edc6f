/*
 * Default behaviour for TestConnection: it reports every connection as connected and ready to
 * send, and routes each sent message by its type. Answers, and requests outside the base protocol,
 * are only printed. Base-protocol capabilities-exchange, disconnect-peer and device-watchdog
 * requests get a success answer built from the request, handed back through the connection's
 * returnAnswer. The methods are public, so a test can subclass and override any step, then install
 * the subclass with TestConnection.setTestHandler.
 */
package com.ericsson.pps.diameter.rfcapi.base.impl.connection.test;

import com.ericsson.pps.diameter.rfcapi.base.DiameterStack;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.ApplicationId;
import com.ericsson.pps.diameter.rfcapi.base.impl.basemessages.Cea;
import com.ericsson.pps.diameter.rfcapi.base.impl.basemessages.Cer;
import com.ericsson.pps.diameter.rfcapi.base.impl.basemessages.Dpa;
import com.ericsson.pps.diameter.rfcapi.base.impl.basemessages.Dpr;
import com.ericsson.pps.diameter.rfcapi.base.impl.basemessages.Dwa;
import com.ericsson.pps.diameter.rfcapi.base.impl.basemessages.Dwr;
import com.ericsson.pps.diameter.rfcapi.base.impl.message.DiameterAbstractMessage;
import com.ericsson.pps.diameter.rfcapi.base.impl.peer.PeerInfo;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterMessage;

public class TestHandler
{

    
    private DiameterStack myDiameterStack;

    public TestHandler(DiameterStack ds)
    {
        myDiameterStack = ds;
    }

    
    public void connectionCreated(TestConnection conn, PeerInfo peer)
    {
    }

    
    public void handleClose(TestConnection conn)
    {
    }

    
    public boolean handleIsConnected(TestConnection conn)
    {
        return true;
    }

    
    public boolean handleOkToSendNewMessage(TestConnection conn)
    {
        return true;
    }

    
    /**
     * Routing order: any answer goes to handleAnswer, and a request with a nonzero application id
     * goes to handleRequest; only application-id-0 requests are switched on command code. For
     * example, a request with application id 0 and command code 280 reaches handleDWR, while the
     * same code under application id 4 reaches handleRequest.
     */
    public void handleSendMessage(TestConnection conn, DiameterAbstractMessage m)
    {
        if (!m.isRequest())
        {
            handleAnswer(conn, m);
        }
        else if (m.getApplicationId()!=0)
        {
            handleRequest(conn, m);
        }
        else
        {
            switch(m.getCommandCode())
            {
                case 257:
                    handleCER(conn, m);
                    break;
                case 282:
                    handleDPR(conn, m);
                    break;
                case 280:
                    handleDWR(conn, m);
                    break;
                // Base-protocol requests other than these three get no answer, only a printed
                // line.
                default:
                    handleRequest(conn, m);
            }
        }
    }

    
    public void handleRequest(TestConnection conn, DiameterAbstractMessage m)
    {
        System.out.println("Request "+m+" send from "+conn.getPeerInfo().getFqdn());
    }

    
    public void handleAnswer(TestConnection conn, DiameterAbstractMessage m)
    {
        System.out.println("Answer "+m+" send from "+conn.getPeerInfo().getFqdn());
    }

    
    public void handleCER(TestConnection conn, DiameterAbstractMessage m)
    {
        try
        {
            Cer cer = new Cer((DiameterMessage)m);
            ApplicationId[] authApps = new ApplicationId[1];
            authApps[0] = new ApplicationId(0, -1, -1);
            // 2001 is the Diameter success result code, and the answer advertises the single
            // application id built above.
            Cea cea = new Cea(myDiameterStack, cer, 2001, "", authApps);
            conn.returnAnswer(cea.getMessage());
        }
        catch (Exception e)
        {
            System.out.println("CER resulted in exception: "+e.getMessage());
        }
    }

    
    public void handleDWR(TestConnection conn, DiameterAbstractMessage m)
    {
        try
        {
            Dwr dwr = new Dwr((DiameterMessage)m);
            Dwa dwa = new Dwa(myDiameterStack, dwr, 2001, "");
            conn.returnAnswer(dwa.getMessage());
        }
        catch (Exception e)
        {
            System.out.println("DWR resulted in exception: "+e.getMessage());
        }
    }

    
    public void handleDPR(TestConnection conn, DiameterAbstractMessage m)
    {
        try
        {
            Dpr dpr = new Dpr((DiameterMessage)m);
            Dpa dpa = new Dpa(myDiameterStack, dpr, 2001, "");
            conn.returnAnswer(dpa.getMessage());
        }
        catch (Exception e)
        {
            System.out.println("DPR resulted in exception: "+e.getMessage());
        }
    }
}
