/*
 * Adds on-demand paging to any list adapter. The wrapper passes the wrapped adapter's items
 * through, appends one pending row while keepOnAppending holds, and starts a fetch from getView
 * when a row near the end is bound. The loading flag lets only one fetch run at a time; it is set
 * before the fetch starts and cleared by onDataReady. With background fetching, an AsyncTask calls
 * cacheInBackground off the UI thread, then calls appendCachedData and onDataReady on it;
 * otherwise the fetch is posted to the main looper. Changes in the wrapped adapter are forwarded
 * to this adapter's observers.
 */
package com.amazon.myhabit.utils;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Wraps a list adapter and shows one "loading" row after its items while more can be appended.
 * When the list shows a row within {@link #remainingItemsBeforePrefetch()} of that end, it asks
 * {@link #cacheInBackground()} for more; the subclass reports the new items with
 * {@link #onDataReady()}, or ends the list with {@link #stopAppending()}.
 */
public abstract class EndlessAdapter extends BaseAdapter {

    private final Context context;
    private final ListAdapter wrapped;
    private final int pendingResource;
    /**
     * Decides whether the pending row shows and whether fetches may start. Once it is false no
     * fetch starts, so nothing sets it true again.
     */
    private boolean keepOnAppending = true;
    private boolean loading = false;
    private boolean runInBackground = true;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public EndlessAdapter(Context context, ListAdapter wrapped, int pendingResource) {
        this.context = context;
        this.wrapped = wrapped;
        this.pendingResource = pendingResource;
        // Without this observer, items the subclass adds to the wrapped adapter would not reach
        // the list, which watches only this adapter.
        wrapped.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    /**
     * Fetches more items; true when there may be more after them. Runs on a background thread
     * unless {@link #setRunInBackground(boolean)} turned that off.
     */
    protected abstract boolean cacheInBackground() throws Exception;

    /** Adds what cacheInBackground fetched to the wrapped adapter, on the UI thread. */
    protected abstract void appendCachedData();

    protected int remainingItemsBeforePrefetch() {
        return 0;
    }

    public void setRunInBackground(boolean runInBackground) {
        this.runInBackground = runInBackground;
    }

    public void stopAppending() {
        keepOnAppending = false;
        notifyDataSetChanged();
    }

    /** New items have arrived: the next fetch may start when the list nears the end again. */
    public void onDataReady() {
        loading = false;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The extra row is the pending row; once appending stops, the count is exactly the wrapped
        // count.
        return wrapped.getCount() + (keepOnAppending ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return position < wrapped.getCount() ? wrapped.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position < wrapped.getCount() ? wrapped.getItemId(position) : -1;
    }

    @Override
    public int getViewTypeCount() {
        return wrapped.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The pending row takes the first type number past the wrapped ones. With 2 wrapped types
        // (0 and 1) it is type 2, which matches the count of 3 from getViewTypeCount.
        return position < wrapped.getCount() ? wrapped.getItemViewType(position) : wrapped.getViewTypeCount();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return position < wrapped.getCount() && wrapped.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With remainingItemsBeforePrefetch at 0 and 20 wrapped items, the fetch starts when
        // position 20, the pending row itself, is bound; returning 5 starts it at position 15.
        // Setting loading first keeps later binds from starting a second fetch.
        if (keepOnAppending && !loading && position >= wrapped.getCount() - remainingItemsBeforePrefetch()) {
            loading = true;
            fetch();
        }
        if (position < wrapped.getCount()) {
            return wrapped.getView(position, convertView, parent);
        }
        return convertView != null ? convertView : LayoutInflater.from(context).inflate(pendingResource, parent, false);
    }

    private void fetch() {
        if (!runInBackground) {
            // Runs once the list has laid out the row that asked: the fetch may change the count.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!fetchQuietly()) {
                        stopAppending();
                    }
                }
            });
            return;
        }
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return fetchQuietly();
            }

            @Override
            protected void onPostExecute(Boolean hasMore) {
                // An exception thrown in cacheInBackground arrives here as false, which ends
                // appending just as a "no more" answer does.
                keepOnAppending = hasMore;
                appendCachedData();
                onDataReady();
            }
        }.execute();
    }

    private boolean fetchQuietly() {
        try {
            return cacheInBackground();
        } catch (Exception e) {
            return false;
        }
    }
}
