/*
 * Holds one filter test: a property name, a relational operator, and either a literal value or a
 * compiled regex, and checks a property value against it. Each constructor sets exactly one of the
 * value and the regex, and isRegex tells which one is set. matches chooses between text equality,
 * regex search and numeric comparison based on the operator and that choice. toString renders the
 * condition back as the name, the operator and a quoted or slashed operand.
 */
package com.draritra.cimiql.query;

import com.draritra.cimiql.schema.CimObjectProperty;

import java.util.regex.Pattern;

/**
 * A condition is used to determine whether a property value matches expected criteria.
 */
public final class Condition {
    public static enum Operator {

        EQUAL("="),
        UNEQUAL("!="),
        GREATER(">"),
        LESS("<");

        /**
         * Parses a relational operator from it's raw representation; also see {@linkplain #toString()}
         * @param raw raw operator
         * @return relational operator
         */
        public static Operator parse(String raw) {
            // Scans the constants in declaration order and needs an exact, case-sensitive match of
            // the symbol, so "!=" gives UNEQUAL; any other input, including null, ends in the
            // exception below.
            for (Operator op : values()) {
                if (op.fRaw.equals(raw)) {
                    return op;
                }
            }

            throw new IllegalArgumentException("Invalid conditional operator: " + raw);
        }

        private final String fRaw;

        private Operator(String raw) {
            fRaw = raw;
        }

        @Override
        public String toString() {
            return fRaw;
        }

    }

    private final String fName;
    private final Operator fOperator;
    private final String fValue;

    private final Pattern fRegex;

    public Condition(String name, Operator operator, String value) {
        fName = name;
        fOperator = operator;
        fValue = value;
        fRegex = null;
    }

    public Condition(String name, Operator operator, Pattern regex) {
        fName = name;
        fOperator = operator;
        fValue = null;
        fRegex = regex;
    }

    public String getName() {
        return fName;
    }

    public Operator getOperator() {
        return fOperator;
    }

    public String getValue() {
        return fValue;
    }

    public boolean isRegex() {
        return fRegex != null;
    }

    public Pattern getRegex() {
        return fRegex;
    }

    public boolean matches(CimObjectProperty.IValue value) {
        // Array values never satisfy any condition, whatever the operator.
        if (value instanceof CimObjectProperty.ArrayValue) {
            return false;
        }

        // A non-array value is expected to hold a String; any other type fails this cast.
        String strValue = (String)(value.getValue());
        switch (fOperator) {
            case EQUAL:
            case UNEQUAL: {
                // Literal comparison ignores case, so 'JAVA' equals a value of java, and UNEQUAL
                // is simply the negation.
                if (!isRegex()) {
                    return (fOperator == Operator.EQUAL) ? fValue.equalsIgnoreCase(strValue) : !fValue.equalsIgnoreCase(strValue);
                }

                // find() searches anywhere in the value, so /ja/ matches java without anchors;
                // UNEQUAL holds when no match is found at all.
                return (fOperator == Operator.EQUAL) ? fRegex.matcher(strValue).find() : !fRegex.matcher(strValue).find();
            }

            case GREATER:
            case LESS: {
                if (isRegex()) {
                    throw new IllegalArgumentException("Regex not allowed for < and > operators");
                }

                // Both sides are parsed as floats, so the comparison is numeric: 10 > '9' is true
                // here, though it would be false as text; a non-numeric side throws
                // NumberFormatException.
                float actualValue = Float.parseFloat(strValue);
                float expectedValue = Float.parseFloat(fValue);

                return (fOperator == Operator.GREATER) ? actualValue > expectedValue : actualValue < expectedValue;
            }

            default:
                throw new RuntimeException("Invalid operator: " + fOperator);

        }
    }

    @Override
    public int hashCode() {
        // Mixes each field in with its own multiplier; a missing value or regex contributes 0,
        // while the name and operator must be non-null.
        int hash = 11;
        hash = hash * 13 + fName.hashCode();
        hash = hash * 17 + fOperator.hashCode();
        hash = hash * 19 + ((fValue == null) ? 0 : fValue.hashCode());

        // The regex is hashed by its pattern string
        hash = hash * 23 + ((fRegex == null) ? 0 : fRegex.pattern().hashCode());

        return hash;
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder(fName).append(fOperator.toString());
        if (isRegex()) {
            str.append('/').append(fRegex.pattern()).append('/');
        } else {
            str.append('\'').append(fValue).append('\'');
        }

        return str.toString();
    }
}
