// Stands in for the QR renderer library that QrCodeGenerator calls (the renderer itself); no
// registry serves that library. The encoding is handed on to ZXing core.
package qrrender;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/** Renders a QR code into a size x size ARGB_8888 bitmap. */
public final class QrRenderer {

    private QrRenderer() {
    }

    /**
     * Encodes the content with error correction H (so the logo may hide part of the code) and
     * draws it. Empty content makes ZXing throw an IllegalArgumentException.
     */
    public static QrRenderResult render(QrRenderOption option) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 0);
        // Asked for at size 0, ZXing gives one bit per module.
        BitMatrix modules = new QRCodeWriter()
                .encode(option.content, BarcodeFormat.QR_CODE, 0, 0, hints);
        int size = option.size;
        int[] pixels = drawModules(modules, size, option.borderWidth, option.color);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, size, 0, 0, size, size);

        QrLogo logo = option.logo;
        if (logo != null && logo.bitmap != null) {
            int logoSide = (int) ((size - 2 * option.borderWidth) * logo.scale);
            int left = (size - logoSide) / 2;
            Rect target = new Rect(left, left, left + logoSide, left + logoSide);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            new Canvas(bitmap).drawBitmap(logo.bitmap, null, target, paint);
        }
        return new QrRenderResult(bitmap);
    }

    /**
     * Returns the size x size pixels (row by row): the background colour in the border of
     * {@code border} px, and inside it the modules stretched to fill the rest, dark on light.
     */
    static int[] drawModules(BitMatrix modules, int size, int border, QrColor color) {
        int[] pixels = new int[size * size];
        int inner = size - 2 * border;
        int count = modules.getWidth();
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int pixel = color.background;
                if (x >= border && x < border + inner && y >= border && y < border + inner) {
                    int column = (x - border) * count / inner;
                    int row = (y - border) * count / inner;
                    pixel = modules.get(column, row) ? color.dark : color.light;
                }
                pixels[y * size + x] = pixel;
            }
        }
        return pixels;
    }
}
