import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the protocol text for ModuleView. Entries are separated by ';' or line breaks, and each is
 * "<id> <name> <value> ...", with the id and values as Short.decode reads them. A value is a child
 * id, an array marker (0x0B, 0x0C) or a leaf's type code.
 */
public class KData {
    private static List<List<Short>> structure;
    private static Map<Short, String> names;
    private static String protocolHash;

    /**
     * Each call replaces all three fields, so nothing from an earlier protocol survives.
     */
    public static void parseProtocol(String protocol) {
        structure = new ArrayList<>();
        names = new HashMap<>();
        // The hash covers the raw text, so the same entries with other spacing or separators give
        // another hash.
        protocolHash = Integer.toHexString(protocol.hashCode());

        for (String entry : protocol.split("[;\n]")) {
            String[] parts = entry.trim().split("\\s+");
            // Blank entries, as from ";;" or an empty line, split to a single empty string and are
            // skipped.
            if (parts[0].isEmpty()) continue;

            short id = Short.decode(parts[0]);
            List<Short> values = new ArrayList<>();
            // Values start at index 2 because parts[0] is the id and parts[1] the name.
            for (int i = 2; i < parts.length; ++i) values.add(Short.decode(parts[i]));

            // The list is indexed by id, so ids between the entries hold null.
            while (structure.size() <= id) structure.add(null);
            // If an id repeats, the later entry replaces the earlier one.
            structure.set(id, values);
            names.put(id, parts[1]);
        }
    }

    public static List<List<Short>> getStructure() {
        // This is the list itself, and it is null before the first parse.
        return structure;
    }

    /** null for a type code, which ModuleView uses to tell a leaf from an entry with one child. */
    public static String getName(short id) {
        return names.get(id);
    }

    /**
     * Type codes and markers are compared like child ids, so an id equal to 0x0B or 0x0C counts as
     * having a parent once any entry uses an array marker.
     */
    public static boolean hasParents(short id) {
        for (List<Short> values : structure) {
            if (values != null && values.contains(id)) return true;
        }
        return false;
    }

    public static String getProtocolHash() {
        return protocolHash;
    }
}
