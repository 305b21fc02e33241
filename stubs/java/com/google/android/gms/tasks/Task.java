// Stand-in for Play services' Task, complete at once.
package com.google.android.gms.tasks;

public record Task<T>(T getResult)
{
    public void addOnCompleteListener(OnCompleteListener<T> listener) { listener.onComplete(this); }
    public boolean isSuccessful() { return getResult != null; }
}
