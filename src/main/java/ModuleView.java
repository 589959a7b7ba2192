/*
 * Reads a protocol description from a file or from an argument, hands it to KData for parsing,
 * then shows the resulting structure either as an indented text tree on standard output or as a
 * Swing JTree. Both renderers walk the same static structure list, where index i holds the element
 * list of entry i. In that list, 0x0B and 0x0C mark the start and end of an array section, and
 * every other value is a child id to recurse into. Roots are entries that have a list and for
 * which KData.hasParents is false. main must fill structure from KData before either renderer
 * runs. Double-clicking a row in the window shows that node's label and id.
 */
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class ModuleView extends JFrame {
    /**
     * Indexed by id and filled once in main from KData.getStructure(); a null slot or an index
     * past the end means the id has no element list.
     */
    private static List<List<Short>> structure;

    /**
     * User object of every JTree node except the root, kept so the double-click handler can read
     * the label and id back from the clicked node.
     */
    private class NodeObject {
        private String name;
        private short id;
        private String idStr;

        public String getName() {
            return name;
        }

        public short getID() {
            return id;
        }

        public String getIDStr() {
            return idStr;
        }

        public NodeObject(String name, short id) {
            this.name = name;
            this.id = id;
            // The short is widened to int before conversion, so a negative id gives eight hex
            // digits and gets no padding; 26 gives "1a", which the loop pads to "001a".
            this.idStr = Integer.toHexString(id);
            while(this.idStr.length() < 4) this.idStr = '0' + this.idStr;
        }

        @Override
        public String toString() {
            // JTree uses this string as the row label.
            return name + " (0x" + idStr + ')';
        }
    }

    public static void main(String[] args) {
        boolean nogui = false;

        String protocol = null;

        if(args.length > 0) {
            for(String s : args){
                if(s.equals("-nogui")) nogui = true;
                else {
                    // The first two characters select the option and the rest is its value with no
                    // space between, so "-fproto.txt" reads the file proto.txt. Unknown arguments
                    // are ignored, and a later -f or -s replaces an earlier one.
                    switch (s.substring(0, Math.min(2, s.length()))) {
                        case "-f":
                            try (Scanner scanner = new Scanner(new FileReader(s.substring(2)))) {
                                // With end of input as the delimiter, next() returns the whole
                                // file as one token; an empty file makes next() throw, the catch
                                // swallows it and protocol stays null.
                                scanner.useDelimiter("\\Z");
                                protocol = scanner.next();
                            } catch (Exception e) { System.err.println("error while reading file!"); }
                            break;
                        case "-s":
                            protocol = s.substring(2);
                            break;
                    }
                }
            }
        }

        // Reached when neither option was given or reading the file failed.
        if(protocol == null) {
             System.out.println(
                    "ModuleView by ExampleDev - Usage:\n" +
                    "\t(I) java ModuleView [-nogui] -f< file>\n" +
                    "\t(II) java ModuleView [-nogui] -s<string>");
        } else {
            KData.parseProtocol(protocol);
            structure = KData.getStructure();

            // A parent of -1 selects the walk over root entries; the empty list collects the
            // per-depth bar flags.
            if (nogui) CreateTree((short) -1, (byte) 0, new ArrayList<>(), false, false);
            else {
                // setting theme
                try {
                    // Nimbus is used only if it is installed; any failure keeps the default look
                    // and feel.
                    for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                        if ("Nimbus".equals(info.getName())) {
                            UIManager.setLookAndFeel(info.getClassName());
                            break;
                        }
                    }
                } catch (Exception ignored) {
                }

                ModuleView main = new ModuleView(protocol);
                main.setSize(500, 250);
                main.setVisible(true);
            }
        }
    }

    /**
     * Prints one entry and its subtree at depth position. parentPos holds one flag per depth: 1
     * draws a '|' column at that depth in the prefix of deeper rows, 0 leaves it blank. isLast
     * chooses └ over ├ for this row.
     */
    private static void CreateTree(short parent, byte position, ArrayList<Byte> parentPos, boolean isArray, boolean isLast) {
        // Depth grows by one per recursive call, so at most one slot ever needs appending; a flag
        // cleared by an earlier last sibling is turned back on when a new entry starts at this
        // depth.
        if(parentPos.size() <= position) parentPos.add((byte)1);
        else if(parentPos.get(position) == 0) parentPos.set(position, (byte)1);

        if(parent < 0) {
            for (short i = 0; i < structure.size(); ++i) {
                if (structure.get(i) != null && !KData.hasParents(i)) {
                    List<Short> v = structure.get(i);
                    // The └ marker depends on i being the last index of structure, not on this
                    // being the last root printed.
                    System.out.printf("%c %s (0x%x / %d)%n", i == structure.size() - 1 ? '└' : '├', KData.getName(i), i, i);
                    boolean array = false;
                    for (int j = 0; j < v.size(); ++j) {
                        switch (v.get(j)) {
                            case 0x0B: // Array Start
                                array = true;
                                break;
                            case 0x0C: // Array End
                                array = false;
                                break;
                            default:
                                // A child counts as last when it is the final element or is
                                // directly followed by a closing 0x0C. For v = [5, 0x0B, 7, 0x0C],
                                // 5 gets ├ without the array tag, and 7 gets └ and " (Array)".
                                CreateTree(v.get(j), (byte)(position + 1), parentPos, array, j == v.size() - 1 || (j == v.size() - 2 && v.get(j + 1) == 0x0C));
                                break;
                        }
                    }
                }
            }
        } else {
            // Ids past the end of structure are handled like ids with a null list.
            List<Short> v = parent < structure.size() ? structure.get(parent) : null;
            // An entry is a leaf when it has no list (null, an id with no entry, shown with a null
            // type), or when it holds one element that has no name. That element is then a type
            // code for getNodeType rather than a child id.
            if (v == null || (v.size() == 1 && KData.getName(v.get(0)) == null) ){ // leaf
                for (byte j = 0; j < position; j++) System.out.printf("%c ", parentPos.get(j) == 1 ? '|' : ' ');
                // The type name comes from the single element; it prints as null when v is null or
                // the code has no mapping.
                System.out.printf("%c %s [%s]%s (0x%x / %d)%n", isLast ? '└' : '├', KData.getName(parent), v == null ? null : getNodeType(v.get(0)), isArray ? " (Array)" : "", parent, parent);
            } else {
                for (byte j = 0; j < position; j++) System.out.printf("%c ", parentPos.get(j) == 1 ? '|' : ' ');
                System.out.printf("%c %s%s (0x%x / %d)%n", isLast ? '└' : '├', KData.getName(parent), isArray ? " (Array)" : "", parent, parent);
                // Cleared after this row is printed, so the rows of its children leave this column
                // blank because no sibling follows.
                if (isLast) parentPos.set(position, (byte) 0);

                boolean array = false;
                for (int j = 0; j < v.size(); ++j) {
                    switch (v.get(j)) {
                        case 0x0B: // Array Start
                            array = true;
                            break;
                        case 0x0C: // Array End
                            array = false;
                            break;
                        default:
                            CreateTree(v.get(j), (byte) (position + 1), parentPos, array, j == v.size() - 1 || (j == v.size() - 2 && v.get(j + 1) == 0x0C));
                            break;
                    }
                }
            }
        }
    }

    private final JTree tree;

    public ModuleView(String protocol) {
        super("ModuleViewer by ExampleDev");
        setDefaultCloseOperation(EXIT_ON_CLOSE);

        // The root holds a plain String, not a NodeObject.
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("KndsTree (Hash: " + KData.getProtocolHash() + ')');
        // Builds the whole node hierarchy before the JTree is created, starting from the root
        // entries.
        SetupTree(root, (short) -1, false);

        tree = new JTree(root);

        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent mouseEvent) {
                int selRow = tree.getRowForLocation(mouseEvent.getX(), mouseEvent.getY());
                // Row 0 is the root, whose String user object would fail the NodeObject cast, so
                // it is skipped; only a press with a click count of two opens the dialog.
                if (selRow > 0 && mouseEvent.getClickCount() == 2) {
                    TreePath selPath = tree.getPathForLocation(mouseEvent.getX(), mouseEvent.getY());
                    // The last path component is the clicked node; its name already carries any
                    // type and array suffix added in SetupTree.
                    NodeObject no = (NodeObject) ((DefaultMutableTreeNode) selPath.getPathComponent(selPath.getPathCount() - 1)).getUserObject();
                    JOptionPane.showMessageDialog(null, String.format("Name[Type]: %s\nOffset: 0x%x / %d", no.getName(), no.getID(), no.getID()));
                }
            }
        });

        add(new JScrollPane(tree));
    }

    /**
     * Builds the same hierarchy as CreateTree, using the same root selection, array markers and
     * leaf rule, but adds JTree nodes under node instead of printing rows, so it needs no depth or
     * last-sibling state.
     */
    private void SetupTree(DefaultMutableTreeNode node, short parent, boolean isArray) {
        if(parent < 0) {
            for (short i = 0; i < structure.size(); ++i) {
                if (structure.get(i) != null && !KData.hasParents(i)) {
                    List<Short> v = structure.get(i);
                    DefaultMutableTreeNode n = new DefaultMutableTreeNode(new NodeObject(KData.getName(i), i));
                    node.add(n);
                    boolean array = false;
                    for (int j = 0; j < v.size(); ++j) {
                        switch (v.get(j)) {
                            case 0x0B: // Array Start
                                array = true;
                                break;
                            case 0x0C: // Array End
                                array = false;
                                break;
                            default:
                                SetupTree(n, v.get(j), array);
                                break;
                        }
                    }
                }
            }
        } else {
            List<Short> v = parent < structure.size() ? structure.get(parent) : null;
            if (v == null || (v.size() == 1 && KData.getName(v.get(0)) == null) ){ // leaf
                // A leaf's type and array tag are folded into the NodeObject name, so the label
                // and the dialog both show them.
                DefaultMutableTreeNode leaf = new DefaultMutableTreeNode(new NodeObject(KData.getName(parent) +
                        " [" + (v == null ? null : getNodeType(v.get(0))) + "]" + (isArray ? " (Array)" : ""), parent));
                node.add(leaf);
            } else {
                DefaultMutableTreeNode n = new DefaultMutableTreeNode(new NodeObject(KData.getName(parent) +
                        (isArray ? " (Array)" : ""), parent));
                node.add(n);

                boolean array = false;
                for (int j = 0; j < v.size(); ++j) {
                    switch (v.get(j)) {
                        case 0x0B: // Array Start
                            array = true;
                            break;
                        case 0x0C: // Array End
                            array = false;
                            break;
                        default:
                            SetupTree(n, v.get(j), array);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Maps a leaf's type code to a display name; codes 0 and 2 both give Byte, and 11, 12 (the
     * array markers) and any unlisted code give null.
     */
    private static String getNodeType(short nodeType) {
        switch(nodeType) {
            case 0:
            case 2:
                return "Byte";
            case 1: return "Boolean";
            case 3: return "Int16";
            case 4: return "Int32";
            case 5: return "Int64";
            case 6: return "Float";
            case 7: return "Double";
            case 8: return "Char";
            case 9: return "UTFStr";
            case 10: return "BinTree";
            case 13: return "String";
            default:
                return null;
        }
    }
}
