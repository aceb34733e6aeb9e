/*
 * Feeds a ListView with text rows kept in the order they are added, and marks some positions as
 * headers by storing their indexes in a sorted set. addItem and addSectionHeaderItem both append
 * to one list and notify observers. A header's stored index is therefore its position at the
 * moment it was added. The view type, the enabled state and the styling of a row all follow from
 * whether its position is in that set. Rows are only appended and never removed, so the stored
 * indexes stay valid.
 */
package com.example.bogus.breviarioudine2;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.TreeSet;

// Rows in the order added: the month headers (not selectable, shown bold on a coloured band)
// and the saints under them.
public class CustomListAdapter extends BaseAdapter {
    private static final int TIPO_SANTO = 0;
    private static final int TIPO_INTESTAZIONE = 1;

    private final ArrayList<String> alRighe = new ArrayList<>();
    private final TreeSet<Integer> tsIntestazioni = new TreeSet<>();
    private final Context context;

    public CustomListAdapter(Context context) {
        this.context = context;
    }

    public void addItem(String sRiga) {
        alRighe.add(sRiga);
        notifyDataSetChanged();
    }

    public void addSectionHeaderItem(String sIntestazione) {
        alRighe.add(sIntestazione);
        // The new header is the last element, so its index is the size minus one; for example, a
        // header added after two rows gets index 2.
        tsIntestazioni.add(alRighe.size() - 1);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int posizione) {
        return tsIntestazioni.contains(posizione) ? TIPO_INTESTAZIONE : TIPO_SANTO;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two type constants so the ListView keeps a separate recycle pool for each
        // type and never hands a header view to a saint row.
        return 2;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the ListView ask isEnabled for each row, and that is what keeps
        // headers from being clicked.
        return false;
    }

    @Override
    public boolean isEnabled(int posizione) {
        return getItemViewType(posizione) == TIPO_SANTO;
    }

    @Override
    public int getCount() {
        return alRighe.size();
    }

    @Override
    public String getItem(int posizione) {
        return alRighe.get(posizione);
    }

    @Override
    public long getItemId(int posizione) {
        return posizione;
    }

    @Override
    public View getView(int posizione, View convertView, ViewGroup parent) {
        TextView tv = (TextView) convertView;
        // Styling is set only when a view is newly inflated. This works because a recycled view
        // comes from the pool of its own type, so a reused header view already has its bold text
        // and band.
        if (tv == null) {
            tv = (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
            if (getItemViewType(posizione) == TIPO_INTESTAZIONE) {
                tv.setTypeface(Typeface.DEFAULT_BOLD);
                tv.setBackgroundColor(context.getResources().getColor(R.color.intestazione_mese));
                tv.setTextColor(context.getResources().getColor(R.color.intestazione_mese_testo));
            }
        }
        tv.setText(alRighe.get(posizione));
        return tv;
    }
}
