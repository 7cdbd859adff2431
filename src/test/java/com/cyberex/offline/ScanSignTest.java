/*
 * Drives message signing across screens. MessageSignActivity asks for a scan, and ScanActivity
 * binds CameraX to a back camera registered on the CameraManager and returns the scanned JSON. A
 * passed pattern check then leads to SignResult receiving the signature as Base64. The first test
 * rebuilds the message's CID bytes by hand and recovers the public key from the signature to prove
 * it belongs to the From address. Other tests cover locale-independent serialization, a sender
 * with no wallet, a denied camera permission and a frame without an image. addBackCamera sets
 * cameraUsed, and the @After hook reads it to shut CameraX down.
 */
package com.cyberex.offline;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.util.Size;
import android.view.View;
import android.widget.TextView;

import androidx.camera.core.ImageProxy;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.cyberex.offline.activity.MessageSignActivity;
import com.cyberex.offline.activity.PatternCheckingActivity;
import com.cyberex.offline.activity.ScanActivity;
import com.cyberex.offline.activity.SignResult;
import com.cyberex.offline.activity.WalletActivity;
import com.cyberex.offline.util.PrefsUtils;
import com.cyberex.offline.util.WalletManager;
import com.cyberex.offline.view.ScanFragment;
import com.cyberex.offlinetest.R;
import com.github.ixlera.overlay.BarcodeAnalyzer;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.common.sdkinternal.MlKitContext;

import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.encoders.Base32;
import org.bouncycastle.util.encoders.Hex;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.web3j.crypto.Sign;
import org.web3j.utils.Numeric;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.time.Duration;
import java.util.Base64;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import kotlin.Unit;

/** Scan a Filecoin message, sign it after the pattern check, keep it in the history. */
@Config(qualifiers = "w360dp-h640dp-xhdpi") // the default display is smaller than every preview size
public class ScanSignTest extends AppTestCase {
    private static final String OTHER = "f1pmxohsobfjubvcvlzkqpmctooab2ndf5qdrpfxy";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by addBackCamera; shutDownCamera reads it, so tests that never build a camera skip
     * the provider shutdown.
     */
    private boolean cameraUsed;

    /**
     * Only the sender varies. The CBOR bytes the first test writes mirror these exact field
     * values, so a change to any field here needs the same change there.
     */
    private static String message(String from) {
        return "{\"Version\":0,\"To\":\"" + OTHER + "\",\"From\":\"" + from + "\",\"Nonce\":1,\"Value\":\"1000\","
                + "\"GasLimit\":1000000,\"GasFeeCap\":\"100\",\"GasPremium\":\"50\",\"Method\":0,\"Params\":\"\"}";
    }

    @Test
    public void scannedMessageIsSignedWithItsWalletKeyAndSaved() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The returned address becomes From, so the app holds the key that must sign.
        String from = WalletManager.createWallet(MNEMONIC, "", 0);
        MessageSignActivity sign = Robolectric.buildActivity(MessageSignActivity.class).setup().get();
        ShadowActivity.IntentForResult toScan = shadowOf(sign).getNextStartedActivityForResult();
        // Request code 257 and scan_type 3 are checked as plain numbers; the scan result is later
        // returned against this same request intent.
        assertEquals(257, toScan.requestCode);
        assertEquals(3, toScan.intent.getIntExtra("scan_type", 0));

        // the device: a back camera, and ML Kit started as at app start
        addBackCamera();
        MlKitContext.initializeIfNeeded(app);
        ActivityController<ScanActivity> scanning = Robolectric.buildActivity(ScanActivity.class, toScan.intent);
        ScanActivity scan = scanning.get();
        // The accelerometer is added between buildActivity and setup(), so it already exists when
        // the lifecycle callbacks run; the listener checks further down depend on it.
        ShadowSensorManager sensors = shadowOf(scan.getSystemService(SensorManager.class));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        scanning.setup();
        View torch = scan.findViewById(R.id.torch);
        // Binding finishes on CameraX threads, so the torch state is polled instead of being
        // asserted right after setup.
        waitFor(() -> torch.getVisibility() == View.GONE);
        assertEquals(View.GONE, torch.getVisibility()); // bound: the camera has no flash unit
        ScanFragment scanner = (ScanFragment) scan.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Text that is not a message gives a toast and must leave the scanner open.
        scanner.onBarcodeScanned("not a message");
        assertEquals(app.getString(R.string.err_msg_format_failed), latestToast());
        assertFalse(scan.isFinishing());
        String json = message(from);
        scanner.onBarcodeScanned(json);
        idle();
        assertTrue(scan.isFinishing());
        assertEquals(RESULT_OK, shadowOf(scan).getResultCode());
        assertFalse(sensors.getListeners().isEmpty());
        scanning.destroy();
        assertTrue(sensors.getListeners().isEmpty()); // the orientation listener goes with the scanner

        // The result ScanActivity set is delivered to MessageSignActivity as the answer to its
        // scan request.
        shadowOf(sign).receiveResult(toScan.intent, RESULT_OK, shadowOf(scan).getResultIntent());
        // The screen shows the scanned JSON with a line break after each comma.
        assertEquals(json.replaceAll(",", ",\n"), ((TextView) sign.findViewById(R.id.tv_msg)).getText().toString());
        View signButton = sign.findViewById(R.id.btn_sign);
        assertEquals(View.VISIBLE, signButton.getVisibility());
        signButton.performClick();
        ShadowActivity.IntentForResult toPattern = shadowOf(sign).getNextStartedActivityForResult();
        assertEquals(PatternCheckingActivity.class.getName(), toPattern.intent.getComponent().getClassName());
        assertEquals(258, toPattern.requestCode);
        // RESULT_OK with no data is all the pattern-check reply carries; the next started activity
        // must then be SignResult.
        shadowOf(sign).receiveResult(toPattern.intent, RESULT_OK, null);
        Intent toResult = shadowOf(sign).getNextStartedActivityForResult().intent;
        assertEquals(SignResult.class.getName(), toResult.getComponent().getClassName());

        // r || s || recovery id over BLAKE2b-256 of the message's CID (CBOR, blake2b-256)
        byte[] signature = Base64.getDecoder().decode(toResult.getStringExtra("key_qr_content"));
        // The 65 bytes are r (32), s (32) and a recovery byte, split in that order below.
        assertEquals(65, signature.length);
        ByteArrayOutputStream cbor = new ByteArrayOutputStream();
        cbor.write(Hex.decode("8a00")); // 10 fields, Version 0
        // Both addresses go in as their 20-byte payloads, To before From, in the message's field
        // order.
        cbor.write(Arrays.concatenate(Hex.decode("5501"), payload(OTHER), Hex.decode("5501"), payload(from)));
        // Nonce 1, Value 1000, GasLimit 1000000, GasFeeCap 100, GasPremium 50, Method 0, Params empty
        cbor.write(Hex.decode("01" + "430003e8" + "1a000f4240" + "420064" + "420032" + "00" + "40"));
        // The signed digest is BLAKE2b-256 of the whole CID, that is, the fixed prefix plus the
        // hash of the CBOR, not of the CBOR alone.
        byte[] cid = Arrays.concatenate(Hex.decode("0171a0e40220"), blake2b(cbor.toByteArray(), 256));
        // web3j takes the recovery byte offset by 27, hence signature[64] + 27;
        // signedMessageHashToKey recovers the public key from the given digest without hashing it
        // again.
        BigInteger key = Sign.signedMessageHashToKey(blake2b(cid, 256), new Sign.SignatureData((byte) (signature[64] + 27),
                Arrays.copyOfRange(signature, 0, 32), Arrays.copyOfRange(signature, 32, 64)));
        // an f1 address is BLAKE2b-160 of the uncompressed public key
        assertArrayEquals(payload(from), blake2b(Arrays.prepend(Numeric.toBytesPadded(key, 64), (byte) 4), 160));

        // A freshly built WalletActivity reads the saved history, so exactly one row shows that
        // the signed message was stored.
        RecyclerView history = Robolectric.buildActivity(WalletActivity.class).setup().get().findViewById(R.id.rv_msg_list);
        assertEquals(1, history.getAdapter().getItemCount());
        TextView item = history.getChildAt(0).findViewById(R.id.tv_records_title);
        assertTrue(item.getText().toString().contains("\"From\":\"" + from + "\""));
    }

    @Test
    public void messageIsSignedWithItsOwnTextAndAsciiDigits() {
        Locale locale = Locale.getDefault();
        // The Thai locale with Thai numbering changes how locale-aware formatting renders digits;
        // the stored text must still carry ASCII digits.
        Locale.setDefault(Locale.forLanguageTag("th-TH-u-nu-thai"));
        try {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
            String json = message(WalletManager.createWallet(MNEMONIC, "", 0)).replace("\"Params\":\"\"", "\"Params\":\"nullAA==\"");
            MessageSignActivity sign = Robolectric.buildActivity(MessageSignActivity.class).setup().get();
            shadowOf(sign).receiveResult(shadowOf(sign).getNextStartedActivityForResult().intent, RESULT_OK,
                    new Intent().putExtra("Scan.RESULT", json));
            sign.findViewById(R.id.btn_sign).performClick();
            shadowOf(sign).receiveResult(shadowOf(sign).getNextStartedActivityForResult().intent, RESULT_OK, null);
            // In the stored text GasLimit, Params and Nonce follow one another, which is not their
            // order in the scanned JSON. The saved text is therefore rebuilt by the app in its own
            // field order, with Params kept as given.
            assertTrue(PrefsUtils.getMessageList(app).get(0).getName()
                    .contains("\"GasLimit\":1000000,\"Params\":\"nullAA==\",\"Nonce\":1,"));
        } finally {
            // Restored in finally, so a failed assertion cannot leave the Thai default in place
            // for later tests.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void messageFromAnAddressTheAppDoesNotHoldIsNotSigned() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        WalletManager.createWallet(MNEMONIC, "", 0);
        MessageSignActivity sign = Robolectric.buildActivity(MessageSignActivity.class).setup().get();
        // The scan result is handed over directly under Scan.RESULT, skipping the camera; its
        // sender is OTHER, for which no wallet exists.
        Intent scanned = new Intent().putExtra("Scan.RESULT", message(OTHER));
        shadowOf(sign).receiveResult(shadowOf(sign).getNextStartedActivityForResult().intent, RESULT_OK, scanned);
        sign.findViewById(R.id.btn_sign).performClick();
        shadowOf(sign).receiveResult(shadowOf(sign).getNextStartedActivityForResult().intent, RESULT_OK, null);
        // The error view prefixes the formatted message with "* ", and the later null check shows
        // that no SignResult was started.
        assertEquals("* " + app.getString(R.string.err_sign_address_faild, OTHER),
                ((TextView) sign.findViewById(R.id.error_msg)).getText().toString());
        assertEquals(app.getString(R.string.err_sign_failed), latestToast());
        assertNull(shadowOf(sign).getNextStartedActivityForResult());
    }

    @Test
    public void cameraPermissionIsAskedForAndADenialIsTold() {
        MessageSignActivity sign = Robolectric.buildActivity(MessageSignActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(sign).getLastRequestedPermission();
        // No permission was granted in this test, so creating the screen requests CAMERA with
        // request code 100.
        assertEquals(100, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, request.requestedPermissions);
        // Calling the callback directly with DENIED takes the place of the system dialog.
        sign.onRequestPermissionsResult(100, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.err_permission_denied), latestToast());
    }

    @Test
    public void analyzerClosesAFrameWithoutImage() {
        MlKitContext.initializeIfNeeded(app);
        boolean[] closed = {false};
        // The proxy answers every ImageProxy call with null and flips the flag only on close, so
        // the analyzer sees no image and the test sees whether it released the frame.
        ImageProxy frame = (ImageProxy) Proxy.newProxyInstance(ImageProxy.class.getClassLoader(),
                new Class<?>[] {ImageProxy.class}, (proxy, method, args) -> {
                    closed[0] |= method.getName().equals("close");
                    return null; // getImage(): no image
                });
        // The callback throws if reached, so the test also proves that no barcode is reported for
        // the empty frame.
        new BarcodeAnalyzer((barcode, width, height) -> {
            throw new AssertionError("no barcode in an empty frame");
        }).analyze(frame);
        assertTrue(closed[0]);
    }

    @After
    public void shutDownCamera() throws Exception {
        if (cameraUsed) {
            // get() waits for the provider; shutdownAsync releases what ScanActivity bound, and
            // waitFor lets its completion run.
            ListenableFuture<Void> shutdown = ProcessCameraProvider.getInstance(app).get().shutdownAsync();
            waitFor(shutdown::isDone);
        }
    }

    /** CameraX works on real threads and posts retries to the main looper: run both for a while. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 250 rounds of 100 ms of main-looper time and 20 ms of real sleep, about 5 s of
        // real time. It returns quietly on timeout, so a caller that needs the condition asserts
        // it again, as the torch check does.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The recipe's stand-in camera: facing back, FULL level, YUV/JPEG/PRIVATE output sizes. */
    private void addBackCamera() {
        cameraUsed = true;
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics set = Shadow.extract(camera);
        set.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        set.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        set.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        set.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, new int[] {0});
        StreamConfigurationMapBuilder map = StreamConfigurationMapBuilder.newBuilder();
        // Each of the three sizes is offered in all three formats.
        for (Size size : new Size[] {new Size(1920, 1080), new Size(1280, 720), new Size(640, 480)}) {
            map.addOutputSize(ImageFormat.YUV_420_888, size).addOutputSize(0x21, size).addOutputSize(ImageFormat.PRIVATE, size);
        }
        set.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map.build());
        // Registered as camera id "0" on the application's CameraManager, before ScanActivity is
        // set up.
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", camera);
    }

    /** The 20-byte payload of an f1 address (base32 of payload + 4-byte checksum). */
    private static byte[] payload(String address) {
        // The characters after "f1" are upper-cased for Bouncy Castle's Base32, and one '=' pads
        // them to a multiple of 8. An address with 39 characters after the prefix becomes 40 and
        // decodes to 24 bytes, of which copyOf keeps the first 20.
        return Arrays.copyOf(Base32.decode(address.substring(2).toUpperCase() + "="), 20);
    }
}
