/*
 * Keeps one in-memory map from alias to secret key, shared by a KeyStore service and an AES
 * KeyGenerator service that install registers with the JVM under the name AndroidKeyStore. A key
 * generated with a KeyGenParameterSpec is stored under that spec's alias, so a later
 * KeyStore.getInstance("AndroidKeyStore") lookup finds it. The provider maps each service to a
 * nested class by name, and the JCA creates instances of those classes itself. The generator must
 * be initialised with a spec before it generates. Nothing is written anywhere, and keys stay until
 * they are deleted or the JVM ends.
 */
package app.testing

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

/**
 * Test helper: the "AndroidKeyStore" JCA provider, which Robolectric lacks, kept in memory, so
 * that EncryptedSharedPreferences (its MasterKey and Tink's keyset key) work in tests. Keys are
 * plain AES keys made by the platform's own provider.
 */
object FakeAndroidKeyStore {
    /**
     * Every Store and every AesGenerator reads and writes this one map, so keys outlive each
     * KeyStore instance that is loaded.
     */
    private val keys = ConcurrentHashMap<String, Key>()

    fun install() {
        // A second call adds nothing while a provider of this name is registered, so there is only
        // ever one registration.
        if (Security.getProvider(NAME) == null) Security.addProvider(AndroidKeyStoreProvider())
    }

    /**
     * Used both as the provider's name and as the key store type that callers ask for.
     */
    private const val NAME = "AndroidKeyStore"

    class AndroidKeyStoreProvider : Provider(NAME, "1.0", "in-memory Android Keystore for tests") {
        init {
            // The JCA finds services by "Type.Algorithm" keys whose values are class names it
            // loads and instantiates.
            put("KeyStore.$NAME", Store::class.java.name)
            put("KeyGenerator.AES", AesGenerator::class.java.name)
        }
    }

    class Store : KeyStoreSpi() {
        /**
         * The password is ignored, and an unknown alias gives null.
         */
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        /**
         * Only secret keys are held, so there are never certificates or chains.
         */
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        /**
         * Reports the time of the call, not a stored creation time.
         */
        override fun engineGetCreationDate(alias: String) = Date()
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            keys[alias] = key
        }
        /**
         * Only Key objects can be stored; raw encoded bytes and certificates are refused.
         */
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) =
            throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
        override fun engineDeleteEntry(alias: String) {
            keys.remove(alias)
        }
        /**
         * Enumerates the map's live key set.
         */
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys)
        override fun engineContainsAlias(alias: String) = keys.containsKey(alias)
        override fun engineSize() = keys.size
        override fun engineIsKeyEntry(alias: String) = keys.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineStore(stream: OutputStream?, password: CharArray?) = Unit
        /**
         * Loading ignores the stream and password, so the keys already in the map stay.
         */
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
        /**
         * Wraps the stored key in a SecretKeyEntry; protParam is ignored.
         */
        override fun engineGetEntry(alias: String, protParam: KeyStore.ProtectionParameter?): KeyStore.Entry? =
            (keys[alias] as SecretKey?)?.let { KeyStore.SecretKeyEntry(it) }
    }

    class AesGenerator : KeyGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null
        private var random = SecureRandom()

        override fun engineInit(random: SecureRandom) {
            // The spec is left as it was, so generating still needs a spec-based init first.
            this.random = random
        }

        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
            // Any parameter type other than KeyGenParameterSpec throws ClassCastException here.
            spec = params as KeyGenParameterSpec
            // A null random keeps the current source.
            random?.let { this.random = it }
        }

        /**
         * Size-only init is refused because the alias that the key is stored under comes only from
         * the spec.
         */
        override fun engineInit(keysize: Int, random: SecureRandom) = throw UnsupportedOperationException()

        override fun engineGenerateKey(): SecretKey {
            // Precondition: engineInit with a spec has run, otherwise this throws.
            val spec = spec!!
            // With a spec size of 128 the key has 16 random bytes; an unset size of zero or less
            // gives 256 bits, which is 32 bytes.
            val size = if (spec.keySize > 0) spec.keySize else 256
            val key = SecretKeySpec(ByteArray(size / 8).also { random.nextBytes(it) }, "AES")
            // Storing under the spec's alias is what lets the Store return the generated key.
            keys[spec.keystoreAlias] = key
            return key
        }
    }
}
