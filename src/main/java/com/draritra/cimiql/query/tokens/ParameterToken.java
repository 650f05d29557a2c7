/*
 * Parses a named parameter such as Name:'test.txt' into a ParameterToken holding a Parameter; the
 * colon before the quoted value separates it from a condition or key token. The factory checks the
 * whole token, and createToken extracts the name and value. hashCode and toString defer to the
 * Parameter.
 */
package com.draritra.cimiql.query.tokens;

import com.draritra.cimiql.query.IQueryTokenFactory;
import com.draritra.cimiql.query.Parameter;
import com.draritra.cimiql.query.QueryToken;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represents a named parameter <br>
 * Example: <code>Name:'test.txt'</code> represents
 * parameter <code>Name</code> with value <code>test.txt</code>
 */
public final class ParameterToken extends QueryToken {

    /**
     * Factory class for <code>ParameterToken</code>
     * @see ParameterToken
     */
    public static final class Factory implements IQueryTokenFactory {

        /**
         * Group 1 is the word name and group 2 the quoted text, which may be empty: Name:'' gives
         * an empty value.
         */
        private static final Pattern TOKEN_PATTERN = Pattern.compile("(\\w+):'(.*?)'");

        public boolean matches(String tokenQuery) {
            return TOKEN_PATTERN.matcher(tokenQuery).matches();
        }

        public ParameterToken createToken(String tokenQuery, int tokenIndex) {
            Matcher matcher = TOKEN_PATTERN.matcher(tokenQuery);
            if (!matcher.find()) {
                throw new IllegalArgumentException("Query `" + tokenQuery + "` is not a valid identity key token.");
            }

            return new ParameterToken(matcher.group(1), matcher.group(2));
        }

    }

    private final Parameter fParameter;

    public ParameterToken(String name, String value) {
        fParameter = new Parameter(name, value);
    }

    public Parameter getParameter() {
        return fParameter;
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 17 + fParameter.hashCode();
    }

    @Override
    public String toString() {
        // Round-trips to the Name:'value' form it was parsed from.
        return fParameter.toString();
    }

}
