/*
 * Receives remote control status events coded by the int constants below. It also shows, prompts
 * and asks through message boxes, and asking returns an int answer.
 */
package net.quaritor.remotecontrol;

public interface RemoteControlEventListener {
    int START = 0;
    int UPDATE = 1;
    int ERROR = 2;
    int STOPPED = 3;
    int SOFT_RESET = 4;
    int HANDSHAKE_DONE = 5;

    void eventUpdate(int event, String text);

    void showMessageBox(int iid, String sTitle, String sMsg, int messageType);

    void promptMessageBox(int iid, String sTitle, String sMsg, int messageType);

    int askMessageBox(int iid, String sTitle, String sMsg, int messageType, boolean verify);
}
