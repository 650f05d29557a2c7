package com.draritra.cimiql.query.tokens;

import com.draritra.cimiql.query.Condition;
import com.draritra.cimiql.query.IQueryTokenFactory;
import com.draritra.cimiql.query.QueryToken;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represents condition to filter on. <br>
 * Example: <code>Name='java'</code> or <code>Name=/ja.*&#47;</code>
 */
public final class ConditionToken extends QueryToken {

    /**
     * Factory class for <code>ConditionToken</code>
     * @see ConditionToken
     */
    public static final class Factory implements IQueryTokenFactory {

        /**
         * Group 1 is a word name, group 2 the operator, and group 3 the operand with its
         * delimiters. The anchors force the lazy operand to run to the end of the token, and an
         * empty operand such as '' is rejected.
         */
        private static final Pattern TOKEN_PATTERN = Pattern.compile("^(\\w+)(=|!=|<|>)((?:'.+?')|(?:\\/.+?\\/))$");
        private static final String SLASH = "/";

        @Override
        public boolean matches(String tokenQuery) {
            return TOKEN_PATTERN.matcher(tokenQuery).matches();
        }

        @Override
        public ConditionToken createToken(String tokenQuery, int tokenIndex) {
            Matcher matcher = TOKEN_PATTERN.matcher(tokenQuery);
            if (!matcher.find()) {
                throw new IllegalArgumentException("Query `" + tokenQuery + "` is not a valid instance property token.");
            }

            String enclosedValue = matcher.group(3);
            String value = enclosedValue.substring(1, enclosedValue.length() - 1);
            Condition.Operator operator = Condition.Operator.parse(matcher.group(2));
            if (enclosedValue.startsWith(SLASH)) {
                // An invalid regex throws PatternSyntaxException here.
                Pattern regex = Pattern.compile(value);
                return new ConditionToken(matcher.group(1), operator, regex);
            }

            return new ConditionToken(matcher.group(1), operator, value);
        }

    }

    private final Condition fCondition;

    public ConditionToken(String name, Condition.Operator conditionalOperator, String value) {
        fCondition = new Condition(name, conditionalOperator, value);
    }

    public ConditionToken(String name, Condition.Operator conditionalOperator, Pattern regex) {
        fCondition = new Condition(name, conditionalOperator, regex);
    }

    public Condition getCondition() {
        return fCondition;
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 17 + fCondition.hashCode();
    }

    @Override
    public String toString() {
        return fCondition.toString();
    }

}
