/*
 * Unchecked exception whose message puts "Failed to parse rule: " before the rule text.
 */
package net.quaritor.mobicontrol.datacollection;

public class CollectedItemsParseException extends RuntimeException {


    public CollectedItemsParseException(final String rule, final Throwable e) {
        super("Failed to parse rule: " + rule, e);
    }

}
