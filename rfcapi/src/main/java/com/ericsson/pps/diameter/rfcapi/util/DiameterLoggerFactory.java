package com.ericsson.pps.diameter.rfcapi.util;

/**
 * Factory used to provide DiameterLoggerInterface instances.
 */
public abstract class DiameterLoggerFactory {

    // Fields
    private static DiameterLoggerFactory myFactory = null;

    /**
     * Provides a Logger instance with a given name
     *
     * @param loggerName
     *            name of the required Logger
     * @return
     *         a DiameterLoggerInterface
     */
    public abstract DiameterLoggerInterface getLogger (String loggerName);

    /**
     * Get default logger factory
     */
    public static DiameterLoggerFactory instance()
        throws ClassNotFoundException, ClassCastException {

        // The name given here only matters on the first call; once a factory is cached, every
        // later call returns it whatever name is passed.
        return instance(
            "com.ericsson.pps.diameter.rfcapi.util."
            + "DefaultDiameterLoggerFactory");
    }

    /**
     * Get a logger of type
     *
     * @param lFactoryImplClassName
     *            name of the class to use as logging implementation
     * @return
     *         a DiameterLoggerFactory.
     */
    public static synchronized DiameterLoggerFactory
    instance(String lFactoryImplClassName)
        throws ClassNotFoundException, ClassCastException {

        // The check and assignment both happen under the class lock, so only one factory is ever
        // created.
        if (myFactory == null) {
            try {
                myFactory = (DiameterLoggerFactory)Class.forName(lFactoryImplClassName)
                    .newInstance();
            } catch (java.lang.InstantiationException e) {
                // Instantiation and access failures are rethrown as ClassNotFoundException so
                // callers handle one checked type.
                throw new ClassNotFoundException(e.getMessage());
            } catch (java.lang.IllegalAccessException e) {
                throw new ClassNotFoundException(e.getMessage());
            }
        }
        return myFactory;
    }
}
