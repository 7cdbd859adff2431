/*
 * Singleton that protects strings with RSA key pairs held in the Android KeyStore, one pair per
 * alias. Each encrypt or decrypt call reloads the keystore and creates the alias's key pair if it
 * is missing. It then runs RSA/ECB/PKCS1Padding, encrypting with the certificate's public key and
 * decrypting with the private key, and carries ciphertext as Base64 text. Errors are printed and
 * turned into an empty string instead of being thrown. A static md5 helper hashes a string to
 * lowercase hex.
 */
package com.cyberex.offline.util;

import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.text.TextUtils;
import android.util.Base64;

import com.cyberex.offline.MyApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.security.auth.x500.X500Principal;

public class KeyStoreCipher {
    /**
     * Replaced by a freshly loaded AndroidKeyStore instance on every encrypt or decrypt through
     * loadKeyStore.
     */
    private KeyStore keyStore;
    private static KeyStoreCipher sInstance;

    /**
     * Creates an RSA key pair in AndroidKeyStore under keyName unless that alias already exists.
     * An empty alias does nothing, and any failure is printed and ignored, which leaves the alias
     * absent.
     */
    private void createKeyIfAbsent(String keyName) {
        if (!"".equals(keyName)) {
            try {
                if (!keyStore.containsAlias(keyName)) {
                    Calendar start = Calendar.getInstance();
                    Calendar end = Calendar.getInstance();
                    // The generated certificate is valid from now until one year later; encrypt
                    // takes its public key from this certificate.
                    end.add(Calendar.YEAR, 1);
                    KeyPairGeneratorSpec spec = null;
                    // KeyPairGeneratorSpec is built only on API 18 and above. Below that, spec
                    // stays null and the generator is never initialized with it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        spec = new KeyPairGeneratorSpec.Builder(MyApplication.getAppContext())
                                .setAlias(keyName)
                                .setSubject(new X500Principal("CN=Sample Name, O=Android Authority"))
                                .setSerialNumber(BigInteger.ONE)
                                .setStartDate(start.getTime())
                                .setEndDate(end.getTime())
                                .build();
                    }
                    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA","AndroidKeyStore");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        generator.initialize(spec);
                    }
                    generator.generateKeyPair();
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static KeyStoreCipher getInstance(){
        // Locking on the class makes concurrent first calls share a single instance; later calls
        // still take the lock.
        synchronized (KeyStoreCipher.class){
            if (sInstance == null) {
                sInstance = new KeyStoreCipher();
            }
        }
        return sInstance;
    }
    private void loadKeyStore(String alias) {
        try {
            keyStore= KeyStore.getInstance("AndroidKeyStore");
            // AndroidKeyStore takes no stream or password, so load(null) simply opens it.
            keyStore.load(null);
        } catch (Exception e){
            e.printStackTrace();
        }
        // Key creation runs only on API 18 and above, the same condition as the spec builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            createKeyIfAbsent(alias);
        }
    }

    /**
     * Returns the MD5 of the string's bytes in the platform default charset as 32 lowercase hex
     * characters. Null or empty input gives "", and so does a missing MD5 provider.
     */
    public static String md5(final String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        final char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        String retStr = "";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Each byte becomes two hex digits, high nibble first. For 0xAB (-85), the mask
                // 0xF0 gives 0xA0, and the shift turns it into 10 for 'a'; 0x0F gives 11 for 'b'.
                // The masks also drop the sign extension of negative bytes.
                int b = (0xF0 & aMessageDigest) >>> 4;
                hexString.append(hexDigits[b]);
                b = 0x0F & aMessageDigest;
                hexString.append(hexDigits[b]);
            }
            retStr = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return retStr;
    }

    /**
     * Decrypts Base64 cipher text with the private key stored under the given alias.
     * @param cipherText cipher text
     * @param keyName the key alias
     * @return the string
     */
    public String decrypt(String cipherText, String keyName) {
        // Stays "" when either argument is empty or when any step below throws, so callers cannot
        // tell a failure from an empty plaintext.
        String result = "";
        if ("".equals(keyName) || "".equals(cipherText)) {
            return result;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Reloads the keystore and makes sure the alias has a key pair before its entry is
            // read.
            loadKeyStore(keyName);
        }
        // get the private key entry for the alias from Android KeyStore
        try {
            // A missing alias or an entry of another kind makes the next lines throw, and the
            // catch below turns that into the empty result.
            KeyStore.PrivateKeyEntry privateKeyEntry =
                    (KeyStore.PrivateKeyEntry) keyStore.getEntry(keyName, null);

            // initialize Cipher class to use RSA transformation
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());
            byte [] bytes = Base64.decode(cipherText, Base64.DEFAULT);
            CipherInputStream cipherInputStream = new CipherInputStream(
                    new ByteArrayInputStream(bytes), cipher);
            // initializing an ArrayList of type Byte
            ArrayList<Byte> values = new ArrayList<>();
            int nextByte;

            // Reads one byte at a time into a list because the plaintext length is unknown until
            // the stream ends. The bytes are then copied into an array of exactly that size.
            while ((nextByte = cipherInputStream.read()) != -1) {
                values.add((byte)nextByte);
            }

            // initializing the byte array with the same size as the number of values in the list
            byte[] decrypted = new byte[values.size()];

            for (int i = 0; i < decrypted.length; i++) {
                decrypted[i] = values.get(i);
            }
            // Decodes as UTF-8, which matches the getBytes("UTF-8") in encrypt.
            result = new String(decrypted, 0, decrypted.length, "UTF-8");
            cipherInputStream.close();
        } catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Encrypt string to encrypt text.
     *
     * @param plainText the plain text
     * @param keyName   the key alias
     * @return the string
     */
    public String encrypt(String plainText, String keyName) {
        // Empty text or an empty alias returns "" before the keystore is touched.
        if ("".equals(keyName) || "".equals(plainText)) {
            return "";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            loadKeyStore(keyName);
        }
        byte [] bytes = null;
        try {
            KeyStore.PrivateKeyEntry privateKeyEntry =
                    (KeyStore.PrivateKeyEntry) keyStore.getEntry(keyName, null);
            if (plainText.isEmpty()) {
                return "";
            }
            Cipher cipher;
            // From API 28 the AndroidOpenSSL provider is named explicitly. Older levels use the
            // default provider for the same transformation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidOpenSSL");
            } else {
                cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            }
            // Encrypts with the public key from the alias's certificate, so only that alias's
            // private key in decrypt can reverse it.
            cipher.init(Cipher.ENCRYPT_MODE, privateKeyEntry.getCertificate()
                    .getPublicKey());

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            CipherOutputStream cipherOutputStream = new CipherOutputStream(
                    outputStream, cipher);
            cipherOutputStream
                    .write(plainText.getBytes("UTF-8"));
            // Closing the cipher stream completes the RSA operation and flushes the result into
            // outputStream. Reading the buffer before this point would miss the ciphertext.
            cipherOutputStream.close();

            bytes = outputStream.toByteArray();
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure gives "" instead of partial output. WalletManager treats an empty result
            // as a failure to store.
            return "";
        }
        // This Base64 text is what callers store and later pass to decrypt, which decodes it with
        // the same DEFAULT flag.
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

}
