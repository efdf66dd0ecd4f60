/*
 * Macro filesync that returns the localized system string for the file sync event log entry,
 * fetched through StringRetriever on each call.
 */
package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.strings.StringRetriever;
import net.quaritor.mobicontrol.strings.SystemString;

public class FileSyncMacro extends MacroItem
{
	private final StringRetriever stringRetriever;

    @Inject
	public FileSyncMacro(final StringRetriever stringRetriever)
	{
        super("filesync");
		this.stringRetriever = stringRetriever;
	}

	@Override
	public String getValue()
	{
		return stringRetriever.getSystemString(SystemString.EVENTLOG_FILESYNC);
	}

}
