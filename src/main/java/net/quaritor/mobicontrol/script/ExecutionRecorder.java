package net.quaritor.mobicontrol.script;

/**
 * Keeps the position reached in a script, so that a run that was cut short resumes after the last
 * command it started.
 */
public interface ExecutionRecorder {
    /**
     * 1-based position of the last command started; 0 when nothing is recorded.
     */
    int getPosition();

    void writePosition(int position);

    /**
     * Forgets the recorded position once the script has finished.
     */
    void resetRecord();
}
