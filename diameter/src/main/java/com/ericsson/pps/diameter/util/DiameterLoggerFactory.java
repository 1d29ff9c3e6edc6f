package com.ericsson.pps.diameter.util;

/**
 * Factory for Loggers to have Domain-Specific Loggers. The Loggerfactory can be
 * exchanged with the instance(String classname) Function with another Factory,
 * the default one is
 * com.ericsson.pps.diameter.util.DefaultDiameterLoggerFactory, another stock
 * Logger is: com.ericsson.pps.diameter.util.DiscardDiameterLogger -all
 * Loggtypes are discarded
 * 
 * @see DiameterLoggerInterface
 * @see DefaultDiameterLoggerFactory
 * @see DiscardDiameterLogger
 */
public abstract class DiameterLoggerFactory {

    /**
     * Set once by the first successful instance call and then kept for good.
     */
    private static DiameterLoggerFactory myFactory = null;

    /**
     * Method to get the Loggerfactory instance
     * 
     * @return instance of LoggerFactory
     * @throws ClassCastException
     * @throws ClassNotFoundException
     */
    public static DiameterLoggerFactory instance() throws ClassCastException,
            ClassNotFoundException {
        // Uses the default factory only if no factory was set earlier; otherwise it returns the
        // existing one.
        return instance("com.ericsson.pps.diameter.util.DefaultDiameterLoggerFactory");
    }

    /**
     * Method to get the Loggerfactory instance
     * 
     * @param classname
     *            - Name of the Loggerfactory
     * @return instance of LoggerFactory
     * @throws ClassCastException
     * @throws ClassNotFoundException
     */
    public static synchronized DiameterLoggerFactory instance(String classname)
            throws ClassCastException, ClassNotFoundException {
        // Once a factory exists the classname is ignored, so a custom factory has to be chosen
        // before the first logger is created.
        if (myFactory == null) {
            try {
                myFactory = (DiameterLoggerFactory) Class.forName(classname)
                        .newInstance();
            } catch (InstantiationException e) {
                // Instantiation and access failures are rethrown as ClassNotFoundException; a
                // class of the wrong type fails the cast with ClassCastException.
                throw new ClassNotFoundException(e.getMessage());
            } catch (IllegalAccessException e) {
                throw new ClassNotFoundException(e.getMessage());
            }
        }
        return myFactory;
    }

    /**
     * Method to get a Logger instance
     * 
     * @param domain
     *            - Log-Domain to match all Logger to do what you want.
     * @return Logger instance for the domain
     */
    public abstract DiameterLoggerInterface getLogger(String domain);
}
