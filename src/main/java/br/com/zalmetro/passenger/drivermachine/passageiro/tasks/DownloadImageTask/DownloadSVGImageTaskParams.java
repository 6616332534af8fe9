/*
 * Holds the URL and the optional width, height and fill colour for one SVG download; null fields
 * leave that aspect as the document defines it.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro.tasks.DownloadImageTask;

public class DownloadSVGImageTaskParams {
    String url;
    Integer width;
    Integer height;
    /**
     * Colour as an int; only its RGB bits are used.
     */
    Integer color;

    public DownloadSVGImageTaskParams(String url, Integer width, Integer height, Integer color) {
        this.url    = url;
        this.height = height;
        this.width  = width;
        this.color  = color;
    }

    public DownloadSVGImageTaskParams(String url, Integer width, Integer height) {
        this(url, width, height, null);
    }

    DownloadSVGImageTaskParams(String url) {
        this(url, null, null, null);
    }
}
