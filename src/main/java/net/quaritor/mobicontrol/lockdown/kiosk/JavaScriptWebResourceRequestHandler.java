/*
 * Serves web view requests for the "mcscript" URL scheme by running the URL's specific part as
 * JavaScript and returning the script's description as the response body.
 */
package net.quaritor.mobicontrol.lockdown.kiosk;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.script.JavaScriptExecutor;
import net.quaritor.mobicontrol.script.ScriptResult;

public class JavaScriptWebResourceRequestHandler implements WebResourceRequestHandler {

    /**
     * Scheme this handler is registered for; only URLs of this scheme reach
     * handleWebResourceRequest.
     */
    public static final String SCHEME = "mcscript";
    private static final int ERROR_STATUS_CODE = 500;
    private static final String ERROR_REASON_PHRASE = "Internal Server Error";
    private final JavaScriptExecutor javaScriptExecutor;

    @Inject
    public JavaScriptWebResourceRequestHandler(final JavaScriptExecutor javaScriptExecutor) {
        this.javaScriptExecutor = javaScriptExecutor;
    }

    @Override
    public String handleWebResourceRequest(final String scheme, final String specificPart) throws WebResourceRequestException {

        final ScriptResult result = javaScriptExecutor.execute(specificPart);

        // On failure the same description becomes the error message, and the request ends with
        // status 500 instead of returning content.
        if (!result.isSuccessful()) {
            throw new WebResourceRequestException(result.getDescription(), ERROR_STATUS_CODE, ERROR_REASON_PHRASE);
        }

        return result.getDescription();
    }
}
