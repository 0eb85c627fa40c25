package any.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

/** This class reads a stream to its end on a thread of its own, so that
 *  a process writing much to it can't block while its other stream is read.
 * */
public class StreamSucker extends Thread {

    private static Logger log = Logger.getLogger(StreamSucker.class);

    private BufferedReader reader;
    private String prefix;

    /**
     * Creates a daemon thread that reads the reader to its end.
     *
     * @param reader the stream to read
     * @param prefix the text that each logged line starts with
     */
    private StreamSucker(BufferedReader reader, String prefix) {
        this.reader = reader;
        this.prefix = prefix;
        setDaemon(true);
    }

    /**
     * Reads the process's error stream to its end on a thread of its own,
     * logging each line with the prefix.
     *
     * @param process the process whose error stream is read
     * @param prefix the text that each logged line starts with
     */
    public static void eatErrorStream(Process process, String prefix) {
        new StreamSucker(new BufferedReader(new InputStreamReader(process.getErrorStream())), prefix).start();
    }

    /**
     * Reads and logs each line until the stream ends, then closes it.
     */
    public void run() {
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                log.debug(prefix + line);
            }
        }
        catch (IOException ex) {
            log.debug("Error stream closed: " + ex.toString());
        }
        finally {
            try {
                reader.close();
            }
            catch (IOException ex) {
            }
        }
    }
}
