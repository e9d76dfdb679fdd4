/*
 * Adds change tracking to the callback ViewModel: a content observer on one URI and a local
 * broadcast receiver, both reporting on the main thread. A content change sets contentChanged,
 * unless reloading on change was switched off, and subclasses read that flag. Broadcasts are
 * forwarded to onBroadcastReceived. The receiver is registered during construction and, like the
 * observer, released in onCleared.
 */
package androidx.lifecycle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.client.ApplicationDelegate;

/**
 * A CallbackViewModel that notes changes of an observed content URI and of local broadcasts, so
 * the next load reloads instead of delivering the held data again.
 */
public abstract class ObservedViewModel<T> extends CallbackViewModel<T> {

    protected boolean contentChanged;
    private boolean reloadWhenContentChanged = true;
    /**
     * Read from the static field set in ApplicationDelegate.onCreate, so models must be created
     * after the application's onCreate or this is null.
     */
    private final Context context = ApplicationDelegate.getContext();
    private Uri observedUri;

    /**
     * Posting through a main-looper Handler delivers onChange on the main thread, the same thread
     * the local receiver runs on.
     */
    private final ContentObserver contentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            onContentChanged();
        }
    };

    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onBroadcastReceived(context, intent);
        }
    };

    public ObservedViewModel() {
        // This abstract call runs inside the base constructor, before the subclass's own field
        // initializers, so an override must not depend on them.
        IntentFilter filter = getBroadcastIntentFilter();
        if (filter != null) {
            LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, filter);
        }
    }

    /**
     * One observer serves every URI: the old registration is dropped before the new one, and null
     * just stops observing. With notifyForDescendants true, changes below the URI count too.
     */
    public void setObservedUri(Uri uri) {
        if (observedUri != null) {
            context.getContentResolver().unregisterContentObserver(contentObserver);
        }
        observedUri = uri;
        if (uri != null) {
            context.getContentResolver().registerContentObserver(uri, true, contentObserver);
        }
    }

    public void setEnableReloadWhenContentChanged(boolean reloadWhenContentChanged) {
        this.reloadWhenContentChanged = reloadWhenContentChanged;
    }

    /**
     * While reloading is disabled a change is dropped, not deferred, so enabling it again later
     * does not bring that change back.
     */
    public void onContentChanged() {
        if (reloadWhenContentChanged) {
            contentChanged = true;
        }
    }

    /** The local broadcasts this model listens to, null for none. */
    protected abstract IntentFilter getBroadcastIntentFilter();

    /** Called for each broadcast matching getBroadcastIntentFilter(); subclasses react to it. */
    protected void onBroadcastReceived(Context context, Intent intent) {
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
        if (observedUri != null) {
            context.getContentResolver().unregisterContentObserver(contentObserver);
            observedUri = null;
        }
    }
}
