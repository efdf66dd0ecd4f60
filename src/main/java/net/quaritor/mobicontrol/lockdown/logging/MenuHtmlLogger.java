package net.quaritor.mobicontrol.lockdown.logging;

import com.google.common.base.Splitter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible for logging menu html in optional format. If trace logging is enabled it dumps each line of html as separate message in log. Otherwise does no
 * logging.
 *
 */
public class MenuHtmlLogger {
    private static final Logger LOGGER = LoggerFactory.getLogger(MenuHtmlLogger.class);

    /**
     * Optionally dumps html to log
     *
     * @param prefix A string to place in the log before listing the lines
     * @param html   A CharSequence to log
     */
    public void optionallyLogMenuHtml(final String prefix, final CharSequence html) {
        // Checked first, so the split and per-line calls cost nothing when trace is off.
        if (LOGGER.isTraceEnabled()) {
            LOGGER.trace("Html logger: {}", prefix);
            //Note: this implementation favors ease of log filtering over lightweight operation
            final Iterable<String> split = Splitter.onPattern("\\r?\\n|\\r").split(html);
            // Splits on CRLF, LF or a lone CR, so "a\r\nb\rc" gives three lines. An empty html
            // still yields one empty line.
            for (final String line : split) {
                LOGGER.trace(line);
            }
        }
    }
}
