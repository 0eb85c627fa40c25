/*
 * Stand-in for the host framework's com.ibm.jac.LocalizedException: an exception
 * that carries a message id, the catalog holding its text, a default text and the
 * text's parameters. The host program can't be had; this holds only what the
 * project's code calls.
 */
package com.ibm.jac;

/**
 * An exception whose text is looked up by message id in a message catalog.
 */
public class LocalizedException extends Exception {

    private final String messageKey;

    private final String catalog;

    private final String defaultMessage;

    private final Object[] messageParameters;

    /**
     * Creates the exception.
     *
     * @param messageKey the message id
     * @param catalog the name of the ResourceBundle holding the text
     * @param defaultMessage the text used where the catalog has none
     * @param messageParameters the values for the text's {n} places
     */
    public LocalizedException(String messageKey, String catalog, String defaultMessage,
            Object[] messageParameters) {
        super(messageKey + " " + defaultMessage);
        this.messageKey = messageKey;
        this.catalog = catalog;
        this.defaultMessage = defaultMessage;
        this.messageParameters = messageParameters;
    }

    /**
     * Gets the message id.
     *
     * @return the message id
     */
    public String getMessageKey() {
        return messageKey;
    }

    /**
     * Gets the name of the catalog holding the text.
     *
     * @return the catalog's name
     */
    public String getMessageCatalog() {
        return catalog;
    }

    /**
     * Gets the text used where the catalog has none.
     *
     * @return the default text
     */
    public String getDefaultMessage() {
        return defaultMessage;
    }

    /**
     * Gets the values for the text's {n} places.
     *
     * @return the parameters
     */
    public Object[] getMessageParameters() {
        return messageParameters;
    }
}
