/*
 * Downloads an SVG from a URL off the main thread, parses it and renders it into the given
 * ImageView as a PictureDrawable. Only the first parameter object is used. doInBackground saves
 * the parameters so that onPostExecute can apply the optional size and fill colour after parsing.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro.tasks.DownloadImageTask;

import android.content.Context;
import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.caverock.androidsvg.RenderOptions;
import com.caverock.androidsvg.SVG;

import java.io.InputStream;
import java.net.URL;

public class DownloadSVGImageTask extends AsyncTask<DownloadSVGImageTaskParams, Void, SVG> {
    Context ctx;
    ImageView bmImage;
    DownloadSVGImageTaskParams[] params;

    public DownloadSVGImageTask(Context ctx, ImageView bmImage) {
        this.ctx     = ctx;
        this.bmImage = bmImage;
    }

    protected SVG doInBackground(DownloadSVGImageTaskParams... params) {
        // Stored so onPostExecute, which only receives the SVG, can read the size and colour.
        this.params = params;
        String urldisplay = params[0].url;
        SVG svg = null;
        try {
            InputStream in = new URL(urldisplay).openStream();
            svg = SVG.getFromInputStream(in);
        } catch (Exception e) {
            Log.e("Error", String.valueOf(e.getMessage()));
            e.printStackTrace();
        }
        return svg;
    }

    protected void onPostExecute(SVG result) {
        if (result != null) {
            // The size is overridden only when both width and height are given; otherwise the
            // document's own size is kept.
            if (params[0].width != null && params[0].height != null) {
                result.setDocumentWidth(params[0].width);
                result.setDocumentHeight(params[0].height);
            }

            RenderOptions renderOptions = RenderOptions.create();

            if (params[0].color != null) {
                // Masking keeps the low 24 bits and drops alpha, so for example 0xFF336699 becomes
                // the CSS fill #336699.
                renderOptions = renderOptions.css(String.format("svg { fill: #%06X; }", (0xFFFFFF & params[0].color)));
            }
            Picture picture = result.renderToPicture((int)result.getDocumentWidth(), (int)result.getDocumentHeight(), renderOptions);
            PictureDrawable drawable = new PictureDrawable(picture);

            bmImage.setImageDrawable(drawable);
        }
    }
}
