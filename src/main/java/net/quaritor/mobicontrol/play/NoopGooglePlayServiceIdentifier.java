/*
 * Implementation whose getGsfId returns an empty string on every call.
 */
package net.quaritor.mobicontrol.play;

public class NoopGooglePlayServiceIdentifier implements GooglePlayServicesIdentifier
{
    @Override
    public String getGsfId()
    {
        return "";
    }
}
