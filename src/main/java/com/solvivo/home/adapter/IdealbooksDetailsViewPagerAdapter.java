/*
 * Backs a ViewPager in which each page shows one album, whose details are fetched over the network
 * when the page is created. instantiateItem inflates the page layout and starts a GetDataTask for
 * that album. The task requests the raw response in the background. Back on the main thread it
 * parses the Common, Pics and Comments sections into adapter fields, binds them into the page, and
 * then either hides the page's loading overlay or switches it to a tap-to-reload state. Photo rows
 * and comment rows are built by IBookDetailsListComAdapter and added straight into LinearLayouts.
 * Tapping a photo opens a PhotoDetailsFragment through the parent activity, passing the whole
 * photo list and the tapped index.
 */
package com.solvivo.home.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.solvivo.home.SFJApplication;
import com.solvivo.home.activity.BaseFragmentActivity;
import com.solvivo.home.analytic.Analytics;
import com.solvivo.home.fragment.PhotoDetailsFragment;
import com.solvivo.home.model.AlbumSearchList;
import com.solvivo.home.model.Ideabookpics;
import com.solvivo.home.model.IdeabooksDetail;
import com.solvivo.home.model.IdeabooksTags;
import com.solvivo.home.model.PictureSimp;
import com.solvivo.home.net.HttpApi;
import com.solvivo.home.net.XmlParserManager;
import com.solvivo.home.utils.StringUtils;
import com.norvevel.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Pages are keyed by their root View: instantiateItem returns the inflated view itself,
 * isViewFromObject compares by identity, and destroyItem removes that same view.
 */
public class IdealbooksDetailsViewPagerAdapter extends PagerAdapter {

    protected static final String TAG = "IdealbooksDetailsViewPagerAdapter";

    /**
     * Device width in pixels, read once in the constructor; every photo row is sized from it, so a
     * later rotation does not change row sizes.
     */
    private int screenWidth;
    private int screenHeight;

    private boolean hasMesure = false;

    /**
     * Parse results of the latest finished GetDataTask, shared by all pages. Each task writes them
     * and then reads them within one onPostExecute call on the main thread, so a page binds its
     * own data before another task can overwrite it.
     */
    private ArrayList<IdeabooksDetail> ideabooksDetails;
    private ArrayList<IdeabooksTags> tags;
    private ArrayList<Ideabookpics> ideabookpics, ideabookComments;

    LayoutInflater layoutInflater;
    ImageLoader imageLoader;
    private ImageLoaderConfiguration config;
    private DisplayImageOptions imageDisplayOptions;
    private DisplayImageOptions ufaceDisplayOptions;

    Context mContext;
    /**
     * One entry per page; getCount returns its size and instantiateItem reads the entry at the
     * page position.
     */
    ArrayList<AlbumSearchList> albums;
    BaseFragmentActivity parentActivity;

    LinearLayout clickReloadLayer;
    ProgressBar loadingProgress;
    RelativeLayout pageloadingContainer;
    int pos;
    int maxLines;

    /**
     * Created on the first photo tap on any page and reused afterwards, with its arguments Bundle
     * rewritten for each later tap.
     */
    PhotoDetailsFragment detailFragment;

    public IdealbooksDetailsViewPagerAdapter(Context context, ArrayList<AlbumSearchList> albums,
            BaseFragmentActivity parent) {
        super();
        this.mContext = context;
        this.albums = albums;

        this.layoutInflater = LayoutInflater.from(mContext);
        this.imageLoader = ImageLoader.getInstance();

        // Display options are built before the loader is configured, and both exist before any
        // page can request an image.
        this.initDisplayImageOptions();
        this.parentActivity = parent;

        this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        this.screenHeight = context.getResources().getDisplayMetrics().heightPixels;

        // Configures the ImageLoader singleton with a memory cache held through weak references,
        // at most one decoded size per image in memory, and a disc cache with no size limit in the
        // given directory.
        config = new ImageLoaderConfiguration.Builder(mContext).memoryCache(new WeakMemoryCache())
                .denyCacheImageMultipleSizesInMemory()
                .discCache(new UnlimitedDiscCache(new File("/Solvivo_JIA/cache"))).build();
        // Initialize ImageLoader with configuration.
        imageLoader.init(config);
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with a null root and then added to the container by hand, which a PagerAdapter
        // has to do itself.
        View view = layoutInflater.inflate(R.layout.ibook_details_viewpager_item, null);
        AlbumSearchList album = albums.get(position);
        // Only records the album inflated last; the network request uses the album passed to
        // getViweData, not this field.
        this.albumBean = album;
        // Starts the fetch before the view is attached; the task touches the view only in
        // onPostExecute, which runs later on the main thread.
        getViweData(album, view);
        container.addView(view);
        // 记录页面流量
        Analytics.showPageView("搜房家居-2.2.0-灵感专辑图片列表");
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; a GetDataTask still running for this page keeps its reference
        // and binds into the detached view when it finishes.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;

    }

    private void getViweData(AlbumSearchList album, View view) {

        // A new task is started for each page and its reference is not kept, so nothing here can
        // cancel it.
        new GetDataTask(album, view).execute();
    }

    private void initDisplayImageOptions() {
        // Picture options and avatar options differ only in the placeholder shown while loading,
        // for an empty URI and on failure. Both cache in memory and on disc, honour EXIF
        // orientation and decode to RGB_565, which uses two bytes per pixel instead of four.
        this.imageDisplayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading01)
                .showImageForEmptyUri(R.drawable.loading01).showImageOnFail(R.drawable.loading01).cacheInMemory(true)
                .cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        this.ufaceDisplayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defaultface)
                .showImageForEmptyUri(R.drawable.defaultface).showImageOnFail(R.drawable.defaultface).cacheInMemory(true)
                .cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Loads one page. It keeps the album and page view it was created with, so binding, error
     * display and retries always target that page.
     */
    private final class GetDataTask extends AsyncTask<String, Void, String> {
        /**
         * Set in onCancelled; doInBackground reads it only before it builds the request.
         */
        private boolean isCancel;

        /**
         * Holds the failure from doInBackground, whose result is then null; onPostExecute treats
         * null as an error without reading this field.
         */
        private Exception mException;

        AlbumSearchList album;
        View view;

        public GetDataTask(AlbumSearchList album, View view) {
            this.view = view;
            this.album = album;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            if (isCancel) {
                return null;
            }

            try {
                // The message name selects the album-detail call, and specialid names the album to
                // fetch.
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("messagename", "DetailAlbum");
                // use this page's album, not the most recently instantiated one
                hashMap.put("specialid", album.specialid);

                String[] tagNames = new String[] {
                        "common", "tags", "pics", "comments"
                };
                Class<?>[] objNames = new Class<?>[] {
                        IdeabooksDetail.class, IdeabooksTags.class, Ideabookpics.class, Ideabookpics.class
                };
                // Returns the raw response text; parsing is left to onPostExecute on the main
                // thread.
                return HttpApi.getString(hashMap);

            } catch (Exception e) {
                e.printStackTrace();
                mException = e;
            }

            return null;
        }

        @Override
        protected void onPostExecute(final String result) {
            if (result != null) {
                try {
                    // Sections are looked up by the names Common, Pics and Comments; pics and
                    // comments share the Ideabookpics bean type.
                    ideabooksDetails = XmlParserManager.getBeanList(result, "Common", IdeabooksDetail.class);

                    ideabookpics = XmlParserManager.getBeanList(result, "Pics", Ideabookpics.class);
                    ideabookComments = XmlParserManager.getBeanList(result, "Comments", Ideabookpics.class);
                    // The page is bound first and the loading overlay is hidden afterwards. If
                    // parsing or binding throws, onPageLoadSuccess is skipped and the
                    // click-to-reload layer is shown instead.
                    setViewDate();
                    onPageLoadSuccess();
                } catch (Exception e) {
                    e.printStackTrace();
                    onPageLoadError();
                }
            } else {
                onPageLoadError();
            }
        }

        /**
         * Hides the whole overlay, including a reload layer left visible by an earlier failed
         * attempt. Views are looked up again from this task's page, and any lookup or cast failure
         * is swallowed so the bound content stays.
         */
        private void onPageLoadSuccess() {
            try {
                loadingProgress = (ProgressBar) view.findViewById(R.id.progress);
                pageloadingContainer = (RelativeLayout) view.findViewById(R.id.pageloadingContainer);
                clickReloadLayer = (LinearLayout) view.findViewById(R.id.clickReloadLayer);
                clickReloadLayer.setVisibility(View.GONE);
                pageloadingContainer.setVisibility(View.GONE);
                loadingProgress.setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }

        /**
         * 数据读取失败
         */
        private void onPageLoadError() {
            // Shows the overlay with the tap-to-reload layer and no spinner, covering whatever was
            // bound before the failure.
            try {
                loadingProgress = (ProgressBar) view.findViewById(R.id.progress);
                pageloadingContainer = (RelativeLayout) view.findViewById(R.id.pageloadingContainer);
                clickReloadLayer = (LinearLayout) view.findViewById(R.id.clickReloadLayer);
                // Set again on each failure, replacing the previous listener, so one tap starts
                // exactly one retry.
                clickReloadLayer.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The new task posts its result later on the main thread, so setReloadView
                        // always runs first and shows the spinner before success or error changes
                        // the overlay again.
                        onPageReload();
                        setReloadView();
                    }
                });

                pageloadingContainer.setVisibility(View.VISIBLE);
                clickReloadLayer.setVisibility(View.VISIBLE);
                loadingProgress.setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }

        // 点击后页面显示
        protected void setReloadView() {
            // Swaps the reload layer for the spinner while the retry runs, keeping the overlay
            // over the page.
            try {
                loadingProgress = (ProgressBar) view.findViewById(R.id.progress);
                pageloadingContainer = (RelativeLayout) view.findViewById(R.id.pageloadingContainer);
                clickReloadLayer = (LinearLayout) view.findViewById(R.id.clickReloadLayer);
                clickReloadLayer.setVisibility(View.GONE);

                pageloadingContainer.setVisibility(View.VISIBLE);
                loadingProgress.setVisibility(View.VISIBLE);
            } catch (Exception e) {
            }
        }

        protected void onPageReload() {
            // A fresh task is needed because an AsyncTask instance can run only once; it reuses
            // this task's album and view.
            new GetDataTask(album, view).execute();// 重新加载数据
        }

        /**
         * 界面赋值的方法
         */
        @SuppressWarnings("deprecation")
        private void setViewDate() {
            // Every id must exist in the page layout, because setText on a missing view throws
            // into onPostExecute's catch and the page then shows its reload layer.
            TextView tvBkTag = (TextView) view.findViewById(R.id.tvBkTag);
            TextView tvBkName = (TextView) view.findViewById(R.id.tvBkName);
            TextView tvDes = (TextView) view.findViewById(R.id.tvEtDescription);// 推荐语
            TextView tvBkCreateTime = (TextView) view.findViewById(R.id.tvBkCreateTime);
            ImageView imgUserFace = (ImageView) view.findViewById(R.id.imgUserFace);
            TextView tvUserName = (TextView) view.findViewById(R.id.tvUserName);
            TextView tvUserJob = (TextView) view.findViewById(R.id.tvUserJob);
            TextView tvCommentsNum = (TextView) view.findViewById(R.id.tvCommentsNum);
            TextView tvBkDescription = (TextView) view.findViewById(R.id.tvBkDescription);
            TextView more_less_descript = (TextView)view.findViewById(R.id.more_less_description);
            // If the "Common" section is empty, get(0) throws. The exception reaches the catch in
            // onPostExecute and the page shows its click-to-reload layer.
            IdeabooksDetail ibkBaseinfo = ideabooksDetails.get(0);
            String tag = "";

            tag = ibkBaseinfo.Description;

            // A null or empty avatar URL sets the default face directly instead of going through
            // the loader.
            if (StringUtils.isNullOrEmpty(ibkBaseinfo.Logo)) {
                imgUserFace.setImageResource(R.drawable.defaultface);
            } else {
                imageLoader.displayImage(ibkBaseinfo.Logo, imgUserFace, ufaceDisplayOptions);
            }
            tvBkName.setText(ibkBaseinfo.SpecialName);// 灵感名称

            tvDes.setText(ibkBaseinfo.RecommendDes);

            tvBkCreateTime.setText(ibkBaseinfo.CreateTime);
            tvUserName.setText(ibkBaseinfo.solvivoName);
            tvUserJob.setText(ibkBaseinfo.Job);
            // For example, three parsed comments give the text "3 评论"; when the list is null the
            // text keeps its value from the layout.
            if (ideabookComments != null) {
                tvCommentsNum.setText(ideabookComments.size() + " 评论");
            }
            tvBkDescription.setText(ibkBaseinfo.Description);
            // Photo rows and comment rows are built in separate try blocks, so a failure in one,
            // such as a null list making getCount throw, leaves the other section and the fields
            // above in place.
            try {

                LinearLayout llPhotoCmsContainer = (LinearLayout) view.findViewById(R.id.llPhotoCmsContainer);
                // Type 2 makes getView build photo rows, since only type 1 selects comment rows.
                IBookDetailsListComAdapter adapter0 = new IBookDetailsListComAdapter(ideabookpics, 2);
                int dtCount = adapter0.getCount();
                // Each item becomes a real child view; no row is recycled, because convertView is
                // always passed as null.
                for (int i = 0; i < dtCount; i++) {
                    View picView = adapter0.getView(i, null, null);
                    llPhotoCmsContainer.addView(picView);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {

                LinearLayout llCmsContainer = (LinearLayout) view.findViewById(R.id.llCmsContainer);
                IBookDetailsListComAdapter adapter = new IBookDetailsListComAdapter(ideabookComments, 1);
                int count = adapter.getCount();
                for (int i = 0; i < count; i++) {
                    View childView = adapter.getView(i, null, null);
                    llCmsContainer.addView(childView);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        @Override
        protected void onCancelled() {
            // Marks the task as cancelled; the flag only has an effect if doInBackground has not
            // yet started.
            super.onCancelled();
            this.cancel(true);
            this.isCancel = true;
        }

    }

    /**
     * Used only as a row factory: setViewDate calls getView directly to fill LinearLayouts. It
     * inflates rows with the application context from SFJApplication rather than the activity.
     */
    class IBookDetailsListComAdapter extends BaseAdapter {

        Context context = SFJApplication.getInstance().getApplicationContext();
        LayoutInflater lInflater;
        ArrayList<Ideabookpics> dataList;
        int type = 0;// 1为评论，2为读书描述

        public IBookDetailsListComAdapter(ArrayList<Ideabookpics> data, int type) {
            this.type = type;
            dataList = data;
            lInflater = LayoutInflater.from(context);

        }

        @Override
        public int getCount() {
            // Throws if the list passed to the constructor was null; setViewDate catches this
            // around each section.
            return dataList.size();
        }

        @Override
        public Object getItem(int pos) {
            return dataList.get(pos);

        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View reView;
            // Type 1 gives comment rows; every other value gives photo rows.
            if (type == 1) {
                // 评论列表展示
                reView = displayCommentsView(convertView, position);
            } else {
                // 图片及描述 展示
                reView = displayPhotoDescView(convertView, position);
            }
            return reView;
        }

        private View displayCommentsView(View convertView, int position) {
            try {
                ViewHolder holder = null;
                // The holder branch supports recycling, but setViewDate always passes a null
                // convertView, so a new row is inflated on each call.
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = lInflater.inflate(R.layout.ibook_comments_list_item, null);
                    holder.IVface = (ImageView) convertView.findViewById(R.id.imgCmUserFace);
                    holder.TVName = (TextView) convertView.findViewById(R.id.tvCmUser);
                    holder.TVContent = (TextView) convertView.findViewById(R.id.tvCmContent);
                    holder.TVTime = (TextView) convertView.findViewById(R.id.tvCmPsTime);
                    convertView.setTag(holder);
                } else {

                    holder = (ViewHolder) convertView.getTag();
                }
                Ideabookpics commons = dataList.get(position);

                holder.TVContent.setText(commons.CContent);
                holder.TVName.setText(commons.UserName);
                holder.TVTime.setText(StringUtils.GetDateFormartString(commons.CreateTime));
                // Avatars use the face placeholder options, so an empty or failed URL shows the
                // default face.
                imageLoader.displayImage(commons.Logo, holder.IVface, ufaceDisplayOptions);

            } catch (Exception e) {

            }
            // Returns null if inflation failed while convertView was null; adding that null row
            // then throws inside setViewDate's catch, which ends that section.
            return convertView;
        }

        /**
         * 读书列表图片加描述信息
         */
        private View displayPhotoDescView(View convertView, int position) {
            // A new view and holder are always created here, because the listeners below capture
            // this row's holder and position.
            final ViewHolder holder;
            try {

                holder = new ViewHolder();
                convertView = lInflater.inflate(R.layout.ibook_photodesc_list_item, null);
                holder.IVface = (ImageView) convertView.findViewById(R.id.imgIbkPhoto);
                holder.TVName = (TextView) convertView.findViewById(R.id.tvImgDescription);

                convertView.setTag(holder);

                Ideabookpics photoDesc = dataList.get(position);
                
                // The image view's size is set after its first layout pass. The listener removes
                // itself first so it runs only once.
                holder.IVface.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					
					@Override
					public void onGlobalLayout() {
						holder.IVface.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							// Width is the full screen and height is 27/40 of it, with integer
							// division; on a 1080-pixel screen that is 1080 * 27 / 40 = 729
							// pixels. These LinearLayout params replace any params from the
							// layout.
							holder.IVface.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,screenWidth * 27 / 40));
					}
				});
                // The image is requested at the same width and height as the view, through a URL
                // built by StringUtils.getImgPath. The callbacks below draw it, instead of the
                // loader binding it to the view.
                imageLoader.loadImage(StringUtils.getImgPath(photoDesc.PicUrl, screenWidth,
                        screenWidth * 27/ 40, true), imageDisplayOptions, new ImageLoadingListener() {
                    // Loading and failure both show the loading drawable stretched to fill the
                    // box; only a finished bitmap is centre-cropped, which keeps its aspect ratio
                    // inside the 40:27 box.
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // 设置图片拉伸类型
                        holder.IVface.setScaleType(ImageView.ScaleType.FIT_XY);
                        holder.IVface.setImageResource(R.drawable.loading);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // 设置图片拉伸类型
                        holder.IVface.setScaleType(ImageView.ScaleType.FIT_XY);
                        holder.IVface.setImageResource(R.drawable.loading);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // 设置图片拉伸类型
                        holder.IVface.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        holder.IVface.setImageBitmap(loadedImage);
                    }

                    // A cancelled load leaves whatever drawable was last set.
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
                holder.TVName.setText(photoDesc.PContent);
                holder.IVface.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 跳转
                        if (detailFragment == null) {
                            Bundle b = new Bundle();
                            setPhotoDetailArgs(b);
                            detailFragment = new PhotoDetailsFragment();
                            detailFragment.setArguments(b);

                        } else {
                            setPhotoDetailArgs(detailFragment.getArguments());
                        }
                        parentActivity.startFragment(detailFragment, true);
                        // 记录页面点击流量
                        Analytics.trackEvent("搜房家居-2.2.0-灵感专辑详情页", "滑动", "点击图片", 1);
                    }

                    private void setPhotoDetailArgs(Bundle b) {
                        // position is the row index in this adapter's list. It matches the index
                        // in the list built by sendToPhotoFragment, because both follow dataList
                        // order.
                        b.putInt("position", position);
                        b.putInt("from", 7);
                        b.putParcelableArrayList("PictrueSimpList", sendToPhotoFragment());
                    }
                });

            } catch (Exception e) {

            }
            return convertView;
        }

        /**
         * 发送图片对象到下个界面的list封装
         */
        protected ArrayList<PictureSimp> sendToPhotoFragment() {
            // Copies each row into one PictureSimp in list order, so the list handed to the detail
            // fragment lines up with row positions; an empty dataList gives an empty list.
            ArrayList<PictureSimp> picSimList = new ArrayList<PictureSimp>();
            for (int i = 0; i < dataList.size(); i++) {
                PictureSimp picSimbean = new PictureSimp();
                picSimbean.picid = dataList.get(i).id;// 图片id
                picSimbean.picurl = dataList.get(i).PicUrl;// 图片链接
                picSimbean.FavariteNumApp = dataList.get(i).FavariteNum;// 点赞数
                picSimbean.description = dataList.get(i).description;// 图片描述
                picSimbean.desigerName = dataList.get(i).desigerName;// 设计师名称
                picSimbean.ShareUrl = dataList.get(i).ShareUrl;// 分享url
                picSimbean.companyname = dataList.get(i).companyname;// 公司名称
                picSimbean.IsDesigner = dataList.get(i).IsDesigner;// 是否认证设计师0不是1是
                picSimbean.pjScore = dataList.get(i).pjScore;// 评价分数
                picSimbean.MemberLogo = dataList.get(i).MemberLogo;// 设计师头像链接
                picSimbean.IsDesigner = dataList.get(i).IsDesigner;// 是否是认证设计师
                picSimbean.SolvivoID = dataList.get(i).SolvivoID;// 搜房id
                picSimbean.SolvivoName = dataList.get(i).SolvivoName;// 搜房用户名
                picSimbean.RealName = dataList.get(i).RealName;// 真实姓名
                picSimbean.ExtTel = dataList.get(i).ExtTel;// 内部分机号
                picSimbean.isonline = dataList.get(i).isonline;

                picSimList.add(picSimbean);
            }

            return picSimList;
        }

    }

    /**
     * Shared row holder: comment rows fill all four fields, while photo rows use only IVface for
     * the picture and TVName for its description.
     */
    public class ViewHolder {

        public TextView TVName;
        public TextView TVContent;
        public TextView TVTime;
        public ImageView IVface;

    }

    /**
     * Overwritten on every instantiateItem call, so it holds whichever album was inflated last.
     */
    AlbumSearchList albumBean;
    GetDataTask getDataTask;
}
