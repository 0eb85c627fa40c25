package unix.any;

import java.util.ListResourceBundle;

public class FileSearchV1Messages extends ListResourceBundle {

	private static final String COPYRIGHT = "Northwind Confidential OCO Source Materials 5724-F82 (C) Copyright Northwind Ltd. 2003, 2004 The source code for this program is not published or otherwise divested of its trade secrets, irrespective of what has been deposited with the U.S. Copyright Office.";

	/**
	 * Must equal this class's fully qualified name, since ResourceBundle.getBundle locates the
	 * bundle by that name.
	 */
	public static final String CLASS_NAME = "unix.any.FileSearchV1Messages";

	/**
	 * Each key must match one of the constants below. Each message text repeats its own ID, so the
	 * ID appears in the displayed text.
	 */
	private static final Object[][] contents_ = {

			/**
			 * This is the description for the component function.
			 */
			{ "description", 			
				"Description: Searches a file for a string and returns the name of the file and the lines with the matching string.\n" +
				"If the search string occurs on more than one line in the file, each occurrence is returned in a separate row.\n" +
				"Command: /bin/sed\n" +
				"Default Parameters:\n" + 
				"Parameter Name:\n" +  
				"IGNORECASE Default Value: 1(true)\n" + 
				"COMMENT_DELIM Default Value: none\n" + 
				"LINE_CONT_DELIM Default Value: none"},

			/**
			 * We use trailing 'E' in the message ID to depict it as an error type of message.
			 */
			{ "HCVUA0070E", "HCVUA0070E The LINE_CONT_DELIM and COMMENT_DELIM parameters must "+
			"have different values."},
		
	
			/**
			 * We use trailing 'E' in the message ID to depict it as an error type of message.
			 */
			{ "HCVUA0071E", "HCVUA0071E The FILENAME and SEARCHSTRING parameters must have the same number of values."},
	};

	/**
	 * These constants must stay identical to the keys in contents_, or lookups fail with
	 * MissingResourceException.
	 */
	public static final String description = "description";

	public static final String HCVUA0070E = "HCVUA0070E";

	public static final String HCVUA0071E = "HCVUA0071E";

	/**
	 * ListResourceBundle reads this array on first lookup and caches it as a map.
	 */
	public Object[][] getContents() {
		return contents_;
	}

}
