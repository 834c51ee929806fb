package com.mivorio.dev137436.app254372;

import android.os.AsyncTask;

import java.io.File;

/**
 * AsyncTask's own cancel(boolean) satisfies Cancelable.
 */
final class FileDeleteTask extends AsyncTask implements Cancelable {
    private DeleteListener listener;

    public FileDeleteTask(DeleteListener listener) {
        this.listener = listener;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Only the first element, a file path, is used.
        // execute(path) on the raw type passes an Object[], not a String[].
        File f = new File((String) params[0]);
        boolean isOk = false;
        // Cancellation before this point skips the delete and reports false.
        if (!isCancelled()) {
            isOk = f.delete();
        }
        return new Boolean(isOk);
    }

    @Override
    protected final void onCancelled() {
        // Dropping the listener keeps a canceled task from reporting.
        listener = null;
    }

    @Override
    protected final void onPostExecute(Object isOk) {
        Boolean ok = (Boolean) isOk;
        if (!isCancelled() && listener != null) {
            listener.onDeleteResult(ok);
        }
    }
}
