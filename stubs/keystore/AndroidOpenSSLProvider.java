/*
 * Stands in for the "AndroidOpenSSL" JCA provider of an Android device (Conscrypt under its
 * platform name), which the Robolectric host lacks. For the host only: stubs/keystore.security
 * installs it in the JVM; app code never starts it. Its one cipher, RSA/ECB/PKCS1Padding, is the
 * JDK's SunJCE cipher.
 */
package keystore;

import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public class AndroidOpenSSLProvider extends Provider {
    public AndroidOpenSSLProvider() {
        super("AndroidOpenSSL", "1.0", "Host stand-in for Android's AndroidOpenSSL provider");
        // Only this cipher is registered, so asking this stub for any other algorithm (digests,
        // signatures, other ciphers) fails with NoSuchAlgorithmException, unlike Android's
        // AndroidOpenSSL provider, which offers many services.
        put("Cipher.RSA/ECB/PKCS1Padding", RsaCipherSpi.class.getName());
    }

    /** Hands every call to the JDK's RSA/ECB/PKCS1Padding cipher. */
    public static class RsaCipherSpi extends CipherSpi {
        private final Cipher cipher;

        public RsaCipherSpi() throws GeneralSecurityException {
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
        }

        @Override
        protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
            // Mode NONE is refused here, while Android's RSA cipher in this provider accepts both
            // NONE and ECB.
            if (!"ECB".equalsIgnoreCase(mode)) {
                throw new NoSuchAlgorithmException("only ECB: " + mode);
            }
        }

        @Override
        protected void engineSetPadding(String padding) throws NoSuchPaddingException {
            if (!"PKCS1Padding".equalsIgnoreCase(padding)) {
                throw new NoSuchPaddingException("only PKCS1Padding: " + padding);
            }
        }

        @Override
        protected int engineGetBlockSize() {
            return cipher.getBlockSize();
        }

        @Override
        protected int engineGetOutputSize(int inputLen) {
            return cipher.getOutputSize(inputLen);
        }

        @Override
        protected byte[] engineGetIV() {
            return cipher.getIV();
        }

        @Override
        protected AlgorithmParameters engineGetParameters() {
            return cipher.getParameters();
        }

        @Override
        protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
            cipher.init(opmode, key, random);
        }

        @Override
        protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidKeyException, InvalidAlgorithmParameterException {
            cipher.init(opmode, key, params, random);
        }

        @Override
        protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
                throws InvalidKeyException, InvalidAlgorithmParameterException {
            cipher.init(opmode, key, params, random);
        }

        @Override
        protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
            return cipher.update(input, inputOffset, inputLen);
        }

        @Override
        protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output,
                                   int outputOffset) throws ShortBufferException {
            return cipher.update(input, inputOffset, inputLen, output, outputOffset);
        }

        @Override
        protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
                throws IllegalBlockSizeException, BadPaddingException {
            // JCA passes no input for a doFinal() without data; the public Cipher methods refuse null.
            if (input == null) {
                return cipher.doFinal();
            }
            return cipher.doFinal(input, inputOffset, inputLen);
        }

        @Override
        protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output,
                                    int outputOffset)
                throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
            if (input == null) {
                return cipher.doFinal(output, outputOffset);
            }
            return cipher.doFinal(input, inputOffset, inputLen, output, outputOffset);
        }
    }
}
