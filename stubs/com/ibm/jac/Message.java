/*
 * Stand-in for the host framework's message (com.ibm.jac.Message): the rows a
 * collector returns for one table. The host program can't be had; this holds only
 * what the project's collectors and the runner call.
 */
package com.ibm.jac;

import java.util.Vector;

/**
 * The rows a collector returns for one table: the first row of the data vector
 * holds the column headers, each row after it one record.
 */
public class Message {

    private String table;

    private final Vector dataVector = new Vector();

    /**
     * Creates an empty message for a table.
     *
     * @param table the table's name
     */
    public Message(String table) {
        this.table = table;
    }

    /**
     * Gets the name of the table the rows are for.
     *
     * @return the table's name
     */
    public String getTable() {
        return table;
    }

    /**
     * Sets the name of the table the rows are for.
     *
     * @param table the table's name
     */
    public void setTable(String table) {
        this.table = table;
    }

    /**
     * Gets the rows: headers first, then the records, each an Object[].
     *
     * @return the rows
     */
    public Vector getDataVector() {
        return dataVector;
    }
}
