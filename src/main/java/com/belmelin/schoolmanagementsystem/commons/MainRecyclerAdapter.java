/*
 * Adapts a list of mixed items (grid cards, row cards and section headings) to a RecyclerView,
 * choosing a layout and holder for each item. The view type of each item is simply its position,
 * so onCreateViewHolder uses that number to look up the item and pick card_main_grid,
 * section_row_layout or card_main_row. onBindViewHolder repeats the same checks before casting.
 * Card holders forward taps, with the tapped position, to the optional RecyclerViewClickListener;
 * heading holders take no clicks.
 */
package com.belmelin.schoolmanagementsystem.commons;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmelin.schoolmanagementsystem.BOs.MainCardGrid;
import com.belmelin.schoolmanagementsystem.BOs.MainCardRow;
import com.belmelin.schoolmanagementsystem.BOs.MainRecyclerViewItems;
import com.belmelin.schoolmanagementsystem.BOs.SectionHeader;
import com.belmelin.schoolmanagementsystem.R;

import java.util.List;

/**
 * the RecyclerView.Adapter to control how data is display
 * in RecyclerView
 */
public class MainRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context = null;
    private List<MainRecyclerViewItems> list = null;
    private List<MainRecyclerViewItems> filteredList = null;

    /**
     * This stays null until setListener is called. The click handlers check for null, so taps
     * before then do nothing.
     */
    private RecyclerViewClickListener mListener = null;

    public MainRecyclerAdapter(Context context, List<MainRecyclerViewItems> list) {
        this.context = context;
        this.list = list;
        // Both fields refer to the caller's list object, not a copy. Counting, binding and getItem
        // therefore see changes made to that list, but the adapter's notify methods must still be
        // called for the view to refresh.
        this.filteredList = list;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // view type is the item position, see getItemViewType
        RecyclerView.ViewHolder holder = null;
        // The checks run in the order grid, heading, row, so an item that reports more than one
        // kind gets the first matching layout.
        if (filteredList.get(viewType).isMainCardGrid()) {
            View mainCard = LayoutInflater.from(context).inflate(R.layout.card_main_grid, parent, false);
            holder = new MainCardGridViewHolder(mainCard);
        } else if (filteredList.get(viewType).isSectionHeader()) {
            View listSection = LayoutInflater.from(context).inflate(R.layout.section_row_layout, parent, false);
            holder = new ListSectionViewHolder(listSection);
        } else if (filteredList.get(viewType).isMainCardRow()) {
            View mainCard = LayoutInflater.from(context).inflate(R.layout.card_main_row, parent, false);
            holder = new MainCardRowViewHolder(mainCard);
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every position its own view type. RecyclerView then only
        // reuses a holder for the same position: a holder made for position 3 is never rebound to
        // position 4.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (filteredList.get(position).isMainCardGrid()) {
            MainCardGrid card = (MainCardGrid) filteredList.get(position);

            MainCardGridViewHolder mainCardViewHolder = ((MainCardGridViewHolder) holder);
            // The text is shown upper-cased in the default locale, so getTxt must not return null.
            mainCardViewHolder.txt.setText(card.getTxt().toUpperCase());
            mainCardViewHolder.img.setImageResource(card.getImgId());
        } else if (filteredList.get(position).isSectionHeader()) {
            SectionHeader section = (SectionHeader) filteredList.get(position);

            ListSectionViewHolder viewHolder = ((ListSectionViewHolder) holder);
            viewHolder.txt.setText(section.getHeading().toUpperCase());
        } else if (filteredList.get(position).isMainCardRow()) {
            MainCardRow card = (MainCardRow) filteredList.get(position);

            MainCardRowViewHolder mainCardViewHolder = ((MainCardRowViewHolder) holder);
            mainCardViewHolder.txt.setText(card.getTxt().toUpperCase());
            mainCardViewHolder.img.setImageResource(card.getImgId());
        }
    }

    @Override
    public int getItemCount() {
        return filteredList.size();
    }

    /**
     * This indexes the same list that binding uses, so a position received from the click listener
     * maps straight to the item that was tapped.
     */
    public MainRecyclerViewItems getItem(int position) {
        return filteredList.get(position);
    }

    public void setListener(RecyclerViewClickListener listener) {
        this.mListener = listener;
    }

    public class MainCardGridViewHolder extends RecyclerView.ViewHolder {
        private TextView txt;
        private ImageView img;

        public MainCardGridViewHolder(View itemView) {
            super(itemView);
            txt = (TextView) itemView.findViewById(R.id.txt);
            img = (ImageView) itemView.findViewById(R.id.img);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        // getLayoutPosition is the position in the current layout, which can lag
                        // behind the adapter position right after a data change.
                        mListener.onItemClicked(view, getLayoutPosition());
                    }
                }
            });
        }
    }

    public class MainCardRowViewHolder extends RecyclerView.ViewHolder {
        private TextView txt;
        private ImageView img;

        public MainCardRowViewHolder(View itemView) {
            super(itemView);

            txt = (TextView) itemView.findViewById(R.id.txt);
            img = (ImageView) itemView.findViewById(R.id.img);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onItemClicked(view, getLayoutPosition());
                    }
                }
            });
        }
    }

    public class ListSectionViewHolder extends RecyclerView.ViewHolder {
        private TextView txt;

        public ListSectionViewHolder(View itemView) {
            super(itemView);

            // Headings use the headerTxt view and register no click listener, so they never reach
            // mListener.
            txt = (TextView) itemView.findViewById(R.id.headerTxt);
        }
    }
}
