// Stand-in for a Play Services class that no registry serves, under the name this project uses
// (what it stands in for: the class comment below); only the members the code calls.
package com.google.android.gms.vision.barcode;

import android.graphics.Bitmap;

import com.google.android.gms.b.ap;
import com.google.android.gms.b.as;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native barcode detector of the Play Services vision module: decodes a frame
 * with ZXing and reports the code found with its format, raw value and display value.
 */
public class NativeBarcodeDetector implements ap {
    /**
     * The ZXing format of each Barcode format flag: the format at index i is flag 1 << i
     * (CODE_128 = 1, ..., QR_CODE = 256, ..., AZTEC = 4096).
     */
    private static final List<BarcodeFormat> FORMATS = Arrays.asList(
            BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODABAR,
            BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.ITF,
            BarcodeFormat.QR_CODE, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.PDF_417,
            BarcodeFormat.AZTEC);

    private final MultiFormatReader reader = new MultiFormatReader();

    /**
     * Looks for the formats whose flags are set in formats; 0 looks for all.
     */
    public NativeBarcodeDetector(int formats) {
        List<BarcodeFormat> wanted = new ArrayList<>();
        for (int i = 0; i < FORMATS.size(); i++) {
            if (formats == 0 || (formats & 1 << i) != 0) {
                wanted.add(FORMATS.get(i));
            }
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, wanted);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
    }

    /**
     * Decodes the luminance plane of an NV21 frame (the first width x height bytes).
     */
    @Override
    public com.google.android.gms.d.a.a_2[] a(com.google.android.gms.a.a_2 frame, as metadata) {
        ByteBuffer buffer = (ByteBuffer) com.google.android.gms.a.b_2.b(frame);
        int width = metadata.a;
        int height = metadata.b;
        if (width <= 0 || height <= 0 || buffer.remaining() < width * height) {
            return new com.google.android.gms.d.a.a_2[0];
        }
        byte[] data;
        if (buffer.hasArray() && buffer.arrayOffset() == 0 && buffer.position() == 0) {
            data = buffer.array();
        } else {
            data = new byte[buffer.remaining()];
            buffer.duplicate().get(data);
        }
        return decode(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false));
    }

    @Override
    public com.google.android.gms.d.a.a_2[] b(com.google.android.gms.a.a_2 bitmap, as metadata) {
        Bitmap image = (Bitmap) com.google.android.gms.a.b_2.b(bitmap);
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        return decode(new RGBLuminanceSource(width, height, pixels));
    }

    private synchronized com.google.android.gms.d.a.a_2[] decode(LuminanceSource source) {
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            int format = 1 << FORMATS.indexOf(result.getBarcodeFormat());
            // Structured contents (contact, Wi-Fi, ...) are shown the way ZXing formats them;
            // plain text and links as they are, since ZXing would put http:// before any text
            // that looks like host:port.
            ParsedResult parsed = ResultParser.parseResult(result);
            String displayValue = parsed.getType() == ParsedResultType.URI ? result.getText() : parsed.getDisplayResult();
            return new com.google.android.gms.d.a.a_2[] {
                    new com.google.android.gms.d.a.a_2(format, result.getText(), displayValue)
            };
        } catch (NotFoundException e) {
            return new com.google.android.gms.d.a.a_2[0];
        } finally {
            reader.reset();
        }
    }
}
