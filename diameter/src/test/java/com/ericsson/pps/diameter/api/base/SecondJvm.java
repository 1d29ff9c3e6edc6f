package com.ericsson.pps.diameter.api.base;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A main class run in a JVM of its own, on the class path of the running tests; the lines it
 * prints are kept for the test to wait on.
 */
public class SecondJvm {

  public final Process process;
  private final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<String>();

  public SecondJvm(Class<?> mainClass, String... args) throws IOException {
    List<String> command = new ArrayList<String>();
    command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
    command.add("-cp");
    // Under surefire the test class path is in surefire.test.class.path; otherwise java.class.path
    // is used.
    command.add(System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")));
    command.add(mainClass.getName());
    command.addAll(Arrays.asList(args));
    // Error output is merged so the one reader below drains both streams, and the child cannot
    // block on a full pipe.
    process = new ProcessBuilder(command).redirectErrorStream(true).start();
    Thread reader = new Thread() {
      public void run() {
        try {
          BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
          for (String line; (line = in.readLine()) != null;)
            lines.add(line);
        } catch (IOException e) {
        }
      }
    };
    reader.setDaemon(true);
    reader.start();
  }

  /** Waits for a printed line that starts with the prefix and returns it, or null. */
  public String await(String prefix, long seconds) throws InterruptedException {
    // Lines that do not match the prefix are taken off the queue and dropped, so a later await
    // cannot see them.
    long end = System.currentTimeMillis() + seconds * 1000;
    for (long left; (left = end - System.currentTimeMillis()) > 0;) {
      String line = lines.poll(left, TimeUnit.MILLISECONDS);
      if (line != null && line.startsWith(prefix))
        return line;
    }
    return null;
  }

  public void stop() {
    // Kills without a shutdown; on a process that has already ended it has no effect.
    process.destroyForcibly();
  }

  /**
   * Binds port 0 to learn a free port, then releases it for the caller to bind. Nothing holds the
   * port in between.
   */
  public static int freePort() throws IOException {
    ServerSocket s = new ServerSocket(0);
    int port = s.getLocalPort();
    s.close();
    return port;
  }
}
