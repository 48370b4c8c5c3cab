/*
 * Configures log4j from the properties file named by the first argument, then logs each line read
 * from standard input at INFO until input ends.
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class LogLines {

	public static void main(final String[] args) throws Exception {
		PropertyConfigurator.configure(args[0]);
		final Logger logger = Logger.getLogger(LogLines.class);
		final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null)
			logger.info(line);
	}
}
