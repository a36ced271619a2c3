// Stand-in for Firebase Storage (no registry serves it): UploadTask, a gms Task that putBytes hands out finished, once the bytes are written or the write failed.
package com.google.firebase.storage;

import android.app.Activity;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.concurrent.Executor;

/**
 * Wraps an already finished gms Task, forwarding each listener and result call to it and returning
 * itself for chaining. Its TaskSnapshot is empty, with none of Firebase's byte counts, metadata or
 * reference.
 */
public class UploadTask extends Task<UploadTask.TaskSnapshot> {
    private final Task<TaskSnapshot> task;

    UploadTask(Exception failure) { task = failure == null ? Tasks.forResult(new TaskSnapshot()) : Tasks.forException(failure); }

    public class TaskSnapshot {}

    // a finished upload can't be cancelled
    public boolean cancel() { return false; }

    public Task<TaskSnapshot> addOnFailureListener(OnFailureListener l) { task.addOnFailureListener(l); return this; }
    public Task<TaskSnapshot> addOnFailureListener(Activity a, OnFailureListener l) { task.addOnFailureListener(a, l); return this; }
    public Task<TaskSnapshot> addOnFailureListener(Executor e, OnFailureListener l) { task.addOnFailureListener(e, l); return this; }
    public Task<TaskSnapshot> addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> l) { task.addOnSuccessListener(l); return this; }
    public Task<TaskSnapshot> addOnSuccessListener(Activity a, OnSuccessListener<? super TaskSnapshot> l) { task.addOnSuccessListener(a, l); return this; }
    public Task<TaskSnapshot> addOnSuccessListener(Executor e, OnSuccessListener<? super TaskSnapshot> l) { task.addOnSuccessListener(e, l); return this; }
    public Exception getException() { return task.getException(); }
    public TaskSnapshot getResult() { return task.getResult(); }
    public <X extends Throwable> TaskSnapshot getResult(Class<X> type) throws X { return task.getResult(type); }
    public boolean isCanceled() { return task.isCanceled(); }
    public boolean isComplete() { return task.isComplete(); }
    public boolean isSuccessful() { return task.isSuccessful(); }
}
