/*
 * Lets the user scan an unsigned message QR code, confirm it with the unlock pattern, and sign it
 * with a locally stored wallet key. Control moves through three request codes: 100 for the camera
 * permission, 257 for ScanActivity, whose text lands in scannedData and on screen, and 258 for
 * PatternCheckingActivity, whose RESULT_OK triggers signScannedMessage. Signing parses scannedData
 * with Gson, rebuilds the message string, matches its sender to a saved wallet and signs with that
 * wallet's key. A success is appended to the saved message history and the signature is passed to
 * SignResult to show as a QR code; each failure path shows a toast and puts the scan button back
 * in place of the sign button.
 */
package com.cyberex.offline.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyberex.offline.base.BaseActivity;
import com.cyberex.offline.model.FilecoinMessage;
import com.cyberex.offline.model.TimestampedName;
import com.cyberex.offline.model.WalletInfo;
import com.cyberex.offline.util.LogUtil;
import com.cyberex.offline.util.PrefsUtils;
import com.cyberex.offline.util.ToastUtils;
import com.cyberex.offline.util.ViewUtils;
import com.cyberex.offline.util.WalletManager;
import com.cyberex.offlinetest.R;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import signing_tool.Signing_tool;

public class MessageSignActivity extends BaseActivity implements View.OnClickListener {
    private Button signButton;
    private Button scanButton;
    private TextView messageText;
    /**
     * Raw text of the last successful scan; this, not the text shown on screen, is what gets
     * parsed and signed.
     */
    private String scannedData;
    private TextView errorText;

    /**
     * Returns true when scanning may start now. Below API 23 the camera is granted at install
     * time, so it returns true without checking; otherwise a missing permission is requested under
     * code 100 and false is returned, and scanning resumes in onRequestPermissionsResult once it
     * is granted.
     */
    private boolean checkCameraPermission() {
        List<String> permissions = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }

            if (permissions.size() != 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), 100);
                return false;
            }
        }

        return true;
    }

    private void startScanActivity() {
        Intent intent = new Intent();
        // Scan type 3 makes ScanActivity accept only text that parses as AddressInfo with a
        // non-null value; the result comes back under request code 257.
        intent.putExtra("scan_type", 3);
        intent.setClass(this, ScanActivity.class);
        startActivityForResult(intent, 257);
    }

    private void onNavigationClick(View view) {
        finish();
    }

    private static String escapeJson(Object value) {
        if (value == null) {
            return "";
        }
        String text = value.toString();
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    /**
     * Any item of the toolbar menu starts a new scan; returning true reports the click as handled.
     */
    private boolean onScanMenuClick(MenuItem item) {
        startScanActivity();
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message_sign;
    }

    @Override
    protected void initTitle() {
        // Opens the scanner at once when the camera is already permitted, so the screen starts in
        // scan mode.
        if (checkCameraPermission()) {
            startScanActivity();
        }
    }

    @Override
    protected void initToolbar() {
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(this::onNavigationClick);
            toolbar.setOnMenuItemClickListener(this::onScanMenuClick);
        }
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.title_message_sign);
        messageText = findViewById(R.id.tv_msg);
        errorText = findViewById(R.id.error_msg);
        signButton = findViewById(R.id.btn_sign);
        signButton.setOnClickListener(this);
        scanButton = findViewById(R.id.btn_scan);
        scanButton.setOnClickListener(this);
        // The scan menu gives a second way into the scanner besides the scan button, through
        // onScanMenuClick.
        inflateMenu(R.menu.scan_menu);
    }

    /**
     * Runs only after the pattern check returns RESULT_OK. Checks run in order: parse, non-null
     * result, saved wallet found for the sender, both addresses longer than one character,
     * addresses equal after the first character; each early return follows a toast and restores
     * the scan button so the user can scan again.
     */
    @SuppressLint("SetTextI18n")
    private void signScannedMessage() {
        FilecoinMessage msg = null;

        // A Gson syntax error ends up in the catch; a null result, as Gson gives for empty input,
        // is handled by the next check.
        try {
            Gson gson = new Gson();
            msg = gson.fromJson(scannedData, FilecoinMessage.class);
        } catch (Exception e) {
            e.printStackTrace();

            ToastUtils.showResToast(this, R.string.err_msg_format_failed);
            if (signButton != null) {
                signButton.setVisibility(View.INVISIBLE);
            }
            if (scanButton != null) {
                scanButton.setVisibility(View.VISIBLE);
            }

            return;
        }

        if (msg == null) {
            ToastUtils.showResToast(this, R.string.err_msg_format_failed);
            if (signButton != null) {
                signButton.setVisibility(View.INVISIBLE);
            }
            if (scanButton != null) {
                scanButton.setVisibility(View.VISIBLE);
            }
            return;
        }

        if (TextUtils.isEmpty(msg.getParams())) {
            msg.setParams("");
        }

        // The message is rebuilt from parsed fields in a fixed key order, not taken from the scan
        // as-is. Numbers are unquoted and amounts are quoted strings. This exact string is signed
        // and saved in the history. A null text field is written as an empty string.
        String message =  String.format(Locale.ROOT,
                "{\"Version\":%d,\"To\":\"%s\",\"From\":\"%s\",\"Value\":\"%s\",\"GasFeeCap\":\"%s\",\"GasPremium\":\"%s\",\"GasLimit\":%d,\"Params\":\"%s\",\"Nonce\":%d,\"Method\":%d}",
                msg.getVersion(), escapeJson(msg.getTo()), escapeJson(msg.getFrom()), escapeJson(msg.getValue()), escapeJson(msg.getGasFeeCap()), escapeJson(msg.getGasPremium()), msg.getGasLimit(), escapeJson(msg.getParams()), msg.getNonce(), msg.getMethod());

        LogUtil.logInfoTag(tag, message);
        // The sender address in the message picks which saved wallet signs; when none matches,
        // that address is shown in the error text.
        WalletInfo walletInfo = PrefsUtils.findWallet(this, msg.getFrom());

        if (walletInfo == null) {
            String err = String.format(getString(R.string.err_sign_address_faild), msg.getFrom());

            if (errorText != null) {
                errorText.setText("* " + err);
            }

            ToastUtils.showResToast(this, R.string.err_sign_failed);
            if (signButton != null) {
                signButton.setVisibility(View.INVISIBLE);
            }
            if (scanButton != null) {
                scanButton.setVisibility(View.VISIBLE);
            }
            return;
        }

        // Both addresses need at least two characters because the comparison below drops the first
        // one; a one-character address would shrink to an empty string and match any other such
        // address.
        if (walletInfo.getAddress() == null || walletInfo.getAddress().length() <= 1) {
            ToastUtils.showResToast(this, R.string.err_sign_failed);
            if (signButton != null) {
                signButton.setVisibility(View.INVISIBLE);
            }
            if (scanButton != null) {
                scanButton.setVisibility(View.VISIBLE);
            }
            return;
        }

        if (msg.getFrom() == null || msg.getFrom().length() <= 1) {
            ToastUtils.showResToast(this, R.string.err_sign_failed);
            if (signButton != null) {
                signButton.setVisibility(View.INVISIBLE);
            }
            if (scanButton != null) {
                scanButton.setVisibility(View.VISIBLE);
            }
            return;
        }

        // Compares from the second character on, so a wallet and a sender that differ only in
        // their first character, e.g. f1abc and t1abc, still match; the wallet's own address is
        // then used to read its key.
        if (!TextUtils.equals(walletInfo.getAddress().substring(1), msg.getFrom().substring(1))) {
            String err = String.format(getString(R.string.err_sign_address_error), msg.getFrom());
            if (errorText != null) {
                errorText.setText("* " + err);
            }
            ToastUtils.showResToast(this, R.string.err_sign_failed);
            if (signButton != null) {
                signButton.setVisibility(View.INVISIBLE);
            }
            if (scanButton != null) {
                scanButton.setVisibility(View.VISIBLE);
            }
            return;
        }

        // The stored secret is unwrapped through WalletManager, the private key field of the
        // resulting key JSON is base64-decoded, and its bytes are hex-encoded before being passed
        // with the rebuilt message string to fileCoinMessageSign.
        String privateKey = WalletManager.readSecret(walletInfo.getPrivateKey(), 2, walletInfo.getAddress());
        byte[] pkDecoded = Signing_tool.base64Decode(WalletManager.parseKeyJson(privateKey).getPrivateKey());
        String privateHex = PrefsUtils.bytesToHex(pkDecoded);
        String signature = Signing_tool.fileCoinMessageSign(privateHex, message);

        // An empty or null signature is treated as a signing failure.
        if (TextUtils.isEmpty(signature)) {
            LogUtil.logInfoTag(tag, "GenerateRawTransaction failed");
            ToastUtils.showResToast(this, R.string.err_sign_failed);
            if (signButton != null) {
                signButton.setVisibility(View.INVISIBLE);
            }
            if (scanButton != null) {
                scanButton.setVisibility(View.VISIBLE);
            }
        } else {
            // On success the rebuilt message, its signature and the current time are appended to
            // the saved history, which is read, extended and written back as a whole.
            List<TimestampedName> messageList = PrefsUtils.getMessageList(this);

            messageList.add(new TimestampedName(message, signature, System.currentTimeMillis()));
            PrefsUtils.saveMessageList(this, messageList);

            Intent intent = new Intent();
            LogUtil.logErrorTag("Message", signature);

            // SignResult reads these two extras to set its title and build the QR code.
            intent.putExtra("key_title_name", getString(R.string.title_message_sign));
            intent.putExtra("key_qr_content", signature);
            intent.setClass(this, SignResult.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.logDebugTag(tag, "onActivityResult:requestCode=" + requestCode + ";resultCode=" + resultCode + ";data=" + data);

        if (requestCode == 257) {
            // After an OK scan the sign button replaces the scan button.
            if (resultCode == Activity.RESULT_OK && data != null) {

                scannedData = data.getStringExtra("Scan.RESULT");
                if (TextUtils.isEmpty(scannedData)) {
                    ToastUtils.showResToast(this, R.string.err_scan_failed);
                } else {
                    // A newline after each comma only makes the JSON easier to read on screen;
                    // scannedData itself stays unchanged for signing.
                    messageText.setText(scannedData.replaceAll(",", ",\n"));
                }

                if (signButton != null) {
                    signButton.setVisibility(View.VISIBLE);
                }
                if (scanButton != null) {
                    scanButton.setVisibility(View.INVISIBLE);
                }
            }
        } else if (requestCode == 258) {
            // A cancelled or failed pattern check leaves the scanned message unsigned.
            if (resultCode == Activity.RESULT_OK) {
                signScannedMessage();
            }
        }
    }

    @Override
    public void onClick(View view) {
        ViewUtils.disableTemporarily(view, 1000);

        if (view == signButton) {
            // 未输入发送内容
            if (TextUtils.isEmpty(messageText.getText().toString().trim())) {
                ToastUtils.showResToast(this, R.string.err_msg_format_failed);
                return;
            }

            // Signing needs the unlock pattern first; its outcome comes back under request code
            // 258.
            Intent intent = new Intent();

            intent.setClass(this, PatternCheckingActivity.class);
            startActivityForResult(intent, 258);
        } else if (view == scanButton) {
            if (checkCameraPermission()) {
                startScanActivity();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 100) {
            // Re-checks the permission itself instead of reading grantResults, then opens the
            // scanner if the camera is now allowed.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                startScanActivity();
            } else {
                LogUtil.logInfoTag(tag, "get camera permission failed");
                ToastUtils.showResToast(this, R.string.err_permission_denied);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
