package com.dalrito.sdk.storage;

import java.util.Iterator;

public class ConditionOperand {

    final ConditionBuilder builder;

    ConditionOperand(ConditionBuilder builder) {
        this.builder = builder;
    }

    /**
     * Reached when an expression ends right after and(); failing here keeps "a=1 AND " from being
     * used as SQL.
     */
    public String toString() {
        throw new IllegalStateException("Condition is missing an operand after a boolean operator");
    }

    /**
     * Concatenates the next condition to this clause using the equality sql operator
     * and the specified column name and value.
     * This is used to append conditions to a previous clause.
     *
     * @param columnName - the name of the column.
     * @param index - an int the column is compared to.
     *
     * @return a ConditionBuilder instance to continue the construction process.
     */
    public ConditionBuilder equalsInt(String columnName, int index) {
        // The int is written unquoted, e.g. "id=7".
        builder.sql.append(columnName).append('=').append(index);
        return builder;
    }

    /**
     * Concatenates the next condition to this clause using the equality sql operator
     * and the specified column name and value.
     * This is used to append conditions to a previous clause.
     *
     * @param columnName - the name of the column.
     * @param freeText - a free or 'opaque' string; single quotes in it are escaped.
     *
     * @return a ConditionBuilder instance to continue the construction process.
     */
    public ConditionBuilder equalsString(String columnName, String freeText) {
        // Each quote is doubled, so "it's" becomes col='it''s'.
        String escaped = freeText == null ? null : freeText.replace("'", "''");
        builder.sql.append(columnName).append("='").append(escaped).append('\'');
        return builder;
    }

    /**
     * Concatenates the next condition to this clause using the less or equal operator
     * and the specified column name and value.
     * This is used to append conditions to a previous clause.
     *
     * @param columnName - the name of the column.
     * @param clauseValue - a long representing the value to be compared to the column content.
     *
     * @return a ConditionBuilder instance to continue the construction process.
     */
    public ConditionBuilder lessOrEqual(String columnName, long clauseValue) {
        builder.sql.append(columnName).append("<=").append(clauseValue);
        return builder;
    }

    /**
     * Concatenates the next condition to this clause using the sql IN operator
     * and the specified column name and iterator.
     * This is used to append conditions to a previous clause.
     *
     * @param columnName - the name of the column.
     * @param values - an Iterator over the values that the column is compared to.
     * @param maxValues - maximum number of values that should be considered during iteration.
     *
     * @return a ConditionBuilder instance to continue the construction process.
     */
    public ConditionBuilder inList(String columnName, Iterator values, int maxValues) {
        // With zero values an empty "IN ()" would be produced, so the always-false "0=1" is
        // emitted instead.
        if (maxValues == 0 || !values.hasNext()) {
            builder.sql.append("0=1"); // A SQLite idiom to represent false.
        }
        else {
            // Values go in through String.valueOf with no quoting. A negative maxValues still
            // emits the first value, e.g. "col IN (4)".
            builder.sql.append(columnName).append(" IN (").append(values.next());
            // k counts values already written. With values 4, 5, 6, 7 and maxValues 2 the result
            // is "col IN (4, 5)".
            for (int k = 1; values.hasNext() && k < maxValues; k++) {
                builder.sql.append(", ");
                builder.sql.append(values.next());
            }
            builder.sql.append(')');
        }
        return builder;
    }

}
