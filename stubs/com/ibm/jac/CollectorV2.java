/*
 * Stand-in for the host framework's collector contract (com.ibm.jac.CollectorV2).
 * The compliance-scanning host that loads collectors can't be had; this holds only
 * what the project's collectors call.
 */
package com.ibm.jac;

import java.util.Vector;

/**
 * The contract between the host and a collector: the host asks for the tables a
 * collector fills, then for the messages that hold their rows.
 */
public interface CollectorV2 {

    /**
     * Gets the operating systems the collector runs on.
     *
     * @return the operating system names
     */
    String[] getCompatibleOS();

    /**
     * Gets the collector's release number.
     *
     * @return the release number
     */
    int getReleaseNumber();

    /**
     * Gets the collector's description.
     *
     * @return the description
     */
    String getDescription();

    /**
     * Gets the names of the parameters the collector takes.
     *
     * @return a Vector of parameter names
     */
    Vector getParameters();

    /**
     * Gets the tables the collector fills.
     *
     * @return the table definitions
     */
    CollectorTable[] getTables();

    /**
     * Runs the collector.
     *
     * @return one message a table, or an error message
     */
    Message[] executeV2();

    /**
     * A table that a collector fills: its name and its columns, in order.
     */
    class CollectorTable {

        private final String tableName;

        private final Vector columns = new Vector();

        /**
         * Creates a table with no columns.
         *
         * @param tableName the table's name
         */
        public CollectorTable(String tableName) {
            this.tableName = tableName;
        }

        /**
         * Adds a column after the ones already there.
         *
         * @param column the column
         */
        public void addColumn(Column column) {
            columns.addElement(column);
        }

        /**
         * Gets the table's columns, in order.
         *
         * @return a Vector of Column
         */
        public Vector getColumns() {
            return columns;
        }

        /**
         * Gets the table's name.
         *
         * @return the name
         */
        public String getTableName() {
            return tableName;
        }

        /**
         * A column of a table. The type, size and constraint are for the host's
         * database, which this stand-in does not have, so only the name is kept.
         */
        public static class Column {

            private final String name;

            /**
             * Creates a column with no constraint.
             *
             * @param name the column's name
             * @param type the SQL type, from java.sql.Types
             * @param size the column's size
             */
            public Column(String name, int type, int size) {
                this.name = name;
            }

            /**
             * Creates a column.
             *
             * @param name the column's name
             * @param type the SQL type, from java.sql.Types
             * @param size the column's size
             * @param constraint the constraint, such as "not null"
             */
            public Column(String name, int type, int size, String constraint) {
                this.name = name;
            }

            /**
             * Gets the column's name.
             *
             * @return the name
             */
            public String getName() {
                return name;
            }
        }
    }
}
