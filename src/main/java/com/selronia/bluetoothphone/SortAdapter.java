/*
 * Adapts a list of sort models to contact_list_item rows, each showing the model's name and, on
 * the first row of its section, the section character. A row's section is the first char of its
 * sort letters. getPositionForSection scans from the top, so the rows of one section must be
 * adjacent for the header to mark where the group starts. updateListView swaps in a new list and
 * redraws.
 */
package com.selronia.bluetoothphone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The contacts list. The first row of each section, the contacts whose sort letters begin with
 * the same character, shows that character above the name.
 */
public class SortAdapter extends BaseAdapter {
    private List<SortModel> list;
    private Context mContext;

    public SortAdapter(Context mContext, List<SortModel> list) {
        this.mContext = mContext;
        this.list = list;
    }

    public void updateListView(List<SortModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // Recycled rows are reused, and the header's visibility is set on both branches below,
            // so a reused row never keeps another row's header.
            view = LayoutInflater.from(mContext).inflate(R.layout.contact_list_item, null);
        }
        TextView tvTitle = (TextView) view.findViewById(R.id.title);
        TextView tvLetter = (TextView) view.findViewById(R.id.catalog);
        SortModel model = list.get(position);

        char section = getSectionForPosition(position);
        // Example: with sort letters A, A, B, rows 0 and 2 show A and B. Row 1 hides its header
        // because the first A is at row 0.
        if (position == getPositionForSection(section)) {
            tvLetter.setVisibility(View.VISIBLE);
            tvLetter.setText(String.valueOf(section));
        } else {
            tvLetter.setVisibility(View.GONE);
        }
        tvTitle.setText(model.getName());
        return view;
    }

    private char getSectionForPosition(int position) {
        return list.get(position).getSortLetters().charAt(0);
    }

    /**
     * First row whose sort letters start with section, or -1 when none does.
     */
    public int getPositionForSection(char section) {
        for (int i = 0; i < getCount(); i++) {
            if (getSectionForPosition(i) == section) {
                return i;
            }
        }
        return -1;
    }
}
