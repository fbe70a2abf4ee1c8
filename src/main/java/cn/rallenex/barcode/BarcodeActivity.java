/*
 * Shows the user's share link both as text and as a QR code. onCreate asks the server for the
 * link. When the callback's status is anything other than "failed", createQRCode encodes the link
 * into a square black-and-white bitmap, which goes into the image view, and the raw link goes into
 * the text view. A "failed" status only shows the server's error message as a toast.
 */
package cn.rallenex.barcode;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rallenex.bean.GeneralRsp;
import cn.rallenex.network.HttpClientUtils;
import cn.rallenex.network.HttpFinishedCallBack;
import cn.rallenex.rmt.BaseActivity;
import cn.rallenex.rmt.R;
import cn.rallenex.util.AppShow;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * 我的二维码：分享链接生成的二维码
 */
public class BarcodeActivity extends BaseActivity {

    /**
     * Side length in pixels of both the encoded matrix and the bitmap, so the pixel array holds
     * 480 × 480 = 230,400 entries.
     */
    private static final int QR_SIZE = 480;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode);
        setToolBarWithBack(getString(R.string.nav_barcode));
        HttpClientUtils.getShareLink(new HttpFinishedCallBack<GeneralRsp<String>>() {
            @Override
            public void finished(GeneralRsp<String> result) {
                if ("failed".equals(result.getStatus())) {
                    AppShow.toastShow(result.getErrorMessage());
                    return;
                }
                // If encoding throws, the trace is printed and neither view is filled, so the
                // screen stays blank without a message.
                try {
                    ((ImageView) findViewById(R.id.barcodeIV)).setImageBitmap(createQRCode(result.getData()));
                    ((TextView) findViewById(R.id.shareLinkTV)).setText(result.getData());
                } catch (WriterException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private Bitmap createQRCode(String text) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
        int[] pixels = new int[QR_SIZE * QR_SIZE];
        for (int y = 0; y < QR_SIZE; y++) {
            for (int x = 0; x < QR_SIZE; x++) {
                // Row-major index: the module at x=3, y=2 lands at 2 × 480 + 3 = 963, the order
                // createBitmap reads when the stride equals the width.
                pixels[y * QR_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
    }
}
