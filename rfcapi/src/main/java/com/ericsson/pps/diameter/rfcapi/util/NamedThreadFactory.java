/*
 * Creates threads whose names are the base name plus "-Thread-" plus a running number starting at
 * 1.
 */
package com.ericsson.pps.diameter.rfcapi.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;

        public NamedThreadFactory(String baseName) {
            namePrefix = baseName.concat( "-Thread-" );
        }

        public Thread newThread(Runnable r) {
            // getAndIncrement gives each concurrent caller a distinct number; base "Sender" yields
            // "Sender-Thread-1", then "Sender-Thread-2".
            return new Thread(r, namePrefix.concat(Integer.toString(threadNumber.getAndIncrement())) ); 
        }
    }
