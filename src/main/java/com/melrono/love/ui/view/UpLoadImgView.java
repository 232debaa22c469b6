/*
 * Builds a three-column grid for choosing images to upload. Its adapter list holds image items
 * plus at most one add placeholder whose view type equals itemType; placeholder type 1 pairs with
 * image type 2, and 3 with 4. addImgItem puts new images at the front, and both adding and
 * deleting show or hide the placeholder by comparing the list size with maxConut. Placeholder taps
 * (action 1) and deletions (action 2) go through the adapter listener into onInteractionAdapter,
 * which forwards them to this view's own listener. Tapping an image opens ImgActivity with every
 * image path.
 */
package com.melrono.love.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.melrono.love.R;
import com.melrono.love.bean.ImgBean;
import com.melrono.love.ui.activity.ImgActivity;
import com.evrirex.ui_mvplibrary.bean.CommonItem;
import com.evrirex.ui_mvplibrary.interfaces.OnAppListener;
import com.evrirex.ui_mvplibrary.ui.adapter.BaseCompleteRecyclerAdapter;
import com.evrirex.ui_mvplibrary.ui.adapter.hoder.BaseViewHoder;
import com.evrirex.ui_mvplibrary.ui.adapter.item_decoration.ItemDecorationGrid;
import com.evrirex.ui_mvplibrary.ui.view.BaseViewGroup;
import com.evrirex.ui_mvplibrary.utils.BundleUtils;
import com.evrirex.ui_mvplibrary.utils.ImageShowUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UpLoadImgView extends BaseViewGroup implements OnAppListener.OnAdapterListener {
    RecyclerView mRecyclerView;
    UpLoadImgAdapter mUpLoadImgAdapter;
    /**
     * View type of the add placeholder; every other item counts as an image.
     */
    int itemType;
    /**
     * Image limit; it stays 0 until setMaxConut, and with 0 the first added image already hides
     * the placeholder.
     */
    int maxConut;

    public UpLoadImgView(Context context) {
        super(context);
    }

    public UpLoadImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UpLoadImgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onCreate(Context context) {
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.view_up_load_img, this);
        mRecyclerView = findViewById(R.id.RecyclerView);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // The view passes itself as adapter listener so adapter actions reach
        // onInteractionAdapter.
        mRecyclerView.setAdapter(mUpLoadImgAdapter = new UpLoadImgAdapter(getContext(), this));
        setItemType(1);
    }

    /**
     * Resets the list to a lone placeholder, so any images already added are dropped.
     */
    public void setItemType(int type) {
        this.itemType = type;
        for (int n = 0; n < mRecyclerView.getItemDecorationCount(); n++) {
            mRecyclerView.removeItemDecorationAt(n);
        }
        if (type == 3) {
            mRecyclerView.addItemDecoration(new ItemDecorationGrid(3, dip2px(7), false));
        } else {
            mRecyclerView.addItemDecoration(new ItemDecorationGrid(3, dip2px(7), false));
        }

        List<CommonItem> items = new ArrayList<>();
        items.add(new CommonItem(null, itemType));
        mUpLoadImgAdapter.setDatas(items);
        mUpLoadImgAdapter.notifyDataSetChanged();
    }

    public void setMaxConut(int maxConut) {
        this.maxConut = maxConut;
    }

    public void addImgItem(ImgBean imgBean) {
        CommonItem item;
        if (itemType == 3) {
            // Image type follows the placeholder type: 3 gives 4, anything else gives 2.
            item = new CommonItem(imgBean, 4);
        } else {
            item = new CommonItem(imgBean, 2);
        }

        // Images go in front, so the placeholder appended by showItem stays last.
        mUpLoadImgAdapter.appendDataFirst(item);

        // Size counts the placeholder if present. Example with maxConut 3: two images plus
        // placeholder, add one, size 4 > 3, so the placeholder is hidden; with one image before,
        // size 3, so it stays.
        if (mUpLoadImgAdapter.getDatas().size() > maxConut) {
            openImgSel(false);
        } else {
            openImgSel(true);
        }

        mUpLoadImgAdapter.notifyDataSetChanged();
    }

    private void openImgSel(boolean show) {
        if (show) mUpLoadImgAdapter.showItem(itemType);
        else mUpLoadImgAdapter.hideItem(itemType);
    }

    /**
     * Returns getSrc of each image, while getFileUrls collects getPath; the placeholder is skipped
     * by its type.
     */
    public List<String> getUrls() {
        List<String> urls = new ArrayList<>();
        for (CommonItem itemData : mUpLoadImgAdapter.getDatas()) {
            if (itemData.getItemType() != itemType)
                urls.add(((ImgBean) itemData.getData()).getSrc());
        }
        return urls;
    }

    public void notifyDataSetChanged() {
        if (null != mUpLoadImgAdapter) mUpLoadImgAdapter.notifyDataSetChanged();
    }

    @Override
    public void onInteractionAdapter(int type, Bundle bundle) {
        getListener().onInteractionView(type, bundle);
    }


    /**
     * getItemViewType returns each item's own type, which selects among the four layouts
     * registered in setItemLayout.
     */
    class UpLoadImgAdapter extends BaseCompleteRecyclerAdapter<CommonItem> {
        public UpLoadImgAdapter(Context context) {
            super(context);
        }

        public UpLoadImgAdapter(Context context, OnAppListener.OnAdapterListener adapterListener) {
            super(context, adapterListener);
        }

        @Override
        protected void setItemLayout() {
            super.setItemLayout();
            addItemLayout(1, R.layout.item_upload_img_content1);
            addItemLayout(2, R.layout.item_upload_img_content2);
            addItemLayout(3, R.layout.item_upload_img_content3);
            addItemLayout(4, R.layout.item_upload_img_content4);
        }

        @Override
        public int getItemViewType(int position) {
            return getDatas().get(position).getItemType();
        }

        @Override
        protected void onBindBaseViewHoder(BaseViewHoder hoder, int position, CommonItem itemData) {
            int viewType = getItemViewType(position);
            switch (viewType) {
                case 1:
                case 3:
                    bindAddItem(hoder, position, itemData);
                    break;
                case 4:
                case 2:
                    bindImageItem(hoder, position, itemData);
                    break;
            }
        }

        private void bindImageItem(BaseViewHoder hoder, int position, CommonItem itemData) {
            ImgBean imgBean = (ImgBean) itemData.getData();
            TextView loadingView = hoder.getViewById(R.id.loadingView);
            SimpleDraweeView imageview = hoder.getViewById(R.id.imageview);
            // The loading label shows while the bean has no src; the preview always uses the local
            // path.
            if (TextUtils.isEmpty(imgBean.getSrc()))
                loadingView.setVisibility(View.VISIBLE);
            else loadingView.setVisibility(View.GONE);
            ImageShowUtils.setImgUrl(imageview, imgBean.getPath());
            hoder.getViewById(R.id.deleteButton).setOnClickListener(v -> {
                // After removal, a list at or below maxConut brings the placeholder back. Example
                // with maxConut 3: three images, no placeholder; delete one, size 2, so showItem
                // appends it.
                CommonItem removed = getDatas().remove(position);
                if (getDatas().size() > maxConut) openImgSel(false);
                else openImgSel(true);
                notifyDataSetChanged();
                // Action 2 reports the removed ImgBean to the listener; action 1 in bindAddItem asks
                // for a new image.
                getListener().onInteractionAdapter(2, BundleUtils.putSerializable((ImgBean) removed.getData()));
            });
            // The viewer opens at this image's path with all image paths in list order.
            hoder.itemView.setOnClickListener(v -> startImg(imgBean.getPath(), getFileUrls()));
        }

        public ArrayList<String> getFileUrls() {
            ArrayList<String> urls = new ArrayList<>();
            for (CommonItem itemData : mUpLoadImgAdapter.getDatas()) {
                if (itemData.getItemType() != itemType)
                    urls.add(((ImgBean) itemData.getData()).getPath());
            }
            return urls;
        }

        private void bindAddItem(BaseViewHoder hoder, int position, CommonItem itemData) {
            // A limit of 1 switches the label to the video wording; the counter reads images over
            // the limit, e.g. 2 images with limit 9 give 2/9.
            if (maxConut == 1) {
                hoder.setText(R.id.tv1, String.format("添加\n视频\n(%s/%s)", getCount(), maxConut));
            } else {
                hoder.setText(R.id.tv1, String.format("添加\n图片\n(%s/%s)", getCount(), maxConut));
            }

            hoder.itemView.setOnClickListener(v -> {
                getListener().onInteractionAdapter(1, null);
            });
        }

        /**
         * Counts items whose type differs from itemType, so the placeholder is never included.
         */
        private int getCount() {
            int count = 0;
            for (CommonItem itemData : mUpLoadImgAdapter.getDatas()) {
                if (itemData.getItemType() != itemType) count++;
            }
            return count;
        }

        /**
         * Appends a placeholder only when none of that type exists, so repeated calls never
         * duplicate it.
         */
        public void showItem(int type) {
            boolean missing = true;
            for (CommonItem itemData : getDatas()) {
                if (itemData.getItemType() == type) {
                    missing = false;
                    break;
                }
            }
            if (missing) appendData(new CommonItem(null, type));
        }

        /**
         * Removes every item of the type through the iterator, which avoids a
         * ConcurrentModificationException while looping.
         */
        public void hideItem(int type) {
            Iterator<CommonItem> iterator = getDatas().iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getItemType() == type) {
                    iterator.remove();
                }
            }
        }
    }

    public void startImg(String currentImageUrl, ArrayList<String> imageUrls) {
        ImgActivity.startActivity(getContext(), currentImageUrl, imageUrls);
    }
}
