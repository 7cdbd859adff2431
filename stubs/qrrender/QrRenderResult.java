// Stands in for the QR renderer library that QrCodeGenerator calls (its render result); no
// registry serves that library.
package qrrender;

import android.graphics.Bitmap;

/** The outcome of {@link QrRenderer#render}. */
public class QrRenderResult {
    private final Bitmap bitmap;

    QrRenderResult(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
