// Stands in for the QR renderer library that QrCodeGenerator calls (its colour settings); no
// registry serves that library.
package qrrender;

/**
 * Colours of a rendered code: the background (the quiet border), the dark modules and the light
 * modules.
 */
public class QrColor {
    int background;
    int dark;
    int light;
    /** Kept as given: this stand-in always uses the colours set here. */
    boolean auto;

    public void setBackground(int background) {
        this.background = background;
    }

    public void setDark(int dark) {
        this.dark = dark;
    }

    public void setLight(int light) {
        this.light = light;
    }

    public void setAuto(boolean auto) {
        this.auto = auto;
    }
}
