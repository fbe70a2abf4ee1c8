/*
 * Checks three drawer screens, using ZXing as an independent encoder and decoder. The scanner test
 * hands ZbarActivity raw preview frames directly through onPreviewFrame; the barcode test decodes
 * the QR bitmap shown and compares it with the share link loaded from the backend; the business
 * test reads the logged-in user's nickname and id.
 */
package cn.rallenex.xzbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.rallenex.barcode.BarcodeActivity;
import cn.rallenex.barcode.BusinessActivity_;
import cn.rallenex.rmt.R;
import cn.rallenex.testsupport.TestApp;

/** The drawer's scanner, barcode and business screens. */
@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {

    @Test
    public void scannerShowsTheTextOfAQrCodeFrame() throws Exception {
        ZbarActivity a = Robolectric.buildActivity(ZbarActivity.class).setup().get();
        // Uses the activity's own frame size so the synthetic frame matches what onPreviewFrame
        // expects.
        int w = a.frameWidth, h = a.frameHeight;
        BitMatrix qr = new QRCodeWriter().encode("http://example.org/rmt?id=100001", BarcodeFormat.QR_CODE, h, h);
        // Width times height times 3/2 is the size of a YUV 4:2:0 preview frame such as NV21, a
        // full luminance plane plus half as many chroma bytes; for example 640x480 gives 460800
        // bytes.
        byte[] frame = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Only the luminance plane is written: the h by h code sits at the left with dark
                // modules 0 and everything else 255, while the chroma bytes stay 0.
                frame[y * w + x] = (byte) (x < h && qr.get(x, y) ? 0 : 255);
            }
        }
        TextView result = (TextView) a.findViewById(R.id.scanResultTV);
        // An all-zero frame holds no code, so the result text must stay empty.
        a.onPreviewFrame(new byte[w * h * 3 / 2], null);
        assertEquals("", result.getText().toString());
        a.onPreviewFrame(frame, null);
        assertEquals("http://example.org/rmt?id=100001", result.getText().toString());
    }

    @Test
    public void barcodeShowsTheShareLinkAsQrCode() throws Exception {
        TestApp.login("13800000001");
        BarcodeActivity a = Robolectric.buildActivity(BarcodeActivity.class).setup().get();
        TextView link = (TextView) a.findViewById(R.id.shareLinkTV);
        // The link arrives asynchronously, so the test waits for non-empty text before reading it.
        TestApp.waitFor(() -> link.getText().length() > 0);
        assertTrue(link.getText().toString().endsWith("RmtId=100001"));
        Bitmap bmp = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.barcodeIV)).getDrawable()).getBitmap();
        int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        // Decoding the ARGB pixels back shows the image encodes exactly the text of the link.
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), pixels)))).getText();
        assertEquals(link.getText().toString(), decoded);
    }

    @Test
    public void businessShowsNicknameAndId() {
        TestApp.login("13800000001");
        BusinessActivity_ a = Robolectric.buildActivity(BusinessActivity_.class).setup().get();
        assertEquals("张三", ((TextView) a.findViewById(R.id.businessNickNameTV)).getText().toString());
        assertEquals("ID：100001", ((TextView) a.findViewById(R.id.businessIdTV)).getText().toString());
    }
}
