package com.dalrito.sdk.storage;

/**
 * Simple builder used to create the SQL expression for the selection criteria.
 */
public class ConditionBuilder {

    /**
     * One operand is shared by the builder and handed back after each and(), so a builder holds a
     * single growing expression.
     */
    private final ConditionOperand operand;
    final StringBuilder sql;

    private ConditionBuilder() {
        operand = new ConditionOperand(this);
        this.sql = new StringBuilder();
    }

    /**
     * Creates a new instance of ConditionBuilder and returns the internal ConditionOperand.
     *
     * @return a instance of ConditionOperand.
     */
    public static ConditionOperand newBuilder() {
        // Callers only ever see the operand first, which forces the expression to begin with a
        // condition.
        return (new ConditionBuilder()).operand;
    }

    /**
     * Convenience method to generate condition in the form of 'columnName=index'.
     *
     * @param columnName - the column name to which the index is associated.
     * @param index - the value the column is compared to.
     *
     * @return a string representing the sql INT equality condition.
     */
    public static String equalsSql(String columnName, int index) {
        // For example, equalsSql("id", 3) yields "id=3".
        return newBuilder().equalsInt(columnName, index).toString();
    }

    /**
     * @return the whole condition as a SQL expression.
     */
    public String toString() {
        return sql.toString();
    }

    /**
     * Concatenates the next condition to this clause using the boolean 'and' operator.
     *
     * @return the ConditionOperand to create the next condition.
     */
    public ConditionOperand and() {
        // This returns the operand, whose toString throws, so an expression cannot end with a
        // dangling AND.
        sql.append(" AND ");
        return operand;
    }
}
