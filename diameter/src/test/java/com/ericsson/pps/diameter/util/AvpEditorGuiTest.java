/*
 * Drives AvpEditorGui without showing it: it loads a message, selects its only AVP, types a new
 * value and presses the set button. getMessage must then return the edited value with the hop id
 * and request bit kept.
 */
package com.ericsson.pps.diameter.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

import com.ericsson.pps.diameter.api.base.Avp;
import com.ericsson.pps.diameter.api.base.DiameterMessage;

public class AvpEditorGuiTest {

  /**
   * Reads a private AvpEditorGui field by name through reflection, so renaming that field breaks
   * this test at run time, not at compile time.
   */
  static Object field(Object owner, String name) throws Exception {
    Field field = AvpEditorGui.class.getDeclaredField(name);
    field.setAccessible(true);
    return field.get(owner);
  }

  @Test
  public void aValueTypedAndSetReachesTheMessage() throws Exception {
    DiameterMessage message = new DiameterMessage(271);
    message.setRequestBit(true);
    message.setHopId(77);
    Avp sessionId = new Avp(263);
    sessionId.setData("session;1");
    message.add(sessionId);

    AvpEditorGui editor = new AvpEditorGui();
    editor.setMessage(message);
    assertEquals("77", ((JTextField) field(editor, "myjtfHHop")).getText());
    JTree tree = (JTree) field(editor, "jTree1");
    DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
    assertEquals(1, root.getChildCount());
    assertFalse(editor.isChanged());

    // Row 0 is the root, so row 1 is the first AVP node.
    tree.setSelectionRow(1);
    editor.updateAvpInfo((AvpEditorGui.AvpTreeAvp) ((DefaultMutableTreeNode) root.getChildAt(0)).getUserObject());
    JTextField data = (JTextField) field(editor, "myjtfAData");
    assertEquals("session;1", data.getText());
    data.setText("session;2");
    ((JButton) field(editor, "myjbtnASet")).doClick();
    assertTrue(editor.isChanged());

    DiameterMessage edited = editor.getMessage();
    // getMessage also clears the changed flag, which is checked here before the values are read.
    assertFalse(editor.isChanged());
    assertEquals("session;2", edited.getAvp(263).getAsUTF8String());
    assertEquals(77, edited.getHopId());
    assertTrue(edited.isRequest());
  }
}
