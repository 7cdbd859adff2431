/*
 * Builds SignResult under Robolectric with a title and a QR payload in its launch intent. The
 * first test checks the toolbar title, reads the shown bitmap back through ZXing and compares the
 * decoded text with the payload. The second checks that an empty payload yields the QR-creation
 * failure toast. Both tests enter the screen only through open, so the two intent extra keys
 * appear in one place.
 */
package com.cyberex.offline;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.cyberex.offline.activity.SignResult;
import com.cyberex.offlinetest.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** SignResult shows its title and its content as a QR code that reads back. */
public class QrTest extends AppTestCase {
    private final Application app = RuntimeEnvironment.getApplication();

    private SignResult open(String title, String content) {
        Intent intent = new Intent(app, SignResult.class)
                .putExtra("key_title_name", title).putExtra("key_qr_content", content);
        // setup() runs the activity through create, start and resume, so the toolbar title and the
        // image drawable are in place before get() returns.
        return Robolectric.buildActivity(SignResult.class, intent).setup().get();
    }

    @Test
    public void contentIsShownAsAReadableCode() throws Exception {
        String content = "f1pmxohsobfjubvcvlzkqpmctooab2ndf5qdrpfxy";
        SignResult screen = open("Address", content);
        assertEquals("Address", ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle().toString());

        Bitmap bitmap = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.iv_qr)).getDrawable()).getBitmap();
        assertEquals(800, bitmap.getWidth());
        assertEquals(800, bitmap.getHeight());
        // getPixels fills a row-major ARGB array with stride 800, the layout RGBLuminanceSource
        // reads; the fixed 800 here is valid only because the bitmap size was just asserted.
        int[] pixels = new int[800 * 800];
        bitmap.getPixels(pixels, 0, 800, 0, 0, 800, 800);
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(800, 800, pixels)));
        // decode throws when no code is found, which fails the test through the throws clause
        // rather than through an assertion.
        assertEquals(content, new QRCodeReader().decode(binary).getText());
    }

    @Test
    public void emptyContentIsRefused() {
        open("Address", "");
        assertEquals(app.getString(R.string.err_create_qr_failed), latestToast());
    }
}
