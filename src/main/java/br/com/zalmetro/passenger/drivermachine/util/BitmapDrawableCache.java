/*
 * Caches bitmaps by name in memory and as PNG files in an icons folder under the app's files
 * directory. Saving writes to both places. getDrawable tries memory first and drops an entry whose
 * bitmap was recycled, then falls back to the file and puts what it loads back into memory. One
 * shared instance holds the map, and limparArquivosAntigos deletes files left unmodified for 20
 * days.
 */
package br.com.zalmetro.passenger.drivermachine.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class BitmapDrawableCache {

    private static BitmapDrawableCache instance;

    private Context context;
    private final HashMap<String, BitmapDrawable> drawables = new HashMap<>();

    private BitmapDrawableCache() {
    }

    public static synchronized BitmapDrawableCache getInstance(Context context) {
        if (instance == null) {
            instance = new BitmapDrawableCache();
            // Only the application context is kept, so the singleton holds no Activity passed on
            // the first call; later calls ignore their context.
            instance.context = context.getApplicationContext();
        }

        return instance;
    }

    /**
     * Drawables that are not BitmapDrawable are turned into a bitmap with
     * ImageUtil.getBitmapFromDrawable before storing, and null deletes the entry.
     */
    public void salvarDrawable(String nomeDrawable, Drawable drawable) {
        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                salvarDrawable(nomeDrawable, (BitmapDrawable) drawable);
            } else {
                Bitmap bitmap = ImageUtil.getBitmapFromDrawable(drawable);
                salvarDrawable(nomeDrawable, new BitmapDrawable(context.getResources(), bitmap));
            }
        } else {
            apagarDrawable(nomeDrawable);
        }
    }

    public void salvarDrawable(String nomeDrawable, BitmapDrawable drawable) {
        // A name for which Util.ehVazio is true is ignored, and nothing is stored or deleted.
        if (Util.ehVazio(nomeDrawable)) return;

        if (drawable != null) {
            drawables.put(nomeDrawable, drawable);
            // The memory entry is set before the file is written; a failed write is only logged,
            // so the entry still serves from memory.
            salvarEmArquivo(nomeDrawable, drawable);
        } else {
            apagarDrawable(nomeDrawable);
        }
    }

    public BitmapDrawable getDrawable(String nomeDrawable) {
        // Se existir um dado e o bitmap for valido, apenas lida com o bitmap
        if (drawables.containsKey(nomeDrawable)) {
            BitmapDrawable bitmapDrawable = drawables.get(nomeDrawable);
            if (bitmapDrawable != null
                    && !bitmapDrawable.getBitmap().isRecycled()) {
                return bitmapDrawable;
            } else {
                drawables.remove(nomeDrawable);
            }
        }

        // Não existe o bitmap definido para este objeto. Caso exista o valor no arquivo, carrega-o em memória
        BitmapDrawable drawableArquivo = obterDoArquivo(nomeDrawable);
        if (drawableArquivo != null) {
            drawables.put(nomeDrawable, drawableArquivo);
            return drawableArquivo;
        }

        return null;
    }

    public void apagarDrawable(String nomeDrawable) {
        File file = new File(context.getFilesDir().getAbsolutePath() + "/" + NOME_DIRETORIO + "/" + nomeDrawable);
        // The memory entry is removed only when a file existed and was deleted, so an entry held
        // only in memory stays.
        if (file.exists()) {
            if (file.delete()) {
                drawables.remove(nomeDrawable);
            }
        }
    }

    public void limparArquivosAntigos() {
        File folder = new File(context.getFilesDir(), NOME_DIRETORIO);
        folder.mkdirs();

        File[] files = new File(context.getFilesDir().getAbsolutePath() + "/" + NOME_DIRETORIO + "/").listFiles();
        if (Util.ehVazio(files)) return;

        Calendar calendar = Calendar.getInstance();
        for (File file : files) {
            Date lastDate = new Date(file.lastModified());
            // The calendar moves back 20 days to form the cutoff and forward again after each
            // file, so every file is compared against the same moment. With now at day 30, a file
            // last changed on day 5 is older than the day-10 cutoff and is deleted. The memory map
            // is not touched.
            calendar.add(Calendar.DAY_OF_YEAR, -LIMITE_DIAS_ARQUIVO_INALTERADO);
            if (calendar.getTime().after(lastDate)) {
                file.delete();
            }
            calendar.add(Calendar.DAY_OF_YEAR, LIMITE_DIAS_ARQUIVO_INALTERADO);
        }
    }

    /**
     * True for any stored key, even one whose bitmap has since been recycled, which getDrawable
     * would discard.
     */
    public boolean isDrawableEmMemoria(String nomeDrawable) {
        return drawables.containsKey(nomeDrawable);
    }

    /**
     * Returns null when the file is missing, unreadable or not decodable; a missing file goes to
     * the crash log as a message, not as an exception.
     */
    private BitmapDrawable obterDoArquivo(String nomeDrawable) {
        BitmapDrawable bitmapDrawable = null;
        Bitmap bitmap = null;

        try {
            File folder = new File(context.getFilesDir(), NOME_DIRETORIO);
            if (!folder.exists()) {
                folder.mkdirs();
            }

            File myImage = new File(folder, nomeDrawable);
            FileInputStream fileInputStream = new FileInputStream(myImage);
            bitmap = BitmapFactory.decodeStream(fileInputStream);
            fileInputStream.close();
        } catch (FileNotFoundException fnf) {
            CrashUtil.log("Arquivo não encontrado: " + fnf);
        } catch (IOException e) {
            CrashUtil.logException(e);
        }

        if (bitmap != null) {
            bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
        }

        return bitmapDrawable;
    }

    private void salvarEmArquivo(String nomeDrawable, BitmapDrawable drawable) {
        try {
            File folder = new File(context.getFilesDir(), NOME_DIRETORIO);
            if (!folder.exists()) {
                folder.mkdirs();
            }

            File myImage = new File(folder, nomeDrawable);
            FileOutputStream fileOutputStream = new FileOutputStream(myImage);
            // PNG is lossless, so the quality value of 100 does not change the output.
            drawable.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (IOException e) {
            CrashUtil.logException(e);
        }
    }

    private static final int LIMITE_DIAS_ARQUIVO_INALTERADO = 20;
    private static final String NOME_DIRETORIO = "icons/";

}
