// Stands in for the QR renderer library that QrCodeGenerator calls (its logo settings); no
// registry serves that library.
package qrrender;

import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * The logo drawn in the middle of a code. Its side is {@code scale} of the code's side; the
 * border radius, border width and clipping rectangle are kept as given, and this stand-in draws
 * the whole logo without them.
 */
public class QrLogo {
    Bitmap bitmap;
    int borderRadius;
    int borderWidth;
    float scale;
    RectF clippingRect;

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setBorderRadius(int borderRadius) {
        this.borderRadius = borderRadius;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setClippingRect(RectF clippingRect) {
        this.clippingRect = clippingRect;
    }
}
