/*
 * Shows a Diameter message as a Swing tree and lets the user edit its header and AVPs in a form
 * below the tree. setMessage copies the header into an AvpTreeHead held by the root node and wraps
 * each AVP in an AvpTreeAvp node, recursing into grouped AVPs. Clicking a node switches a
 * CardLayout between the header form and the AVP form and fills that form. The Set buttons write
 * the form back into those holder objects and raise the edited flag, which getMessage checks
 * before building a new DiameterMessage from the tree. The tree model, the current holders and the
 * flag are shared by every handler, so setMessage is expected first: until it runs, the header
 * holder is null and getMessage returns null.
 */
package com.ericsson.pps.diameter.util;

import com.ericsson.pps.diameter.api.base.Avp;
import com.ericsson.pps.diameter.api.base.AvpDataException;
import com.ericsson.pps.diameter.api.base.DiameterMessage;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * This is a visual component, extending JPanel, which enables a
 * way to view and edit the contents of a
 * {@link com.ericsson.pps.diameter.api.base.DiameterMessage DiameterMessage}
 * object. The way it works is that the component exposes a method
 * for setting its contents with a DiameterMessage object,
 * {@linkplain com.ericsson.pps.diameter.util.AvpEditorGui#setMessage(com.ericsson.pps.diameter.api.base.DiameterMessage)
 * setMessage}, and the {@linkplain com.ericsson.pps.diameter.util.AvpEditorGui#getMessage
 * getMessage} method returns the edited version. To determine when the method getMessage()
 * should be called the application can check the {@linkplain AvpEditorGui#isChanged() isChanged } method for changes since the
 * last call to {@linkplain AvpEditorGui#getMessage() getMessage}.
 * <p>
 * The way this component works is that it visualizes a Diameter message as a 
 * <code>JTree</code> component. It also has a visual editor for Diameter Header 
 * and AVPs.
 * <p>
 * Right-clicking the tree component enables adding/removing AVPs. When an AVP
 * is added, by default it has Avp Code 1, so be sure to change
 * that to suit your needs before you send it.
 *
 * @see DiameterMessage
 * @see Avp
 */
public class AvpEditorGui extends JPanel {

    /**
     * Builds a tree whose root is a placeholder, lays out the widgets, installs the icon renderer
     * and fills the AVP-code and command combo boxes from DiameterHelper's catalogues. The model
     * must exist before initComponents, because the JTree is constructed on it.
     */
    public AvpEditorGui() {
        super();
        // The placeholder root holds a String, so clicking it matches neither holder type and
        // opens no form until setMessage replaces the root.
        DefaultMutableTreeNode topNode = new DefaultMutableTreeNode("Head");
        myTreeMod = new DefaultTreeModel(topNode);
        initComponents();
        jTree1.setCellRenderer(new MyRenderer());
        
        // The catalogue objects themselves become the items, so the editable boxes show their
        // toString text; the Set handlers later read only the leading number of that text through
        // extractInteger.
        for (Iterator it = DiameterHelper.getAvpInfos().iterator(); it.hasNext();)
            myjcbACode.addItem(it.next());
        for (Iterator it = DiameterHelper.getDiameterCommandInfos().iterator(); it.hasNext();)
            myjcbHCommand.addItem(it.next());

        // Only this flag decides whether a right or middle press opens the Add/Remove popup.
        myEditable = true;
    }
	
	/**
	 * Creates a read-only instance of an <code>AvpEditorGui</code> object.
	 * The edit boxes are disabled.
	 * <p>
	 * @param isEditable not used; the editor is always read-only.
	 */
    public AvpEditorGui(boolean isEditable) {
        // Runs the full setup first, then turns it read-only; the isEditable argument does not
        // change the outcome.
        this();
		myEditable = false;
		// jPanel9 holds the header Set and Revert buttons, so hiding it removes the only way from
		// the form to setHeadInfo.
		jPanel9.setVisible(false);
		myjtfHVersion.setEnabled(false);
		myjcbHReq.setEnabled(false);
		myjcbHProx.setEnabled(false);
		myjcbHError.setEnabled(false);
		myjcbHCommand.setEditable(false);
		myjcbHCommand.setEnabled(false);
		myjtfHVendor.setEnabled(false);
		myjtfHHop.setEnabled(false);
		myjtfHEnd.setEnabled(false);
		
		// jPanel11 holds the AVP Set, Revert and Reset Filter buttons; the type filter box is not
		// disabled, so a read-only view can still show the data under a different type.
		jPanel11.setVisible(false);
		myjcbACode.setEditable(false);
		myjcbACode.setEnabled(false);
		myjcbAVendor.setEnabled(false);
		myjcbAMandatory.setEnabled(false);
		myjcbAPbit.setEnabled(false);
		myjtfAVendor.setEnabled(false);
		myjtfAData.setEnabled(false);
	}

    /**
     * Creates every widget and connects each listener to its private handler. The tree sits in a
     * scroll pane in the centre, and the south holds a CardLayout panel whose first card is the
     * header form and whose last card is the AVP form. The handlers switch cards with first() and
     * last(), so these cards must be added in this order.
     */
    private void initComponents() {//GEN-BEGIN:initComponents

        myjpopMenu = new JPopupMenu();
        myjmiAdd = new JMenuItem();
        myjmiRemove = new JMenuItem();
        jScrollPane1 = new JScrollPane();
        // The tree is bound to myTreeMod, which the constructor creates before it calls this
        // method.
        jTree1 = new JTree(myTreeMod);
        jPanel5 = new JPanel();
        myjpnlHead = new JPanel();
        jLabel1 = new JLabel();
        myjtfHVersion = new JTextField();
        myjcbHReq = new JCheckBox();
        myjcbHProx = new JCheckBox();
        myjcbHError = new JCheckBox();
        jLabel2 = new JLabel();
        myjcbHCommand = new JComboBox();
        jLabel3 = new JLabel();
        myjtfHVendor = new JTextField();
        jLabel4 = new JLabel();
        myjtfHHop = new JTextField();
        jLabel5 = new JLabel();
        myjtfHEnd = new JTextField();
        jPanel9 = new JPanel();
        myjbtnHSet = new JButton();
        myjbtnHRevert = new JButton();
        myjpnlAvp = new JPanel();
        jLabel6 = new JLabel();
        myjcbACode = new JComboBox();
        myjcbAVendor = new JCheckBox();
        myjcbAMandatory = new JCheckBox();
        myjcbAPbit = new JCheckBox();
        jLabel7 = new JLabel();
        myjtfAVendor = new JTextField();
        jLabel8 = new JLabel();
        myjcbAFilter = new JComboBox();
        jLabel9 = new JLabel();
        myjtfAData = new JTextField();
        jPanel11 = new JPanel();
        myjbtnASet = new JButton();
        myjbtnARevert = new JButton();
        myjbtnAResetFilt = new JButton();
        jPanel12 = new JPanel();

        myjmiAdd.setText("Add");
        myjmiAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                myjmiAddActionPerformed(evt);
            }
        });

        myjpopMenu.add(myjmiAdd);

        myjmiRemove.setText("Remove");
        myjmiRemove.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                myjmiRemoveActionPerformed(evt);
            }
        });

        myjpopMenu.add(myjmiRemove);

        setLayout(new java.awt.BorderLayout());

        jScrollPane1.setPreferredSize(new java.awt.Dimension(79, 70));
        // A press, not a click, drives both the form switch and the popup; jTree1MousePressed
        // tells them apart by the mouse button.
        jTree1.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                jTree1MousePressed(evt);
            }
        });

        jScrollPane1.setViewportView(jTree1);

        add(jScrollPane1, "Center");

        // The cards are reached only through first() and last(), never by the names given at add
        // time.
        jPanel5.setLayout(new java.awt.CardLayout());

        myjpnlHead.setLayout(new java.awt.GridBagLayout());

        jLabel1.setText("Version:");
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 0, 3);
        myjpnlHead.add(jLabel1, gridBagConstraints1);

        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 1;
        gridBagConstraints2.gridy = 0;
        gridBagConstraints2.gridwidth = 2;
        gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints2.anchor = GridBagConstraints.WEST;
        gridBagConstraints2.weightx = 1.0;
        myjpnlHead.add(myjtfHVersion, gridBagConstraints2);

        myjcbHReq.setText("Request");
        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 1;
        gridBagConstraints3.anchor = GridBagConstraints.WEST;
        gridBagConstraints3.insets = new java.awt.Insets(0, 0, 0, 3);
        myjpnlHead.add(myjcbHReq, gridBagConstraints3);

        myjcbHProx.setText("Proxiable");
        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 1;
        gridBagConstraints4.gridy = 1;
        gridBagConstraints4.anchor = GridBagConstraints.WEST;
        myjpnlHead.add(myjcbHProx, gridBagConstraints4);

        myjcbHError.setText("Error");
        GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.gridx = 2;
        gridBagConstraints5.gridy = 1;
        gridBagConstraints5.anchor = GridBagConstraints.WEST;
        myjpnlHead.add(myjcbHError, gridBagConstraints5);

        jLabel2.setText("Command:");
        GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
        gridBagConstraints6.gridx = 0;
        gridBagConstraints6.gridy = 2;
        gridBagConstraints6.anchor = GridBagConstraints.WEST;
        gridBagConstraints6.insets = new java.awt.Insets(0, 0, 0, 3);
        myjpnlHead.add(jLabel2, gridBagConstraints6);

        myjcbHCommand.setEditable(true);
        GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
        gridBagConstraints7.gridx = 1;
        gridBagConstraints7.gridy = 2;
        gridBagConstraints7.gridwidth = 2;
        gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints7.anchor = GridBagConstraints.WEST;
        gridBagConstraints7.weightx = 1.0;
        myjpnlHead.add(myjcbHCommand, gridBagConstraints7);

        jLabel3.setText("Vendor Id:");
        GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
        gridBagConstraints8.gridx = 0;
        gridBagConstraints8.gridy = 3;
        gridBagConstraints8.anchor = GridBagConstraints.WEST;
        gridBagConstraints8.insets = new java.awt.Insets(0, 0, 0, 3);
        myjpnlHead.add(jLabel3, gridBagConstraints8);

        GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
        gridBagConstraints9.gridx = 1;
        gridBagConstraints9.gridy = 3;
        gridBagConstraints9.gridwidth = 2;
        gridBagConstraints9.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints9.anchor = GridBagConstraints.WEST;
        gridBagConstraints9.weightx = 1.0;
        myjpnlHead.add(myjtfHVendor, gridBagConstraints9);

        jLabel4.setText("Hop-by-Hop Id:");
        GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
        gridBagConstraints10.gridx = 0;
        gridBagConstraints10.gridy = 4;
        gridBagConstraints10.anchor = GridBagConstraints.WEST;
        gridBagConstraints10.insets = new java.awt.Insets(0, 0, 0, 3);
        myjpnlHead.add(jLabel4, gridBagConstraints10);

        GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
        gridBagConstraints11.gridx = 1;
        gridBagConstraints11.gridy = 4;
        gridBagConstraints11.gridwidth = 2;
        gridBagConstraints11.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints11.anchor = GridBagConstraints.WEST;
        gridBagConstraints11.weightx = 1.0;
        myjpnlHead.add(myjtfHHop, gridBagConstraints11);

        jLabel5.setText("End-to-End Id:");
        GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
        gridBagConstraints12.gridx = 0;
        gridBagConstraints12.gridy = 5;
        gridBagConstraints12.anchor = GridBagConstraints.WEST;
        gridBagConstraints12.insets = new java.awt.Insets(0, 0, 0, 3);
        myjpnlHead.add(jLabel5, gridBagConstraints12);

        GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
        gridBagConstraints13.gridx = 1;
        gridBagConstraints13.gridy = 5;
        gridBagConstraints13.gridwidth = 2;
        gridBagConstraints13.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints13.anchor = GridBagConstraints.WEST;
        gridBagConstraints13.weightx = 1.0;
        myjpnlHead.add(myjtfHEnd, gridBagConstraints13);

        jPanel9.setLayout(new java.awt.GridLayout(1, 0));

        myjbtnHSet.setText("Set");
        myjbtnHSet.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                myjbtnHSetActionPerformed(evt);
            }
        });

        jPanel9.add(myjbtnHSet);

        myjbtnHRevert.setText("Revert");
        myjbtnHRevert.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                myjbtnHRevertActionPerformed(evt);
            }
        });

        jPanel9.add(myjbtnHRevert);

        GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
        gridBagConstraints14.gridx = 0;
        gridBagConstraints14.gridy = 6;
        gridBagConstraints14.gridwidth = 3;
        myjpnlHead.add(jPanel9, gridBagConstraints14);

        // Added first, so the header form is the card that first() shows.
        jPanel5.add(myjpnlHead, "jPanel6");

        myjpnlAvp.setLayout(new java.awt.GridBagLayout());

        jLabel6.setText("Avp Code:");
        GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
        gridBagConstraints15.gridx = 0;
        gridBagConstraints15.gridy = 0;
        gridBagConstraints15.anchor = GridBagConstraints.WEST;
        myjpnlAvp.add(jLabel6, gridBagConstraints15);

        myjcbACode.setEditable(true);
        GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
        gridBagConstraints16.gridx = 1;
        gridBagConstraints16.gridy = 0;
        gridBagConstraints16.gridwidth = 2;
        gridBagConstraints16.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints16.weightx = 1.0;
        myjpnlAvp.add(myjcbACode, gridBagConstraints16);

        myjcbAVendor.setText("Vendor");
        GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
        gridBagConstraints17.gridx = 0;
        gridBagConstraints17.gridy = 1;
        gridBagConstraints17.anchor = GridBagConstraints.WEST;
        myjpnlAvp.add(myjcbAVendor, gridBagConstraints17);

        myjcbAMandatory.setText("Mandatory");
        GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
        gridBagConstraints18.gridx = 1;
        gridBagConstraints18.gridy = 1;
        gridBagConstraints18.anchor = GridBagConstraints.WEST;
        myjpnlAvp.add(myjcbAMandatory, gridBagConstraints18);

        myjcbAPbit.setText("P-bit");
        GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
        gridBagConstraints19.gridx = 2;
        gridBagConstraints19.gridy = 1;
        gridBagConstraints19.anchor = GridBagConstraints.WEST;
        myjpnlAvp.add(myjcbAPbit, gridBagConstraints19);

        jLabel7.setText("Vendor Id:");
        GridBagConstraints gridBagConstraints20 = new GridBagConstraints();
        gridBagConstraints20.gridx = 0;
        gridBagConstraints20.gridy = 2;
        gridBagConstraints20.anchor = GridBagConstraints.WEST;
        myjpnlAvp.add(jLabel7, gridBagConstraints20);

        GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
        gridBagConstraints21.gridx = 1;
        gridBagConstraints21.gridy = 2;
        gridBagConstraints21.gridwidth = 2;
        gridBagConstraints21.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints21.weightx = 1.0;
        myjpnlAvp.add(myjtfAVendor, gridBagConstraints21);

        jLabel8.setText("Avp Filter:");
        GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
        gridBagConstraints22.gridx = 0;
        gridBagConstraints22.gridy = 3;
        gridBagConstraints22.anchor = GridBagConstraints.WEST;
        myjpnlAvp.add(jLabel8, gridBagConstraints22);

        // The position of each entry is the type index used throughout: it is stored as
        // AvpTreeAvp.type, passed to DiameterHelper.getAvpTypeFilter and used to pick the renderer
        // icon, whose array follows the same order. Index 7 is "Grouped", which the tree code
        // tests for, so reordering these entries breaks that test.
        myjcbAFilter.setModel(new DefaultComboBoxModel(new String[] {
            "Octet String", "Integer32", "Integer64", "Unsigned32", "Unsigned64", "Float32", "Float64", "Grouped", "IPAddress", "Time", "UTF8String", "Diameter Identity", "Enumerated", "IPFilterRule" }));
        // This listener also runs when updateAvpInfo and the reset handler set the selected index
        // in code, and that is how the data field gets filled.
        myjcbAFilter.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                myjcbAFilterActionPerformed(evt);
            }
        });

        GridBagConstraints gridBagConstraints23 = new GridBagConstraints();
        gridBagConstraints23.gridx = 1;
        gridBagConstraints23.gridy = 3;
        gridBagConstraints23.gridwidth = 2;
        gridBagConstraints23.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints23.weightx = 1.0;
        myjpnlAvp.add(myjcbAFilter, gridBagConstraints23);

        jLabel9.setText("Avp Data:");
        GridBagConstraints gridBagConstraints24 = new GridBagConstraints();
        gridBagConstraints24.gridx = 0;
        gridBagConstraints24.gridy = 4;
        gridBagConstraints24.anchor = GridBagConstraints.WEST;
        myjpnlAvp.add(jLabel9, gridBagConstraints24);

        GridBagConstraints gridBagConstraints25 = new GridBagConstraints();
        gridBagConstraints25.gridx = 1;
        gridBagConstraints25.gridy = 4;
        gridBagConstraints25.gridwidth = 2;
        gridBagConstraints25.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints25.weightx = 1.0;
        myjpnlAvp.add(myjtfAData, gridBagConstraints25);

        jPanel11.setLayout(new java.awt.GridLayout(1, 0));

        myjbtnASet.setText("Set");
        myjbtnASet.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                myjbtnASetActionPerformed(evt);
            }
        });

        jPanel11.add(myjbtnASet);

        myjbtnARevert.setText("Revert");
        myjbtnARevert.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                myjbtnARevertActionPerformed(evt);
            }
        });

        jPanel11.add(myjbtnARevert);

        myjbtnAResetFilt.setText("Reset Filter");
        myjbtnAResetFilt.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                myjbtnAResetFiltActionPerformed(evt);
            }
        });

        jPanel11.add(myjbtnAResetFilt);

        GridBagConstraints gridBagConstraints26 = new GridBagConstraints();
        gridBagConstraints26.gridx = 0;
        gridBagConstraints26.gridy = 6;
        gridBagConstraints26.gridwidth = 3;
        myjpnlAvp.add(jPanel11, gridBagConstraints26);

        // An empty panel in the row between the data field and the buttons; its weighty of 1.0
        // takes up spare height so that the fields stay at the top.
        GridBagConstraints gridBagConstraints27 = new GridBagConstraints();
        gridBagConstraints27.gridx = 0;
        gridBagConstraints27.gridy = 5;
        gridBagConstraints27.gridwidth = 3;
        gridBagConstraints27.weighty = 1.0;
        myjpnlAvp.add(jPanel12, gridBagConstraints27);

        // Added last, so the AVP form is the card that last() shows.
        jPanel5.add(myjpnlAvp, "jPanel7");

        add(jPanel5, "South");

    }//GEN-END:initComponents

	/**
	 * Removes the selected node, tells the model, selects the parent and shows the parent's form.
	 * The popup disables Remove when the header node is selected, so this handler expects the node
	 * to have a parent.
	 */
	private void myjmiRemoveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_myjmiRemoveActionPerformed
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)jTree1.getLastSelectedPathComponent();
		if (node != null) {
			myEdited = true;
			DefaultMutableTreeNode parent = (DefaultMutableTreeNode)node.getParent();
			TreePath path = jTree1.getSelectionPath();
			int[] nodesIdx = new int[1];
			// The index is taken before removeFromParent, because after removal the parent no
			// longer holds the node and the index cannot be found.
			nodesIdx[0] = parent.getIndex(node);
			Object[] nnod = new Object[1];
			nnod[0] = node;
			node.removeFromParent();
			myTreeMod.nodesWereRemoved(parent, nodesIdx, nnod);
			jTree1.setSelectionPath(path.getParentPath());
			// If the parent is an AVP, the card stays as it is and the AVP form is refilled from
			// the parent; if the parent is the root, the header card is shown again.
			if (parent.getUserObject() instanceof AvpTreeAvp)
				updateAvpInfo((AvpTreeAvp)parent.getUserObject());
			else {
				((CardLayout)(jPanel5.getLayout())).first(jPanel5);
				updateHeadInfo((AvpTreeHead)parent.getUserObject());
			}
		}
	}//GEN-LAST:event_myjmiRemoveActionPerformed

	/**
	 * Appends a new AVP as the last child of the selected node. The selection and the visible form
	 * do not change, so the new node must be clicked before it can be edited.
	 */
	private void myjmiAddActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_myjmiAddActionPerformed
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)jTree1.getLastSelectedPathComponent();
		if (node != null) {
			myEdited = true;
			
			// add a new AVP with code 1
			AvpTreeAvp ata = new AvpTreeAvp(new Avp(1));
			// The new holder looks up catalogue information for its code, so its type and filter
			// come from that entry when one exists and from filter 0 when none does.
			DefaultMutableTreeNode nnod = new DefaultMutableTreeNode(ata);
			node.add(nnod);
			int nodesIdx[] = new int[1];
			nodesIdx[0] = node.getIndex(nnod);
			// The model is told about the insert after node.add; without this call the tree would
			// not show the new child.
			myTreeMod.nodesWereInserted(node, nodesIdx);
		}
	}//GEN-LAST:event_myjmiAddActionPerformed

	/**
	 * Sets the filter box back to the catalogue type for the current AVP, or to 0 (Octet String)
	 * if the AVP is unknown. The action listener then shows the data again under that type.
	 */
	private void myjbtnAResetFiltActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_myjbtnAResetFiltActionPerformed
		myjcbAFilter.setSelectedIndex(myATA.getDefaultFilter());
	}//GEN-LAST:event_myjbtnAResetFiltActionPerformed

	/**
	 * A left press on a row shows the matching form for that row's holder. A right or middle press
	 * opens the popup for the node that is already selected, not the row under the cursor, and
	 * only when the editor is editable.
	 */
	final void jTree1MousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jTree1MousePressed
		// 0xc: middle or right mouse button
		if ((evt.getModifiers() & 0xc) == 0) {
			// getPathForLocation returns null off a row, so selRow is tested before selPath is
			// used.
			int selRow = jTree1.getRowForLocation(evt.getX(), evt.getY());
			TreePath selPath = jTree1.getPathForLocation(evt.getX(), evt.getY());
			// A second press of a double-click has a click count of 2 and does not refill the
			// form.
			if (selRow != -1 && evt.getClickCount() == 1) {
				CardLayout cl = (CardLayout)(jPanel5.getLayout());
				Object nod = ((DefaultMutableTreeNode)selPath.getLastPathComponent()).getUserObject();
				if (nod instanceof AvpTreeHead) {
					cl.first(jPanel5);
					updateHeadInfo((AvpTreeHead)nod);
				} else if (nod instanceof AvpTreeAvp) {
					cl.last(jPanel5);
					updateAvpInfo((AvpTreeAvp)nod);
				}
			}
		} else {
			if (myEditable) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)jTree1.getLastSelectedPathComponent();
				if (node != null) {
					Object nod = node.getUserObject();
					// The root can gain children but cannot be removed, so for the header only Add
					// is enabled.
					if (nod instanceof AvpTreeHead) {
						myjmiAdd.setEnabled(true);
						myjmiRemove.setEnabled(false);
					} else {
						// only Grouped AVPs (type 7) can have children
						if (((AvpTreeAvp)nod).type == 7) {
							myjmiAdd.setEnabled(true);
							myjmiRemove.setEnabled(true);
						} else {
							myjmiAdd.setEnabled(false);
							myjmiRemove.setEnabled(true);
						}
					}
					// The popup opens at the press position, relative to the tree.
					myjpopMenu.show(jTree1, evt.getX(), evt.getY());
				}
			}
		}
}//GEN-LAST:event_jTree1MousePressed

	/**
	 * Shows the current AVP's data as text under the chosen type without changing the AVP; only
	 * Set stores the text back. It reads myATA, so updateAvpInfo must have set it first.
	 */
	private void myjcbAFilterActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_myjcbAFilterActionPerformed
		AvpTypeFilter ftr = DiameterHelper.getAvpTypeFilter(myjcbAFilter.getSelectedIndex());
		myjtfAData.setText(ftr.getValue(myATA.avp));
	}//GEN-LAST:event_myjcbAFilterActionPerformed

	/**
	 * Refills the AVP form from the current holder, dropping any edits that were not Set.
	 */
	private void myjbtnARevertActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_myjbtnARevertActionPerformed
		updateAvpInfo(myATA);
	}//GEN-LAST:event_myjbtnARevertActionPerformed

	private void myjbtnASetActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_myjbtnASetActionPerformed
		setAvpInfo();
	}//GEN-LAST:event_myjbtnASetActionPerformed

	/**
	 * Refills the header form from the header holder, dropping any header edits that were not Set.
	 */
	private void myjbtnHRevertActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_myjbtnHRevertActionPerformed
		updateHeadInfo(myATH);
	}//GEN-LAST:event_myjbtnHRevertActionPerformed

	private void myjbtnHSetActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_myjbtnHSetActionPerformed
		setHeadInfo();
	}//GEN-LAST:event_myjbtnHSetActionPerformed

	/**
	 * Copies the header holder's fields into the header form; Revert, Remove and setMessage all
	 * use this to show the header.
	 */
	protected void updateHeadInfo(AvpTreeHead node) {
		myjtfHVersion.setText("" + myATH.version);
		myjcbHReq.setSelected(myATH.Rbit);
		myjcbHProx.setSelected(myATH.Pbit);
		myjcbHError.setSelected(myATH.Ebit);
		// Looks up the command by its code with vendor id 0. If it is found, the catalogue item is
		// selected so its text is shown; if not, the bare code is put into the editable box as a
		// string.
		DiameterCommandInfo dci = DiameterHelper.findDiameterCommandInfo(0, myATH.code);
		if (dci == null)
			myjcbHCommand.setSelectedItem("" + myATH.code);
		else
			myjcbHCommand.setSelectedItem(dci);
		myjtfHVendor.setText("" + myATH.vendor);
		myjtfHHop.setText("" + myATH.HbH);
		myjtfHEnd.setText("" + myATH.E2E);
	}

	/**
	 * Writes the header form into the header holder and marks the editor as changed, even when no
	 * value differs. Each number goes through extractInteger, so text such as "12ab" is stored as
	 * 12 and text with no leading digits is stored as 0.
	 */
	protected void setHeadInfo() {
		myEdited = true;
		myATH.version = extractInteger(myjtfHVersion.getText());
		myATH.Rbit = myjcbHReq.isSelected();
		myATH.Pbit = myjcbHProx.isSelected();
		myATH.Ebit = myjcbHError.isSelected();
		// The selected item is either a catalogue object or typed text; in both cases its toString
		// text is parsed, and only the leading optional minus sign and digits count.
		myATH.code = extractInteger(myjcbHCommand.getSelectedItem().toString());
		myATH.vendor = extractInteger(myjtfHVendor.getText());
		myATH.HbH = extractInteger(myjtfHHop.getText());
		myATH.E2E = extractInteger(myjtfHEnd.getText());
	}
	
	/**
	 * Makes the given holder the current AVP (myATA); Set, Revert, Reset Filter and the filter box
	 * all act on it afterwards.
	 */
	protected void updateAvpInfo(AvpTreeAvp node) {
		myATA = node;
		// The catalogue is searched by vendor id and code even when the AVP has no vendor flag
		// set.
		AvpInfo info = DiameterHelper.findAvpInfo(myATA.avp.getVendorId(),myATA.avp.getAvpCode());
		if (info == null)
			myjcbACode.setSelectedItem("" + myATA.avp.getAvpCode());
		else
			myjcbACode.setSelectedItem(info);
		myjcbAVendor.setSelected(myATA.avp.hasVendorId());
		myjcbAMandatory.setSelected(myATA.avp.getMBit());
		myjcbAPbit.setSelected(myATA.avp.getPBit());
		myjtfAVendor.setText("" + myATA.avp.getVendorId());
		// myATA is assigned above so that the listener fired by this call renders the correct AVP
		// into the data field; this method never sets the data text itself.
		myjcbAFilter.setSelectedIndex(myATA.type);
	}

	/**
	 * Writes the AVP form into the current holder's Avp, in this order: code, vendor, flags, type
	 * and filter, catalogue information, then data. Structural tree updates go to the selected
	 * node, which this code expects to be the node whose holder is myATA.
	 */
	protected void setAvpInfo() {
		myEdited = true;
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)jTree1.getLastSelectedPathComponent();
		if (node != null) {
			int origType = myATA.type;
			// The code comes from the combo box text, so only the leading number of a catalogue
			// item's text or of typed text is used.
			myATA.avp.setAvpCode(extractInteger(myjcbACode.getSelectedItem().toString()));
			// When the vendor box is unchecked the vendor id is cleared and the vendor text field
			// is ignored.
			if (! myjcbAVendor.isSelected())
				myATA.avp.clearVendorId();
			else
				myATA.avp.setVendorId(extractInteger(myjtfAVendor.getText()));
			myATA.avp.setMBit(myjcbAMandatory.isSelected());
			myATA.avp.setPBit(myjcbAPbit.isSelected());
			// The type is the filter box index, and the filter for that index is fetched again, so
			// the data is parsed under the type the user chose, not the catalogue type.
			myATA.type = myjcbAFilter.getSelectedIndex();
			myATA.filter = DiameterHelper.getAvpTypeFilter(myATA.type);
			// The catalogue information is looked up again with the new code and vendor, so the
			// tree label reflects them.
			myATA.info = DiameterHelper.findAvpInfo(myATA.avp.getVendorId(),myATA.avp.getAvpCode());
			// The text is parsed under the new filter; if parsing throws, the AVP keeps its
			// earlier data while the code, flags and type above have already changed.
			try {
				myATA.filter.setValue(myATA.avp, myjtfAData.getText());
			} catch (AvpTypeFilterException atfe) {}
			// Changing away from Grouped (7), for example 7 to 0, drops the child nodes, refreshes
			// the subtree and shows the data again under the new filter. Any other type change
			// only repaints the node. A node that turns Grouped starts with no children, so
			// getMessage gives it an empty group until children are added.
			if (origType != myATA.type && origType == 7) {
				node.removeAllChildren();
				myTreeMod.nodeStructureChanged(node);
				myjtfAData.setText(myATA.filter.getValue(myATA.avp));
			} else if (origType != myATA.type)
				myTreeMod.nodeChanged(node);
		}
	}

	/********************************
	 *** Public methods
	 ********************************/
	/**
	 * Checks for changes since last call to {@linkplain AvpEditorGui#getMessage() getMessage}
	 * <p>
	 * @return <code>true</code> if GUI has been modified
	 */
	public boolean isChanged() {
		// The flag is set by Add, Remove and both Set buttons; only getMessage clears it, and
		// setMessage leaves it as it is.
		return myEdited;
	}
	
	/**
	 * Returns edited {@link  DiameterMessage DiameterMessage } object. After calling 
	 * this method, {@link  AvpEditorGui#isChanged() isChanged} will return <code>false</code>.
	 * <p>
	 * @return DiameterMessage object edited in GUI.
	 */	 
	public DiameterMessage getMessage() {
		// When nothing has been edited, the stored object is returned: the one given to
		// setMessage, or the one last built here.
		if (myEdited) {
			// A new message is built each time the flag is set; the header values come from the
			// holder, not from the form, so edits that were not Set are not included.
			myMess = new DiameterMessage(myATH.code);
			myMess.setVersion(myATH.version);
			myMess.setRequestBit(myATH.Rbit);
			myMess.setProxiableBit(myATH.Pbit);
			myMess.setErrorBit(myATH.Ebit);
			myMess.setVendorId (myATH.vendor);
			myMess.setHopId(myATH.HbH);
			myMess.setEndId(myATH.E2E);
			DefaultMutableTreeNode root = (DefaultMutableTreeNode)myTreeMod.getRoot();
			// The AVP list is rebuilt from the root's children, with grouped AVPs filled from
			// their subtrees.
			myMess.setAvps(getAvpCollection(root));
			// Clearing the flag makes later calls return this same built object until the next
			// edit.
			myEdited = false;
		}
		return myMess;
	}

	/**
	 * Sets edit GUI fields with info extracted from a DiameterMessage. 
	 * It also changes the current view to the higher level (Diameter Message Header).
	 * <p>
	 * @param msg The DiameterMessage object from which to extract the info.
	 */
	public void setMessage(DiameterMessage msg) {
		// createTreeNodes reads myMess and assigns myATH, so updateHeadInfo has to run after it.
		// myATA still refers to a holder from the previous tree until an AVP node is clicked.
		myMess = msg;
		DefaultMutableTreeNode dmn = createTreeNodes();
		myTreeMod.setRoot(dmn);
		updateHeadInfo(myATH);
		// Selecting row 0, the root, gives a right-click popup a node to act on, so Add works on
		// the header straight after loading.
		jTree1.setSelectionInterval(0,0);
		CardLayout cl = (CardLayout)(jPanel5.getLayout());
		cl.first(jPanel5);
	}

	/********************************
	 *** Tree building
	 ********************************/
	protected Collection getAvpCollection(DefaultMutableTreeNode root) {
		// Walks the children of the given node depth-first and returns their Avp objects in tree
		// order. Before a grouped AVP is added, its data is replaced with the collection built
		// from its own child nodes, so edits nested at any depth reach the top-level list. The
		// returned objects are the same Avp instances that the tree holders keep.
		LinkedList ll = new LinkedList();
		Enumeration en = root.children();
		while (en.hasMoreElements()) {
			DefaultMutableTreeNode avp = (DefaultMutableTreeNode) en.nextElement();
			AvpTreeAvp ata = (AvpTreeAvp) (avp.getUserObject());
			if (ata.type == 7) {
				ata.avp.setData(getAvpCollection(avp));
			}
			ll.add(ata.avp);
		}
		return ll;
	}

	/**
	 * Builds a new header holder from myMess, which copies the header fields at this moment, and
	 * adds one subtree per AVP in the message's order.
	 */
	protected DefaultMutableTreeNode createTreeNodes() {
		myATH = new AvpTreeHead(myMess);
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(myATH);
		Collection coll = myMess.getAvps();
		Iterator iter = coll.iterator();
		while (iter.hasNext()) {
			Object tmp = iter.next();
			node.add(createAvpNodes((Avp)tmp));
		}
		return node;
	}

	/**
	 * Wraps one AVP in a node. It recurses into children only when the AVP is found in the
	 * catalogue and its type is Grouped, so an unknown AVP stays a leaf even if its bytes hold a
	 * group. On AvpDataException the node keeps whatever children were added before the failure.
	 */
	protected DefaultMutableTreeNode createAvpNodes(Avp avp) {
		AvpTreeAvp ata = new AvpTreeAvp(avp);
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(ata);
		if (ata.info != null && ata.type == 7) {
			try {
				List ll = avp.getDataAsGroup();
				for (Iterator i = ll.iterator(); i.hasNext(); ) {
					Avp tmp = (Avp) i.next();
					node.add(createAvpNodes(tmp));
				}
			} catch (AvpDataException ade) {}
		}
		return node;
	}

	/********************************
	 *** utility methods
	 ********************************/
	private static int extractInteger(String s) {
		// The cast keeps the low 32 bits of the parsed long, so "4294967295" becomes -1 and
		// "4294967296" becomes 0.
		return (int) extractLong(s);
	}

	/**
	 * Keeps a minus sign that is the first character, then digits, cuts the text at the first
	 * other character and parses what remains. For example "272 Name" gives 272, while "abc", ""
	 * or "-" give 0. A number outside the long range fails to parse and also gives 0.
	 */
	private static long extractLong(String num) {
		long lon = 0;
		for (int i=0; i < num.length(); i++) {
			char tmp = num.charAt(i);
			// A minus sign counts only at index 0; anywhere else it ends the number.
			if (!(i == 0 && tmp == '-'))
				if (!Character.isDigit(tmp)) {
					num = num.substring(0,i);
					break;
				}
		}
		try {
			lon = new Long(num).longValue();
		} catch (NumberFormatException e) {}
		return lon;
	}

	/**
	 * Works like extractLong but also accepts one decimal point, so "3.14.15" is cut to "3.14" and
	 * gives 3.14, and text that cannot be parsed gives 0.
	 */
	private static double extractDouble(String num) {
		// Becomes true at the first '.', so a second '.' is treated like any other non-digit and
		// ends the number.
		boolean dotcount = false;
		double dou = 0;
		for (int i=0; i < num.length(); i++) {
			char tmp = num.charAt(i);
			if (!(i == 0 && tmp == '-')) {
				if (!dotcount && tmp == '.')
					dotcount = true;
				else if (!Character.isDigit(tmp)) {
					num = num.substring(0,i);
					break;
				}
			}
		}
		try {
			dou = new Double(num).doubleValue();
		} catch (NumberFormatException e) {}
		return dou;
	}

	/********************************
	 *** Inner classes
	 ********************************/
	static class MyRenderer extends DefaultTreeCellRenderer {
		/**
		 * Holds one icon per type index 0 to 13, in the filter box order, and a last entry used
		 * for every node that is not an AVP. The array is loaded once for the class; if the static
		 * block throws, entries not yet assigned stay null.
		 */
		private static ImageIcon[] icons;
		
		static {
			//Setup the images for the renderer
			try {
				icons = new ImageIcon[15];
				icons[0] = new ImageIcon(AvpEditorGui.class.getClassLoader().getResource("com/ericsson/pps/diameter/util/AvpImgOctet.gif"), "Octet String");
				icons[1] = new ImageIcon(AvpEditorGui.class.getClassLoader().getResource("com/ericsson/pps/diameter/util/AvpImgInt.gif"), "Integer32");
				icons[2] = new ImageIcon(AvpEditorGui.class.getClassLoader().getResource("com/ericsson/pps/diameter/util/AvpImgInt.gif"), "Integer64");
				icons[3] = new ImageIcon(AvpEditorGui.class.getClassLoader().getResource("com/ericsson/pps/diameter/util/AvpImgInt.gif"), "Unsigned32");
				icons[4] = new ImageIcon(AvpEditorGui.class.getClassLoader().getResource("com/ericsson/pps/diameter/util/AvpImgInt.gif"), "Unsigned64");
				icons[5] = new ImageIcon(AvpEditorGui.class.getClassLoader().getResource("com/ericsson/pps/diameter/util/AvpImgFloat.gif"), "Float32");
				icons[6] = new ImageIcon(AvpEditorGui.class.getClassLoader().getResource("com/ericsson/pps/diameter/util/AvpImgFloat.gif"), "Float64");
				icons[7] = new ImageIcon(AvpEditorGui.class.getClassLoader().getResource("com/ericsson/pps/diameter/util/AvpImgGrouped.gif"), "Grouped");
				icons[8] = new ImageIcon(AvpEditorGui.class.getClassLoader().getResource("com/ericsson/pps/diameter/util/AvpImgIPAddress.gif"), "IPAddress");
				icons[9] = new ImageIcon(AvpEditorGui.class.getClassLoader().getResource("com/ericsson/pps/diameter/util/AvpImgTime.gif"), "Time");
				icons[10] = new ImageIcon(AvpEditorGui.class.getClassLoader().getResource("com/ericsson/pps/diameter/util/AvpImgUTF8Str.gif"), "UTF8String");
				icons[11] = new ImageIcon(AvpEditorGui.class.getClassLoader().getResource("com/ericsson/pps/diameter/util/AvpImgDiamId.gif"), "DiameterIdentity");
				icons[12] = new ImageIcon(AvpEditorGui.class.getClassLoader().getResource("com/ericsson/pps/diameter/util/AvpImgEnum.gif"), "Enumeration");
				icons[13] = new ImageIcon(AvpEditorGui.class.getClassLoader().getResource("com/ericsson/pps/diameter/util/AvpImgIPFilterRule.gif"), "IPFilterRule");
				icons[14] = new ImageIcon(AvpEditorGui.class.getClassLoader().getResource("com/ericsson/pps/diameter/util/AvpImgHead.gif"), "Head");
			} catch (Exception e) {}
		}

		/**
		 * The super call sets the label text from the node's toString and applies the selection
		 * colours; only the icon is replaced afterwards. An AVP type outside 0 to 13 gets the
		 * Octet String icon; for example, type 14 gives icons[0] rather than the header icon. A
		 * node that does not hold an AvpTreeAvp, such as the header or the placeholder root, gets
		 * the last icon.
		 */
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
			if (node.getUserObject() instanceof AvpTreeAvp ) {
				AvpTreeAvp ata = (AvpTreeAvp) node.getUserObject();
				if (ata.type < 0 || ata.type >= icons.length - 1)
					setIcon(icons[0]);
				else
					setIcon(icons[ata.type]);
			} else {
				setIcon(icons[icons.length - 1]);
			}
			return this;
		}
	}

	/**
	 * A changeable copy of the header fields: the header form writes to it through setHeadInfo,
	 * and getMessage reads from it.
	 */
	class AvpTreeHead {
		int version;
		boolean Rbit;
		boolean Pbit;
		boolean Ebit;
		int code;
		int vendor;
		int HbH;
		int E2E;

		/**
		 * The fields are copied once, so later changes to msg do not show up here.
		 */
		AvpTreeHead(DiameterMessage msg) {
			version = msg.getVersion();
			Rbit = msg.isRequest();
			Pbit = msg.isProxiable();
			Ebit = msg.hasError();
			code = msg.getCommandCode();
			vendor = msg.getVendorId();
			HbH = msg.getHopId();
			E2E = msg.getEndId();
		}

		/**
		 * Builds the tree label, for example "Head: <command name> [rp-:100:0]" for a proxiable
		 * request with code 100 and vendor 0. The name is left out when the command is not found
		 * in the catalogue.
		 */
		public String toString() {
			StringBuffer buf = new StringBuffer("Head: ");
			// Unlike the header form, this lookup uses the header's vendor field rather than 0.
			DiameterCommandInfo info = DiameterHelper.findDiameterCommandInfo(vendor, code);
			if (info != null)
				buf.append(info.getFullName());
			buf.append(" [");
			if (Rbit)
				buf.append("r");
			else
				buf.append("-");
			if (Pbit)
				buf.append("p");
			else
				buf.append("-");
			if (Ebit)
				buf.append("e");
			else
				buf.append("-");
			buf.append(":");
			buf.append(code);
			buf.append(":");
			buf.append(vendor);
			buf.append("]");
			return buf.toString();
		}
	}

	/**
	 * Pairs an Avp with its catalogue entry (null if unknown), its type index and the filter used
	 * to turn its data into text and back.
	 */
	class AvpTreeAvp {
		Avp avp;
		AvpInfo info;
		int type;
		AvpTypeFilter filter;

		/**
		 * The type is taken from the filter: the catalogue's filter when the AVP is known,
		 * otherwise filter 0.
		 */
		AvpTreeAvp(Avp avp) {
			this.avp = avp;
			info = DiameterHelper.findAvpInfo(this.avp.getVendorId(),this.avp.getAvpCode());
			if (info != null)
				filter = info.getTypeFilter();
			else
				filter = DiameterHelper.getAvpTypeFilter(0);
			// This sets the initial type index that the filter box, the icon choice and the
			// Grouped test all use.
			type = filter.getType();
		}

		/**
		 * Gives the catalogue type for this AVP, or 0 when it is unknown; Reset Filter uses it.
		 */
		int getDefaultFilter() {
			if (info != null)
				return info.getType();
			else
				return 0;
		}

		/**
		 * Builds the label, for example "??? [vm-:5:10]" for an unknown AVP with code 5, vendor 10
		 * and the M bit set. The vendor id is appended even when the vendor flag is clear.
		 */
		public String toString() {
			StringBuffer buf = new StringBuffer();
			if (info != null) {
				buf.append(info.getName());
			} else {
				buf.append("???");
			}
			buf.append(" [");
			if (avp.hasVendorId())
				buf.append("v");
			else
				buf.append("-");
			if (avp.getMBit())
				buf.append("m");
			else
				buf.append("-");
			if (avp.getPBit())
				buf.append("p");
			else
				buf.append("-");
			buf.append(":");
			buf.append(avp.getAvpCode());
			buf.append(":");
			buf.append(avp.getVendorId());
			buf.append("]");
			return buf.toString();
		}
	}

	/********************************
	 *** Components
	 ********************************/
	private javax.swing.JLabel jLabel9;

	/**
	 * The bar with the header Set and Revert buttons; the read-only constructor hides it.
	 */
	private javax.swing.JPanel jPanel9;

	private javax.swing.JLabel jLabel8;

	private javax.swing.JLabel jLabel7;

	private javax.swing.JLabel jLabel6;

	private javax.swing.JLabel jLabel5;

	private javax.swing.JLabel jLabel4;

	private javax.swing.JLabel jLabel3;

	private javax.swing.JLabel jLabel2;

	private javax.swing.JLabel jLabel1;

	/**
	 * The CardLayout panel in the south, holding the header form first and the AVP form last.
	 */
	private javax.swing.JPanel jPanel5;

	/**
	 * The bar with the AVP Set, Revert and Reset Filter buttons; the read-only constructor hides
	 * it.
	 */
	private javax.swing.JPanel jPanel11;

	/**
	 * An empty spacer that takes the spare height in the AVP form.
	 */
	private javax.swing.JPanel jPanel12;

	private javax.swing.JScrollPane jScrollPane1;

	/**
	 * The tree shown on myTreeMod; its selected node is what Add, Remove and setAvpInfo act on.
	 */
	private javax.swing.JTree jTree1;

	/**
	 * The Add/Remove popup; jTree1MousePressed enables its items for each press.
	 */
	private javax.swing.JPopupMenu myjpopMenu;

	private javax.swing.JMenuItem myjmiAdd;

	private javax.swing.JMenuItem myjmiRemove;

	private javax.swing.JPanel myjpnlHead;

	private javax.swing.JTextField myjtfHVersion;

	private javax.swing.JCheckBox myjcbHReq;

	private javax.swing.JCheckBox myjcbHProx;

	private javax.swing.JCheckBox myjcbHError;

	private javax.swing.JComboBox myjcbHCommand;

	private javax.swing.JTextField myjtfHVendor;

	private javax.swing.JTextField myjtfHHop;

	private javax.swing.JTextField myjtfHEnd;

	private javax.swing.JButton myjbtnHSet;

	private javax.swing.JButton myjbtnHRevert;

	private javax.swing.JPanel myjpnlAvp;

	private javax.swing.JComboBox myjcbACode;

	private javax.swing.JCheckBox myjcbAVendor;

	private javax.swing.JCheckBox myjcbAMandatory;

	private javax.swing.JCheckBox myjcbAPbit;

	private javax.swing.JTextField myjtfAVendor;

	private javax.swing.JComboBox myjcbAFilter;

	private javax.swing.JTextField myjtfAData;

	private javax.swing.JButton myjbtnASet;

	private javax.swing.JButton myjbtnARevert;

	private javax.swing.JButton myjbtnAResetFilt;

	/********************************
	 *** Private variables
	 ********************************/
	private DefaultTreeModel myTreeMod;
	/**
	 * The header holder of the loaded message and the user object of the tree root; only
	 * createTreeNodes replaces it.
	 */
	private AvpTreeHead myATH;
	/**
	 * The AVP holder shown in the AVP form; only updateAvpInfo assigns it.
	 */
	private AvpTreeAvp myATA;
	/**
	 * The message given to setMessage, or the last one built by getMessage.
	 */
	private DiameterMessage myMess;
	/**
	 * Raised by Add, Remove and both Set buttons and cleared by getMessage; it decides whether
	 * getMessage builds a new message.
	 */
	private boolean myEdited;
	/**
	 * True after the no-argument constructor, false after the read-only one.
	 */
	private boolean myEditable;
}
