/*
 * Shows every peer known to the PeerManager as a node in a JTree, with an icon picked from the
 * peer's state. Disconnect and Reconnect buttons act on the selected peer. A background
 * RefreshThread wakes once per interval and hands work to the Swing event thread. On some passes
 * it rebuilds all nodes from the current peer list; on the others it only refreshes the state
 * cached in each node's LinkData and reports nodes that changed. MyCellRenderer reads that cache
 * to choose the icon, and the thread runs from construction until dispose() is called.
 */
package com.ericsson.pps.diameter.util;

import com.ericsson.pps.diameter.api.base.DiameterConfig;
import com.ericsson.pps.diameter.api.base.PeerInfo;
import com.ericsson.pps.diameter.api.base.PeerManager;
import com.ericsson.pps.diameter.api.base.PeerStateMachine;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;

/**
 * JPanel Class to display all known links with its status. Can be displayed in
 * any JPanel.
 */
public class DiameterLinkViewer extends JPanel {

    /**
     * Default constructor, starts the refresh thread.
     * 
     */
    public DiameterLinkViewer() {
        super();
        DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode("Head");
        // The model has to exist before initComponents, which installs it on the tree.
        myTreeMod = new DefaultTreeModel(treeNode);
        initComponents();
        mytreeLinks.setCellRenderer(new MyCellRenderer());
        // Started last, so the first refresh pass finds the tree, model and renderer already in
        // place.
        myThread = new RefreshThread(this);
        myThread.start();
    }

    /**
     * Constructor that hides the button panel
     * 
     * @param hide
     */
    public DiameterLinkViewer(boolean hide) {
        this();
        // Hides the panel holding both buttons, leaving only the tree visible.
        jPanel1.setVisible(false);
    }

    /**
     * Shutdowm Updates
     */
    public void dispose() {
        // Blocks until the refresh thread has ended; see stopThread for how the two threads hand
        // over.
        myThread.stopThread();
    }

    private void initComponents() {

        jPanel1 = new JPanel();
        jPanel2 = new JPanel();
        mybtnDiscon = new JButton();
        mybtnRecon = new JButton();
        jScrollPane1 = new JScrollPane();
        mytreeLinks = new JTree();

        setLayout(new BorderLayout());

        jPanel2.setLayout(new GridLayout(1, 0));

        mybtnDiscon.setText("Disconnect");
        mybtnDiscon.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                mybtnDisconActionPerformed(evt);
            }
        });

        jPanel2.add(mybtnDiscon);

        mybtnRecon.setText("Reconnect");
        mybtnRecon.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                mybtnReconActionPerformed(evt);
            }
        });

        jPanel2.add(mybtnRecon);

        jPanel1.add(jPanel2);

        add(jPanel1, BorderLayout.SOUTH);

        jScrollPane1.setPreferredSize(new Dimension(59, 163));
        mytreeLinks.setModel(myTreeMod);
        // The "Head" root is hidden, so only peer nodes can be selected, which the button handlers
        // rely on when they cast the user object to LinkData.
        mytreeLinks.setRootVisible(false);
        jScrollPane1.setViewportView(mytreeLinks);

        add(jScrollPane1, BorderLayout.CENTER);

    }

    private void mybtnReconActionPerformed(ActionEvent evt) {
        DefaultMutableTreeNode node;
        node = (DefaultMutableTreeNode) mytreeLinks.getLastSelectedPathComponent();
        // Does nothing when no node is selected or when DiameterConfig reports that it is not
        // started.
        if (node != null && DiameterConfig.isStarted()) {
            LinkData ld = (LinkData) node.getUserObject();
            ld.getPeerInfo().getPeer().initiateConnection();
        }
    }

    private void mybtnDisconActionPerformed(ActionEvent evt) {
        DefaultMutableTreeNode node;
        node = (DefaultMutableTreeNode) mytreeLinks.getLastSelectedPathComponent();
        if (node != null) {
            LinkData ld = (LinkData) node.getUserObject();
            try {
                // Any failure while closing is swallowed, so the button gives no feedback on
                // errors.
                ld.getPeerInfo().getPeer().close();
            } catch (Exception e) {
            }
        }
    }

    private JButton mybtnDiscon;

    private JTree mytreeLinks;

    private JScrollPane jScrollPane1;

    private JPanel jPanel2;

    private JPanel jPanel1;

    private JButton mybtnRecon;

    private DefaultTreeModel myTreeMod;

    private RefreshThread myThread;

    static class RefreshThread extends Thread {
        public RefreshThread(DiameterLinkViewer vy) {
            // Defaults to a one-second pass interval and a full rebuild on every tenth pass.
            this(vy, 1, 10);
        }

        public RefreshThread(DiameterLinkViewer vy, int fast, int refresh) {
            running = true;
            // fast is in seconds and is turned into the milliseconds that wait() expects; refresh
            // is a count of passes, not a time.
            myUpdateIntervall = fast * 1000;
            myRefreshIntervall = refresh;
            viewer = vy;
        }

        /**
         * Runs while holding this thread object's monitor, which run() gives up only inside
         * wait(). notify() wakes that wait early, and join() waits on the same monitor and so
         * releases it, letting run() see running as false and return.
         */
        public synchronized void stopThread() {
            running = false;
            notify();
            try {
                join();
            } catch (Exception e) {
            }
        }

        public synchronized void run() {
            // Starting at the limit makes the first pass a rebuild, because ref becomes 11, which
            // is >= 10. After that, ref counts 1..9 on update passes and reaches 10 on every tenth
            // pass, which rebuilds and resets it to 0.
            int ref = myRefreshIntervall;
            try {
                while (running) {
                    try {
                        ref++;
                        // Declared final so the anonymous Runnable can capture this pass's choice.
                        final boolean rebuild = ref >= myRefreshIntervall;
                        if (rebuild) {
                            ref = 0;
                        }
                        // The tree is changed on the event thread only, where the JTree reads and
                        // paints it; a failed pass is ignored there as it is here.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                try {
                                    if (rebuild) {
                                        // rebuild the tree from the current peer list
                                        Iterator it = PeerManager.getInstance()
                                                .getAllPeers().iterator();
                                        DefaultMutableTreeNode rootTreeNode = (DefaultMutableTreeNode) viewer.myTreeMod
                                                .getRoot();
                                        // Drops all old nodes and makes fresh LinkData for each
                                        // peer. Peers added or removed since the last rebuild
                                        // therefore appear or vanish only on rebuild passes.
                                        rootTreeNode.removeAllChildren();
                                        int count = 0;
                                        while (it.hasNext()) {
                                            DefaultMutableTreeNode node = new DefaultMutableTreeNode(
                                                    new LinkData((PeerInfo) it.next()));
                                            rootTreeNode.add(node);
                                            count++;
                                        }
                                        // Tells the JTree that the root's whole subtree changed,
                                        // since the children were replaced without per-node
                                        // events.
                                        viewer.myTreeMod.nodeStructureChanged(rootTreeNode);
                                    } else {
                                        Enumeration index;
                                        // update icons
                                        index = ((DefaultMutableTreeNode) viewer.myTreeMod
                                                .getRoot()).children();
                                        while (index.hasMoreElements()) {
                                            DefaultMutableTreeNode node = (DefaultMutableTreeNode) index
                                                    .nextElement();
                                            // Only nodes whose URI or state changed are reported,
                                            // so the tree repaints just those rows.
                                            if (((LinkData) node.getUserObject())
                                                    .updateState())
                                                viewer.myTreeMod.nodeChanged(node);
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
                        // wait releases the monitor for the interval so stopThread can get in;
                        // both an early notify and the timeout lead back to the running check.
                        // Exceptions in one pass are caught inside the loop, so the next pass
                        // still runs.
                        wait(myUpdateIntervall);
                    } catch (Exception bb) {
                    }
                }
            } catch (Exception dd) {
            }
        }

        private boolean running;

        private int myUpdateIntervall;

        private int myRefreshIntervall;

        private final DiameterLinkViewer viewer;
    }

    static class LinkData {
        public LinkData(PeerInfo pi) {
            myPI = pi;
            // Fills the cached fields right away. The myName field initializer has already run, so
            // the equals call in updateState has a non-null receiver.
            updateState();
        }

        /**
         * Returns true when the URI or the state differs from the cached value, and updates the
         * cache. The auto-connect flag is re-read on every call but does not affect the result.
         */
        public boolean updateState() {
            boolean bb = false;
            if (!myName.equals(myPI.getDiameterUri())) {
                bb = true;
                myName = myPI.getDiameterUri();
            }
            if (myState != myPI.getPeer().getCurrentState()) {
                bb = true;
                myState = myPI.getPeer().getCurrentState();
            }
            myAutoReconnect = myPI.attemptToConnect();
            return bb;
        }

        public int getState() {
            return myState;
        }

        public boolean getAutoReconnect() {
            return myAutoReconnect;
        }

        public PeerInfo getPeerInfo() {
            return myPI;
        }

        /**
         * The JTree uses this as the node's label: the peer's URI followed by the state text in
         * parentheses.
         */
        public String toString() {
            return (myName + " (" + PeerStateMachine.toString(myState) + ")");
        }

        private String myName = "";

        private int myState;

        private boolean myAutoReconnect;

        private PeerInfo myPI = null;
    }

    static class MyCellRenderer extends DefaultTreeCellRenderer {
        public Component getTreeCellRendererComponent(JTree tree, Object value,
                boolean sel, boolean expanded, boolean leaf, int row,
                boolean hasFocus) {
            // The superclass sets the label text, colours and a default icon on each call. The
            // switch below only replaces the icon, so any state outside 0..6 keeps the default.
            super.getTreeCellRendererComponent(tree, value, sel, expanded,
                    leaf, row, hasFocus);
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
            if ((node.getUserObject()) instanceof LinkData) {
                LinkData v = (LinkData) node.getUserObject();
                switch (v.getState()) {
                case 0:
                    // State 0 is the only case that depends on the auto-connect flag cached in
                    // LinkData: black when the peer will attempt to connect, red otherwise.
                    if (v.getAutoReconnect()) {
                        setIcon(iiBlack);
                    } else {
                        setIcon(iiRed);
                    }
                    break;
                case 1:
                    setIcon(iiGreen);
                    break;
                case 2:
                case 4:
                    setIcon(iiYellow);
                    break;
                case 3:
                case 6:
                    setIcon(iiBlack);
                    break;
                case 5:
                    setIcon(iiRed);
                    break;
                }
            }
            // Returns the renderer component itself, which DefaultTreeCellRenderer reconfigures
            // and reuses for every row.
            return this;
        }
    }

    /**
     * Icons are loaded through the class loader of this class.
     */
    private final static ImageIcon iiGreen = new ImageIcon(
            DiameterLinkViewer.class.getClassLoader()
                    .getResource("com/ericsson/pps/diameter/util/DiameterLinkBulletGreen.gif"));

    private final static ImageIcon iiYellow = new ImageIcon(
            DiameterLinkViewer.class.getClassLoader()
                    .getResource("com/ericsson/pps/diameter/util/DiameterLinkBulletYellow.gif"));

    private final static ImageIcon iiRed = new ImageIcon(
            DiameterLinkViewer.class.getClassLoader()
                    .getResource("com/ericsson/pps/diameter/util/DiameterLinkBulletRed.gif"));

    /**
     * Black is shared by state 0 with auto-connect set and by states 3 and 6.
     */
    private final static ImageIcon iiBlack = new ImageIcon(
            DiameterLinkViewer.class.getClassLoader()
                    .getResource("com/ericsson/pps/diameter/util/DiameterLinkBulletBlack.gif"));

}
