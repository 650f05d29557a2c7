/*
 * Tests that CimObjectPath splits namespace, class name and keys out of its text form, that
 * rebuilding from those parts gives back the same text, and that an empty key list is rejected.
 */
package com.draritra.cimiql;

import static org.junit.Assert.assertEquals;

import com.draritra.cimiql.schema.CimObjectPath;

import org.junit.Test;

public class CimObjectPathTest {

    @Test
    public void pathSplitsAndBuildsBack() {
        final String text = "root/cimv2/CIM_X{Name='a',Id='1'}";
        final CimObjectPath path = new CimObjectPath(text);
        assertEquals("root/cimv2", path.getNamespace());
        assertEquals("CIM_X", path.getClassname());
        assertEquals(2, path.getKeys().length);
        assertEquals("Name", path.getKeys()[0].getName());
        assertEquals("a", path.getKeys()[0].getScalarValue());
        // The round trip keeps the key order and quoting, so the rebuilt path prints exactly the
        // input.
        assertEquals(text, new CimObjectPath(path.getNamespace(), path.getClassname(), path.getKeys()).toString());
    }

    @Test(expected = IllegalArgumentException.class)
    public void pathWithoutKeysThrows() {
        // Braces with no key inside throw IllegalArgumentException instead of giving a keyless
        // path.
        new CimObjectPath("root/cimv2/CIM_X{}");
    }
}
