/*
 * Stand-in for the host program (the compliance-scanning client that loads
 * collectors), which can't be had: it does the host's part for one collector run.
 */
package host;

import com.ibm.jac.Message;
import com.ibm.jacx.AbstractCollector;

/**
 * Runs a collector as the host does and prints what it returns.
 */
public class CollectorRunner {

    /**
     * Creates the collector named by the first argument, hands it the NAME=VALUE
     * arguments that follow (a name given twice has two values), starts and runs
     * it, and prints each returned message: its table, then its rows, one a line,
     * the values separated by tabs.
     *
     * @param args the collector's class name, then NAME=VALUE parameters
     * @throws Exception if the collector can't be created or started
     */
    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("usage: CollectorRunner COLLECTOR_CLASS [NAME=VALUE ...]");
            System.exit(2);
        }
        AbstractCollector collector = (AbstractCollector) Class.forName(args[0])
                .getDeclaredConstructor().newInstance();
        for (int i = 1; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            if (eq < 0) {
                System.err.println("not NAME=VALUE: " + args[i]);
                System.exit(2);
            }
            collector.addParameterValue(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        collector.start();
        Message[] messages = collector.executeV2();
        for (int i = 0; i < messages.length; i++) {
            System.out.println(messages[i].getTable());
            for (int j = 0; j < messages[i].getDataVector().size(); j++) {
                Object[] row = (Object[]) messages[i].getDataVector().elementAt(j);
                StringBuffer line = new StringBuffer();
                for (int k = 0; k < row.length; k++) {
                    line.append(k == 0 ? "" : "\t").append(row[k]);
                }
                System.out.println(line);
            }
        }
    }
}
