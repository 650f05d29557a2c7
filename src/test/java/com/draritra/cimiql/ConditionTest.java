/*
 * Checks how Condition.matches judges a single CIM property value. EQUAL and UNEQUAL compare whole
 * strings without regard to case. A Pattern passes when it is found anywhere in the value. GREATER
 * and LESS compare the text as numbers. An ArrayValue fails every condition.
 */
package com.draritra.cimiql;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draritra.cimiql.query.Condition;
import com.draritra.cimiql.query.Condition.Operator;
import com.draritra.cimiql.schema.CimObjectProperty.ArrayValue;
import com.draritra.cimiql.schema.CimObjectProperty.ScalarValue;
import com.draritra.cimiql.schema.CimObjectProperty.ScalarValue.Type;

import java.util.regex.Pattern;

import org.junit.Test;

public class ConditionTest {

    private static ScalarValue value(final String value) {
        return new ScalarValue(value, Type.STRING);
    }

    @Test
    public void literalsIgnoreCase() {
        assertTrue(new Condition("Name", Operator.EQUAL, "JAVA").matches(value("java")));
        assertFalse(new Condition("Name", Operator.EQUAL, "JAVA").matches(value("javac")));
        assertFalse(new Condition("Name", Operator.UNEQUAL, "JAVA").matches(value("java")));
        assertTrue(new Condition("Name", Operator.UNEQUAL, "JAVA").matches(value("javac")));
    }

    @Test
    public void regexIsFoundAnywhere() {
        assertTrue(new Condition("Name", Operator.EQUAL, Pattern.compile("ja")).matches(value("myjava")));
        // The caret anchors the pattern at the start of "myjava", so find fails here, while the
        // unanchored "ja" above passes.
        assertFalse(new Condition("Name", Operator.EQUAL, Pattern.compile("^ja")).matches(value("myjava")));
        assertFalse(new Condition("Name", Operator.UNEQUAL, Pattern.compile("ja")).matches(value("myjava")));
    }

    @Test
    public void greaterAndLessCompareNumbers() {
        // As text, "10" sorts before "9.5", so these three asserts pass only if the comparison is
        // numeric.
        assertTrue(new Condition("Load", Operator.GREATER, "9.5").matches(value("10")));
        assertFalse(new Condition("Load", Operator.LESS, "9.5").matches(value("10")));
        assertTrue(new Condition("Load", Operator.LESS, "10").matches(value("9.5")));
    }

    @Test
    public void arraysNeverMatch() {
        final ArrayValue array = new ArrayValue(new String[] {"a"}, Type.STRING);
        assertFalse(new Condition("Name", Operator.EQUAL, "a").matches(array));
        // UNEQUAL "b" fails as well, so a non-match for an array is not the negation of EQUAL.
        assertFalse(new Condition("Name", Operator.UNEQUAL, "b").matches(array));
    }
}
