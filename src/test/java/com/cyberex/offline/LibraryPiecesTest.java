/*
 * Tests three pieces with no screen running. The first covers AES hex encryption and decryption
 * through AesUtils.INSTANCE, and the second the QR mask penalty rules of MaskUtil. The third
 * checks that a ListItemView takes its text and visibility from the layout it is inflated from.
 * The penalty helper builds a ByteMatrix from rows of '0' and '1' characters and calls the named
 * private static rule by reflection.
 */
package com.cyberex.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyberex.offline.util.AesUtils;
import com.cyberex.offline.view.ListItemView;
import com.cyberex.offlinetest.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.security.GeneralSecurityException;

import qrcode.matrix.ByteMatrix;

public class LibraryPiecesTest extends AppTestCase {

    @Test
    public void aesRoundTripsAndRefusesWrongPassword() {
        String hex = AesUtils.INSTANCE.encryptToHex("钱包 secret", "pw");
        // Exactly 32 upper-case hex digits are expected, which is 16 bytes of ciphertext for this
        // short text.
        assertTrue(hex.matches("[0-9A-F]{32}"));
        assertEquals("钱包 secret", AesUtils.INSTANCE.decryptHex(hex, "pw"));
        // A wrong password must throw a GeneralSecurityException rather than return other text.
        assertThrows(GeneralSecurityException.class, () -> AesUtils.INSTANCE.decryptHex(hex, "pw2"));
        // the key is cut to 32 bytes, not 32 characters, so a password in Chinese works too
        assertEquals("钱包 secret", AesUtils.INSTANCE.decryptHex(AesUtils.INSTANCE.encryptToHex("钱包 secret", "密码"), "密码"));
    }

    @Test
    public void maskPenaltiesFollowTheQrRules() throws Exception {
        // runs of 5+: row 0 (six 1s) 4, row 1 (five 0s, closed mid-row) 3, column 5 (five 1s) 3
        assertEquals(10, penalty("runPenalty", "111111", "000001", "010101", "010101", "010101"));
        // 2x2 blocks at (0,0), (2,0), (2,1): 3 each
        assertEquals(9, penalty("blockPenalty", "1100", "1100", "0000"));
        // 1:1:3:1:1 with four light cells after it (or past the edge before it), across and down
        assertEquals(40, penalty("patternPenalty", "10111010000"));
        // The same 11 cells laid out as a column must also score 40, so the rule is checked
        // downwards as well as across.
        assertEquals(40, penalty("patternPenalty", "1", "0", "1", "1", "1", "0", "1", "0", "0", "0", "0"));
        // The 1:1:3:1:1 run at cells 2 to 8 has dark cells right after it and only two cells
        // before it, so it scores 0.
        assertEquals(0, penalty("patternPenalty", "01101110111"));
        // dark share: 7 of 10 is 4 steps of 5% off half, 6 of 10 two steps, 5 of 10 none
        assertEquals(40, penalty("balancePenalty", "11111", "11000"));
        assertEquals(20, penalty("balancePenalty", "11111", "10000"));
        assertEquals(0, penalty("balancePenalty", "10101", "01010"));
    }

    @Test
    public void listItemViewAppliesLayoutAttributes() {
        // Applying AppTheme lets the layout inflate with the app's theme without starting an
        // activity.
        Context app = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        View layout = LayoutInflater.from(app).inflate(R.layout.activity_wallet_manager, null);
        ListItemView item = layout.findViewById(R.id.list_item_export_mnemonic);
        assertEquals(app.getString(R.string.export_mnemonic), item.getLeftTextView().getText().toString());
        assertEquals(View.VISIBLE, item.getLeftTextView().getVisibility());
        assertEquals(View.VISIBLE, item.findViewById(R.id.image_kaihu_item_right).getVisibility());

        // The item claims touches for itself: onInterceptTouchEvent answers true even for a null
        // event.
        assertTrue(item.onInterceptTouchEvent(null));
    }

    private static int penalty(String rule, String... rows) throws Exception {
        // Width comes from the first row's length and height from the row count; x is the column
        // and y the row.
        ByteMatrix matrix = new ByteMatrix(rows[0].length(), rows.length);
        for (int y = 0; y < rows.length; y++) {
            // Subtracting '0' turns the characters '0' and '1' into the cell values 0 and 1.
            for (int x = 0; x < rows[y].length(); x++) matrix.setInt(x, y, rows[y].charAt(x) - '0');
        }
        // The rule is called with one ByteMatrix argument, and the int it returns is the penalty
        // compared above.
        return ReflectionHelpers.callStaticMethod(Class.forName("qrcode.matrix.MaskUtil"), rule,
                ClassParameter.from(ByteMatrix.class, matrix));
    }
}
