/*
 * Registers a JCA provider named AndroidKeyStore, so code that opens that keystore and generates
 * AES keys through it runs on the JVM. The keystore and the key generator share one static map. A
 * generated key is stored under the alias from its KeyGenParameterSpec, and the keystore reads
 * keys from that same map. Keys live only in memory for the life of the JVM, so they carry over
 * between tests in the same process. Certificate entries are not kept.
 */
package net.quaritor.vpn.host

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStore
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/** The device's "AndroidKeyStore" (absent on the JVM): AES keys kept in memory by alias. */
class FakeAndroidKeyStore : Provider("AndroidKeyStore", 1.0, "in-memory AndroidKeyStore for tests") {
    init {
        // Maps the service names to the nested classes by class name. The JCA creates them by
        // reflection, which needs public classes with no-argument constructors.
        put("KeyStore.AndroidKeyStore", Store::class.java.name)
        put("KeyGenerator.AES", Generator::class.java.name)
    }

    class Store : KeyStoreSpi() {
        /**
         * The password is ignored, and every stored entry counts as a key entry.
         */
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        override fun engineContainsAlias(alias: String) = keys.containsKey(alias)
        override fun engineIsKeyEntry(alias: String) = keys.containsKey(alias)
        override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys)
        override fun engineSize() = keys.size
        /**
         * Loading and storing do nothing, so KeyStore.load succeeds and the contents are only what
         * the map holds.
         */
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
        override fun engineLoad(param: KeyStore.LoadStoreParameter?) = Unit
        override fun engineStore(stream: OutputStream?, password: CharArray?) = Unit
        /**
         * No certificates are kept, so chain, certificate and creation-date lookups return null.
         */
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCreationDate(alias: String): Date? = null
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) { keys[alias] = key }
        /**
         * Encoded-key and certificate entries throw. Only Key objects can be set.
         */
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) = throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
    }

    class Generator : KeyGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null
        override fun engineInit(random: SecureRandom?) = Unit
        /**
         * Only a KeyGenParameterSpec is accepted, and its alias decides where the generated key is
         * stored.
         */
        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) { spec = params as KeyGenParameterSpec }
        override fun engineInit(keysize: Int, random: SecureRandom?) = Unit
        override fun engineGenerateKey(): SecretKey {
            // Key size comes from the spec when positive, otherwise 256 bits. For example, a
            // 128-bit spec gives a 16-byte key.
            val bits = spec?.keySize?.takeIf { it > 0 } ?: 256
            val key = SecretKeySpec(ByteArray(bits / 8).also { SecureRandom().nextBytes(it) }, "AES")
            // Without a spec the key is returned but not stored, so the keystore cannot find it
            // later.
            spec?.let { keys[it.keystoreAlias] = key }
            return key
        }
    }

    companion object {
        /**
         * Shared by every Store and Generator instance. A concurrent map, because keys may be
         * created and read from different threads.
         */
        private val keys = ConcurrentHashMap<String, Key>()

        fun install() {
            // Adds the provider at most once per JVM. An existing provider with that name is left
            // in place.
            if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(FakeAndroidKeyStore())
        }
    }
}
