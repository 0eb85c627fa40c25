/*
 * Stand-in for the host framework's base collector (com.ibm.jacx.AbstractCollector).
 * The compliance-scanning host that loads collectors can't be had; this holds the
 * parameters the host hands in, sets up log4j, and builds the ERROR_LOG messages
 * that collectors return, with only the members that the project's code calls.
 */
package com.ibm.jacx;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.JACException;
import com.ibm.jac.LocalizedException;
import com.ibm.jac.Message;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Base class of collectors: parameters, logging and error messages.
 */
public abstract class AbstractCollector implements CollectorV2 {

    /**
     * The table that error messages are returned for.
     */
    private static final String ERROR_TABLE = "ERROR_LOG";

    private static final String[] ERROR_HEADERS = { "MESSAGE_ID", "MESSAGE_TEXT" };

    private static final Logger log = Logger.getLogger(AbstractCollector.class);

    private static boolean log4jConfigured = false;

    /**
     * True until initLog4j() has run for this collector.
     */
    protected boolean isNotInitialized = true;

    /**
     * The values the host handed in, a Vector of String for each parameter name.
     */
    private final Hashtable parameters = new Hashtable();

    /**
     * Starts the collector: sets up logging.
     *
     * @throws JACException if the collector can't start
     */
    public void start() throws JACException {
        if (isNotInitialized) {
            initLog4j();
        }
    }

    /**
     * Sets up log4j once for the process, writing to standard error so that the
     * rows on standard output stay clean.
     */
    protected void initLog4j() {
        if (!log4jConfigured) {
            Logger root = Logger.getRootLogger();
            root.addAppender(new ConsoleAppender(new PatternLayout("%-5p %c - %m%n"),
                    ConsoleAppender.SYSTEM_ERR));
            root.setLevel(Level.INFO);
            log4jConfigured = true;
        }
        isNotInitialized = false;
    }

    /**
     * Hands the collector one more value for a parameter, as the host does.
     *
     * @param name the parameter's name
     * @param value the value
     */
    public void addParameterValue(String name, String value) {
        Vector values = (Vector) parameters.get(name);
        if (values == null) {
            values = new Vector();
            parameters.put(name, values);
        }
        values.addElement(value);
    }

    /**
     * Gets the values handed in for a parameter.
     *
     * @param name the parameter's name
     * @return a new Vector of the values, empty when none were handed in
     */
    protected Vector getParameterValues(String name) {
        Vector values = (Vector) parameters.get(name);
        return values == null ? new Vector() : new Vector(values);
    }

    /**
     * Builds an error message from a catalog entry.
     *
     * @param messageId the message id
     * @param catalog the name of the ResourceBundle holding the text
     * @param defaultText the text used where the catalog is not found or lacks the id
     * @param params the values for the text's {n} places
     * @return a message for table ERROR_LOG whose row holds the id and the text
     */
    protected Message errorMessage(String messageId, String catalog, String defaultText,
            Object[] params) {
        String text = defaultText;
        if (catalog != null) {
            try {
                text = ResourceBundle.getBundle(catalog).getString(messageId);
            } catch (MissingResourceException e) {
                log.debug("No text for " + messageId + " in " + catalog);
            }
        }
        if (params != null) {
            text = MessageFormat.format(text, params);
        }
        Message message = new Message(ERROR_TABLE);
        message.getDataVector().addElement(ERROR_HEADERS);
        message.getDataVector().addElement(new Object[] { messageId, text });
        return message;
    }

    /**
     * Builds an error message from a catalog entry that takes no parameters.
     *
     * @param messageId the message id
     * @param catalog the name of the ResourceBundle holding the text
     * @param defaultText the text used where the catalog is not found or lacks the id
     * @return a message for table ERROR_LOG whose row holds the id and the text
     */
    protected Message errorMessage(String messageId, String catalog, String defaultText) {
        return errorMessage(messageId, catalog, defaultText, null);
    }

    /**
     * Builds an error message from a text that has no message id.
     *
     * @param text the text
     * @return a message for table ERROR_LOG whose row holds no id and the text
     */
    protected Message errorMessage(String text) {
        return errorMessage(null, null, text, null);
    }

    /**
     * Builds an error message from a localized exception.
     *
     * @param e the exception
     * @return a message for table ERROR_LOG whose row holds the id and the text
     */
    protected Message errorMessage(LocalizedException e) {
        return errorMessage(e.getMessageKey(), e.getMessageCatalog(), e.getDefaultMessage(),
                e.getMessageParameters());
    }

    /**
     * Logs a message that the collector reports to the host.
     *
     * @param messageId the message id
     * @param catalog the name of the catalog holding the text
     * @param text the text, its parameters filled in
     * @param params the text's parameters
     */
    protected void logMessage(String messageId, String catalog, String text, Object[] params) {
        log.info(messageId + " " + text);
    }

    /**
     * Traces the entry into a method.
     *
     * @param source the object whose method it is
     * @param methodName the method's name
     */
    protected void entry(Object source, String methodName) {
        log.debug(source.getClass().getName() + "." + methodName + " entry");
    }

    /**
     * Traces the exit from a method.
     *
     * @param source the object whose method it is
     * @param methodName the method's name
     */
    protected void exit(Object source, String methodName) {
        log.debug(source.getClass().getName() + "." + methodName + " exit");
    }

    /**
     * Traces an exception caught in a method.
     *
     * @param t the exception
     * @param source the object whose method caught it
     * @param methodName the method's name
     */
    protected void stackTrace(Throwable t, Object source, String methodName) {
        log.debug(source.getClass().getName() + "." + methodName + " caught", t);
    }
}
