/*
 * Checks KData by calling its static methods directly. parseProtocol replaces all of KData's
 * static state, so each test parses its own text first and does not depend on test order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class KDataTest {
    @Test
    public void indexesEntriesById() {
        // The text splits into five pieces. The two empty ones are skipped and the leading space
        // of " 4 Empty" is trimmed, so only ids 1, 3 and 4 get entries.
        KData.parseProtocol("1 List 0x0B 3 0x0C;;\n3 Item 4; 4 Empty");
        List<List<Short>> structure = KData.getStructure();

        // Markers stay in the list for ModuleView to read; ids without an entry are null.
        assertEquals(List.of((short) 0x0B, (short) 3, (short) 0x0C), structure.get(1));
        // An entry with no values gives an empty list, unlike the null held for an id with no
        // entry.
        assertEquals(List.of(), structure.get(4));
        assertNull(structure.get(0));
        assertNull(structure.get(2));
        assertEquals("Item", KData.getName((short) 3));
        assertNull(KData.getName((short) 2));
        assertNull(KData.getName((short) 9));
    }

    @Test
    public void rootsHaveNoParents() {
        KData.parseProtocol("1 Root 2; 2 Child 3; 3 Leaf 9; 5 Other 9");
        assertFalse(KData.hasParents((short) 1));
        assertFalse(KData.hasParents((short) 5));
        assertTrue(KData.hasParents((short) 2));
        assertTrue(KData.hasParents((short) 3));
    }

    @Test
    public void secondParseReplacesFirst() {
        KData.parseProtocol("1 Old 2; 2 Leaf 9; 5 Gone 4");
        KData.parseProtocol("2 New 4");

        // Only id 2 exists now, so the list holds indices 0 to 2.
        assertEquals(3, KData.getStructure().size());
        assertNull(KData.getStructure().get(1));
        assertNull(KData.getName((short) 5));
        assertFalse(KData.hasParents((short) 2));
        assertEquals("New", KData.getName((short) 2));
        assertEquals(Integer.toHexString("2 New 4".hashCode()), KData.getProtocolHash());
    }
}
