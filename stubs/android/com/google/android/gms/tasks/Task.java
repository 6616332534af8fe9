// Stand-in for Google Play services Tasks: a result that arrives later; the listeners run on the main thread.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {

    private boolean completa;
    private TResult resultado;
    private Exception excecao;
    private final List<OnSuccessListener<? super TResult>> ouvintesSucesso = new ArrayList<>();
    private final List<OnFailureListener> ouvintesFalha = new ArrayList<>();

    Task() {
    }

    public synchronized Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        ouvintesSucesso.add(listener);
        if (completa)
            avisar();
        return this;
    }

    public synchronized Task<TResult> addOnFailureListener(OnFailureListener listener) {
        ouvintesFalha.add(listener);
        if (completa)
            avisar();
        return this;
    }

    synchronized void completar(TResult resultado, Exception excecao) {
        if (completa)
            throw new IllegalStateException("Task is already complete");
        this.completa = true;
        this.resultado = resultado;
        this.excecao = excecao;
        avisar();
    }

    // Entrega o resultado aos ouvintes ainda nao avisados, na thread principal
    private void avisar() {
        final List<OnSuccessListener<? super TResult>> sucesso = new ArrayList<>(ouvintesSucesso);
        final List<OnFailureListener> falha = new ArrayList<>(ouvintesFalha);
        ouvintesSucesso.clear();
        ouvintesFalha.clear();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (excecao == null) {
                    for (OnSuccessListener<? super TResult> ouvinte : sucesso)
                        ouvinte.onSuccess(resultado);
                } else {
                    for (OnFailureListener ouvinte : falha)
                        ouvinte.onFailure(excecao);
                }
            }
        });
    }
}
