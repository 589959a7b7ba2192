import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs ModuleView.main as a user does, with stdout and stderr in one buffer to keep their order. */
public class ModuleViewTest {
    private static final String PROTOCOL = "16 Player 17 18 11 19 12; 17 Name 9; 18 Health 4; 19 Item 20 21; 20 Id 3; 21 Count 0";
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
        Files.writeString(file.toPath(), PROTOCOL.replace("; ", "\n") + "\n");
        assertEquals(TREE, run("-nogui", "-f" + file));
    }

    @Test
    public void printsUsageWithoutProtocol() {
        assertEquals(USAGE, run());
    }

    @Test
    public void reportsUnreadableFile() {
        assertEquals("error while reading file!\n" + USAGE, run("-nogui", "-f" + new File(folder.getRoot(), "missing")));
    }
}
