/*
 * Keeps named WireGuard configurations encrypted and stored through McUtils file calls, along with
 * a newline-separated index file "wg_vpn_config_list" that lists the stored names. Each save
 * encrypts the config text with EncryptedFile into a local file under filesDir, copies it out
 * through a McUtils file descriptor and then adds the name to the index. Each load copies the
 * stored file back into a local file, then decrypts and parses it. Public operations hold one
 * mutex and first replay any interrupted save, so they run one at a time and see a repaired store.
 * A save writes a "~"-prefixed copy before replacing the real entry, so restoreFromTempFiles can
 * finish or drop that entry after a crash.
 */
package net.quaritor.vpn.config

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties

import androidx.security.crypto.EncryptedFile
import androidx.security.crypto.MasterKey

import com.wireguard.config.ConfigImpl

import dagger.hilt.android.qualifiers.ApplicationContext

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.charset.StandardCharsets

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

import net.quaritor.vpn.util.DispatcherProvider
import net.quaritor.vpn.util.LoggableMutex
import net.quaritor.vpn.util.McUtils
import net.quaritor.vpn.util.logMutex

import org.slf4j.Logger
import org.slf4j.LoggerFactory

@Singleton
class SecureMCFileConfigStore @Inject constructor(
    @param:ApplicationContext
    private val context: Context,
    dispatchers: DispatcherProvider
) :
    ConfigStore {
    private val logger: Logger = LoggerFactory.getLogger(javaClass)
    private val VPN_CONFIG_STORE_MASTER_KEY_ALIAS = "VPN_CONFIG_STORE_MASTER_KEY"
    /**
     * limitedParallelism(1) keeps this scope's work on one IO thread at a time, and SupervisorJob
     * keeps a failed child from cancelling the scope.
     */
    private val scope = CoroutineScope(dispatchers.io().limitedParallelism(1) + SupervisorJob())

    // synchronizes access to file operations in doLoad etc.
    private val mutex = LoggableMutex("SecureStoreLock")

    /**
     * Built on first use inside doLoad or doSave, so keystore work happens only when a file is
     * actually encrypted or decrypted.
     */
    private val masterKey: MasterKey by lazy { makeMasterKey() }

    init {
        logger.info("init")
        // Recovery runs in the background so construction does not block. It takes the same mutex,
        // so a public call made meanwhile runs either before or after it, and every public call
        // except clean repeats the recovery anyway.
        scope.launch {
            mutex.withLock {
                try {
                    restoreFromTempFiles()
                } catch (e: Exception) {
                    logger.error("init. Can not restore from temp files.", e)
                }
            }
        }
    }

    /**
     * Each index entry that starts with "~" is loaded and used to rewrite its real entry. Example:
     * the index "vpn\n~vpn\n" means a save of "vpn" stopped early, so "~vpn" is decrypted, "vpn"
     * is deleted and saved again, and then "~vpn" is removed. An unreadable temp copy is dropped
     * and the real entry is left as it was. A failed rewrite keeps the temp copy so the next call
     * retries.
     */
    private /* require mutex */ fun restoreFromTempFiles() {
        logger.logMutex(mutex)
        logger.debug("restoreFromTempFiles")
        doEnumerate().filter { it.startsWith("~") }.forEach { tmpName ->
            val name = tmpName.removePrefix("~")
            logger.debug("restoreFromTempFiles tmpName:$tmpName name:$name")
            val configImpl = try {
                doLoad(tmpName)
            } catch (e: Exception) {
                logger.error("restoreFromTempFiles. Can not read '$tmpName'. Discarding temp file.", e)
                deleteTempFile(tmpName)
                return@forEach
            }
            try {
                doDelete(name)
                doSave(name, configImpl)
            } catch (e: Exception) {
                logger.error("restoreFromTempFiles. Can not restore '$name' from '$tmpName'. Keeping temp file.", e)
                return@forEach
            }
            deleteTempFile(tmpName)
        }
    }

    /**
     * Errors are logged rather than thrown, so one failed delete does not stop recovery of the
     * other entries.
     */
    private fun deleteTempFile(tmpName: String) {
        try {
            doDelete(tmpName)
        } catch (e: Exception) {
            logger.error("restoreFromTempFiles. Can not delete temp file '$tmpName'.", e)
        }
    }

    override suspend fun create(name: String, config: ConfigImpl): ConfigImpl? {
        logger.debug("Creating configuration for tunnel $name ${config.toLogString()}")
        return save(name, config)
    }

    /**
     * Builds a 256-bit AES-GCM key with no padding under a fixed alias, so later runs find the
     * same keystore key. The key is StrongBox-backed only on API 28+ devices that report the
     * StrongBox feature.
     */
    private fun makeMasterKey(): MasterKey {
        logger.debug("makeMasterKey")
        val keyGenParameterSpec = KeyGenParameterSpec.Builder(
            VPN_CONFIG_STORE_MASTER_KEY_ALIAS,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
        )
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(256).apply {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && context.packageManager.hasSystemFeature(PackageManager.FEATURE_STRONGBOX_KEYSTORE)) {
                    setIsStrongBoxBacked(true)
                }
            }.build()

        return MasterKey.Builder(context, VPN_CONFIG_STORE_MASTER_KEY_ALIAS)
            .setKeyGenParameterSpec(keyGenParameterSpec).build()
    }

    /**
     * A null descriptor becomes an IllegalStateException, so the catch blocks of save and the
     * recovery see the failure instead of a silent skip.
     */
    private /* require mutex */ fun copyFileToMC(file: File, toMCFileName : String) {
        logger.logMutex(mutex)
        logger.debug("copyFileToMC from:${file.name} toMCFileName:$toMCFileName")
        val mcFile = McUtils.getFilePathMc(context, toMCFileName)
        McUtils.openFileUsingMc(context, mcFile, "w")?.use { parcelFileDescriptor ->
            logger.debug("copyFileToMC parcelFileDescriptor: $parcelFileDescriptor")
            FileInputStream(file).use {
                FileOutputStream(parcelFileDescriptor.fileDescriptor).use { outputStream ->
                    it.copyTo(outputStream)
                    outputStream.flush()
                }
            }
        } ?: throw IllegalStateException("MC agent returned null")
    }

    /**
     * Returns the local copy, which the caller must delete. Example: for "vpn", doLoad passes
     * "vpn.conf" and "vpn.conf.tmp", and because fileFor appends ".conf", the local file is
     * "vpn.conf.tmp.conf".
     */
    private fun copyFileFromMC(fromMCFileName: String, name: String) : File {
        logger.logMutex(mutex)
        logger.debug("copyFileFromMC fromMCFileName:$fromMCFileName to:$name")
        val mcFile = McUtils.getFilePathMc(context, fromMCFileName)
        return McUtils.openFileUsingMc(context, mcFile, "r")?.use {
            val f = fileFor(name)
            FileInputStream(it.fileDescriptor).use { inputStream ->
                FileOutputStream(f).use { outputStream ->
                    inputStream.copyTo(outputStream)
                }
            }
            f
        } ?: throw IllegalStateException("MC agent returned null")
    }

    /**
     * Recovery runs first because a pending "~name" copy left in the index would otherwise
     * recreate the name after this delete.
     */
    override suspend fun delete(name: String) {
        mutex.withLock {
            logger.debug("delete")
            restoreFromTempFiles()
            doDelete(name)
        }
    }

    /**
     * The name leaves the index before the stored file is deleted, so if the file delete fails,
     * the name is still no longer enumerated.
     */
    private fun doDelete(name: String) {
        logger.logMutex(mutex)
        logger.debug("doDelete name:$name")
        deleteNameFromList(name)
        McUtils.deleteFileUsingMc(context, McUtils.getFilePathMc(context, getConfigFileName(name)))
        logger.debug("doDelete return")
    }

    /**
     * Only IOException is turned into an empty set. An IllegalStateException from a null
     * descriptor reaches the caller.
     */
    override suspend fun enumerate() : Set<String> = mutex.withLock {
        logger.debug("enumerate")
        try {
            restoreFromTempFiles()
            doEnumerate()
        } catch (e: IOException) {
            logger.error("Can not enumerate configs.", e)
            setOf()
        }
    }

    private /* require mutex */ fun doEnumerate() : Set<String> {
        logger.logMutex(mutex)
        logger.debug("doEnumerate")
        var mcConfigList = ""
        McUtils.openFileUsingMc(
            context,
            McUtils.getFilePathMc(context, "wg_vpn_config_list"),
            "rw"
        )?.use {
                logger.debug("doEnumerate parcelFileDescriptor:$it")
                mcConfigList = FileInputStream(it.fileDescriptor).use { inputStream ->
                    inputStream.bufferedReader().readText()
                }
                logger.debug("doEnumerate mcConfigList:$mcConfigList")
        } ?: run {
                logger.error("doEnumerate MC agent returned null")
                throw IllegalStateException("MC agent returned null")
            }

        // every entry ends with "\n", so the last split part is the empty remainder
        return mcConfigList.split("\n").toMutableList().apply {
            // Example: "a\nb\n" splits into [a, b, ""] and yields {a, b}. An empty index splits
            // into [""] and yields an empty set.
            removeAt(size - 1)
        }.toSet()
    }

    private fun fileFor(name: String): File {
        return File(context.filesDir, "$name.conf")
    }

    private fun getConfigFileName(name: String) : String = "$name.conf"

    private fun getTempLocalConfigFileName(name: String) : String = "$name.conf.tmp"

    /**
     * Any failure, including a name that is not stored, is logged and returns null.
     */
    override suspend fun load(name: String): ConfigImpl? = mutex.withLock {
        logger.debug("load name:$name")
        try {
            restoreFromTempFiles()
            doLoad(name)
        } catch(e: Exception) {
            logger.error("Error when loading.", e)
            null
        }
    }

    /**
     * The return inside use closes the decrypting stream, and then the finally block removes the
     * local ciphertext copy, whether parsing succeeds or throws.
     */
    private /* require mutex */ fun doLoad(name: String) : ConfigImpl {
        logger.logMutex(mutex)
        logger.debug("doLoad name:$name")
        val tmpFile = copyFileFromMC(getConfigFileName(name), getTempLocalConfigFileName(name))
        try {
            val file =
                EncryptedFile.Builder(
                    context,
                    tmpFile,
                    masterKey,
                    EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB
                ).build()

            file.openFileInput().use {
                logger.debug("doLoad before ConfigImpl.parse(inputStream)")
                return ConfigImpl.parse(it)
            }
        } finally {
            tmpFile.delete()
        }
    }

    /**
     * The order is: write "~name", replace "name", remove "~name". If the process stops after the
     * temp copy is saved, the index still lists "~name", and the next recovery completes the
     * replacement. Deleting "~name" first clears a stale copy kept by an earlier failed recovery.
     * Returns the config on success and null on any exception.
     */
    override suspend fun save(name: String, config: ConfigImpl): ConfigImpl? = mutex.withLock {
        logger.debug("save $name")
        try {
            restoreFromTempFiles()
            val tmpName = "~$name"
            doDelete(tmpName)
            doSave(tmpName, config)
            doDelete(name)
            val result = doSave(name, config)
            doDelete(tmpName)
            result
        } catch (e: Exception) {
            logger.error("Error when saving config.", e)
            null
        }
    }

    /**
     * The ciphertext is staged locally as name plus ".conf.tmp.conf" and copied out as name plus
     * ".conf". The local file is deleted whether the steps succeed or throw.
     */
    private /* require mutex */ fun doSave(name: String, config: ConfigImpl): ConfigImpl {
        logger.logMutex(mutex)
        logger.debug("doSave name:$name")
        val tmpFile = fileFor(getTempLocalConfigFileName(name))
        if(tmpFile.exists()) {
            tmpFile.delete()
        }
        tmpFile.createNewFile()
        try {
            val file =
                EncryptedFile.Builder(
                    context,
                    tmpFile,
                    masterKey,
                    EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB
                ).build()

            // EncryptedFile.openFileOutput refuses to write to a file that already exists, so the
            // empty file created above is removed before writing.
            if (tmpFile.exists()) {
                tmpFile.delete()
            }

            file.openFileOutput().use {
                // The stored form is the wg-quick text from toWgQuickExtString, which doLoad reads
                // back through ConfigImpl.parse.
                it.write(config.toWgQuickExtString().toByteArray(StandardCharsets.UTF_8))
                it.flush()
            }

            copyFileToMC(
                tmpFile,
                getConfigFileName(name)
            )
            // The name is listed only after the copy succeeds, so an exception before this point
            // leaves the index unchanged.
            addNameToList(name)
        } finally {
            tmpFile.delete()
        }
        return config
    }

    /**
     * Reads the index line by line and writes it back only when the name is absent, appending the
     * name with a trailing newline. When the name is already there, the file is left untouched, so
     * repeated saves do not add a second entry for it.
     */
    private fun addNameToList(name: String) {
        logger.logMutex(mutex)
        logger.debug("addNameToList name:$name")
        var contains = false
        var mcConfigList = ""
        val mcFile = McUtils.getFilePathMc(context, "wg_vpn_config_list")
        McUtils.openFileUsingMc(
            context,
            mcFile,
            "rw"
        )?.use { parcelFileDescriptor ->
            FileInputStream(parcelFileDescriptor.fileDescriptor).bufferedReader().useLines {
                it.forEach {
                    logger.debug("addNameToList line:$it")
                    if (it == name) {
                        contains = true
                    } else {
                        mcConfigList += "$it\n"
                    }

                }
            }
        } ?: throw IllegalStateException("addNameToList MC agent returned null")
        logger.debug("addNameToList mcConfigList:$mcConfigList")
        if (!contains) {
            mcConfigList += "$name\n"
            logger.debug("addNameToList now contains '$name' mcConfigList:$mcConfigList")
            McUtils.openFileUsingMc(
                context,
                mcFile,
                "w"
            )?.use {
                FileOutputStream(it.fileDescriptor).bufferedWriter().use {
                    it.write(mcConfigList)
                    it.flush()
                }
            } ?: throw IllegalStateException("addNameToList MC agent returned null")
        }
    }

    /**
     * Drops every line equal to the name. Only if at least one matched does it delete the index
     * and write the remaining lines back, each ending in a newline as doEnumerate expects.
     * Example: "a\nb\n" with the name "a" becomes "b\n".
     */
    private fun deleteNameFromList(name: String) {
        logger.logMutex(mutex)
        logger.debug("deleteNameFromList name:$name")
        var mcConfigList = ""
        var rewrite = false
        val mcFile = McUtils.getFilePathMc(context, "wg_vpn_config_list")
        McUtils.openFileUsingMc(
            context,
            mcFile,
            "rw"
        )?.use {
            FileInputStream(it.fileDescriptor).bufferedReader().useLines {
                it.forEach {
                    if (it == name) {
                        // skip
                        rewrite = true
                    } else {
                        mcConfigList += "$it\n"
                    }
                }
            }
        } ?: throw IllegalStateException("MC agent returned null")
        logger.debug("deleteNameFromList mcConfigList:$mcConfigList rewrite:$rewrite")
        if (rewrite) {
            McUtils.deleteFileUsingMc(
                context,
                McUtils.getFilePathMc(context, "wg_vpn_config_list")
            )
            McUtils.openFileUsingMc(context, mcFile, "w")?.use {
                FileOutputStream(it.fileDescriptor).bufferedWriter().use {
                    it.write(mcConfigList)
                    it.flush()
                }
            } ?: throw IllegalStateException("MC agent returned null")
        }
    }

    /**
     * Deletes every listed name, "~" entries included, without running recovery first. The first
     * exception stops the loop and is only logged.
     */
    override suspend fun clean() = mutex.withLock {
        logger.debug("clean")
        try {
            doEnumerate().forEach {
                logger.debug("clean $it")
                doDelete(it)
            }
        } catch(e: Exception) {
            logger.error("Error when cleaning.", e)
        }
    }
}
