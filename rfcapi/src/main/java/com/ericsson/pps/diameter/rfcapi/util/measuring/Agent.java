/*
 * Registers and unregisters MBeans on the platform MBean server under the "DiameterStack" domain,
 * but only when the JMX remote system property is set. Registration adds the domain prefix itself,
 * while unregister expects the full name. Registrations made with a registrator object are
 * recorded per registrator, so unregisterWithRegistrator can later remove all of them in one call.
 * Failures are logged rather than thrown to the caller.
 */
package com.ericsson.pps.diameter.rfcapi.util.measuring;

import com.ericsson.pps.diameter.rfcapi.util.DiameterLogger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.management.ManagementFactory;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

public class Agent {
    private static DiameterLogger logger = DiameterLogger.getLogger(Agent.class.getCanonicalName());
    /**
     * Maps each registrator to the full object names registered on its behalf; the entry is
     * removed whole when that registrator is unregistered.
     */
    private static ConcurrentHashMap<Object,Queue<String>> registratorNamespaces = new ConcurrentHashMap<Object,Queue<String>>();

    public static void registerActivityMonitoring(String key, Object bean) {
        if(!isJMXEnabled()) return;
        // For key "foo" the bean ends up named "DiameterStack:type=Activities,name=foo".
        register("type=Activities,name=" + key, bean);
    }

    public static void unregisterActivityMonitoring(String key) {
        if(!isJMXEnabled()) return;
        // registration adds the domain prefix, so the full name is needed here
        unregister("DiameterStack:type=Activities,name=" + key, false);
    }
    public static void register(String objectName, Object bean) {
        registerWithRegistrator(objectName, bean, null);
    }
    public static void registerWithRegistrator(String objectName, Object bean, Object registrator) {
        if(!isJMXEnabled()) return;

        // Callers pass names without a domain, so every bean registered here lands in the same
        // domain.
        objectName = "DiameterStack:" + objectName;
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        try {
            ObjectName name = new ObjectName(objectName);
            try {
                // Dropping any bean already under this name lets a repeated registration replace
                // it instead of failing; a missing bean is simply ignored.
                mbs.unregisterMBean(name);
            } catch(InstanceNotFoundException e) {
            }

            mbs.registerMBean(bean, name);

            // Reached only after registerMBean succeeds, so a failed registration is never tracked
            // for later removal.
            addNameSpaceForRegistrator(registrator, objectName);
            logger.fine("JMX registration > " + objectName);
        } catch (MalformedObjectNameException e) {
            // The stack trace is rendered into a string so it goes into the single log message.
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));

            logger.exception("Bad object name [" + objectName + "] " + sw.toString());
        } catch (InstanceAlreadyExistsException e) {
            logger.exception("Already exists ["+ objectName +"] " + e);
        } catch (MBeanRegistrationException e) {
            logger.exception("Registration problems ["+ objectName +"] "+ e);
        } catch (NotCompliantMBeanException e) {
            logger.exception("Registration problems ["+ objectName +"] "+ e);
        }
    }

    private static void addNameSpaceForRegistrator(Object registrator, String name) {
        // registrations without a registrator are not tracked
        if (registrator == null) {
            return;
        }
        Queue<String> myqueue = new ConcurrentLinkedQueue<String>();
        // putIfAbsent returns the queue another caller may already have stored, so concurrent
        // first registrations for one registrator share a single queue; the new queue is used only
        // when nothing was there.
        Queue<String> queue = registratorNamespaces.putIfAbsent(registrator, myqueue);
        if (queue == null) {
            queue = myqueue;
        }

        queue.add(name);
    }


    public static void unregisterWithRegistrator(Object registrator) {
        String objectName = null;
        // Removing the entry first means a second call for the same registrator finds nothing and
        // only logs at debug level.
        Queue<String> registrations =registratorNamespaces.remove(registrator);
        if (registrations != null) {
            Iterator<String> iterator = registrations.iterator();

            while (iterator.hasNext()) {
                objectName = iterator.next();
                logger.fine("Unregistering: " + objectName);
                // Errors are suppressed here, so a tracked name whose bean was already removed
                // logs no exception.
                if (objectName != null)
                    unregister(objectName, true);
            }
        } else {
            logger.debug("There isn't anything yet to unregister for: " + registrator);
        }
    }

    /**
     * supressError only silences the not-found case; bad names and registration problems are
     * always logged.
     */
    public static void unregister(String objectName, boolean supressError) {
        if(!isJMXEnabled()) return;

        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        try {

            ObjectName name = new ObjectName(objectName);
            mbs.unregisterMBean(name);
        } catch (MalformedObjectNameException e) {
            logger.exception("Bad object name ["+ objectName +"] "+ e );
        } catch (InstanceNotFoundException e) {
            if (!supressError)
                logger.exception("InstanceNotFoundException ["+ objectName +"] "+ e );
        } catch (MBeanRegistrationException e) {
            logger.exception("Registration problems ["+ objectName +"] "+ e);
        }
    }
    /**
     * Any value of the property, even an empty one, counts as enabled.
     */
    public static boolean isJMXEnabled() {
        return System.getProperty("com.sun.management.jmxremote") != null;
    }
}
