/*
 * Feeds a list with six fixed product names, each in a platform simple_list_item_1 row; a row's
 * position doubles as its item id.
 */
package com.dratavik.ma_explore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The store's products, by the names StoreUI maps to product ids.
 */
public class StoreAdapter extends BaseAdapter {

    public static class Product {
        public final String name;

        Product(String name) {
            this.name = name;
        }
    }

    /**
     * The order here sets each product's position, id and row, so reordering changes which product
     * a given position means.
     */
    private static final Product[] PRODUCTS = {
            new Product("Coin"), new Product("Coins"), new Product("Diamond"),
            new Product("Diamonds"), new Product("Bullet"), new Product("Bullets")};

    private final LayoutInflater mInflater;

    public StoreAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return PRODUCTS.length;
    }

    @Override
    public Object getItem(int position) {
        return PRODUCTS[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is and only its text is reset; the cast holds because
        // simple_list_item_1's root view is a TextView.
        if (convertView == null) {
            convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(PRODUCTS[position].name);
        return convertView;
    }
}
