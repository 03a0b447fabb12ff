/*
 * Stand-in for the ChipView library (com.plumillonforge.android.chipview), which no package
 * registry here serves: a view showing its adapter's chips in rows that wrap, one view per chip
 * inflated from the adapter's layout, with taps reported to the OnChipClickListener.
 */
package com.plumillonforge.android.chipview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class ChipView extends ViewGroup {

    private ChipViewAdapter mAdapter;
    private OnChipClickListener mListener;
    private final int mGap = (int) (4 * getResources().getDisplayMetrics().density);
    private int mRowWidth;

    public ChipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ChipViewAdapter adapter) {
        mAdapter = adapter;
        refresh();
    }

    public void setOnChipClickListener(OnChipClickListener listener) {
        mListener = listener;
    }

    /** The adapter's own list: changing it and calling refresh changes the view. */
    public List<Chip> getChipList() {
        return mAdapter.mChipList;
    }

    public void setChipList(List<Chip> chipList) {
        mAdapter.mChipList = chipList;
        refresh();
    }

    public void add(Chip chip) {
        getChipList().add(chip);
        refresh();
    }

    public void remove(Chip chip) {
        getChipList().remove(chip);
        refresh();
    }

    public int count() {
        return getChipList().size();
    }

    /** Rebuilds one view per chip from the adapter. */
    public void refresh() {
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < count(); i++) {
            final Chip chip = mAdapter.getChip(i);
            View view = inflater.inflate(mAdapter.getLayoutRes(i), this, false);
            ((TextView) view.findViewById(android.R.id.text1)).setText(chip.getText());
            int res = mAdapter.getBackgroundRes(i);
            if (res != 0) {
                view.setBackgroundResource(res);
            } else {
                GradientDrawable background = new GradientDrawable();
                background.setCornerRadius(4 * mGap);
                background.setColor(mAdapter.getBackgroundColor(i));
                view.setBackground(background);
            }
            view.setOnClickListener(v -> {
                if (mListener != null) mListener.onChipClick(chip);
            });
            mAdapter.onLayout(view, i);
            addView(view);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int padding = getPaddingLeft() + getPaddingRight();
        int max = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE / 2 : MeasureSpec.getSize(widthMeasureSpec) - padding;
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int height = flow(max, false) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(mRowWidth + padding, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        flow(r - l - getPaddingLeft() - getPaddingRight(), true);
    }

    /**
     * Walks the chips in rows no wider than max, placing them when asked (from the right in a
     * right-to-left layout); returns the rows' height and keeps the widest row in mRowWidth.
     */
    private int flow(int max, boolean place) {
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        int x = 0, y = 0, rowHeight = 0;
        mRowWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (x > 0 && x + w > max) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            if (place) {
                int left = rtl ? getWidth() - getPaddingRight() - x - w : getPaddingLeft() + x;
                child.layout(left, getPaddingTop() + y, left + w, getPaddingTop() + y + h);
            }
            mRowWidth = Math.max(mRowWidth, x + w);
            x += w + mGap;
            rowHeight = Math.max(rowHeight, h + mGap);
        }
        return y + rowHeight;
    }
}
