package net.quaritor.comm;

import java.io.File;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.SettingsStorageSection;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.FileUtils;

/**
 * Class that represents file in the file system together with file attributes
 */
public class FileInfo {

	/**
	 * File attribute constants
	 */
	public static final int	FILE_ATTRIBUTE_INVALID = -1;
	
	/**
	 * Single-bit flags so they combine with |; for example NORMAL | DIRECTORY | READONLY = 128 +
	 * 16 + 1 = 145.
	 */
	public static final int	FILE_ATTRIBUTE_READONLY = 1;
	public static final int	FILE_ATTRIBUTE_HIDDEN = 2;
	public static final int	FILE_ATTRIBUTE_SYSTEM = 4;
	public static final int	FILE_ATTRIBUTE_DIRECTORY = 16;
	public static final int	FILE_ATTRIBUTE_NORMAL = 128;
	public static final int	FILE_ATTRIBUTE_TEMPORARY = 256;	
	
	/**
	 * Constant to indicate 'file has (or may have) children'
	 */
	public static final int	FILE_ATTRIBUTE_HAS_CHILDREN = 0x00800000;
	
	// File attributes key names
	private final static String FILE_ATTRIBUTE_KEY = "attr";
	/**
	 * Stored key names; writeToSettings and readFromSettings must use the same strings, including
	 * the literal "mt".
	 */
	private final static String FILE_SIZE_KEY = "size";
	private final static String FILE_CREATION_TIME_KEY = "ct";
	

	// Minimal number in the filetime difference to still consider the files equal
	private final static int MIN_FILETIME_DIFF = 2000;
	
	// The actual file which is represented by the FileInfo object
	private final File file;
	
	// The name of the file
	private final String fileName; 
	
	// The path of the file
	private final String filePath;
	
	// The file attributes
	private int fileAttr;
	
	// The size of the file
	private long fileSize;
	
	// The modification time of the file
	private long modificationTime;
	
	// the creation time of the file
	private long fileCreationTime;

	/**
	 * CTOR initializes object with full file name
	 * @param fullFileName the name including file path
	 */
	public FileInfo(String fullFileName) {
		file = new File(fullFileName); 
		
		fileName = file.getName();
		filePath = FileUtils.addTrailingPathSeparator(file.getParent());	
	}
	
	/**
	 * CTOR initialize object with file object ptr
	 * @param file
	 */
	public FileInfo(File file) {
		this.file = file;
		
		fileName = file.getName();
		filePath = FileUtils.addTrailingPathSeparator(file.getParent());
	}
	
	/** 
	 * CTOR initializes object with pre-defined values
	 * @param fullFileName
	 * @param fileAttr
	 * @param fileSize
	 * @param modifiedTime
	 * @param createdTime
	 */
	public FileInfo(String fullFileName, int fileAttr, long fileSize, long modifiedTime, long createdTime) {
		
		file = new File(fullFileName);

		fileName = file.getName();
		// Unlike the other constructors, the parent path is stored without adding a trailing
		// separator.
		filePath = file.getParent();
		
		this.fileAttr = fileAttr;
		this.fileSize = fileSize;
		this.modificationTime = modifiedTime;
		this.fileCreationTime = createdTime;
	}	
	
	@Override
	public int hashCode() {
		// The long size is OR'ed in and then cast, so only its low 32 bits reach the hash; for
		// example, name hash 0, attr 128 and size 5 give 133.
		return (int)(fileName.hashCode() | fileAttr | fileSize);
	}
	
	@Override
	public boolean equals(Object object) {
		// Equality is defined by the same fields that feed hashCode: name, attributes and size.
		if (!(object instanceof FileInfo)) {
			return false;
		}
		FileInfo other = (FileInfo) object;
		return fileName.equals(other.fileName) && fileAttr == other.fileAttr && fileSize == other.fileSize;
	}
	
	@Override
	public String toString() {
		return String.format("FileInfo:[%s] size[%d] attr[%d] mod[%d]", fileName, fileSize, fileAttr,
				                                                           this.getModificationTime());
	}
	
	/**
	 * Fills the attributes, size and times of the FileInfo from the file
	 * @param settingsStorage
	 */
	protected void fill(final SettingsStorage settingsStorage) {
		
		// Start as INVALID so a missing file reports no attributes; size and times keep whatever
		// they held before.
		this.fileAttr = FILE_ATTRIBUTE_INVALID;
		
		if (file.exists()) {
			// java.io.File exposes no creation time, so the creation time is set to the
			// modification time read here.
			this.fileCreationTime = this.modificationTime = FileUtils.readModificationTime(file, settingsStorage);
			this.fileSize = file.length();

			// Every existing file gets NORMAL; READONLY and DIRECTORY bits are added on top.
			this.fileAttr = FILE_ATTRIBUTE_NORMAL;
			if (!file.canWrite()) {
				this.fileAttr |= FILE_ATTRIBUTE_READONLY;
			}

			if (file.isDirectory()) {
				this.fileAttr |= FILE_ATTRIBUTE_DIRECTORY;
			}
		}
	}	
	
	/**
	 * Get file size
	 * @return the file size
	 */
	public long getFileSize() {
		return fileSize;
	}
	

	/**
	 * Get file name from the file object
	 * @return file name
	 */
	public String getFileName() {
		 return fileName;
	}
	
	/**
	 * Indicates if the file info represents a folder (true) or a regular (false) file
	 * @return true if folder info, false otherwise
	 */
	public boolean isDirectory() {
		// The INVALID check must come first: -1 has every bit set, so the DIRECTORY test alone
		// would report a missing file as a folder.
		return fileAttr != FILE_ATTRIBUTE_INVALID && (fileAttr & FILE_ATTRIBUTE_DIRECTORY) != 0;
	}

	public String getFileNameAndPath() {
		 return FileUtils.addTrailingPathSeparator(filePath) + fileName;
	}
	
	/**
	 * Compare the file sizes and modification times to determine if contents have changed. Timestamps may differ
	 * slightly, so this method performs a broad stroke comparison of file size and last mod. time.
	 * @param srcFile
	 * @return
	 */
	public boolean compare(FileInfo srcFile) {
		
		// Sizes must match exactly and modification times must differ by less than 2000 ms; for
		// example, 1000 and 2999 match, but 1000 and 3000 do not.
		long timeDiff = srcFile.getModificationTime() - this.getModificationTime();
		
		return srcFile.getFileSize() - fileSize == 0 && Math.abs(timeDiff) < MIN_FILETIME_DIFF;
	}

	/**
	 * Writes the file information as settings section.
	 * @param settingsStorage a pointer to settings storage 
	 */
	public void writeToSettings(SettingsStorage settingsStorage, String name) {
		// The section is named by the decimal hash code of name; readFromSettings and
		// deleteSection derive it the same way and must stay in step.
		SettingsStorageSection settingsStorageSection = settingsStorage.getSection(String.valueOf(name.hashCode()));
	
		settingsStorageSection.put(FILE_ATTRIBUTE_KEY, StorageValue.fromInt(fileAttr));
		settingsStorageSection.put(FILE_SIZE_KEY, StorageValue.fromLong(fileSize));
		settingsStorageSection.put("mt", StorageValue.fromLong(modificationTime));
		settingsStorageSection.put(FILE_CREATION_TIME_KEY, StorageValue.fromLong(fileCreationTime));
		
		// Changes made to the section are stored only when it is handed back here.
		settingsStorage.setSection(settingsStorageSection);
	}

	/**
	 * Reads the FileInfo from the settings storage for specific setting group.
	 * @param settingsStorage a pointer to settings storage 
	 * @param name the name that identified the row that contains file info,
	 */
	public static FileInfo readFromSettings(SettingsStorage settingsStorage, String name) {
		
		SettingsStorageSection settingsStorageSection = settingsStorage.getSection(String.valueOf(name.hashCode()));

		// Missing values fall back to INVALID attributes and zero size and times, the same state
		// that clear() produces.
		int fileAttr = settingsStorageSection.get(FILE_ATTRIBUTE_KEY).getInteger().or(FILE_ATTRIBUTE_INVALID);
		long fileSize = settingsStorageSection.get(FILE_SIZE_KEY).getLong().or(0L);
		long modifiedTime = settingsStorageSection.get("mt").getLong().or(0L);
		long createdTime = settingsStorageSection.get(FILE_CREATION_TIME_KEY).getLong().or(0L);

		// The stored name becomes the file path, so getFile() only points at the real file when a
		// full path was used as the name.
		FileInfo fileInfo = new FileInfo(name);
		
		fileInfo.fileAttr = fileAttr;
		
		fileInfo.fileCreationTime = createdTime;
		fileInfo.modificationTime = modifiedTime;
		
		fileInfo.fileSize = fileSize;
		
		return fileInfo;
	}
	
	
	/**
	 * Gets a FileInfo from file name.
	 * @param fileNameAndPath the full file path and name
	 * @param settingsStorage the settings storage
	 * @return a FileInfo object with the applicable data from the file 
	 */
	public static FileInfo getFileInfo(String fileNameAndPath, SettingsStorage settingsStorage) {
		FileInfo fileInfo = new FileInfo(fileNameAndPath);
		fileInfo.fill(settingsStorage);
		return fileInfo;
	}
	
	/**
	 * Resets to the state of a missing file: INVALID attributes and zero size and times.
	 */
	public void clear(){
		fileAttr = FileInfo.FILE_ATTRIBUTE_INVALID;
		modificationTime = 0;
		fileSize = 0;
		fileCreationTime = 0;
	}

	public File getFile() {
		return file;
	}

	public boolean isFileExists(){
		return file.exists();
	}

	public int getAttributes(){
		return fileAttr;
	}

	public long getModificationTime() {
		return modificationTime;
	}

	public long getCreationTime() {
		return fileCreationTime;
	}

	public void setFileSize(final long fileSize) {
		this.fileSize = fileSize; 
	}
    public static void deleteSection(SettingsStorage settingsStorage, String name) {
        settingsStorage.deleteSection(String.valueOf(name.hashCode()));
    }
}
