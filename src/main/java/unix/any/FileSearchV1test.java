/*
 * Renames the inherited collector's tables and its output messages: names are computed once in the
 * constructor, getTables rebuilds each table under its new name with the stock columns, and
 * executeV2 applies the names by index to every message except those in ERROR_LOG.
 */
package unix.any;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

/**
 * Variant of <code>FileSearchV1</code> that reports into test tables: the
 * "_V" marker of each table name is replaced by "_T".
 */
public class FileSearchV1test extends FileSearchV1 {
	
	private String[] tableNames;
	
	private String modifyTableName(String theName) {
		// Only the last "_V" becomes "_T", e.g. "X_V2" gives idx 1 and yields "X_" + "T" + "2" =
		// "X_T2"; a name without "_V" has its first character replaced by "$".
		int idx = theName.lastIndexOf("_V");
		if (idx == -1) {
			return "$" + theName.substring(1);
		}
		else {
			StringBuffer sb = new StringBuffer();
			sb.append(theName.substring(0, idx + 1));
			sb.append("T");
			sb.append(theName.substring(idx + 2));
			return sb.toString();
		}
	}

	public FileSearchV1test() {
		super();
		CollectorV2.CollectorTable[] stockTables = super.getTables();
		tableNames = new String[stockTables.length];
		for (int i = 0; i < stockTables.length; i++) {
			tableNames[i] = modifyTableName(stockTables[i].getTableName());
		}
	}
	
	public CollectorV2.CollectorTable[] getTables() {
		CollectorV2.CollectorTable[] stockTables = super.getTables();
		CollectorV2.CollectorTable[] newTables = new CollectorV2.CollectorTable[stockTables.length];
		for (int i = 0; i < newTables.length; i++) {
			newTables[i] = new CollectorV2.CollectorTable(tableNames[i]);
			for (int j = 0; j < stockTables[i].getColumns().size(); j++) {
				newTables[i].addColumn((CollectorV2.CollectorTable.Column) stockTables[i].getColumns().get(j));
			}
		}
		return newTables;
	}
	
	public Message[] executeV2() {
		Message[] stockMessages = super.executeV2();
		for (int i = 0; i < stockMessages.length; i++) {
			if (!stockMessages[i].getTable().equals("ERROR_LOG")) {
				// Message i gets table name i, so this relies on messages following the same order
				// as getTables.
				stockMessages[i].setTable(tableNames[i]);
			}
		}
 		return stockMessages;
	}
}
