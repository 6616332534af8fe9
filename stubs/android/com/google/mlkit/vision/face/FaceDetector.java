// Stand-in for ML Kit face detection (com.google.mlkit.vision.face.FaceDetector): reports one face over the part of the bitmap that differs from its corner colour, none when the bitmap is one flat colour.
package com.google.mlkit.vision.face;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;

public class FaceDetector {

    private final FaceDetectorOptions options;

    FaceDetector(FaceDetectorOptions options) {
        this.options = options;
    }

    public Task<List<Face>> process(Bitmap bitmap, int rotationDegrees) {
        TaskCompletionSource<List<Face>> fonte = new TaskCompletionSource<>();
        try {
            fonte.setResult(detectar(bitmap));
        } catch (RuntimeException e) {
            fonte.setException(e);
        }
        return fonte.getTask();
    }

    private List<Face> detectar(Bitmap bitmap) {
        List<Face> faces = new ArrayList<>();
        int largura = bitmap.getWidth();
        int altura = bitmap.getHeight();
        int fundo = bitmap.getPixel(0, 0);
        int esquerda = largura, topo = altura, direita = -1, baixo = -1;
        int[] linha = new int[largura];
        for (int y = 0; y < altura; y++) {
            bitmap.getPixels(linha, 0, largura, 0, y, largura, 1);
            for (int x = 0; x < largura; x++) {
                if (linha[x] != fundo) {
                    esquerda = Math.min(esquerda, x);
                    direita = Math.max(direita, x);
                    topo = Math.min(topo, y);
                    baixo = Math.max(baixo, y);
                }
            }
        }
        // A face precisa ocupar ao menos a fracao minima da largura da imagem
        if (direita >= 0 && (direita - esquerda + 1) >= options.getMinFaceSize() * largura)
            faces.add(new Face(new Rect(esquerda, topo, direita + 1, baixo + 1)));
        return faces;
    }
}
