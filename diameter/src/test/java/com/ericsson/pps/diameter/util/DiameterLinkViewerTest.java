/*
 * Tests the link viewer from two sides. One test starts a separate headless JVM that loads the
 * viewer and logger panel classes through a class loader of their own and expects them to
 * initialize. The other test starts a fake peer and waits until the viewer's tree shows that
 * single link as open. It then presses Disconnect and Reconnect, checking the peer's requests, the
 * link state and the icon after each step, and checks that every tree model change came on the
 * event dispatch thread. The helpers read private fields by reflection, search the component tree
 * for buttons and poll the tree, because it is updated asynchronously.
 */
package com.ericsson.pps.diameter.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

import com.ericsson.pps.diameter.api.base.DiameterConfig;
import com.ericsson.pps.diameter.api.base.FakePeer;

public class DiameterLinkViewerTest {

  /**
   * Reads a field declared on DiameterLinkViewer itself, with access checks switched off; a null
   * owner reads a static field, as done for the icons.
   */
  static Object field(String name, Object owner) throws Exception {
    Field field = DiameterLinkViewer.class.getDeclaredField(name);
    field.setAccessible(true);
    return field.get(owner);
  }

  /**
   * Depth-first search that returns the first JButton with exactly this text, or null. A button
   * whose text does not match is still a Container, so the search also descends into it.
   */
  static JButton button(Container c, String text) {
    for (Component child : c.getComponents()) {
      if (child instanceof JButton && ((JButton) child).getText().equals(text))
        return (JButton) child;
      if (child instanceof Container) {
        JButton found = button((Container) child, text);
        if (found != null)
          return found;
      }
    }
    return null;
  }

  /**
   * Polls every 100 ms, up to 150 times (about 15 s), for a root with exactly one child in the
   * wanted state; any other child count keeps it waiting, and on timeout it throws. For example,
   * after Disconnect the test waits here for state 6.
   */
  static DiameterLinkViewer.LinkData awaitLink(JTree tree, int state) throws InterruptedException {
    DiameterLinkViewer.LinkData link = null;
    for (int i = 0; i < 150; i++) {
      DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
      if (root.getChildCount() == 1) {
        link = (DiameterLinkViewer.LinkData) ((DefaultMutableTreeNode) root.getChildAt(0)).getUserObject();
        if (link.getState() == state)
          return link;
      }
      Thread.sleep(100);
    }
    throw new AssertionError("no link in state " + state);
  }

  /** Selects the link; the viewer's own thread may rebuild the tree meanwhile, so until it stays. */
  static void select(JTree tree) throws InterruptedException {
    // Selection is set again on each pass because a rebuild can drop it; the loop gives up
    // silently after 20 tries (about 4 s).
    for (int i = 0; i < 20 && tree.getLastSelectedPathComponent() == null; i++) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) ((DefaultMutableTreeNode) tree.getModel().getRoot()).getChildAt(0);
      tree.setSelectionPath(new TreePath(node.getPath()));
      Thread.sleep(200);
    }
  }

  static Icon iconOf(JTree tree) {
    DefaultMutableTreeNode node = (DefaultMutableTreeNode) ((DefaultMutableTreeNode) tree.getModel().getRoot()).getChildAt(0);
    // Renders the first child as an unselected, unfocused leaf in row 0 and takes the icon from
    // the renderer's label; the callers then compare it by identity with the static icon fields.
    return ((JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree, node, false, false, true, 0, false)).getIcon();
  }

  /** Loads the panels through a class loader of its own, as a container does. */
  public static class OwnLoader {
    public static void main(String[] args) throws Exception {
      // The parent is the platform class loader, so application class path classes are hidden and
      // the two classes can only come from the location in args[0].
      ClassLoader loader = new URLClassLoader(new URL[] { new File(args[0]).toURI().toURL() }, ClassLoader.getPlatformClassLoader());
      // Initialization is requested, so the static fields, including the icons read elsewhere, are
      // set up under this loader.
      Class.forName("com.ericsson.pps.diameter.util.DiameterLinkViewer", true, loader);
      Class.forName("com.ericsson.pps.diameter.util.DefaultDiameterLoggerPanel", true, loader);
      System.out.println("LOADED");
    }
  }

  /**
   * Turns the class's code source URL into a file path; going through a URI decodes escaped
   * characters such as spaces.
   */
  static String location(Class<?> c) throws Exception {
    return new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
  }

  @Test
  public void theIconsLoadWithoutTheClassesOnTheSystemClassPath() throws Exception {
    // The child JVM gets only the test classes on its class path, so the viewer must come through
    // OwnLoader's own loader; stderr is merged so that a failure's stack trace becomes the
    // assertion message.
    Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
        "-cp", location(OwnLoader.class), OwnLoader.class.getName(), location(DiameterLinkViewer.class))
        .redirectErrorStream(true).start();
    // Blocks until the child closes its output, normally when it exits.
    String out = new String(process.getInputStream().readAllBytes());
    assertTrue(out, out.contains("LOADED"));
  }

  @Test
  public void theViewerShowsTheLinkAndActsOnIt() throws Exception {
    FakePeer peer = new FakePeer();
    peer.startClientStack("fake.realm");
    DiameterLinkViewer viewer = new DiameterLinkViewer();
    try {
      JTree tree = (JTree) field("mytreeLinks", viewer);
      // Synchronized because model events may arrive on any thread. Only change and structure
      // events are recorded, each one as whether it ran on the event dispatch thread.
      final List<Boolean> onEventThread = Collections.synchronizedList(new ArrayList<Boolean>());
      tree.getModel().addTreeModelListener(new TreeModelListener() {
        public void treeNodesChanged(TreeModelEvent e) {
          onEventThread.add(SwingUtilities.isEventDispatchThread());
        }

        public void treeNodesInserted(TreeModelEvent e) {
        }

        public void treeNodesRemoved(TreeModelEvent e) {
        }

        public void treeStructureChanged(TreeModelEvent e) {
          onEventThread.add(SwingUtilities.isEventDispatchThread());
        }
      });
      DiameterLinkViewer.LinkData link = awaitLink(tree, 1);
      // In state 1 the link's text ends in "(open)".
      assertEquals(peer.uri() + " (open)", link.toString());
      // The icon must be the very same instance as the static iiGreen field.
      assertSame(field("iiGreen", null), iconOf(tree));

      // The buttons act on the selected link, so it is selected before each click.
      select(tree);
      button(viewer, "Disconnect").doClick();
      assertTrue(peer.awaitRequests(282, 1));
      awaitLink(tree, 6);
      assertSame(field("iiBlack", null), iconOf(tree));

      select(tree);
      button(viewer, "Reconnect").doClick();
      assertTrue(peer.awaitRequests(257, 2));
      awaitLink(tree, 1);
      // Not empty proves the listener saw changes; a single false means a change was made off the
      // event thread.
      assertFalse(onEventThread.isEmpty());
      assertFalse("the tree was changed off the event thread", onEventThread.contains(false));
    } finally {
      // Runs even after a failed assertion, so the viewer and the stack are not left running.
      viewer.dispose();
      DiameterConfig.stop();
    }
  }
}
