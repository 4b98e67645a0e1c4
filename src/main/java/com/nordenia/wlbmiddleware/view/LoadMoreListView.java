package com.nordenia.wlbmiddleware.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.nordenia.wlbmiddleware.R;

import java.util.List;

/**
 * A ListView that loads its rows page by page. The caller owns the row list (setListItem) and
 * appends a page to it in onLoadMore(offset), then reports the total row count with
 * loadComplete(total). The "load more" footer stays shown while the list holds fewer rows than
 * the total; clicking it, or scrolling to it, asks for the next page.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener
{
	public interface OnLoadMoreListener
	{
		/**
		 * offset is the number of rows the list already holds.
		 */
		void onLoadMore(int offset);
	}

	private List<?> mListItem;
	private OnLoadMoreListener mOnLoadMoreListener;
	private MyHorizontalScrollView mHorizontalScrollView;
	// The part of the footer that is shown or hidden; the footer row itself stays in the list.
	private View mFootView;
	private boolean mHasMore = false;
	// True from onLoadMore until loadComplete, so one page is not asked for twice.
	private boolean mLoading = false;

	public LoadMoreListView(Context context)
	{
		super(context);
		initFootView(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initFootView(context);
	}

	private void initFootView(Context context)
	{
		View footer = LayoutInflater.from(context).inflate(R.layout.listfooter_more, this, false);
		mFootView = footer.findViewById(R.id.loadmore_child);
		mFootView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				loadMore();
			}
		});
		mFootView.setVisibility(View.GONE);
		// Not selectable, so a click on it never reaches the caller's OnItemClickListener.
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	public void setListItem(List<?> listItem)
	{
		mListItem = listItem;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener)
	{
		mOnLoadMoreListener = listener;
	}

	/**
	 * Horizontal sliding of this scroll view is switched off while the list scrolls.
	 */
	public void setHorizontalScrollView(MyHorizontalScrollView horizontalScrollView)
	{
		mHorizontalScrollView = horizontalScrollView;
	}

	/**
	 * Sets the footer's width in pixels, for a list as wide as a table.
	 */
	public void setFootViewWidth(int width)
	{
		ViewGroup.LayoutParams params = mFootView.getLayoutParams();
		params.width = width;
		mFootView.setLayoutParams(params);
	}

	/**
	 * Empties the list and loads the first page.
	 */
	public void refresh()
	{
		if (mListItem != null)
		{
			mListItem.clear();
		}
		mHasMore = false;
		mFootView.setVisibility(View.GONE);
		notifyAdapter();
		mLoading = false;
		loadMore();
	}

	/**
	 * Called after a page has been appended; total is the number of rows there are in all.
	 */
	public void loadComplete(int total)
	{
		mLoading = false;
		mHasMore = size() < total;
		mFootView.setVisibility(mHasMore ? View.VISIBLE : View.GONE);
		notifyAdapter();
	}

	private int size()
	{
		return mListItem == null ? 0 : mListItem.size();
	}

	private void loadMore()
	{
		if (mOnLoadMoreListener == null || mLoading)
		{
			return;
		}
		mLoading = true;
		mOnLoadMoreListener.onLoadMore(size());
	}

	private void notifyAdapter()
	{
		ListAdapter adapter = getAdapter();
		if (adapter instanceof HeaderViewListAdapter)
		{
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (adapter instanceof BaseAdapter)
		{
			((BaseAdapter) adapter).notifyDataSetChanged();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		if (mHorizontalScrollView != null)
		{
			mHorizontalScrollView.canSlide(scrollState == OnScrollListener.SCROLL_STATE_IDLE);
		}
		// The footer is the last item, so it is on screen when the last position is visible.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && mHasMore && getLastVisiblePosition() == getCount() - 1)
		{
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
	}
}
