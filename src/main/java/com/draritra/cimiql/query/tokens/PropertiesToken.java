/*
 * Parses the property selection of a query, either comma-separated names like test,attr1 or * for
 * all, into a PropertiesToken. The wildcard is stored as a null names array, which isWildcard
 * tests and toString renders as .*; a list renders as .test,attr1.
 */
package com.draritra.cimiql.query.tokens;

import com.draritra.cimiql.query.IQueryTokenFactory;
import com.draritra.cimiql.query.QueryToken;

import java.util.Arrays;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Represents list of properties or a single property to return, or <code>*</code> for all
 * Example: <code>test,attr1</code> represents properties <code>test</code> and <code>attr1</code>
 */
public final class PropertiesToken extends QueryToken {

    /**
     * Factory class for <code>PropertiesToken</code>
     * @see PropertiesToken
     */
    public static final class Factory implements IQueryTokenFactory {

        private static final String WILDCARD = "*";

        /**
         * Names are word characters joined by single commas with no spaces, so test,,attr1 and a
         * trailing comma are both rejected.
         */
        private static final Pattern TOKEN_PATTERN = Pattern.compile("^(?:(?:\\w+,)*\\w+)$|^\\*$");
        private static final String NAME_DELIMITER = ",";

        public boolean matches(String tokenQuery) {
            return TOKEN_PATTERN.matcher(tokenQuery).matches();
        }

        public PropertiesToken createToken(String tokenQuery, int tokenIndex) {
            // This check runs only when assertions are enabled; otherwise an unmatched token is
            // split as it stands.
            assert matches(tokenQuery);

            if (WILDCARD.equals(tokenQuery)) {
                return new PropertiesToken();
            }

            String[] names = tokenQuery.split(NAME_DELIMITER);
            return new PropertiesToken(names);
        }

    }

    private final String[] fNames;

    public PropertiesToken(String[] names) {
        fNames = names;
    }

    public PropertiesToken() {
        fNames = null;
    }

    public String[] getNames() {
        return fNames;
    }

    public boolean isWildcard() {
        return fNames == null;
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode gives 0 for the null wildcard array, so the wildcard still hashes.
        return super.hashCode() * 17 + Arrays.hashCode(fNames);
    }

    @Override
    public String toString() {
        return new StringBuilder(".").append((isWildcard()) ? '*' : StringUtils.join(fNames, ",")).toString();
    }

}
