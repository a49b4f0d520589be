// Stand-in for the not-served library org.zakariya.stickyheaders (its sectioning adapter, under the
// obfuscated names b_2, b_2.c_2 and b_2.d that this project uses): only the members it calls.
package org.zakariya.stickyheaders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * RecyclerView adapter over sections, each an optional header followed by its items. The subclass
 * tells the sections apart (f, d(int), e, b) and creates and binds their holders; this class keeps
 * an index of where each section starts and maps adapter positions to (section, item).
 */
public abstract class b_2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Holder of a section's header. */
    public static class c_2 extends RecyclerView.ViewHolder {
        public c_2(View itemView) {
            super(itemView);
        }
    }

    /** Holder of an item in a section. */
    public static class d extends RecyclerView.ViewHolder {
        public d(View itemView) {
            super(itemView);
        }
    }

    // View types: the lowest bit tells a header (0) from an item (1), the bits above hold the
    // subclass's own type. Headers have no own type here, so it is always 0.
    private static final int KIND_HEADER = 0;
    private static final int KIND_ITEM = 1;

    // starts[s] is the adapter position of section s's first row; starts[f()] is the row count.
    private int[] starts;
    private boolean[] headers;

    /** Number of sections. */
    public abstract int f();

    /** Number of items in the section (its header not counted). */
    public abstract int d(int section);

    /** Whether the section starts with a header. */
    public abstract boolean e(int section);

    /** The subclass's view type of an item. */
    public abstract int b(int section, int item);

    /** Creates an item holder for the subclass's item type. */
    public abstract d c(ViewGroup parent, int itemUserType);

    /** Creates a header holder. */
    public abstract c_2 d(ViewGroup parent, int headerUserType);

    public abstract void a(c_2 holder, int section, int headerUserType);

    public abstract void a(d holder, int section, int item, int itemUserType);

    /** Rebuilds the index and tells the list that the section was inserted. */
    public void l(int section) {
        int before = starts != null ? starts[starts.length - 1] : -1;
        buildIndex();
        if (before < 0 || section < 0 || section >= headers.length) {
            notifyDataSetChanged();
            return;
        }
        int size = starts[section + 1] - starts[section];
        if (getItemCount() == before + size) {
            notifyItemRangeInserted(starts[section], size);
        } else {
            // The other sections changed too, so a range insert would not match.
            notifyDataSetChanged();
        }
    }

    /** Rebuilds the index and rebinds every section. */
    public void g() {
        buildIndex();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (starts == null) {
            buildIndex();
        }
        return starts[starts.length - 1];
    }

    @Override
    public int getItemViewType(int position) {
        int section = sectionOf(position);
        int item = itemOf(section, position);
        return item < 0 ? KIND_HEADER : (b(section, item) << 1) | KIND_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if ((viewType & 1) == KIND_ITEM) {
            return c(parent, viewType >> 1);
        }
        return d(parent, viewType >> 1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int section = sectionOf(position);
        int item = itemOf(section, position);
        if (item < 0) {
            a((c_2) holder, section, 0);
        } else {
            a((d) holder, section, item, b(section, item));
        }
    }

    private void buildIndex() {
        int sections = f();
        starts = new int[sections + 1];
        headers = new boolean[sections];
        for (int s = 0; s < sections; s++) {
            headers[s] = e(s);
            starts[s + 1] = starts[s] + (headers[s] ? 1 : 0) + d(s);
        }
    }

    /** The section holding the adapter position (empty sections hold none). */
    private int sectionOf(int position) {
        if (starts == null) {
            buildIndex();
        }
        for (int s = 0; s < headers.length; s++) {
            if (position < starts[s + 1]) {
                return s;
            }
        }
        throw new IndexOutOfBoundsException("position " + position + " of " + starts[headers.length]);
    }

    /** The item index within the section, or -1 for its header. */
    private int itemOf(int section, int position) {
        return position - starts[section] - (headers[section] ? 1 : 0);
    }
}
