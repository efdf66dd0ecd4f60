/*
 * Checked exception that carries only a message string, passed to Exception.
 */
package net.quaritor.remotecontrol.exceptions;

public class RCException extends Exception
{
    private static final long serialVersionUID = 2556643808526053398L;
    
    public RCException( String message )
    {
        super( message );
    }
}
