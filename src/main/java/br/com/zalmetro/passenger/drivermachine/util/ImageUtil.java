/*
 * Bitmap helpers for JPEG encoding, drawable conversion, downscaling and reading photos from a
 * content Uri. decodeSampledBitmapFromResourceMemOpt opens the Uri three times: first to read only
 * the image bounds, then to decode pixels subsampled by calcularInSampleSize, and finally inside
 * rotacionarConformeExif to read the EXIF orientation. Read, permission and out-of-memory failures
 * are logged and turned into a null result.
 */
package br.com.zalmetro.passenger.drivermachine.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtil {

    /**
     * Shared by getJpegBytes and therefore also by redimensionarImagemEComprimir.
     */
    private static final int QUALIDADE_JPEG = 90;

    public static byte[] getJpegBytes(Bitmap bitmap) {
        ByteArrayOutputStream saida = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, QUALIDADE_JPEG, saida);
        return saida.toByteArray();
    }

    public static Bitmap getBitmapFromDrawable(Drawable drawable) {
        // A BitmapDrawable that already holds a bitmap returns it directly, without copying;
        // anything else is rendered into a new bitmap.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return drawableToBitmap(drawable);
    }

    /**
     * Desenha o drawable num bitmap do seu tamanho intrínseco (1x1 se não tiver).
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        int largura = Math.max(drawable.getIntrinsicWidth(), 1);
        int altura = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(largura, altura, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // setBounds changes the drawable that was passed in, so its bounds stay at the bitmap size
        // afterwards.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Reduz a imagem para que o menor lado tenha no máximo {@code tamMaxMenorLado} pixels e a recomprime em JPEG.
     */
    public static Bitmap redimensionarImagemEComprimir(Bitmap bitmap, int tamMaxMenorLado) {
        int menorLado = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap redimensionado = bitmap;
        // Example: a 3000x4000 image with a limit of 1080 gives a scale of 0.36 and a 1080x1440
        // result. An image whose shorter side is within the limit keeps its size.
        if (menorLado > tamMaxMenorLado) {
            float escala = (float) tamMaxMenorLado / menorLado;
            redimensionado = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * escala), Math.round(bitmap.getHeight() * escala), true);
        }
        // The JPEG round trip always runs, even without resizing, so the returned bitmap carries
        // compression artifacts and is a new object. The input bitmap is not recycled.
        byte[] jpeg = getJpegBytes(redimensionado);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    /**
     * Decodifica a imagem da Uri já reduzida (inSampleSize) para um tamanho próximo de reqWidth x reqHeight,
     * sem carregar a imagem inteira na memória, e a gira conforme a orientação EXIF da foto.
     *
     * @return o bitmap, ou null se a imagem não puder ser lida
     */
    public static Bitmap decodeSampledBitmapFromResourceMemOpt(Context ctx, Uri uri, int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This pass fills only outWidth and outHeight and decodes no pixels. The stream is
            // then closed and reopened because decoding consumed it.
            options.inJustDecodeBounds = true;
            try (InputStream entrada = ctx.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(entrada, null, options);
            }
            options.inSampleSize = calcularInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;

            Bitmap bitmap;
            try (InputStream entrada = ctx.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(entrada, null, options);
            }
            if (bitmap == null) {
                return null;
            }
            return rotacionarConformeExif(ctx, uri, bitmap);
        } catch (IOException | SecurityException | OutOfMemoryError e) {
            CrashUtil.logException(e);
            return null;
        }
    }

    /**
     * Returns a power of two that keeps the decoded size at or above the request. Example: a
     * 4000x3000 image with a 1000x750 request has halves of 2000x1500. Size 1 passes, becoming 2;
     * size 2 gives 1000x750, still passing, becoming 4; size 4 gives 500, which stops the loop.
     * The result is 4, decoding to about 1000x750. A non-positive request decodes at full size.
     */
    private static int calcularInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        int metadeAltura = options.outHeight / 2;
        int metadeLargura = options.outWidth / 2;
        while ((metadeAltura / inSampleSize) >= reqHeight && (metadeLargura / inSampleSize) >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    private static Bitmap rotacionarConformeExif(Context ctx, Uri uri, Bitmap bitmap) {
        // The InputStream constructor of android.media.ExifInterface requires API 24, so older
        // devices skip rotation.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return bitmap;
        }
        int orientacao;
        try (InputStream entrada = ctx.getContentResolver().openInputStream(uri)) {
            orientacao = new ExifInterface(entrada).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            return bitmap; // sem EXIF legível: usa a imagem como está
        }
        int graus;
        switch (orientacao) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                graus = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                graus = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                graus = 270;
                break;
            // Normal orientation, the flipped or transposed values and unknown values all return
            // the bitmap unchanged.
            default:
                return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(graus);
        // Builds a new filtered bitmap. For 90 and 270 degrees the width and height swap.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
