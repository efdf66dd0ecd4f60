package net.quaritor.mobicontrol.lockdown.kiosk;

/**
 * The scheme is passed in even though each handler owns a single scheme, so a handler may ignore
 * it.
 */
public interface WebResourceRequestHandler {

    /**
     * Invoked when webview tries to fetch the url of type of this handler. Each handler requires unique scheme to setup webview client with. The function wil be called only
     * for the scheme the handler is assigned to.
     *
     * @param scheme       url scheme that triggered callback
     * @param specificPart specific part of the url
     * @return a response content to return the web view.
     * @throws WebResourceRequestException interrupts request to the url
     */
    String handleWebResourceRequest(String scheme, String specificPart) throws WebResourceRequestException;

}
