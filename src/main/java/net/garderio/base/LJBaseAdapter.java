/*
 * A list-backed adapter base. Subclasses supply only getView. addData appends and setData replaces
 * the list; both notify observers so the attached view redraws.
 */
package net.garderio.base;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表Adapter基类：数据放在list里，子类只需实现getView
 */
public abstract class LJBaseAdapter<T> extends BaseAdapter {
	protected LJActivity context = null;//所在Activity
	protected List<T> list = new ArrayList<T>();//数据

	public LJBaseAdapter(LJActivity context) {
		this.context = context;
	}

	/**
	 * 当前数据(同一个实例，调用方可直接增删后notifyDataSetChanged)
	 */
	public List<T> getListData() {
		return list;
	}

	/**
	 * 追加数据并刷新
	 */
	public void addData(List<T> data) {
		// A null argument still triggers a redraw.
		if (data != null) {
			list.addAll(data);
		}
		notifyDataSetChanged();
	}

	/**
	 * 替换数据并刷新，之后getListData()返回的就是传入的列表
	 */
	public void setData(List<T> data) {
		// null becomes a new empty list, so getCount and getItem never see null. A non-null list
		// is kept by reference, not copied.
		list = data != null ? data : new ArrayList<T>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes when rows are inserted before it.
		return position;
	}
}
