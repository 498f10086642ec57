/*
 * Shows one user's products in a two-column staggered grid loaded page by page from the network,
 * and lets the owner delete a product or open its page. The pull-to-refresh and load-more gestures
 * both go through refresh, which is guarded by the loading flag. fetchPage then sends a list
 * request for the current pageNo, and onSuccess2 or onError2 report back through NetCallback and
 * clear the flag. A delete runs from the context menu to a confirmation dialog and then a post
 * request, after which onSuccess2 removes the product saved in selectedProduct. initViews must run
 * before initData, which reads the user id and starts the first refresh.
 */
package net.evretro.pandapaint.fragments;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.List;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.WebViewActivity;
import net.evretro.pandapaint.album.adapter.ProductAdapter;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.common.StringConstants;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.NetContract;
import net.evretro.pandapaint.net.NetPresenter;
import net.evretro.pandapaint.net.NetCallback;
import net.evretro.pandapaint.net.bean.ProductBean;
import net.evretro.pandapaint.net.bean.ProductList;
import net.evretro.pandapaint.net.exception.ApiException;
import net.evretro.pandapaint.net.param.IParam;
import net.evretro.pandapaint.net.param.product.DelProductParam;
import net.evretro.pandapaint.net.param.product.ProductListParam;
import net.evretro.pandapaint.theme.fragment.BaseNetFragment;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.DensityUtils2;
import net.evretro.pandapaint.view.ContextMenuRecyclerView;
import net.evretro.pandapaint.view.decoration.GridItemDecoration;
import net.evretro.pandapaint.view.emptyview.EmptyRecyclerView;
import net.evretro.pandapaint.view.emptyview.NoDataAndErrorDataView;

/**
 * 商品界面(用于展示作者的所有商品)
 */
public class ProductFragment extends BaseNetFragment implements NetCallback<ResultBase> {

    /**
     * Bundle key under which newInstance stores the user id and initData reads it back.
     */
    private static final String KEY_USER_ID = StringDecoder.decode("");
    private EmptyRecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private NoDataAndErrorDataView noDataView;
    /**
     * Id of the user whose products are listed; it stays -1 until initData reads the argument.
     */
    private int userId = -1;
    private ProductAdapter adapter;
    private NetContract.Presenter presenter2;
    /**
     * True while a list request is in flight. refresh returns early while it is set, so a pull and
     * a load-more cannot ask for overlapping pages. It is cleared only by list responses in
     * onSuccess2 and onError2.
     */
    private boolean loading = false;
    /**
     * Page that the next fetchPage asks for, starting at 1. It advances by one after each list
     * response that carries a product list.
     */
    private int pageNo = 1;
    /**
     * Product the user confirmed for deletion, kept so that the delete response can remove it from
     * the adapter.
     */
    private ProductBean selectedProduct;

    /**
     * Passes the user id through the fragment arguments, which the framework keeps when it
     * recreates the fragment.
     */
    public static ProductFragment newInstance(int userId) {
        ProductFragment fragment = new ProductFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_USER_ID, userId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onError2(IParam param, ApiException exception) {
        // Only the list request resets the refresh UI, shows the error view and clears loading;
        // its param is the one the success path casts to ProductListParam. Any other failed
        // request, such as a delete, only shows a toast.
        if (110001 == param.code()) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadmore();
            recyclerView.setError();
            loading = false;
        } else {
            ToastHelper.showToast(R.string.operation_fail, ToastHelper.ToastType.ERROR);
        }
    }

    @Override
    protected void setListeners() {
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout layout) {
                refresh(false);
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                refresh(true);
            }
        });

        // Retry starts the refresh animation, which fires the refresh listener above and so calls
        // refresh(true).
        noDataView.setRetryHandler(() -> refreshLayout.autoRefresh());
    }

    @Override
    protected void initViews(View view) {
        recyclerView = (EmptyRecyclerView) view.findViewById(R.id.recyclerView);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        noDataView = (NoDataAndErrorDataView) view.findViewById(R.id.view_no_data);

        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.addItemDecoration(new GridItemDecoration(DensityUtils2.dp2px(9.0F), 2));
        adapter = new ProductAdapter(getContext());
        // Stable ids have to be set before the adapter is attached to the list, and initData
        // attaches it later.
        adapter.setHasStableIds(true);
    }

    @Override
    protected void initData() {
        // The argument is written by newInstance.
        userId = getArguments().getInt(KEY_USER_ID);
        // only the owner of the products gets the context menu
        if (AppState.loginUser.getId() == userId) {
            registerForContextMenu(recyclerView);
        }

        // The presenter delivers results back to this fragment through onSuccess2 and onError2.
        presenter2 = new NetPresenter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(noDataView);
        // Starts the first load. The refresh listener calls refresh(true), so page 1 replaces any
        // content already shown.
        refreshLayout.autoRefresh();
    }

    @Override
    protected NetContract.Presenter createPresenter() {
        presenter2 = new NetPresenter(this);
        return presenter2;
    }

    @Override
    protected View createContentView(LayoutInflater LayourInflater, @Nullable ViewGroup container2) {
        return LayourInflater.inflate(R.layout.fragment_product, container2, false);
    }

    @Override
    public void onSuccess2(IParam param, ResultBase result) {
        if (110001 == param.code()) {
            ProductList productList = (ProductList) result;
            if (productList.getData() != null) {
                // The page is read from the request itself rather than from pageNo, so each
                // response decides whether to replace or append. For example, after refresh(true)
                // the request carries 1 and the list is replaced; a later load-more carries 2 and
                // its items are appended.
                int requestedPage = ((ProductListParam) param).pageNo;
                List<ProductBean> productBeen = productList.getData().getProducts();
                if (productBeen != null) {
                    if (requestedPage == 1) {
                        adapter.setData(productBeen);
                    } else {
                        adapter.addData(productBeen);
                    }
                    adapter.notifyDataSetChanged();
                    // Advances even when the list is empty: if page 3 returns an empty list,
                    // pageNo becomes 4. Load-more is then switched off below, so no further page
                    // is requested until a refresh.
                    pageNo++;
                }

                // A null or empty list means there are no more pages; load-more stays off until
                // refresh switches it back on.
                if (productBeen == null || productBeen.isEmpty()) {
                    refreshLayout.setLoadmoreFinished(true);
                }
            }

            refreshLayout.finishRefresh();
            refreshLayout.finishLoadmore();
            loading = false;
        } else if (110002 == param.code()) {
            adapter.remove(selectedProduct);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 刷新数据
     *
     * @param reset whether to start again from the first page; ignored while a request is running
     */
    public void refresh(boolean reset) {
        if (loading) {
            return;
        }
        loading = true;

        // Re-enables load-more in case an earlier empty page switched it off.
        refreshLayout.setLoadmoreFinished(false);
        if (reset) {
            pageNo = 1;
        }
        fetchPage();
    }

    /**
     * Sends a list request for the current user and pageNo; the result arrives in onSuccess2.
     */
    public void fetchPage() {
        ProductListParam productListParam = new ProductListParam(userId, pageNo);
        presenter2.getRequest(productListParam);
    }

    public void confirmDelete(ProductBean productBean) {
        CommonDialog.Builder builder = new CommonDialog.Builder(getContext());
        builder.setMessage(R.string.del_product_tip);
        builder.setMessageGravity(Gravity.CENTER);
        builder.setCancelButton(R.string.cancel, null);
        builder.setConfirmButton(R.string.sure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stored only on confirm, so cancelling leaves the previous selection unchanged;
                // the delete response reads this field.
                selectedProduct = productBean;
                DelProductParam delParam = new DelProductParam(selectedProduct.getId());
                presenter2.postRequest(delParam);
            }
        });
        builder.build().show();
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // The menu info comes from ContextMenuRecyclerView and carries the adapter position of the
        // long-pressed item.
        ContextMenuRecyclerView.RecyclerContextMenuInfo info = (ContextMenuRecyclerView.RecyclerContextMenuInfo)menuItem.getMenuInfo();
        if (info != null) {
            // Item 1 asks to delete and item 2 opens the product page in a WebView, matching the
            // ids added in onCreateContextMenu.
            if (menuItem.getItemId() == 1) {
                ProductBean productBean = adapter.getData().get(info.position);
                confirmDelete(productBean);
            } else if (menuItem.getItemId() == 2) {
                ProductBean productBean = adapter.getData().get(info.position);
                // The URL is built by formatting the product id, then its owner's user id, into
                // PRODUCT_PAGE_URL.
                WebViewActivity.launch(getContext(), "", String.format(StringConstants.PRODUCT_PAGE_URL, String.valueOf(productBean.getId()), String.valueOf(productBean.getUserId())));
            }
        }
        return super.onContextItemSelected(menuItem);
    }

    @Override
    public void onCreateContextMenu(ContextMenu ContextMenu, View view, ContextMenu.ContextMenuInfo ContextMenuInfo) {
        // This menu appears only because initData registered the list, which it does when the
        // logged-in user owns these products.
        ContextMenu.add(0, 1, 0, StringDecoder.decode(""));
        ContextMenu.add(0, 2, 0, StringDecoder.decode(""));
        super.onCreateContextMenu(ContextMenu, view, ContextMenuInfo);
    }
}
