package androidx.lifecycle;

/**
 * A ViewModel that hands each new result, with the one it replaces, to a single callback.
 */
public class CallbackViewModel<T> extends ViewModel {

    public interface ViewModelCallbacks<T> {
        void onDataChanged(T previous, T data);
    }

    protected T data;
    private ViewModelCallbacks<T> callback;

    public void setCallback(ViewModelCallbacks<T> callback) {
        this.callback = callback;
    }

    public void clearCallback() {
        callback = null;
    }

    protected void deliverResult(T data) {
        T previous = this.data;
        this.data = data;
        if (callback != null) {
            callback.onDataChanged(previous, data);
        }
    }
}
