/*
 * Base for list adapters whose rows are each one data-binding layout, inflated from layoutId. The
 * adapter keeps its own row list. setNewData and addData change that list and notify RecyclerView.
 * onBindViewHolder calls the subclass's bindItem and then bindAfterExecute, which wires the row
 * click to the listener from setItemClick. setLoadMoreListener shares the isLoadingMore flag with
 * setLoadComplete and setLoadFail: once a load starts, no further load is requested until one of
 * them is called.
 */
package com.veltatia.core.mvvm

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

// 所有列表适配器的基类，每一行是一个dataBinding布局
abstract class BaseAdapter<T, B : ViewDataBinding>(items: List<T>, private val layoutId: Int) :
    RecyclerView.Adapter<BaseAdapter.BindingHolder<B>>() {

    class BindingHolder<B : ViewDataBinding>(val binding: B) : RecyclerView.ViewHolder(binding.root)

    /**
     * A new list is made, so later changes to the list passed in do not reach the adapter.
     */
    private val data = items.toMutableList()
    private var itemClick: ((T, B) -> Unit)? = null
    private var isLoadingMore = false

    abstract fun bindItem(binding: B, item: T)

    open fun bindAfterExecute(binding: B, item: T) {
        binding.root.setOnClickListener { itemClick?.invoke(item, binding) }
    }

    fun setNewData(list: List<T>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    fun addData(list: List<T>) {
        val start = data.size
        data.addAll(list)
        // Only the appended range is announced: 20 rows plus 10 new ones inserts positions 20 to
        // 29.
        notifyItemRangeInserted(start, list.size)
    }

    fun setItemClick(listener: (T, B) -> Unit) {
        itemClick = listener
    }

    /** Calls [onLoadMore] once when the list scrolls near its end, until the load completes or fails. */
    fun setLoadMoreListener(rv: RecyclerView, onLoadMore: () -> Unit) {
        rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Upward scrolls and any scroll during a load are ignored.
                if (dy <= 0 || isLoadingMore) return
                // For a staggered grid the largest of the per-column last positions counts. With
                // any other layout manager, no load is ever triggered.
                val last = when (val lm = recyclerView.layoutManager) {
                    is LinearLayoutManager -> lm.findLastVisibleItemPosition()
                    is StaggeredGridLayoutManager -> lm.findLastVisibleItemPositions(null).maxOrNull() ?: 0
                    else -> return
                }
                // Triggers once one of the last two rows is visible: with 20 rows, a last visible
                // position of 18 or 19.
                if (last >= itemCount - 2) {
                    isLoadingMore = true
                    onLoadMore()
                }
            }
        })
    }

    fun setLoadComplete() {
        isLoadingMore = false
    }

    fun setLoadFail() {
        isLoadingMore = false
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingHolder<B> =
        BindingHolder(DataBindingUtil.inflate(LayoutInflater.from(parent.context), layoutId, parent, false))

    override fun onBindViewHolder(holder: BindingHolder<B>, position: Int) {
        bindItem(holder.binding, data[position])
        bindAfterExecute(holder.binding, data[position])
    }

    override fun getItemCount(): Int = data.size
}
