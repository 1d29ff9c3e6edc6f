/*
 * Shows the log records of one logging domain in a read-only scrolling text area and lets the user
 * change log levels from right-click menus. The constructor adds a StreamHandler that formats each
 * record and writes the text into a LogStream; the LogStream passes the text to addLogMessage,
 * which appends it on the event thread. The first popup menu sets one level, from 0 (none) to 4
 * (debug), on every logger returned by DiameterLogger.getImplLoggers(). Its "Custom" item opens a
 * window with the tree of loggers below this panel's logger, where a second popup sets the level
 * of one selected node and calls ensureLevel on each of its ancestors. The icons are static and
 * shared by both menus and by the tree renderer, so a level number always shows the same picture.
 */
package com.ericsson.pps.diameter.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

/**
 * Diplays log messages in a scrolling text window. Receives messages from the
 * logger that was given when constructing the panel.
 * 
 */
public class DefaultDiameterLoggerPanel extends JPanel {

    /**
     * Package-private so that LogPopMenu can empty the window through its panel reference.
     */
    JTextArea myjtaLogWin = new JTextArea();

    /**
     * The scroll pane's viewport position is also used to turn mouse coordinates into popup
     * coordinates.
     */
    private JScrollPane myjspLogWin = new JScrollPane(myjtaLogWin);

    /**
     * One stream per panel; the handler writes formatted records into it and getLogStream exposes
     * it so other code can write to the window too.
     */
    private LogStream myLogStream;

    /**
     * Created on the first right-click and reused afterwards, so its Custom window keeps its state
     * between openings.
     */
    private LogPopMenu mylpm;

    /**
     * The logger this panel is attached to; the custom window uses it as the root of its logger
     * tree.
     */
    private DefaultDiameterLogger myDiamLog;

    /**
     * The five icons stand for the levels 0 to 4, from none to debug, in the menus and in the
     * tree.
     */
    private static ImageIcon noneIcon = new ImageIcon(
            DefaultDiameterLoggerPanel.class.getClassLoader()
                    .getResource("com/ericsson/pps/diameter/util/none.gif"));

    private static ImageIcon errorIcon = new ImageIcon(
            DefaultDiameterLoggerPanel.class.getClassLoader()
                    .getResource("com/ericsson/pps/diameter/util/error.gif"));

    private static ImageIcon partialIcon = new ImageIcon(
            DefaultDiameterLoggerPanel.class.getClassLoader()
                    .getResource("com/ericsson/pps/diameter/util/partial.gif"));

    private static ImageIcon fineIcon = new ImageIcon(
            DefaultDiameterLoggerPanel.class.getClassLoader()
                    .getResource("com/ericsson/pps/diameter/util/fine.gif"));

    private static ImageIcon debugIcon = new ImageIcon(
            DefaultDiameterLoggerPanel.class.getClassLoader()
                    .getResource("com/ericsson/pps/diameter/util/debug.gif"));

    /**
     * Shows only this domain's records, because parent handlers are turned off.
     */
    public DefaultDiameterLoggerPanel(String domain) {
        this(domain, false);
    }

    /**
     * Creates the panel and hooks it to the logger of the given domain.
     * 
     * @param domain
     *            string with the name of the domain whose messages are shown.
     * @param useParent
     *            if true, messages are also passed to the parent logger's
     *            handlers.
     */
    public DefaultDiameterLoggerPanel(String domain, boolean useParent) {
        // The text area sits in the CENTER of the BorderLayout, so it takes all the room the panel
        // is given.
        super(new BorderLayout());
        add(myjspLogWin, BorderLayout.CENTER);
        myjtaLogWin.setEditable(false);
        // The popup check runs on press, and on release only when no press was reported before it,
        // so each click reaches logWindowMousePressed once or twice but a release that arrives
        // without a press is not lost; the flag is reset on every release.
        myjtaLogWin.addMouseListener(new MouseAdapter() {

            private boolean myPressedReported = false;

            public void mousePressed(MouseEvent e) {
                myPressedReported = true;
                logWindowMousePressed(e);
            }

            public void mouseReleased(MouseEvent e) {
                if (myPressedReported == false) {
                    logWindowMousePressed(e);
                }
                myPressedReported = false;
            }

        });

        myLogStream = new LogStream(this);
        // The cast assumes the domain's logger is a DefaultDiameterLogger; any other type fails
        // here with a ClassCastException.
        myDiamLog = (DefaultDiameterLogger) DiameterLogger.getLogger(domain)
                .getLogger();
        // Level 4 maps to Level.ALL in LogWindowHandler, so the handler lets every record through
        // and only the loggers' own levels decide what appears.
        LogWindowHandler lh = new LogWindowHandler(this, myLogStream, 4);
        lh.setFormatter(DefaultDiameterLogger.getShortFormatter());
        myDiamLog.addHandler(lh);
        // With false, records of this domain reach this window and not the handlers of the parent
        // loggers.
        myDiamLog.setUseParentHandlers(useParent);
    }

    public void addLoggerGroup(String domain, String shortPrefix) {
    }

    public LogStream getLogStream() {
        return myLogStream;
    }

    /*
     * Add a log message to the end of the window.
     */
    public void addLogMessage(final String msg) {
        // Records come from any thread; the text area is changed on the event thread only, so a
        // clear of the window cannot come between the append and the caret move.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                myjtaLogWin.append(msg);
                // Putting the caret at the end of the text makes the scroll pane follow it, so the
                // newest line stays in view.
                myjtaLogWin.setCaretPosition(myjtaLogWin.getText().length());
            }
        });
    }

    void logWindowMousePressed(MouseEvent e) {
        // Only the middle or right button opens the menu; a left click only moves the caret.
        if ((e.getModifiers() & (InputEvent.BUTTON2_MASK | InputEvent.BUTTON3_MASK)) != 0) {
            if (mylpm == null) {
                mylpm = new LogPopMenu(this, this);
            }
            Point vpPoint = myjspLogWin.getViewport().getViewPosition();
            // The event's coordinates are in the text area, which can be scrolled; subtracting the
            // view position gives a point in the visible area. For example, a click at y=500 with
            // the view scrolled to y=420 opens the menu at y=80.
            mylpm.show(e.getX() - vpPoint.x, e.getY() - vpPoint.y);
        }
    }

    /**
     * Handles the popup menu displayed on the log window.
     * 
     * 
     */
    static class LogPopMenu {

        private JPopupMenu myPopMenu;

        /**
         * The component the popup is shown over.
         */
        private JPanel myjpnlParent;

        /**
         * Created on the first use of "Custom" and then kept, so it is positioned only once.
         */
        LogCfgWindow logCfgWin;

        /**
         * Position of the last show call, used to place the custom window when it is first
         * created.
         */
        int myX, myY;

        /**
         * Gives the menu items access to the panel's text area and its logger.
         */
        final DefaultDiameterLoggerPanel panel;

        LogPopMenu(DefaultDiameterLoggerPanel dpanel, JPanel parent) {
            panel = dpanel;
            myjpnlParent = parent;
            myPopMenu = new JPopupMenu();

            // The five level items pass 0 to 4 to action, in the same order as the icons.
            JMenuItem item = new JMenuItem("None", noneIcon);
            myPopMenu.add(item);
            item.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    action(0);
                }
            });

            item = new JMenuItem("Error", errorIcon);
            myPopMenu.add(item);
            item.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    action(1);
                }
            });

            item = new JMenuItem("Partial", partialIcon);
            myPopMenu.add(item);
            item.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    action(2);
                }
            });

            item = new JMenuItem("Detailed", fineIcon);
            myPopMenu.add(item);
            item.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    action(3);
                }
            });

            item = new JMenuItem("Debug", debugIcon);
            myPopMenu.add(item);
            item.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    action(4);
                }
            });

            // Builds the window on first use; later choices only show it again and keep its
            // location.
            item = new JMenuItem("Custom");
            myPopMenu.add(item);
            item.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    if (logCfgWin == null) {
                        logCfgWin = new LogCfgWindow(LogPopMenu.this);
                        logCfgWin.setPosition(myX, myY);
                    }
                    logCfgWin.setVisible(true);
                }
            });

            myPopMenu.add(new JSeparator());

            item = new JMenuItem("Clear log window");
            myPopMenu.add(item);
            item.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // Removes everything shown so far; later records are appended to the empty
                    // area.
                    panel.myjtaLogWin.setText("");

                }
            });

        }

        /**
         * The position is stored before showing so that a following Custom choice can use it.
         */
        public void show(int x, int y) {
            myX = x;
            myY = y;
            myPopMenu.show(myjpnlParent, x, y);
        }

        /**
         * Sets the same level on every known logger, not only on the panel's domain; the list
         * elements must be DefaultDiameterLogger or the cast fails.
         */
        void action(int logLevel) {
            List loggers = DiameterLogger.getImplLoggers();

            for (int i = 0; i < loggers.size(); i++) {
                ((DefaultDiameterLogger) loggers.get(i)).setLevel(logLevel);
            }
        }

        /**
         * The custom logging configuration window.
         * 
         * 
         */
        static class LogCfgWindow extends JFrame {

            JTree tree;

            JButton okButton;

            JPanel panel;

            JScrollPane treeView;

            CustomLogPopMenu myCustomPop;

            DefaultTreeModel myTreeMod;

            /**
             * Creation time of the newest logger the tree was built for; it starts at 0, so the
             * first time the window is shown the tree is built again if any logger exists.
             */
            long myLastLogCreated;

            private final LogPopMenu popMenu;

            /**
             * The size set after initComponents overrides the size chosen by its pack call.
             */
            LogCfgWindow(LogPopMenu menu) {
                popMenu = menu;
                initComponents();
                setSize(new Dimension(350, 250));
            }

            public void setPosition(int x, int y) {
                setLocation(x, y);
            }

            /**
             * Rebuilds the tree only when showing the window and a logger has been created since
             * the last build, so hiding the window or opening it again with the same loggers keeps
             * the current tree.
             */
            public void setVisible(boolean b) {
                long lastCreated = DefaultDiameterLogger.getLastCreationTime();
                if (b && ((lastCreated > myLastLogCreated))) {
                    myLastLogCreated = lastCreated;
                    DefaultMutableTreeNode rootNode = buildLoggerTree(
                            DiameterLogger.getImplLoggers(),
                            popMenu.panel.myDiamLog);
                    myTreeMod.setRoot(rootNode);
                    popMenu.logCfgWin.repaint();
                }
                super.setVisible(b);
            }

            /**
             * Builds the tree, its renderer, the right-click handler and the OK button; the tree
             * root is the panel's own logger, so loggers outside its subtree are not listed.
             */
            private void initComponents() {

                DefaultMutableTreeNode rootNode = buildLoggerTree(
                        DiameterLogger.getImplLoggers(),
                        popMenu.panel.myDiamLog);

                myTreeMod = new DefaultTreeModel(rootNode);
                tree = new JTree(myTreeMod);
                tree.setRootVisible(true);

                // The renderer reads the current levels each time a row is painted, so a repaint
                // is enough to show new icons.
                tree.setCellRenderer(new MyRenderer(this));

                // Only one node can be selected, because actionCustom acts on the last selected
                // node only.
                tree.getSelectionModel().setSelectionMode(
                        TreeSelectionModel.SINGLE_TREE_SELECTION);

                tree.addMouseListener(new MouseAdapter() {

                    public void mousePressed(MouseEvent e) {
                        customLogMousePressed(e);
                    }
                });

                treeView = new JScrollPane(tree);

                panel = new JPanel();
                panel.setLayout(new BorderLayout());
                panel.add(treeView, BorderLayout.CENTER);
                JButton okButton = new JButton("OK");
                okButton.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        okButtonActionPerformed(e);
                    }
                });

                panel.add(okButton, BorderLayout.SOUTH);

                getContentPane().add(panel);
                this.setTitle("Set Log Levels");
                pack();
            }

            /**
             * Recursive: makes a node holding the logger's domain string, then scans the whole
             * list for loggers whose underlying logger has this one's underlying logger as parent
             * and adds a subtree for each. For "net" with "net.test" in the list, this gives a
             * root "net" with one child "net.test".
             */
            private DefaultMutableTreeNode buildLoggerTree(List dLoggers,
                    DefaultDiameterLogger logger) {

                DefaultMutableTreeNode logNode = new DefaultMutableTreeNode(
                        logger.getDomain());

                for (Iterator iter = dLoggers.iterator(); iter.hasNext();) {
                    DefaultDiameterLogger logElement = (DefaultDiameterLogger) iter
                            .next();

                    // Compares references, so a child is only found through the exact parent
                    // logger object.
                    if (logger.getLogger() == logElement.getLogger()
                            .getParent()) {
                        logNode.add(buildLoggerTree(dLoggers, logElement));
                    }
                }
                // A logger with no children in the list comes back as a leaf.
                return logNode;

            }

            /**
             * OK only hides the window; levels are already set when a menu item is chosen.
             */
            final void okButtonActionPerformed(ActionEvent evt) {
                setVisible(false);
            }

            final void customLogMousePressed(MouseEvent e) {
                // Same middle-or-right-button test as the log window; the popup is created lazily
                // and reused.
                if ((e.getModifiers() & (InputEvent.BUTTON2_MASK | InputEvent.BUTTON3_MASK)) != 0) {
                    if (myCustomPop == null) {
                        myCustomPop = new CustomLogPopMenu(getContentPane());
                    }

                    // Corrects for the tree's scroll position in the same way as
                    // logWindowMousePressed.
                    Point vpPoint = treeView.getViewport().getViewPosition();
                    myCustomPop.show(e.getX() - vpPoint.x, e.getY() - vpPoint.y);
                }

            }

            /**
             * Draws each tree node with the icon of its logger's current level, finding the logger
             * by matching the domain name held in the node.
             */
            static class MyRenderer extends DefaultTreeCellRenderer {

                private final LogCfgWindow window;

                MyRenderer(LogCfgWindow cfgWindow) {
                    window = cfgWindow;
                }

                public Component getTreeCellRendererComponent(JTree tree,
                        Object value, boolean sel, boolean expanded,
                        boolean leaf, int row, boolean hasFocus) {

                    // The default renderer first sets the text, colours and the default icon,
                    // which stays when no logger matches or its level is outside 0 to 4.
                    super.getTreeCellRendererComponent(tree, value, sel,
                            expanded, leaf, row, hasFocus);

                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
                    String nodeName = (String) node.getUserObject();

                    List impls = DiameterLogger.getImplLoggers();
                    for (int i = 0; i < impls.size(); i++) {
                        DefaultDiameterLogger logger = (DefaultDiameterLogger) impls
                                .get(i);

                        // The first logger with an equal domain wins; the inner break ends the
                        // search after it is handled.
                        if (logger.getDomain().equals(nodeName)) {

                            switch (logger.getLevel()) {
                            case 0:

                                setIcon(noneIcon);
                                break;
                            case 1:

                                setIcon(errorIcon);
                                break;
                            case 2:

                                setIcon(partialIcon);
                                break;
                            case 3:

                                setIcon(fineIcon);
                                break;
                            case 4:

                                setIcon(debugIcon);
                                break;
                            }
                            break;
                        }
                    }

                    return this;
                }

            }

            /**
             * When user pushes the Custom menu item this class shows the
             * options to choose to change the log level of anode in the
             * domain/package tree.
             * 
             * 
             */
            class CustomLogPopMenu {

                private JPopupMenu myCustomPopMenu;

                private Component mycompParent;

                /**
                 * The five items pass 0 to 4 to actionCustom, in the same order as the main menu.
                 */
                CustomLogPopMenu(Component compParent) {

                    mycompParent = compParent;
                    myCustomPopMenu = new JPopupMenu();

                    JMenuItem item = new JMenuItem("None", noneIcon);
                    myCustomPopMenu.add(item);
                    item.addActionListener(new ActionListener() {

                        public void actionPerformed(ActionEvent e) {
                            actionCustom(0);
                        }
                    });

                    item = new JMenuItem("Error", errorIcon);
                    myCustomPopMenu.add(item);
                    item.addActionListener(new ActionListener() {

                        public void actionPerformed(ActionEvent e) {
                            actionCustom(1);
                        }
                    });

                    item = new JMenuItem("Partial", partialIcon);
                    myCustomPopMenu.add(item);
                    item.addActionListener(new ActionListener() {

                        public void actionPerformed(ActionEvent e) {
                            actionCustom(2);
                        }
                    });

                    item = new JMenuItem("Detailed", fineIcon);
                    myCustomPopMenu.add(item);
                    item.addActionListener(new ActionListener() {

                        public void actionPerformed(ActionEvent e) {
                            actionCustom(3);
                        }
                    });

                    item = new JMenuItem("Debug", debugIcon);
                    myCustomPopMenu.add(item);
                    item.addActionListener(new ActionListener() {

                        public void actionPerformed(ActionEvent e) {
                            actionCustom(4);
                        }
                    });

                }

                /**
                 * Shown over the configuration window itself, with the coordinates computed in
                 * customLogMousePressed.
                 */
                public void show(int x, int y) {
                    myCustomPopMenu.show(popMenu.logCfgWin, x, y);
                }

                /**
                 * Changes the level of the logger whose domain matches the selected tree node,
                 * then walks up the node chain to the root calling ensureLevel on each ancestor's
                 * logger.
                 */
                final void actionCustom(int logLevel) {

                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree
                            .getLastSelectedPathComponent();

                    // With no node selected nothing changes.
                    if (node == null) {
                        return;
                    }

                    String nodeName = (String) node.getUserObject();

                    List impls = DiameterLogger.getImplLoggers();
                    for (int i = 0; i < impls.size(); i++) {

                        DefaultDiameterLogger logger = (DefaultDiameterLogger) impls
                                .get(i);
                        // Only the first logger with this domain is set; if none matches, the loop
                        // ends and the ancestors are still updated.
                        if (logger.getDomain().equals(nodeName)) {
                            logger.setLevel(logLevel);
                            break;
                        }
                    }

                    // Make sure every ancestor logger lets this level through
                    DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) node
                            .getParent();

                    // Stops after the root, whose parent is null.
                    while (parentNode != null) {
                        nodeName = (String) parentNode.getUserObject();

                        for (int i = 0; i < impls.size(); i++) {
                            DefaultDiameterLogger logger = (DefaultDiameterLogger) impls
                                    .get(i);
                            if (logger.getDomain().equals(nodeName)) {
                                logger.ensureLevel(logLevel);
                                break;
                            }

                        }
                        parentNode = (DefaultMutableTreeNode) parentNode
                                .getParent();
                    }

                    // Repaints so the renderer shows the new icons for the changed node and its
                    // ancestors.
                    popMenu.logCfgWin.repaint();
                }

            }

        }

    }

    /**
     * A logging stream to hook to an appender so that logged messages are sent
     * to the log window.
     * 
     * 
     */
    public static class LogStream extends OutputStream {

        /**
         * One-byte buffer reused by write(int) so that single bytes are not given a new array each
         * time.
         */
        private byte[] tinyBuffer;

        /**
         * Every write is passed to this panel's addLogMessage.
         */
        private final DefaultDiameterLoggerPanel panel;

        public LogStream(DefaultDiameterLoggerPanel loggerPanel) {
            panel = loggerPanel;
            tinyBuffer = new byte[1];
        }

        /**
         * Each single byte becomes a message of its own and is decoded alone.
         */
        public void write(int b) {
            tinyBuffer[0] = (byte) b;
            write(tinyBuffer);
        }

        public void write(byte[] bytes) {

            // Decodes the whole array with the platform's default charset.
            String message = new String(bytes);
            panel.addLogMessage(message);
        }

        /**
         * Only the given slice is decoded, so a handler writing part of a larger buffer sends
         * exactly that slice.
         */
        public void write(byte[] bytes, int offset, int length) {

            String message = new String(bytes, offset, length);
            panel.addLogMessage(message);
        }

    }

    /**
     * A StreamHandler whose integer setLevel maps the levels 0 to 4 of the menus onto
     * java.util.logging levels, and which flushes after each record so text reaches the window at
     * once.
     */
    static class LogWindowHandler extends StreamHandler {

        private final DefaultDiameterLoggerPanel panel;

        public LogWindowHandler(DefaultDiameterLoggerPanel loggerPanel,
                OutputStream stream, int level) {
            panel = loggerPanel;
            // Setting the stream first means the level set next applies to a handler that is ready
            // to write.
            setOutputStream(stream);
            setLevel(level);
        }

        public void publish(LogRecord record) {

            // Records below the handler's level are dropped here without being formatted.
            if (isLoggable(record) == false) {
                return;
            }

            super.publish(record);
            // StreamHandler.publish leaves the text in its writer's buffer; flushing pushes it
            // through LogStream to the window for every record.
            flush();
        }

        /**
         * 0 maps to OFF, 1 to WARNING, 2 to INFO, 3 to FINE and 4 to ALL; any other number leaves
         * the current level unchanged.
         */
        public void setLevel(int level) {

            switch (level) {
            case 0:

                super.setLevel(java.util.logging.Level.OFF);
                break;
            case 1:

                super.setLevel(java.util.logging.Level.WARNING);
                break;
            case 2:

                super.setLevel(java.util.logging.Level.INFO);
                break;
            case 3:

                super.setLevel(java.util.logging.Level.FINE);
                break;
            case 4:

                super.setLevel(java.util.logging.Level.ALL);
                break;
            }
        }

    }

    // Test the panel
    public static void main(String argv[]) {

        JFrame frame = new JFrame("Log tester");
        frame.getContentPane().setLayout(new BorderLayout());

        DiameterLogger dLog;

        // Set before any logger is created so that both test loggers start at level 4.
        DefaultDiameterLogger.setInitialLogLevel(4);

        dLog = DiameterLogger.getLogger("net");
        // A child of "net" is created so the custom window's tree has a node below the root.
        DiameterLogger.getLogger("net.test");

        // The panel is attached to "net", so the tree shows "net" with "net.test" under it.
        DefaultDiameterLoggerPanel panel = new DefaultDiameterLoggerPanel("net");

        // Don't pass records on to the parent logger's handlers
        ((DefaultDiameterLogger) dLog.getLogger()).setUseParentHandlers(false);

        // An optional first argument names a file that gets the same records, formatted with the
        // long formatter.
        if (argv.length > 0) {
            try {
                // If the file cannot be opened the IOException is ignored and the window still
                // opens without the file handler.
                FileHandler fh = new FileHandler(argv[0]);
                fh.setFormatter(DefaultDiameterLogger.getLongFormatter());
                ((DefaultDiameterLogger) dLog.getLogger()).addHandler(fh);
                System.out
                        .println("Will store the log in the file '" + argv[0]
                                + "' as well.");
            } catch (IOException e) {
                // Do nothing
            }
        }

        frame.getContentPane().add(panel, BorderLayout.CENTER);

        frame.pack();
        frame.setVisible(true);

    }

}
