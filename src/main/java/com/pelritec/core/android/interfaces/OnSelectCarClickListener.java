/*
 * Click callback that reports the position of the chosen list item.
 */
package com.pelritec.core.android.interfaces;

public interface OnSelectCarClickListener
{
    void onItemClick(int position);
}
