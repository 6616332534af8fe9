// Stand-in for Google Play services Tasks (com.google.android.gms.tasks.TaskCompletionSource): completes a Task.
package com.google.android.gms.tasks;

public class TaskCompletionSource<TResult> {

    private final Task<TResult> task = new Task<>();

    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult result) {
        task.completar(result, null);
    }

    public void setException(Exception e) {
        task.completar(null, e);
    }
}
