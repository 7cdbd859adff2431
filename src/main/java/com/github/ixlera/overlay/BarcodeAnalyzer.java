/*
 * Feeds CameraX analysis frames to an ML Kit scanner limited to QR and Aztec codes, and passes the
 * first barcode found in a frame, with the frame's width and height, to a Kotlin callback. analyze
 * wraps each frame with its rotation and starts an asynchronous scan. The success listener reports
 * any hit, failures are logged, and the completion listener closes the frame, which keeps it open
 * for the whole scan.
 */
package com.github.ixlera.overlay;

import android.media.Image;
import android.util.Log;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import java.util.List;

public final class BarcodeAnalyzer implements ImageAnalysis.Analyzer {

    private final Function3<Barcode, Integer, Integer, Unit> listener;
    private final BarcodeScanner scanner;
    private final BarcodeScannerOptions options;

    public BarcodeAnalyzer(Function3<? super Barcode, ? super Integer, ? super Integer, Unit> listener) {
        // The unchecked cast narrows the wildcard Function3 so it can be invoked with a Barcode
        // and two Integers.
        this.listener = (Function3<Barcode, Integer, Integer, Unit>) listener;
        BarcodeScannerOptions.Builder builder = new BarcodeScannerOptions.Builder();
        builder.setBarcodeFormats(Barcode.FORMAT_QR_CODE, Barcode.FORMAT_AZTEC);
        this.options = builder.build();
        this.scanner = BarcodeScanning.getClient(options);
    }

    private static final void onBarcodesDetected(BarcodeAnalyzer analyzer, ImageProxy imageProxy, List<? extends Barcode> barCodes) {
        // An empty result reports nothing; when several codes are found, only the one at index 0
        // is passed on.
        if (barCodes.size() > 0) {
            analyzer.listener.invoke(barCodes.get(0), imageProxy.getWidth(), imageProxy.getHeight());

        }
    }

    private static final void onScanError(Exception it) {
        Log.e("BarcodeScanningActivity", "Error: " + it.getMessage());
    }

    private static final void onScanComplete(ImageProxy imageProxy, Task it) {
        imageProxy.close();
    }

    @Override
    public void analyze(ImageProxy imageProxy) {
        Image mediaImage = imageProxy.getImage();
        // A frame without an image is closed here at once, since no scan starts and no completion
        // listener will close it.
        if (mediaImage == null) {
            imageProxy.close();
            return;
        }
        InputImage image = InputImage.fromMediaImage(mediaImage, imageProxy.getImageInfo().getRotationDegrees());

        Task<List<Barcode>> task = scanner.process(image);

        task.addOnSuccessListener(barcodes -> BarcodeAnalyzer.onBarcodesDetected(
                this,
                imageProxy,
                barcodes
        ));
        task.addOnFailureListener(e -> BarcodeAnalyzer.onScanError(e));
        task.addOnCompleteListener((Task<List<Barcode>> it) -> BarcodeAnalyzer.onScanComplete(imageProxy, it));
    }
}
