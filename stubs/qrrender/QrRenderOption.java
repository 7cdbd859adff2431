// Stands in for the QR renderer library that QrCodeGenerator calls (its render option); no
// registry serves that library.
package qrrender;

/**
 * What to render: the content, the bitmap's side in px, the quiet border in px, the colours and
 * the logo. The pattern scale, clear-border and rounded-pattern settings are kept as given; this
 * stand-in draws every module as a full square.
 */
public class QrRenderOption {
    String content;
    int size;
    QrColor color;
    float patternScale;
    int borderWidth;
    boolean clearBorder;
    boolean roundedPatterns;
    QrLogo logo;

    public void setContent(String content) {
        this.content = content;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setColor(QrColor color) {
        this.color = color;
    }

    public void setPatternScale(float patternScale) {
        this.patternScale = patternScale;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    public void setClearBorder(boolean clearBorder) {
        this.clearBorder = clearBorder;
    }

    public void setRoundedPatterns(boolean roundedPatterns) {
        this.roundedPatterns = roundedPatterns;
    }

    public void setLogo(QrLogo logo) {
        this.logo = logo;
    }
}
