/*
 * Renders a string into an 800-pixel QR code bitmap through the qrrender library. The code uses
 * black modules on white, rounded patterns, and the given logo bitmap overlaid at 0.2 scale. Each
 * call builds its color, logo, and render options fresh, and it returns null when rendering fails
 * or yields no bitmap.
 */
package com.cyberex.offline.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import qrrender.QrColor;
import qrrender.QrLogo;
import qrrender.QrRenderOption;
import qrrender.QrRenderResult;
import qrrender.QrRenderer;

public final class QrCodeGenerator {
    /**
     * Sole instance, since the constructor is private; the generator keeps no fields, so calls
     * share no state through it.
     */
    public static final QrCodeGenerator INSTANCE = new QrCodeGenerator();


    private QrCodeGenerator() {
    }

    public final Bitmap generateQrCode(String data, Bitmap logoBitmap) {


        // Dark modules are black, while light modules and the background are white.
        QrColor colorConfig = new QrColor();
        colorConfig.setBackground(Color.WHITE);
        colorConfig.setDark(Color.BLACK);
        colorConfig.setLight(Color.WHITE);
        colorConfig.setAuto(false);
        QrLogo logoConfig = new QrLogo();
        logoConfig.setBitmap(logoBitmap);
        logoConfig.setBorderRadius(20);
        logoConfig.setBorderWidth(20);
        logoConfig.setScale(0.2f);
        logoConfig.setClippingRect(new RectF(0.0f, 0.0f, 200.0f, 200.0f));
        QrRenderOption renderOption = new QrRenderOption();
        renderOption.setContent(data);
        renderOption.setSize(800);
        renderOption.setColor(colorConfig);
        renderOption.setPatternScale(1.0f);
        renderOption.setBorderWidth(20);
        renderOption.setClearBorder(false);
        renderOption.setRoundedPatterns(true);
        renderOption.setLogo(logoConfig);
        Bitmap bitmap;
        // The exception thrown for a missing bitmap is caught below like any render failure, so
        // both cases return null and callers must check for it.
        try {
            QrRenderResult result = QrRenderer.render(renderOption);
            if (result.getBitmap() == null) {
                throw new Exception("qrcode format error");
            }
            bitmap = result.getBitmap();
        } catch (Exception e) {
            bitmap = null;
        }
        return bitmap;
    }
}
