// Stand-in for BaseRecyclerViewAdapterHelper 3.x (not served here): the marker that an adapter may load more.
// No caller asks for more, so the marker carries no behaviour here.
package com.chad.library.adapter.base.module;

public interface LoadMoreModule {
}
