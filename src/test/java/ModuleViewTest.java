/*
 * Drives ModuleView.main through its command-line arguments and compares the captured text, or the
 * shown tree and dialog, with expected strings. capture and restore swap the standard streams
 * around each test. run returns everything written since capture, so a second call in one test
 * also returns the first call's output. The window tests find the showing ModuleView frame and its
 * JTree by scanning, and they dispose what they open.
 */
import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs ModuleView.main as a user does, with stdout and stderr in one buffer to keep their order. */
public class ModuleViewTest {
    /**
     * Values 11 and 12 are the array markers 0x0B and 0x0C around child 19, which TREE labels
     * (Array). The leaf values 9, 4, 3 and 0 appear in TREE as UTFStr, Int32, Int16 and Byte.
     */
    private static final String PROTOCOL = "16 Player 17 18 11 19 12; 17 Name 9; 18 Health 4; 19 Item 20 21; 20 Id 3; 21 Count 0";
    /**
     * Each level adds two characters of indent, the last child gets └, and the children of a last
     * child are indented with spaces instead of |.
     */
    private static final String TREE =
            "├ Player (0x10 / 16)\n" +
            "| ├ Name [UTFStr] (0x11 / 17)\n" +
            "| ├ Health [Int32] (0x12 / 18)\n" +
            "| └ Item (Array) (0x13 / 19)\n" +
            "|   ├ Id [Int16] (0x14 / 20)\n" +
            "|   └ Count [Byte] (0x15 / 21)\n";
    private static final String USAGE =
            "ModuleView by ExampleDev - Usage:\n" +
            "\t(I) java ModuleView [-nogui] -f< file>\n" +
            "\t(II) java ModuleView [-nogui] -s<string>\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private PrintStream out, err;

    @Before
    public void capture() {
        out = System.out;
        err = System.err;
        // UTF-8 is used both here and when reading at run, so the ├ and └ characters compare
        // intact.
        PrintStream both = new PrintStream(output, true, StandardCharsets.UTF_8);
        System.setOut(both);
        System.setErr(both);
    }

    @After
    public void restore() {
        System.setOut(out);
        System.setErr(err);
    }

    private String run(String... args) {
        ModuleView.main(args);
        return output.toString(StandardCharsets.UTF_8);
    }

    @Test
    public void printsTreeFromString() {
        assertEquals(TREE, run("-nogui", "-s" + PROTOCOL));
    }

    @Test
    public void printsTreeFromFile() throws Exception {
        File file = folder.newFile();
        // Each "; " becomes a line break, so this test exercises the newline separator. The
        // trailing newline yields an empty entry that KData skips.
        Files.writeString(file.toPath(), PROTOCOL.replace("; ", "\n") + "\n");
        assertEquals(TREE, run("-nogui", "-f" + file));
    }

    @Test
    public void printsUsageWithoutProtocol() {
        assertEquals(USAGE, run());
    }

    @Test
    public void reportsUnreadableFile() {
        // The file is never created, so main prints its error line and then the usage text.
        assertEquals("error while reading file!\n" + USAGE, run("-nogui", "-f" + new File(folder.getRoot(), "missing")));
    }

    /** Needs a display: the build runs it under xvfb-run. */
    @Test
    public void opensNodeDialogInWindow() throws Exception {
        run("-s" + PROTOCOL);
        Frame frame = showingFrame();
        JTree tree = find(frame, JTree.class);
        // Expanding row 1, Player, makes row 2 its first child, Name. The window labels show the
        // id as four hex digits, unlike the text output.
        SwingUtilities.invokeAndWait(() -> tree.expandRow(1));
        assertEquals("KndsTree (Hash: " + Integer.toHexString(PROTOCOL.hashCode()) + ")", tree.getPathForRow(0).getLastPathComponent().toString());
        assertEquals("Name [UTFStr] (0x0011)", tree.getPathForRow(2).getLastPathComponent().toString());

        // The dialog is modal, so the click is sent from the event thread and the test waits for it.
        Rectangle row = tree.getRowBounds(2);
        SwingUtilities.invokeLater(() -> tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED,
                System.currentTimeMillis(), 0, row.x + 1, row.y + 1, 2, false, MouseEvent.BUTTON1)));
        JDialog dialog = null;
        // Polls up to 100 times at 50 ms, about five seconds, for the dialog to show.
        for (int i = 0; dialog == null && i < 100; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) if (w instanceof JDialog && w.isShowing()) dialog = (JDialog) w;
        }
        assertEquals("Name[Type]: Name [UTFStr]\nOffset: 0x11 / 17", find(dialog, JOptionPane.class).getMessage());
        // Disposing the modal dialog lets the queued click return. Disposing the frame keeps
        // showingFrame in later tests from finding it.
        SwingUtilities.invokeAndWait(dialog::dispose);
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    /** Child 2 has no entry and child 4 lies past the last one; both show as leaves with no name or type. */
    @Test
    public void showsChildWithoutEntry() throws Exception {
        String protocol = "-s1 Root 2 3 4; 3 Leaf 9";
        assertEquals("├ Root (0x1 / 1)\n| ├ null [null] (0x2 / 2)\n| ├ Leaf [UTFStr] (0x3 / 3)\n| └ null [null] (0x4 / 4)\n",
                run("-nogui", protocol));
        run(protocol);
        Frame frame = showingFrame();
        JTree tree = find(frame, JTree.class);
        SwingUtilities.invokeAndWait(() -> tree.expandRow(1));
        // After Root is expanded, rows 2 to 4 are children 2, 3 and 4, so row 4 is the id past the
        // last entry.
        assertEquals("null [null] (0x0004)", tree.getPathForRow(4).getLastPathComponent().toString());
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    private static Frame showingFrame() {
        Frame frame = null;
        // Keeps the last showing ModuleView among all frames, or null when none is showing.
        for (Frame f : Frame.getFrames()) if (f instanceof ModuleView && f.isShowing()) frame = f;
        return frame;
    }

    /**
     * Depth-first search of the container's descendants in component order. The container itself
     * is not tested, and null means no match.
     */
    private static <T> T find(Container container, Class<T> type) {
        for (Component c : container.getComponents()) {
            if (type.isInstance(c)) return type.cast(c);
            T found = c instanceof Container ? find((Container) c, type) : null;
            if (found != null) return found;
        }
        return null;
    }
}
