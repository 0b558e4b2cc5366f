// Stand-in for the maker's xsf library (not served by any registry): debug trace of method spans.
package xsf.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogManager {

	private static final Logger logger = LoggerFactory.getLogger(LogManager.class);

	public static void begin(Object owner, String method) {
		logger.debug("begin {}.{}", owner.getClass().getSimpleName(), method);
	}

	public static void end(Object owner, String method) {
		logger.debug("end {}.{}", owner.getClass().getSimpleName(), method);
	}
}
