package com.github.ixlera.overlay;

import android.media.Image;
import android.util.Log;

import androidx.camera.core.i2;
import androidx.camera.core.p2;

import d.c.a.b.e.f_2;
import d.c.f.b.a.a;
import d.c.f.b.a.b_2;
import d.c.f.b.a.c_2;

import f.r;
import f.x.c.q;
import f.x.d.i;

import java.util.List;

public final class BarcodeAnalyzer implements i2.a {

    private final q<a, Integer, Integer, r> listener;
    private final b_2 scanner;
    private final c_2 options;

    public BarcodeAnalyzer(q<? super a, ? super Integer, ? super Integer, r> listener) {
        i.e(listener, "listener");
        this.listener = (q<a, Integer, Integer, r>) listener;
        c_2.a builder = new c_2.a();
        builder.b(256, 4096);
        c_2 build = builder.a();
        i.d(build, "Builder()\n        .setBa…       )\n        .build()");
        c_2 options = build;
        this.options = options;
        b_2 client = d.c.f.b.a.d_2.a(options);
        i.d(client, "getClient(options)");
        this.scanner = client;
    }

    private static final void onBarcodesDetected(BarcodeAnalyzer this$0, p2 $imageProxy, List<? extends a> barCodes) {
        // An empty result gives no callback; when several barcodes are found, only the first is
        // reported.
        if (barCodes.size() > 0) {
            q listener = this$0.listener;
            Object element = barCodes.get(0);
            i.d(element, "barCodes[0]");
            listener.h(element, $imageProxy.b(), $imageProxy.c());

        }
    }

    private static final void onScanError(Exception it) {
        Log.e("BarcodeScanningActivity", i.k("Error: ", it.getMessage()));
    }

    private static final void onScanComplete(p2 $imageProxy, d.c.a.b.e.i it) {
        $imageProxy.close();
    }

    @Override
    public void a(p2 imageProxy) {
        i.e(imageProxy, "imageProxy");
        Image mediaImage = imageProxy.z();
        // Without a media image there is nothing to scan, so the proxy is closed here and the
        // method returns.
        if (mediaImage == null) {
            imageProxy.close();
            return;
        }
        d.c.f.b.b.a image = d.c.f.b.b.a.a(mediaImage, imageProxy.n().d());
        i.d(image, "fromMediaImage(mediaImag…mageInfo.rotationDegrees)");

        d.c.a.b.e.i<List<a>> task = scanner.o(image);

        task.d((f_2<? super List<a>>) barcodes -> BarcodeAnalyzer.onBarcodesDetected(
                this,
                imageProxy,
                barcodes
        ));
        task.c((e -> BarcodeAnalyzer.onScanError(e)));
        // On the scanning path, imageProxy is closed only here.
        task.a((d.c.a.b.e.i<List<a>> it) -> BarcodeAnalyzer.onScanComplete(imageProxy, it));
    }
}
