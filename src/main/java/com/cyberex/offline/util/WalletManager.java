/*
 * Creates, imports and reads back Filecoin wallets by combining Signing_tool key derivation,
 * KeyStoreCipher encryption and PrefsUtils storage. createWallet and importPrivateKey each derive
 * an address and encrypt the secrets under per-address aliases such as "privateKey_" plus the
 * address. Each then saves the wallet as "current_wallet" and merges it into the stored wallet
 * list. readSecret later decrypts a stored value with the matching alias. Both writers are
 * synchronized on the class, so their read-modify-write of the wallet list does not interleave
 * between them.
 */
package com.cyberex.offline.util;

import android.text.TextUtils;

import com.cyberex.offline.MyApplication;
import com.cyberex.offline.model.KeyData;
import com.cyberex.offline.model.WalletInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import signing_tool.Signing_tool;

public class WalletManager {


    public static String generateMnemonic(){
        return Signing_tool.generateMnemonic();
    }
    /**
     * The type picks the alias prefix: 1 for mnemonic, 2 for private key, 3 for public key. Any
     * other type leaves the alias empty, and decrypt then returns "" at once.
     */
    public static String readSecret(String cipherText, int type, String address) {
        String clearText = "";
        String alias = "";
        switch (type) {
            case 1:
                alias = "mnemonic_" + address;
                break;
            case 2:
                alias = "privateKey_" + address;
                break;
            case 3:
                alias = "publicKey_" + address;
                break;
        }
        clearText = KeyStoreCipher.getInstance().decrypt(cipherText, alias);
        return clearText;
    }


    /**
     * Derives the wallet at position index from the mnemonic: first the private key, then the
     * secp256k1 public key, then the address. Returns the address, or null when a step fails or
     * encryption yields nothing.
     */
    public synchronized static String createWallet(String mnemonic, String passwd, int index) {
        String address = null;
        String privateKey = null;
        String publicKey = null;

        try {
            privateKey = Signing_tool.getPrivateKeyFromMnemonic(mnemonic, 461L, 0L, 0L, index);
        } catch (Exception ex) {
            LogUtil.logError("Failed to get seed from mnemonic. " + ex.getMessage());
            return null;
        }

        if (privateKey == null) {
            LogUtil.logError("Failed to generate privateKey.\n");
            return null;
        }
        publicKey = Signing_tool.getPublicKeyFromPrivateKey(privateKey, "secp256k1");
        if (publicKey == null) {
            LogUtil.logError("Failed to generate publicKey.\n");
            return null;
        }

        address = Signing_tool.getFilAddrFromPublicKey(publicKey, "secp256k1");
        if (address == null) {
            LogUtil.logError("Failed to get address.\n");
            return null;
        }
        // The hex private key is turned into bytes and Base64-encoded, then wrapped by toKeyJson.
        // That wrapped text, not the raw key, is what gets encrypted.
        String key = toKeyJson(Signing_tool.base64Encode(PrefsUtils.hexToBytes(privateKey)));

        // 使用AndroidKeyStore存储创建的钱包。
        String encryptedMnemonic = KeyStoreCipher.getInstance().encrypt(mnemonic, "mnemonic_" + address);
        String encryptedPrivateKey = KeyStoreCipher.getInstance().encrypt(key,
                "privateKey_" + address);
        String encryptedPublicKey = KeyStoreCipher.getInstance().encrypt(publicKey, "publicKey_" + address);
        // Only the mnemonic and private key results are checked, so an empty public key result
        // does not stop the save.
        if (TextUtils.isEmpty(encryptedMnemonic) || TextUtils.isEmpty(encryptedPrivateKey)) {
            LogUtil.logError("Failed to store the wallet.\n");
            return null;
        }

        WalletInfo wallet = new WalletInfo(encryptedMnemonic, encryptedPrivateKey, encryptedPublicKey,
                address);

        boolean bIsContains = false;
        // 查找当前钱包地址是否已存在
        List<WalletInfo> wallets = PrefsUtils.getWalletList(MyApplication.getAppContext());
        // When the address is already listed, the new record takes the old wallet's name. The old
        // entry gets the newly encrypted mnemonic if it had none, and it stays in the list in
        // place of the new record.
        for (WalletInfo info : wallets) {
            if (address.equals(info.getAddress())) {
                bIsContains = true;
                wallet.setWalletName(info.getWalletName());
                // 把当前的助记词补上，并更新关联钱包列表；
                if (TextUtils.isEmpty(info.getMnemonic())) {
                    info.setMnemonic(wallet.getMnemonic());
                }
                break;
            }
        }

        // 将当前钱包保存为当前使用的钱包
        PrefsUtils.putObject(MyApplication.getAppContext(), "current_wallet", wallet);
        // Records index + 1 as an int preference keyed by the mnemonic text, so deriving index 0
        // stores 1.
        PrefsUtils.putInt(MyApplication.getAppContext(), mnemonic, index + 1);
        if (!bIsContains) {
            // 把新钱包添加到关联钱包列表（把钱包关联的助记词一块存储）
            wallets.add(wallet);
        }
        // 保存关联的钱包列表
        PrefsUtils.saveWalletList(MyApplication.getAppContext(), wallets);
        return address;

    }

    /**
     * Accepts the key JSON that parseKeyJson reads or, as a fallback, a bare Base64 secp256k1
     * private key. Returns the derived address, or null on failure.
     */
    public synchronized static String importPrivateKey(String privateKey) {
        String address = null;

        KeyData keyData = parseKeyJson(privateKey);
        if (TextUtils.isEmpty(keyData.getPrivateKey())) {
            // Only inputs shorter than 50 characters fall back to being treated as the Base64 key
            // itself with type secp256k1. Longer inputs keep whatever parseKeyJson produced.
            if (privateKey.length()<50){
                keyData.setPrivateKey(privateKey);
                keyData.setType("secp256k1");
            }
        }


        // The Base64 key is decoded to bytes and turned into hex, because
        // getPublicKeyFromPrivateKey is given hex here, as it is in createWallet.
        String privateKeyHex = PrefsUtils.bytesToHex(Signing_tool.base64Decode(keyData.getPrivateKey()));

        String publicKey = null;
        try {
            publicKey = Signing_tool.getPublicKeyFromPrivateKey(privateKeyHex, keyData.getType());
        } catch (Exception e) {
            LogUtil.logError("Failed to generate publicKey.\n");
            return null;
        }
        // the converted bytes are not used
        PrefsUtils.hexToBytes(publicKey.substring(2).toUpperCase());
        try {
            String rawAddress = Signing_tool.getFilAddrFromPublicKey(publicKey, keyData.getType());
            // The first character of the returned address is replaced with 'f', so "t1abc" becomes
            // "f1abc". This address names the keystore alias and the list entry.
            address = "f"+rawAddress.substring(1);
        } catch (Exception e) {
            LogUtil.logError("Failed to get address.\n");
            return null;
        }
        LogUtil.logErrorTag("Addr", address);

        // toKeyJson always records the type secp256k1, whatever type was parsed from the input.
        privateKey = KeyStoreCipher.getInstance().encrypt(toKeyJson(keyData.getPrivateKey()), "privateKey_" + address);
        if (TextUtils.isEmpty(privateKey)) {
            LogUtil.logError("Failed to store the wallet.\n");
            return null;
        }

        // Imported wallets carry no mnemonic. The check below compares only addresses, so
        // re-importing leaves the listed entry unchanged while current_wallet holds the new
        // record.
        WalletInfo userInfo = new WalletInfo(privateKey, "", address);

        // 将当前钱包保存为当前使用的钱包
        PrefsUtils.putObject(MyApplication.getAppContext(), "current_wallet", userInfo);

        List<WalletInfo> wallets = PrefsUtils.getWalletList(MyApplication.getAppContext());
        boolean bIsContains = false;
        // 查找当前钱包是否已经被加入到关联列表
        for (WalletInfo info : wallets) {
            if (address.equals(info.getAddress())) {
                bIsContains = true;
                break;
            }
        }

        if (!bIsContains) {
            // 把新钱包添加到关联钱包列表
            wallets.add(userInfo);
        }
        PrefsUtils.saveWalletList(MyApplication.getAppContext(), wallets);

        return address;

    }


    /**
     * Runs the input through PrefsUtils.hexToString, then reads "Type" and "PrivateKey". optString
     * gives "" for a missing field, and on a JSON error both fields stay null. The method never
     * returns null.
     */
    public static KeyData parseKeyJson(String allJson) {
        KeyData keyData = new KeyData();
        allJson = PrefsUtils.hexToString(allJson);

        try {
            JSONObject jsonObject = new JSONObject(allJson);

            keyData.setType(jsonObject.optString("Type"));
            keyData.setPrivateKey(jsonObject.optString("PrivateKey"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return keyData;
    }
    /**
     * Builds {"Type":"secp256k1","PrivateKey": "<key>"} with the given key inserted, then converts
     * the text with PrefsUtils.stringToHex.
     */
    public static String toKeyJson(String privateKey){
        return PrefsUtils.stringToHex(String.format("{\"Type\":\"secp256k1\",\"PrivateKey\": \"%s\"}",privateKey));
    }
}
