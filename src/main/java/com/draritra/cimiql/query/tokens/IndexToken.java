/*
 * Turns an array index token such as [1] into an IndexToken holding the number; the factory tests
 * the whole string, then extracts the digits.
 */
package com.draritra.cimiql.query.tokens;

import com.draritra.cimiql.query.IQueryTokenFactory;
import com.draritra.cimiql.query.QueryToken;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represents particular index of an array. <br>
 * Values inside <code>[]</code> represent the expected index <br>
 * Example: <code>[1]</code>
 */
public final class IndexToken extends QueryToken {

    /**
     * Factory class for <code>IndexToken</code>
     * @see IndexToken
     */
    public static final class Factory implements IQueryTokenFactory {

        private static final Pattern TOKEN_PATTERN = Pattern.compile("\\[(\\d+)\\]");

        public boolean matches(String tokenStr) {
            return TOKEN_PATTERN.matcher(tokenStr).matches();
        }

        public IndexToken createToken(String tokenStr, int tokenIndex) {
            Matcher matcher = TOKEN_PATTERN.matcher(tokenStr);
            // Unlike matches(), find() would accept a bracketed number anywhere in the string,
            // taking the first one.
            if (!matcher.find()) {
                throw new IllegalArgumentException("Illegal query syntax `" + tokenStr + "` - expected an array index.");
            }

            // Only digits reach this point, so [12] yields 12; a number too large for an int
            // throws NumberFormatException.
            int index = Integer.valueOf(matcher.group(1));
            return new IndexToken(index);
        }

    }

    private final int fIndex;

    public IndexToken(int index) {
        fIndex = index;
    }

    public int getIndex() {
        return fIndex;
    }

    @Override
    public int hashCode() {
        // Combines the base token hash with the index.
        return super.hashCode() * 17 + fIndex;
    }

    @Override
    public String toString() {
        return new StringBuilder("[").append(fIndex).append(']').toString();
    }

}
