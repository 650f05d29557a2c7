/*
 * Parses a key token such as ProcessId='21342' into a KeyToken that stores the name and value as a
 * CimObjectProperty. The factory requires the whole token to match before createToken extracts the
 * two groups. hashCode and toString defer to that property.
 */
package com.draritra.cimiql.query.tokens;

import com.draritra.cimiql.log.ILogLang;
import com.draritra.cimiql.query.IQueryTokenFactory;
import com.draritra.cimiql.query.QueryToken;
import com.draritra.cimiql.schema.CimObjectProperty;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represents key for the class represented in an upper node <br>
 * Example: <code>ProcessId='21342'</code>
 */
public final class KeyToken extends QueryToken {

    /**
     * Factory class for <code>KeyToken</code>
     * @see KeyToken
     */
    public static final class Factory implements IQueryTokenFactory {

        /**
         * The quoted value may be empty, so ProcessId='' gives an empty string; with a full-string
         * match, the lazy group still extends to the final quote.
         */
        private static final Pattern TOKEN_PATTERN = Pattern.compile("(\\w+)='(.*?)'");

        public boolean matches(String tokenQuery) {
            return TOKEN_PATTERN.matcher(tokenQuery).matches();
        }

        public KeyToken createToken(String tokenQuery, int tokenIndex) {
            Matcher matcher = TOKEN_PATTERN.matcher(tokenQuery);
            if (!matcher.find()) {
                // The message is the INVALID_KEY_TOKEN text followed by the rejected token.
                throw new IllegalArgumentException(new StringBuilder(ILogLang.INVALID_KEY_TOKEN).append(tokenQuery).toString());
            }

            return new KeyToken(matcher.group(1), matcher.group(2));
        }

    }

    private final CimObjectProperty fKey;

    public KeyToken(String name, String value) {
        fKey = new CimObjectProperty(name, value);
    }

    public CimObjectProperty getKey() {
        return fKey;
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 17 + fKey.hashCode();
    }

    @Override
    public String toString() {
        return fKey.toString();
    }

}
