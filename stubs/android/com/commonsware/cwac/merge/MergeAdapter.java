/*
 * Stand-in for the CWAC MergeAdapter library (com.commonsware.cwac.merge), which no registry
 * serves: one ListAdapter that shows added adapters and single views one after another. Written
 * from this app's callers, with only the members they use.
 */
package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MergeAdapter extends BaseAdapter {

    /** Added pieces in list order; a single view is held as a one-row adapter. */
    private final List<ListAdapter> pieces = new ArrayList<ListAdapter>();

    /** Passes a change in any joined adapter on to whoever watches this one. */
    private final DataSetObserver forwarder = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public void addAdapter(ListAdapter adapter) {
        pieces.add(adapter);
        adapter.registerDataSetObserver(forwarder);
        notifyDataSetChanged();
    }

    /**
     * Adds the view as one row of its own. The row is not enabled, so tapping it is no item click,
     * and it is never recycled for another row.
     */
    public void addView(View view) {
        pieces.add(new SingleViewAdapter(view));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        for (ListAdapter piece : pieces) {
            count += piece.getCount();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        Slot slot = slotAt(position);
        return slot.piece.getItem(slot.position);
    }

    @Override
    public long getItemId(int position) {
        Slot slot = slotAt(position);
        return slot.piece.getItemId(slot.position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Slot slot = slotAt(position);
        return slot.piece.getView(slot.position, convertView, parent);
    }

    /**
     * Each piece keeps its own block of view types, so a recycled row only goes back to the piece
     * that made it.
     */
    @Override
    public int getViewTypeCount() {
        int types = 0;
        for (ListAdapter piece : pieces) {
            types += piece.getViewTypeCount();
        }
        return Math.max(types, 1);
    }

    @Override
    public int getItemViewType(int position) {
        int typeOffset = 0;
        int first = 0;
        for (ListAdapter piece : pieces) {
            int count = piece.getCount();
            if (position < first + count) {
                int type = piece.getItemViewType(position - first);
                // Negative types (not recycled) pass through unshifted.
                return type < 0 ? type : typeOffset + type;
            }
            first += count;
            typeOffset += piece.getViewTypeCount();
        }
        // Past the last row this throws; the CWAC adapter returns -1 here instead.
        throw new IndexOutOfBoundsException("No row at " + position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        for (ListAdapter piece : pieces) {
            if (!piece.areAllItemsEnabled()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        Slot slot = slotAt(position);
        return slot.piece.isEnabled(slot.position);
    }

    private Slot slotAt(int position) {
        int first = 0;
        for (ListAdapter piece : pieces) {
            int count = piece.getCount();
            if (position < first + count) {
                return new Slot(piece, position - first);
            }
            first += count;
        }
        // A position past the last row throws here; the CWAC adapter instead returns null from
        // getItem and getView for such a position.
        throw new IndexOutOfBoundsException("No row at " + position);
    }

    /** A row of the merged list as the piece that holds it and the row's position there. */
    private static class Slot {
        final ListAdapter piece;
        final int position;

        Slot(ListAdapter piece, int position) {
            this.piece = piece;
            this.position = position;
        }
    }

    private static class SingleViewAdapter extends BaseAdapter {
        private final View view;

        SingleViewAdapter(View view) {
            this.view = view;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return view;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return view;
        }

        @Override
        public int getItemViewType(int position) {
            return AdapterView.ITEM_VIEW_TYPE_IGNORE;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }
    }
}
