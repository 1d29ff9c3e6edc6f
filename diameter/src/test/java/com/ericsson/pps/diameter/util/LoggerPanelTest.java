/*
 * Drives the logger panel's popup menu for the logger "panel.test". Each level item must set the
 * underlying logger's level to that item's position in names. A debug line logged afterwards must
 * appear in the text area, inserted on the event dispatch thread. The clear item must then empty
 * the text area.
 */
package com.ericsson.pps.diameter.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.junit.Test;

public class LoggerPanelTest {

  /**
   * Looks only at the popup's direct components, not into submenus, and fails instead of returning
   * null.
   */
  static JMenuItem item(JPopupMenu menu, String text) {
    for (Component c : menu.getComponents())
      if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(text))
        return (JMenuItem) c;
    throw new AssertionError("no menu item " + text);
  }

  @Test
  public void theMenuSetsEveryLevelAndClearsTheWindow() throws Exception {
    DiameterLogger logger = DiameterLogger.getLogger("panel.test");
    DefaultDiameterLogger impl = (DefaultDiameterLogger) logger.getLogger();
    DefaultDiameterLoggerPanel panel = new DefaultDiameterLoggerPanel("panel.test");
    DefaultDiameterLoggerPanel.LogPopMenu popup = new DefaultDiameterLoggerPanel.LogPopMenu(panel, panel);
    // The popup menu is a private field of LogPopMenu, so it is read by reflection.
    Field field = DefaultDiameterLoggerPanel.LogPopMenu.class.getDeclaredField("myPopMenu");
    field.setAccessible(true);
    JPopupMenu menu = (JPopupMenu) field.get(popup);

    // The position in this array is the expected level, so "None" gives 0 and "Debug" gives 4.
    String[] names = { "None", "Error", "Partial", "Detailed", "Debug" };
    for (int level = 0; level < names.length; level++) {
      item(menu, names[level]).doClick();
      assertEquals(level, impl.getLevel());
    }
    final List<Boolean> onEventThread = new ArrayList<Boolean>();
    panel.myjtaLogWin.getDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent e) {
        onEventThread.add(SwingUtilities.isEventDispatchThread());
      }

      public void removeUpdate(DocumentEvent e) {
      }

      public void changedUpdate(DocumentEvent e) {
      }
    });
    // The last level set was "Debug" (4), so this line is expected to be logged.
    logger.debug("a debug line");
    // An empty task waits until every event queued on the event thread before it has run, so a
    // queued text insertion is done before the asserts.
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
      }
    });
    assertTrue(panel.myjtaLogWin.getText().contains("a debug line"));
    assertFalse("text was inserted off the event thread", onEventThread.contains(false));

    item(menu, "Clear log window").doClick();
    assertEquals("", panel.myjtaLogWin.getText());
  }
}
