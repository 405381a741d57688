/*
 * An ArrayAdapter whose AppComponent items are themselves the row views. getView casts the item at
 * each position to View, so every item must be a View subclass, and getView never inflates the -1
 * resource. Count, item lookup and every edit use this class's own list reference. Each change
 * calls notifyDataSetChanged, except additions of an empty collection or a null item, which are
 * skipped.
 */
package com.talmero.booktime.comm;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.talmero.booktime.components.AppComponent;

import java.util.Collection;
import java.util.List;

public class DynamicUIAdapter extends ArrayAdapter<AppComponent>{
	private List<AppComponent> data; 
		
	public DynamicUIAdapter(@NonNull Context context, @NonNull List<AppComponent> objects) {
		super(context, -1, objects);
		this.data = objects;
	}
	
	public List getData() {
		return this.data;
	}
	
	public void setData(List<AppComponent> data) {
		this.data = data;
		notifyDataSetChanged();
	}
	
	public void addAll(@NonNull Collection<? extends AppComponent> collection) {
		if(!collection.isEmpty()) {
			data.addAll(collection);
			notifyDataSetChanged();
		}
	}
	
	public void add(@Nullable AppComponent object) {
		if(object != null) {
			data.add(object);
			notifyDataSetChanged();
		}
	}
	
	public void addFirst(AppComponent object) {
		if(object != null) {
			data.add(0, object);
			notifyDataSetChanged();
		}
	}
	
	public void clear() {
		data.clear();
		notifyDataSetChanged();
	}
		
	@Override
	public int getCount() {
		return data.size();
	}
	
	@NonNull
	@Override
	public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
		// convertView is ignored, and the same view object is returned every time for that item.
		return (View) data.get(position);
	}
	
	public void remove(@Nullable AppComponent object) {
		data.remove(object);
		notifyDataSetChanged();
	}
	
	@Nullable
	@Override
	public AppComponent getItem(int position) {
		return data.get(position);
	}
}
