/*
 * Stands in for the native signing library signing_tool (Filecoin keys, addresses and message
 * signing), which no registry serves. Only the static members the app calls are here; the work is
 * done by web3j (BIP39, BIP32, secp256k1) and BouncyCastle (BLAKE2b, base32, hex).
 */
package signing_tool;

import org.bouncycastle.crypto.digests.Blake2bDigest;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Base32;
import org.bouncycastle.util.encoders.Hex;
import org.json.JSONException;
import org.json.JSONObject;
import org.web3j.crypto.Bip32ECKeyPair;
import org.web3j.crypto.ECKeyPair;
import org.web3j.crypto.MnemonicUtils;
import org.web3j.crypto.Sign;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Locale;

public class Signing_tool {
    /** CIDv1 prefix of a dag-cbor block hashed with blake2b-256: version, codec, multihash code, length. */
    private static final byte[] CID_PREFIX = {0x01, 0x71, (byte) 0xa0, (byte) 0xe4, 0x02, 0x20};

    /**
     * @return a new 12-word BIP39 English mnemonic made from 128 bits of fresh entropy
     */
    public static String generateMnemonic() {
        byte[] entropy = new byte[16];
        new SecureRandom().nextBytes(entropy);
        return MnemonicUtils.generateMnemonic(entropy);
    }

    /**
     * Derives the key at m/44'/coinType'/account'/change/index from the BIP39 seed of the mnemonic
     * (empty passphrase).
     *
     * @return the 32-byte private key as lower-case hex
     * @throws IllegalArgumentException if the mnemonic is not valid BIP39 (word, count or checksum)
     */
    public static String getPrivateKeyFromMnemonic(String mnemonic, long coinType, long account,
                                                   long change, long index) {
        if (!MnemonicUtils.validateMnemonic(mnemonic)) {
            throw new IllegalArgumentException("invalid mnemonic");
        }
        int[] path = {
                44 | Bip32ECKeyPair.HARDENED_BIT,
                (int) coinType | Bip32ECKeyPair.HARDENED_BIT,
                (int) account | Bip32ECKeyPair.HARDENED_BIT,
                (int) change,
                (int) index};
        Bip32ECKeyPair master = Bip32ECKeyPair.generateKeyPair(MnemonicUtils.generateSeed(mnemonic, ""));
        BigInteger key = Bip32ECKeyPair.deriveKeyPair(master, path).getPrivateKey();
        return Hex.toHexString(BigIntegers.asUnsignedByteArray(32, key));
    }

    /**
     * @return the uncompressed public key (65 bytes, starting 04) as lower-case hex
     * @throws IllegalArgumentException on a type other than secp256k1 or a bad key
     */
    public static String getPublicKeyFromPrivateKey(String privateKeyHex, String type) {
        checkType(type);
        return Hex.toHexString(Sign.publicPointFromPrivate(privateKey(privateKeyHex)).getEncoded(false));
    }

    /**
     * @return the Filecoin secp256k1 address, "f1" and the base32 of the BLAKE2b-160 of the public
     *         key followed by its checksum
     * @throws IllegalArgumentException on a type other than secp256k1 or a bad public key
     */
    public static String getFilAddrFromPublicKey(String publicKeyHex, String type) {
        checkType(type);
        byte[] publicKey = Hex.decodeStrict(publicKeyHex);
        if (publicKey.length != 65 || publicKey[0] != 0x04) {
            throw new IllegalArgumentException("not an uncompressed secp256k1 public key");
        }
        byte[] payload = blake2b(publicKey, 160);
        String encoded = Base32.toBase32String(concat(payload, checksum(1, payload)));
        return "f1" + encoded.replace("=", "").toLowerCase(Locale.ROOT);
    }

    /** @return standard base64 with padding, "" for null */
    public static String base64Encode(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        return Base64.getEncoder().encodeToString(bytes);
    }

    /** @return the decoded bytes, empty for null or bad input */
    public static byte[] base64Decode(String text) {
        try {
            return Base64.getDecoder().decode(text);
        } catch (Exception e) {
            return new byte[0];
        }
    }

    /** @return the bytes of the hex text (either case), empty for null or bad input */
    public static byte[] hexStringToByte(String hex) {
        try {
            return Hex.decodeStrict(hex);
        } catch (Exception e) {
            return new byte[0];
        }
    }

    /** @return the UTF-8 text the hex stands for, "" for null or bad input */
    public static String hexStringToString(String hex) {
        return new String(hexStringToByte(hex), StandardCharsets.UTF_8);
    }

    /** @return the lower-case hex of the UTF-8 bytes of the text, "" for null */
    public static String stringToHexString(String text) {
        if (text == null) {
            return "";
        }
        return bytesToHexString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** @return the lower-case hex of the bytes, "" for null */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        return Hex.toHexString(bytes);
    }

    /**
     * Signs a Filecoin message given as JSON (Version, To, From, Nonce, Value, GasLimit, GasFeeCap,
     * GasPremium, Method, Params). The message's CBOR form gives its CID, and the BLAKE2b-256 of
     * the CID bytes is signed with secp256k1.
     *
     * @return base64 of r (32) || s (32) || recovery id (1), or "" on any failure
     */
    public static String fileCoinMessageSign(String privateKeyHex, String messageJson) {
        try {
            ECKeyPair keyPair = ECKeyPair.create(privateKey(privateKeyHex));
            byte[] cid = concat(CID_PREFIX, blake2b(messageCbor(new JSONObject(messageJson)), 256));
            Sign.SignatureData signature = Sign.signMessage(blake2b(cid, 256), keyPair, false);
            byte[] recoveryId = {(byte) (signature.getV()[0] - 27)};
            return base64Encode(concat(concat(signature.getR(), signature.getS()), recoveryId));
        } catch (Exception e) {
            return "";
        }
    }

    /** The message as a 10-element CBOR array, in the field order Filecoin serializes. */
    private static byte[] messageCbor(JSONObject message) throws JSONException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        cborHead(out, 4, 10);
        cborHead(out, 0, message.getLong("Version"));
        cborBytes(out, addressBytes(message.getString("To")));
        cborBytes(out, addressBytes(message.getString("From")));
        cborHead(out, 0, message.getLong("Nonce"));
        cborBytes(out, bigIntBytes(message.getString("Value")));
        long gasLimit = message.getLong("GasLimit");
        if (gasLimit >= 0) {
            cborHead(out, 0, gasLimit);
        } else {
            cborHead(out, 1, -1 - gasLimit);
        }
        cborBytes(out, bigIntBytes(message.getString("GasFeeCap")));
        cborBytes(out, bigIntBytes(message.getString("GasPremium")));
        cborHead(out, 0, message.getLong("Method"));
        cborBytes(out, Base64.getDecoder().decode(message.optString("Params")));
        return out.toByteArray();
    }

    /**
     * The binary form of an address string: the protocol byte, then the actor id as an unsigned
     * LEB128 varint (protocol 0) or the base32 payload without its checksum (protocols 1 to 3).
     */
    private static byte[] addressBytes(String address) {
        char network = address.charAt(0);
        int protocol = address.charAt(1) - '0';
        if (network != 'f' && network != 't') {
            throw new IllegalArgumentException("unknown network: " + address);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(protocol);
        if (protocol == 0) {
            long id = Long.parseUnsignedLong(address.substring(2));
            while ((id & ~0x7fL) != 0) {
                out.write((int) (id & 0x7f) | 0x80);
                id >>>= 7;
            }
            out.write((int) id);
        } else if (protocol >= 1 && protocol <= 3) {
            byte[] raw = base32Decode(address.substring(2));
            byte[] payload = Arrays.copyOf(raw, raw.length - 4);
            if (!Arrays.equals(Arrays.copyOfRange(raw, raw.length - 4, raw.length), checksum(protocol, payload))) {
                throw new IllegalArgumentException("bad address checksum: " + address);
            }
            out.write(payload, 0, payload.length);
        } else {
            throw new IllegalArgumentException("unsupported address protocol: " + address);
        }
        return out.toByteArray();
    }

    /** Filecoin BigInt bytes: empty for zero, else a sign byte (0 positive) and the magnitude. */
    private static byte[] bigIntBytes(String value) {
        BigInteger number = new BigInteger(value);
        if (number.signum() == 0) {
            return new byte[0];
        }
        byte[] sign = {(byte) (number.signum() < 0 ? 1 : 0)};
        return concat(sign, BigIntegers.asUnsignedByteArray(number.abs()));
    }

    /** Writes a CBOR head: major type and argument, the argument taken as unsigned. */
    private static void cborHead(ByteArrayOutputStream out, int major, long value) {
        int type = major << 5;
        int size;
        if (value >= 0 && value < 24) {
            out.write(type | (int) value);
            return;
        } else if (value >= 0 && value < 0x100L) {
            out.write(type | 24);
            size = 1;
        } else if (value >= 0 && value < 0x10000L) {
            out.write(type | 25);
            size = 2;
        } else if (value >= 0 && value < 0x100000000L) {
            out.write(type | 26);
            size = 4;
        } else {
            out.write(type | 27);
            size = 8;
        }
        for (int i = size - 1; i >= 0; i--) {
            out.write((int) (value >>> (8 * i)) & 0xff);
        }
    }

    private static void cborBytes(ByteArrayOutputStream out, byte[] bytes) {
        cborHead(out, 2, bytes.length);
        out.write(bytes, 0, bytes.length);
    }

    /** The 4-byte BLAKE2b checksum of the protocol byte followed by the payload. */
    private static byte[] checksum(int protocol, byte[] payload) {
        return blake2b(concat(new byte[]{(byte) protocol}, payload), 32);
    }

    private static byte[] blake2b(byte[] data, int bits) {
        Blake2bDigest digest = new Blake2bDigest(bits);
        digest.update(data, 0, data.length);
        byte[] hash = new byte[bits / 8];
        digest.doFinal(hash, 0);
        return hash;
    }

    /** Decodes lower-case base32 without padding. */
    private static byte[] base32Decode(String text) {
        StringBuilder padded = new StringBuilder(text.toUpperCase(Locale.ROOT));
        while (padded.length() % 8 != 0) {
            padded.append('=');
        }
        return Base32.decode(padded.toString());
    }

    /** A secp256k1 private key: exactly 32 bytes of hex, from 1 to n - 1. */
    private static BigInteger privateKey(String hex) {
        byte[] bytes = Hex.decodeStrict(hex);
        BigInteger key = new BigInteger(1, bytes);
        if (bytes.length != 32 || key.signum() == 0 || key.compareTo(Sign.CURVE_PARAMS.getN()) >= 0) {
            throw new IllegalArgumentException("invalid secp256k1 private key");
        }
        return key;
    }

    private static void checkType(String type) {
        if (!"secp256k1".equals(type)) {
            throw new IllegalArgumentException("unsupported key type: " + type);
        }
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
