/*
 * Backs a ListView with a caller-supplied List that is stored by reference, so the adapter and the
 * caller share it. Every mutating method except setObject first checks isUpdatable(), which is
 * false here, so a subclass must override it before appends or removals take effect. Each applied
 * change calls notifyDataSetChanged so the attached list redraws.
 */
package com.talvetro.gamecenter.ui;

import android.widget.BaseAdapter;

import java.util.List;

abstract class DGCBaseAdapter<T>
    extends BaseAdapter
{
    protected Profile mProfile;
    private List<T> mList;

    public DGCBaseAdapter(Profile profile, List<T> list)
    {
        mProfile = profile;
        mList = list;
    }

    public void append(T item)
    {
        if (isUpdatable()) {

            if (item != null) {
                mList.add(item);
                notifyDataSetChanged();
            }
        }
    }

    public void appendMore(List<T> list)
    {
        if (isUpdatable()) {

            // A null or empty list is ignored, so no redraw is triggered for an empty page.
            if (list != null && list.size() > 0) {
                mList.addAll(list);
                notifyDataSetChanged();
            }
        }
    }

    public void appendMoreFromTop(List<T> list)
    {
        if (isUpdatable()) {

            if (list != null && list.size() > 0) {
                mList.addAll(0, list);
                notifyDataSetChanged();
            }
        }
    }

    public int getCount()
    {
        return mList.size();
    }

    public Object getItem(int position)
    {
        return mList.get(position);
    }

    public long getItemId(int position)
    {
        // The id is just the row index, so ids shift when items are inserted at the top or
        // removed.
        return position;
    }

    public T getObject(int position)
    {
        return mList.get(position);
    }

    protected boolean isUpdatable()
    {
        return false;
    }

    public void remove(int position)
    {
        if (isUpdatable()) {
            // With 3 items lastPosition is 2, so positions 0 to 2 are removed and anything else,
            // such as -1 or 3, is silently ignored.
            int lastPosition = getCount() - 1;

            if (position >= 0 && position <= lastPosition) {
                mList.remove(position);
                notifyDataSetChanged();
            }
        }
    }

    public void remove(T item)
    {
        if (isUpdatable()) {

            if (item != null) {
                boolean modified = mList.remove(item);

                if (modified) {
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * No bounds check here, so an out-of-range position throws from List.remove, unlike
     * remove(int).
     */
    public void removeOrThrow(int position)
    {
        if (isUpdatable()) {
            mList.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * Not gated by isUpdatable, so even a read-only subclass can replace items in place.
     */
    public void setObject(int position, T item)
    {
        mList.set(position, item);
        notifyDataSetChanged();
    }
}
