package com.pelvenor;

/** Hears a tap on one item of a picker's list. */
public interface OnItemClickListener<T> {
    void onItemClicked(T item);
}
