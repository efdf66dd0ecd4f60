/*
 * Declares the two operations that show or hide the agent's icon.
 */
package net.quaritor.mobicontrol.agent;

public interface AgentIconStateManager {
	void showAgentIcon();
	void hideAgentIcon();

}
