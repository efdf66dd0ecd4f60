package net.quaritor.mobicontrol.agent.startup;

/**
 * Components implementing this interface must be notified when the startup
 * animation has been completed.
 * 
 */
public interface AnimationCompletable {

    /**
     * Invoked when animation has finished executing.
     * 
     */
    void complete();
}
