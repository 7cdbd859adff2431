package com.cyberex.offline.view;

import android.graphics.Bitmap;
import android.graphics.RectF;

import d.b.b.a.c_2;
import d.b.b.a.d.c.a;

public final class QrCodeGenerator {
    public static final QrCodeGenerator INSTANCE = new QrCodeGenerator();


    private QrCodeGenerator() {
    }

    /**
     * Returns null instead of throwing when generation fails or yields no bitmap, so callers must
     * check for null.
     */
    public final Bitmap generateQrCode(String data, Bitmap logoBitmap) {


        a colorConfig = new a(false, 0, 0, 0, 15, null);
        colorConfig.h(0xFFFFFFFF);
        colorConfig.g(0xFF000000);
        colorConfig.f(0xFFFFFFFF);
        colorConfig.e(false);
        d.b.b.a.d.d.a logoConfig = new d.b.b.a.d.d.a(null, 0.0f, 0, 0, null, 31, null);
        logoConfig.f(logoBitmap);
        logoConfig.g(20);
        logoConfig.h(20);
        logoConfig.j(0.2f);
        logoConfig.i(new RectF(0.0f, 0.0f, 200.0f, 200.0f));
        d.b.b.a.d.a hints = new d.b.b.a.d.a();
        hints.n(data);
        hints.r(800);
        hints.m(colorConfig);
        hints.p(1.0f);
        hints.k(20);
        hints.q(false);
        hints.l(true);
        hints.o(logoConfig);
        Bitmap bitmap;
        try {
            // The exception below and any thrown here both end in the null bitmap.
            c_2 result = d.b.b.a.a.a_4.g(hints);
            if (result.a() == null) {
                throw new Exception("qrcode format error");
            }
            bitmap = result.a();
        } catch (Exception e) {
            bitmap = null;
        }
        return bitmap;
    }
}
