/*
 * Downloads one file, or the matching files of a folder, from an FTP server into a local path,
 * following the download flow of BaseResourceManager. loadFileInformation opens a short-lived
 * connection to list the source path and record the summed size. doDownload then opens a fresh
 * connection and chooses folder mode when the local target is an existing directory, and file mode
 * otherwise. Folder mode enters the remote directory, filters files by a glob taken from the last
 * path segment, skips files that are already up to date unless overwriting, and can descend into
 * subfolders. The progress counters are shared by the retrieve methods and the stream listener and
 * are reset at the start of each batch.
 */
package net.quaritor.mobicontrol.resource;

import com.google.common.base.Optional;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.URI;
import java.net.URISyntaxException;

import net.quaritor.mobicontrol.hardware.FreeSpaceChecker;
import net.quaritor.mobicontrol.network.NetworkInfo;
import net.quaritor.mobicontrol.resource.exception.ConnectionResourceException;
import net.quaritor.mobicontrol.resource.exception.IOResourceException;
import net.quaritor.mobicontrol.resource.exception.IllegalAccessResourceException;
import net.quaritor.mobicontrol.resource.exception.MalformedURLResourceException;
import net.quaritor.mobicontrol.resource.exception.NotFoundResourceException;
import net.quaritor.mobicontrol.resource.exception.ResourceException;
import net.quaritor.mobicontrol.util.IOUtils;
import net.quaritor.mobicontrol.util.StringUtils;
import net.quaritor.mobicontrol.util.URIUtils;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPFileFilter;
import org.apache.commons.net.ftp.FTPFileFilters;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamEvent;
import org.apache.commons.net.io.CopyStreamListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FtpResourceManager extends BaseResourceManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(FtpResourceManager.class);

    private static final String HOME_DIR = "/";
    private static final String CURRENT_DIR = "./";
    private static final String SLASH = "/";
    /**
     * Used when the URI has no user-info part; with user info that has no colon, the password
     * becomes empty instead (see getPassword).
     */
    private static final String ANONYMOUS_USER = "anonymous";
    private static final String ANONYMOUS_PASSWORD = "anonymous@domain.com";
    /**
     * 60 * 1000 = 60000 milliseconds, passed to setDataTimeout.
     */
    private static final int MAX_WAITING_TIME = 60 * 1000;
    /**
     * 1024 * 100 = 102400 bytes, passed to setBufferSize after login.
     */
    private static final int BUFFER_SIZE = 1024 * 100;

    /**
     * Used only in folder mode; when set, subdirectories are walked with the same file mask.
     */
    private final boolean shouldDownloadRecursively;
    /**
     * In file mode, an existing local file is replaced; in folder mode, the size-and-timestamp
     * check is skipped.
     */
    private final boolean shouldOverwrite;

    /**
     * Summed size of the current batch, reset by each retrieve method before it sends
     * DOWNLOAD_START.
     */
    private long totalBytesToTransfer;

    /**
     * Bytes of the current batch from files whose transfer has already finished.
     */
    private long batchBytesTransferred;

    /**
     * Installed on the client before every retrieve. Only the three-argument overload reports
     * progress, as batch total and bytes done. Example: a batch of 300 and 200 byte files, 50
     * bytes into the second file, reports (500, 350).
     */
    private final CopyStreamListener copyStreamListener = new CopyStreamListener() {
        @Override
        public void bytesTransferred(CopyStreamEvent event) {
            LOGGER.debug("[dm][{}]Download total {} bytes. transfered {} bytes",
                    Thread.currentThread().getName(), event.getTotalBytesTransferred(), event.getBytesTransferred());
        }

        @Override
        public void bytesTransferred(long totalBytesTransferred,
                                     int bytesTransferred, long streamSize) {
            LOGGER.debug("[dm][{}]Download total {} bytes. transfered {} bytes",
                    Thread.currentThread().getName(), totalBytesTransferred, bytesTransferred);
                notifyProgress(ProgressState.DOWNLOAD_PROGRESS, totalBytesToTransfer, batchBytesTransferred + totalBytesTransferred);
        }
    };

    public FtpResourceManager(URI sourceURI, FreeSpaceChecker freeSpaceChecker, NetworkInfo networkInfo, boolean shouldDownloadRecursively, boolean shouldOverwrite) {
        super(sourceURI, freeSpaceChecker, networkInfo);
        this.shouldDownloadRecursively = shouldDownloadRecursively;
        this.shouldOverwrite = shouldOverwrite;
    }

    /**
     * Defaults to no recursion and no overwrite.
     */
    public FtpResourceManager(URI sourceURI, FreeSpaceChecker freeSpaceChecker, NetworkInfo networkInfo) {
        this(sourceURI, freeSpaceChecker, networkInfo, false, false);
    }

    /**
     * A path counts as present when listing it returns at least one entry; a null or empty listing
     * means not found.
     */
    private static boolean hasFileOnServer(FTPClient ftpClient, String path) throws IOException {
        FTPFile[] items = ftpClient.listFiles(path);
        return items != null && items.length > 0;
    }

    /**
     * Smoothly closes FTP client if it's a non-NULL and opened.
     */
    private static void disconnectClient(FTPClient client) {
        // Logout and disconnect are tried separately, so a failed logout still leads to a
        // disconnect.
        if (client != null && client.isConnected()) {
            try {
                client.logout();
            } catch (IOException e) {
                LOGGER.error("[dm] unable to log out client", e);
            }
            try {
                client.disconnect();
            } catch (IOException e) {
                LOGGER.error("[dm] unable to disconnect client", e);
            }
        }
    }

    /**
     * The listed sizes are summed and stored as the download size, which the base class free-space
     * check must exceed. Catch order matters: FileNotFoundException and ConnectException are
     * IOExceptions, so they must come before the general catch. A refused connection becomes
     * IOResourceException while the network is up, and ConnectionResourceException otherwise.
     */
    @Override
    protected void loadFileInformation(File remoteFile, int flags) throws ResourceException {
        try {
            final URI uri = URI.create(getSourceURI().toString());
            final FTPClient ftpClient = getFtpClient(uri);
            try {
                FTPFile[] items = ftpClient.listFiles(uri.getPath());

                long downloadSize = getFilesSize(items);
                setDownloadSize(downloadSize);
            } finally {
                disconnectClient(ftpClient);
            }
        } catch (FileNotFoundException e) {
            throw new NotFoundResourceException(e);
        } catch (ConnectException e) {
            if (isNetworkAvailable()) {
                throw new IOResourceException(e.getMessage(), e);
            }
            throw new ConnectionResourceException(e.getMessage(), e);
        } catch (IOException e) {
            throw new IOResourceException(e);
        }
    }

    /**
     * isDirectory is false for a path that does not exist yet, so a new target is always handled
     * as a single file.
     */
    @Override
    protected void doDownload(File localFile, int flags) throws ResourceException {
        final URI uri = URI.create(getSourceURI().toString());
        if (localFile.isDirectory()) {
            doDownloadFolder(uri, localFile);
        } else {
            doDownloadFile(uri, localFile);
        }
    }

    /**
     * The base class calls this before the network check; no setup is needed, because each method
     * here opens its own client.
     */
    @Override
    protected void beforeDownload(File localFile) {
        //Stub
    }

    /**
     * Called on success and on failure; nothing is held between calls, because each method closes
     * its client in finally.
     */
    @Override
    protected void afterDownload(File localFile) {
        //Stub
    }

    /**
     * Logs in with a URI built from uri and "/", but downloadAllFiles still walks the path of the
     * original uri. The client starts as null so the finally block can run even when connecting
     * fails.
     */
    private void doDownloadFolder(URI uri, File localFolder) throws ResourceException {
        FTPClient ftpClient = null;
        try {
            ftpClient = getFtpClient(URIUtils.fromURIAndPath(uri, HOME_DIR));
            long total = downloadAllFiles(ftpClient, uri, localFolder);
            LOGGER.debug("[dm]Download ends. Total {} files", total);
        } catch (FileNotFoundException e) {
            throw new NotFoundResourceException(localFolder.getPath(), e);
        } catch (ConnectException e) {
            if (isNetworkAvailable()) {
                throw new IOResourceException(e.getMessage(), e);
            }
            throw new ConnectionResourceException(e.getMessage(), e);
        } catch (IOException e) {
            throw new IOResourceException(localFolder.getPath(), e);
        } catch (URISyntaxException e) {
            throw new MalformedURLResourceException("incorrect path '/'", e);
        } finally {
            disconnectClient(ftpClient);
        }
    }

    /**
     * Checks that the remote path exists before touching the local file, so a missing source fails
     * with NotFoundResourceException. If the local file exists and overwrite is off, nothing is
     * fetched and no batch progress is sent.
     */
    public void doDownloadFile(URI uri, File localFile) throws ResourceException {
        LOGGER.debug("[dm][getFile] - localFile: '{}', exists?: {}, overwrite: {}",
                localFile.getPath(), localFile.exists(), shouldOverwrite);

        FTPClient ftpClient = getFtpClient(uri);
        try {
            String path = uri.getPath();
            if (!hasFileOnServer(ftpClient, path))
                throw new NotFoundResourceException(uri.getPath(), null);
            if (!localFile.exists() || shouldOverwrite) {
                LOGGER.debug("[dm][getFile] downloading from '{}' to '{}'", path, localFile.getPath());
                retrieveFile(ftpClient, uri, localFile);
            }
        } catch (FileNotFoundException e) {
            throw new NotFoundResourceException(localFile.getPath(), e);
        } catch (ConnectException e) {
            if (isNetworkAvailable()) {
                throw new IOResourceException(e.getMessage(), e);
            }
            throw new ConnectionResourceException(e.getMessage(), e);
        } catch (IOException e) {
            throw new IOResourceException(localFile.getPath(), e);
        } finally {
            disconnectClient(ftpClient);
        }
    }

    private long downloadAllFiles(FTPClient ftpClient, URI uri, File localFolder)
            throws ResourceException, IOException {
        createFoldersIfRequired(localFolder);

        String path = getPath(uri);
        File folder = getFolder(path);
        // Saved so that both exits restore it; the caller's loop over subfolders lists CURRENT_DIR
        // and depends on staying in its own directory.
        String currentDir = ftpClient.printWorkingDirectory();
        String dirToList = folder.getPath();
        // A directory that cannot be entered is skipped, with 0 files, rather than failing the
        // whole download.
        if (!ftpClient.changeWorkingDirectory(dirToList)) {
            LOGGER.error("[dm]Cannot enter directory [{}], skip..", dirToList);
            ftpClient.changeWorkingDirectory(currentDir);
            return 0;
        }
        String fileExpression = getFileMask(path);
        FTPFile[] files = ftpClient.listFiles(CURRENT_DIR, new GlobalFileExprFilter(fileExpression));

        // Each directory is its own progress batch, so a recursive download sends one
        // DOWNLOAD_START/END pair per folder.
        totalBytesToTransfer = getFilesSize(files);
        batchBytesTransferred = 0;
        notifyProgress(ProgressState.DOWNLOAD_START, Long.valueOf(totalBytesToTransfer));
        int total = 0;
        for (FTPFile remoteFile : files) {
            // Null when the remote name would resolve outside localFolder, for example "../x";
            // such entries are skipped.
            File currentFile = resolveLocalFile(localFolder, remoteFile.getName());
            if (currentFile == null) {
                LOGGER.error("[dm]Remote file name [{}] leads outside of [{}], skip..", remoteFile.getName(), localFolder.getPath());
                continue;
            }
            if (shouldOverwrite || !isAlreadyDownloaded(currentFile, remoteFile)) {
                retrieveFile(ftpClient, remoteFile, currentFile);
                total++;
            } else
                LOGGER.debug("[dm]Downloading file is present locally [{}]", currentFile.getPath());
        }
        notifyProgress(ProgressState.DOWNLOAD_END);
        if (shouldDownloadRecursively) {
            for (FTPFile remoteFolder : ftpClient.listFiles(CURRENT_DIR, FTPFileFilters.DIRECTORIES)) {
                File nextLocalFolder = resolveLocalFile(localFolder, remoteFolder.getName());
                if (nextLocalFolder == null) {
                    LOGGER.error("[dm]Remote folder name [{}] leads outside of [{}], skip..", remoteFolder.getName(), localFolder.getPath());
                    continue;
                }
                String nextPath = folder.getPath() + SLASH + remoteFolder.getName() + SLASH + fileExpression;
                try {
                    total += downloadAllFiles(ftpClient, URIUtils.fromURIAndPath(uri, nextPath), nextLocalFolder);
                } catch (URISyntaxException e) {
                    throw new MalformedURLResourceException("incorrect path " + nextPath, e);
                }
            }
        }
        ftpClient.changeWorkingDirectory(currentDir);
        return total;
    }

    /**
     * Lists the remote path so each entry can be compared with localFile. Before each fetch it
     * changes into the parent directory, because the by-name overload retrieves relative to the
     * working directory. An up-to-date file reports full progress instead.
     */
    private void retrieveFile(FTPClient ftpClient, URI uri, File localFile) throws IOException {
        final String remoteFilePath = getPath(uri);
        final FTPFile[] remoteFiles = ftpClient.listFiles(remoteFilePath);
        totalBytesToTransfer = getFilesSize(remoteFiles);
        batchBytesTransferred = 0;
        notifyProgress(ProgressState.DOWNLOAD_START, Long.valueOf(totalBytesToTransfer));
        for (final FTPFile remoteFile : remoteFiles) {
            if (isAlreadyDownloaded(localFile, remoteFile)) {
                notifyProgress(ProgressState.DOWNLOAD_PROGRESS, totalBytesToTransfer, totalBytesToTransfer);
            } else {
                ftpClient.changeWorkingDirectory(extractFTPPath(remoteFilePath));
                retrieveFile(ftpClient, remoteFile, localFile);
            }
        }
        notifyProgress(ProgressState.DOWNLOAD_END);
    }

    /**
     * Canonical paths resolve ".." and links before comparing. The separator added to the prefix
     * stops "/data/dl" from accepting "/data/dl2/x".
     */
    private static File resolveLocalFile(File localFolder, String name) throws IOException {
        File file = new File(localFolder, name);
        String base = localFolder.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return file.getCanonicalPath().startsWith(prefix) ? file : null;
    }

    /**
     * An empty array gives 0.
     */
    private static long getFilesSize(FTPFile[] files) {
        long totalFilesSize = 0;
        for (FTPFile file : files) {
            totalFilesSize += file.getSize();
        }
        return totalFilesSize;
    }

    /**
     * Opens (truncating) the local file and retrieves the entry by name from the current working
     * directory. On a failed reply the stream is closed before the local file is deleted, and an
     * IOException carrying the reply code is thrown. The batch counter grows by the file's size
     * only after success, so the listener's next batch sum starts at the right offset.
     */
    private void retrieveFile(FTPClient ftpClient, FTPFile remoteFile,
                              File currentFile) throws IOException {
        FileOutputStream fileOutputStream = null;
        try {

            LOGGER.debug("[dm] - Downloading remoteFile [{}]",
                    remoteFile.getName());
            fileOutputStream = new FileOutputStream(currentFile);
            ftpClient.setCopyStreamListener(copyStreamListener);
            if (!ftpClient.retrieveFile(remoteFile.getName(), fileOutputStream)) {
                IOUtils.closeQuietly(fileOutputStream);
                // an empty local file would pass as downloaded next time (doDownloadFile keeps an existing file)
                LOGGER.debug("[dm] remove failed local file: {}", currentFile.delete());
                throw new IOException("Server returns code[" + ftpClient.getReplyCode() + "]");
            }
            batchBytesTransferred += remoteFile.getSize();
        } finally {
            IOUtils.closeQuietly(fileOutputStream);
        }
    }

    /**
     * A path without a trailing slash names a file or mask, so its parent is used: "/pub/a.bin"
     * gives "/pub", while "/pub/" stays "/pub/".
     */
    private static File getFolder(String path) {
        File folder = new File(path);
        int length = path.length();
        if (length > 0 && path.charAt(length - 1) != SLASH.charAt(0))
            folder = folder.getParentFile();
        return folder;
    }

    /**
     * The last segment when the path does not end in a slash, else empty: "/pub/a.bin" gives
     * "a.bin", which the filter then matches literally.
     */
    private static String getFileMask(String path) {
        String res = "";
        File folder = new File(path);

        int length = path.length();
        if (length > 0 && path.charAt(length - 1) != SLASH.charAt(0))
            res = folder.getName();
        return res;
    }

    private static String getPath(URI uri) {
        String path = uri.getPath();
        return StringUtils.isEmpty(path) ? SLASH : path;
    }

    /**
     * A file is up to date when the lengths match and the remote timestamp is not later than the
     * local modification time. Example: both 1000 bytes, remote 10:00, local 10:05, gives true;
     * 1000 against 999 bytes gives false.
     */
    private static boolean isAlreadyDownloaded(File currentFile, FTPFile remoteFile) {
        if (currentFile.exists()) {
            long localLen = currentFile.length();
            long remoteLen = remoteFile.getSize();
            long remoteMod = remoteFile.getTimestamp().getTimeInMillis();
            long localMod = currentFile.lastModified();
            if (localLen == remoteLen && remoteMod <= localMod)
                return true;
        }
        return false;
    }

    /**
     * Splits on the platform separator (escaped on Windows, where it is a regex backslash) and
     * rebuilds the path from the root, one level at a time, skipping empty parts. An existing
     * non-directory or a failed mkdir stops it with IllegalAccessResourceException.
     */
    private static void createFoldersIfRequired(File folder) throws ResourceException {
        String[] folders = folder.getPath().split((File.separatorChar == '\\') ? "\\\\" : File.separator);

        File creationPoint = new File(File.separator);
        for (String nextFolderName : folders) {
            if (StringUtils.isEmpty(nextFolderName))
                continue;
            creationPoint = new File(creationPoint, nextFolderName);
            if (creationPoint.exists()) {
                if (!creationPoint.isDirectory()) {
                    throw new IllegalAccessResourceException(creationPoint.getPath(), null);
                }
            } else {
                if (!creationPoint.mkdir()) {
                    throw new IllegalAccessResourceException(folder.getPath(), null);
                }
            }
        }
    }

    /**
     * "user:pw" gives "user"; without user info, the anonymous name is used.
     */
    private static String getUserName(URI uri) {
        return Optional.fromNullable(uri.getUserInfo()).isPresent() ? uri.getUserInfo().split(":")[0] : ANONYMOUS_USER;
    }

    /**
     * Splits at the first colon only: "user:p:w" gives "p:w", and "user" alone gives an empty
     * password.
     */
    private static String getPassword(URI uri) {
        String password = ANONYMOUS_PASSWORD;
        if (Optional.fromNullable(uri.getUserInfo()).isPresent()) {
            if (uri.getUserInfo().contains(":")) {
                password = uri.getUserInfo().substring(uri.getUserInfo().indexOf(':') + 1);
            } else {
                password = "";
            }
        }
        return password;
    }

    /**
     * Opens an FTP client logged in to the host of the given URI, set to binary file type.
     */
    protected FTPClient getFtpClient(URI uri) throws ResourceException {
        // getPort is -1 when the URI has no port, so connect(host) uses the default FTP port. The
        // reply code is checked after setBufferSize, which sends no command, so it still reflects
        // the login. The rejection is a ResourceException rather than an IOException, so it passes
        // through the catch untouched. Binary type copies bytes without line-ending changes.
        FTPClient res = new FTPClient();
        String host = uri.getHost();
        final int port = uri.getPort();
        String username = getUserName(uri);
        String password = getPassword(uri);
        try {
            if (port > 0)
                res.connect(host, port);
            else
                res.connect(host);

            res.setDataTimeout(MAX_WAITING_TIME);
            res.enterLocalPassiveMode();
            res.login(username, password);
            res.setBufferSize(BUFFER_SIZE);

            int replyCode = res.getReplyCode();
            if (!FTPReply.isPositiveCompletion(replyCode)) {
                res.disconnect();
                throw new IllegalAccessResourceException("Server returns code[" + replyCode + "]", null);
            }
            res.setFileType(FTP.BINARY_FILE_TYPE);

        } catch (IOException e) {
            disconnectClient(res);
            throw new IOResourceException(uri.getPath(), e);
        }
        return res;
    }

    /**
     * Keeps the trailing slash: "/pub/a.bin" gives "/pub/"; a path with no slash is returned
     * whole.
     */
    private static String extractFTPPath(String path) {
        int lastSlash = path.lastIndexOf('/');
        if (lastSlash == -1) {
            return path;
        }
        return path.substring(0, lastSlash + 1);
    }

    /**
     * Accepts only regular, non-null entries whose whole name matches, because String.matches
     * anchors both ends: "*.txt" matches "a.txt" but not "a.txt.bak".
     */
    private static class GlobalFileExprFilter implements FTPFileFilter {
        private final String pattern;

        GlobalFileExprFilter(String globExpr) {
            // Turns the glob into a regex: '.' and other regex characters are escaped, '?' matches
            // one character, and '*' matches any run. An empty mask matches everything.
            String res = globExpr.replaceAll("[\\\\.\\[\\]{}()+^$|]", "\\\\$0").replaceAll("\\?", ".").replaceAll("\\*", ".*");
            pattern = StringUtils.isEmpty(res) ? ".*" : res;
        }

        @Override
        public boolean accept(FTPFile ftpFile) {
            return ftpFile != null && ftpFile.isFile() && ftpFile.getName().matches(pattern);
        }
    }


}
