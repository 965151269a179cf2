package com.velsarix.musicplayerandvideoplayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public abstract class ArrayAdapter<T> extends BaseAdapter {
    protected ArrayList<T> mObjects;
    protected final Object mLock = new Object();

    protected LayoutInflater mInflater;

    /**
     * Keeps the given list itself, so outside changes show up here; null becomes an empty list.
     */
    public ArrayAdapter(Context context, ArrayList<T> objects) {
        mObjects = objects == null ? new ArrayList<T>() : objects;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Copies the items; null gives an empty adapter.
     */
    public ArrayAdapter(Context context, Collection<T> objects) {
        mObjects = new ArrayList<T>();
        if (objects != null)
            mObjects.addAll(objects);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ArrayAdapter(Context context, List<T> objects) {
        mObjects = new ArrayList<T>();
        if (objects != null)
            mObjects.addAll(objects);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ArrayAdapter(Context context, T... objects) {
        mObjects = new ArrayList<T>();
        mObjects.addAll(Arrays.asList(objects));
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns the number of items in the list.
     * 
     * @return The number of elements in this array adapter.
     */
    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public T getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0..getCount()-1.
        return mObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    /**
     * Adds the specified object at the end of the array.
     * 
     * @param object The object to add at the end of the array.
     */
    public void add(T object) {
        mObjects.add(object);
    }

    /**
     * No mutator here calls notifyDataSetChanged; callers must do it to refresh the view.
     */
    public void replace(ArrayList<T> objects) {
        mObjects = objects == null ? new ArrayList<T>() : objects;
    }

    /**
     * Adds the specified items at the end of the array.
     * 
     * @param objects The items to add at the end of the array.
     */
    public void addAll(T... objects) {
        ArrayList<T> list = mObjects;

        for (T v : objects)
            list.add(v);

        mObjects = list;
    }

    public void addAll(Collection<? extends T> collection) {
        mObjects.addAll(collection);
    }

    /**
     * Remove all elements from the list.
     */
    public void clear() {
        mObjects.clear();
    }

    /**
     * Returns the live backing list; changes through it change the adapter.
     */
    public final ArrayList<T> getAll() {
        return mObjects;
    }

}
