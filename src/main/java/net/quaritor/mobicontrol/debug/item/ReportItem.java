package net.quaritor.mobicontrol.debug.item;

import java.util.List;

import net.quaritor.mobicontrol.environment.Environment;

/**
 * An abstract class, which should implement one of the debug report item.
 *
 */
public abstract class ReportItem {

    /**
     * This is false until setPartial is called. The getter is package-private, so only this
     * package reads it.
     */
    private boolean isPartial;

	/**
	 * Creates the items of this report.
	 * <p>
	 * Note: Will not be called on the device UI thread.
	 * <p>
	 * List of items should be always relative to the getOutputFolder(), or we have to use absolute path.
	 */
	public abstract void create();

	/**
	 * Returns the files which should be included in the debug result.
	 * Note: Will not be called on the device UI thread.
	 *
	 * @return list of file paths that needs to be included in the debug result.
	 */
	public abstract List<String> getFilePaths();

	/**
	 * Cleanup the files created.
	 * Note: Will not be called on the device UI thread.
	 */
	public abstract void cleanup();

	/**
	 * Categorize the repot item with a valid value, with the given category
	 * constants.
	 * <p>
	 * Category for one report item will be always the same.
	 *
	 * @return report item category.
	 */
	public abstract String getCategory();

	boolean isPartial() {
	    return isPartial;
    }

	/**
	 * Sets the {@link #isPartial} value.
	 */
	public void setPartial(boolean partial) {
        isPartial = partial;
    }

    /**
     * Will return the folder which is going to be used for putting the report data.
     *
     * @return the folder or folder and filename which will be used for storing the data.
     */
    protected String getOutputFolder(Environment environment){
        return environment.getAppDataTmpFolder();
    }
}
