package any.common;

import com.ibm.jac.LocalizedException;

/** The error a collector's helper code throws: a message id, the catalog
 *  holding its text, a default text and the text's parameters, so that a
 *  collector can report it like the framework's own exceptions.
 * */
public class CollectorException extends LocalizedException {

    /**
     * Creates the exception.
     *
     * @param messageKey the message id
     * @param catalog the name of the catalog holding the text
     * @param defaultMessage the text used where the catalog has none
     * @param params the values for the text's {n} places
     */
    public CollectorException(String messageKey, String catalog, String defaultMessage, Object[] params) {
        super(messageKey, catalog, defaultMessage, params);
    }
}
