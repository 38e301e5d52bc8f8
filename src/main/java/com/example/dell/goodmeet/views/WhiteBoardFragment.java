/*
 * A fragment that shows a shared whiteboard file as pages in a ViewPager, loading each page image
 * from a local file or requesting it over FTP when the file is missing. initPresentersAndSignInWBS
 * must run after onCreateView has bound the views, because it creates the presenters, signs in and
 * attaches the pager adapter and page listener. setFileModel builds one placeholder image per page
 * and restores the page last saved for that file. A page selection saves the page and sends it to
 * other participants, while the handle* methods open files and turn pages on request. Presenters
 * are destroyed in onStop and released in onDestroy.
 */
package com.example.dell.goodmeet.views;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.dell.goodmeet.R;
import com.example.dell.goodmeet.adapter.MViewPagerAdapter;
import com.example.dell.goodmeet.common.Global;
import com.example.dell.goodmeet.models.core.FileDataDTO;
import com.example.dell.goodmeet.models.core.FileModel;
import com.example.dell.goodmeet.models.core.WhiteBoardViewPage;
import com.example.dell.goodmeet.presenter.FTPPresenter;
import com.example.dell.goodmeet.presenter.WhiteBoardPresenter;
import com.example.dell.goodmeet.tools.WbsAssistant;
import com.example.dell.goodmeet.utils.BytesTransfer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 白板
 */
public class WhiteBoardFragment extends Fragment {

    private Activity mContext;

    private FTPPresenter ftpPresenter;
    private WhiteBoardPresenter wbsPresenter;
    private WbsAssistant wbsAssistant;

    @BindView(R.id.wb_viewPager)
    ViewPager wbViewPager;

    @BindView(R.id.wb_background_image)
    ImageView wbBackgroundImage;

    @BindView(R.id.current_page_count)
    TextView pageNumberText;

    /**
     * A raw list of FileImageView placeholders, one per page, rebuilt by setFileModel.
     */
    private List imageList;
    private MViewPagerAdapter mViewPagerAdapter; // 适配器

    /**
     * Null until setFileModel runs; onPageSelected dereferences it without a check.
     */
    private FileModel fileModel; // 当前白板操作的文件

    /**
     * Zero-based index of the page currently shown.
     */
    private int currentIndex = 0; // 当前激活页面

    /**
     * Uses wbViewPager through setupEventListeners, so the view must already have been created and
     * bound.
     */
    public void initPresentersAndSignInWBS(Activity context) {

        mContext = context;

        wbsPresenter = new WhiteBoardPresenter(context);
        ftpPresenter = new FTPPresenter(context);
        wbsAssistant = new WbsAssistant(context);
        wbsPresenter.prepareToSignWBS(Global.conferenceId);
        // 注册监听器
        setupEventListeners();
    }

    private void setupEventListeners() {
        // 更换页面即时加载
        mViewPagerAdapter = new MViewPagerAdapter();
        // onPageSelected fires for user swipes and also for setCurrentItem calls that change the
        // page, including those from updateWhiteBoardPageTo.
        wbViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Order on selection: record the index, load the image, show the 1-based label
                // (position 2 of 10 pages gives "3/10"), save the page for this file, then
                // broadcast the turn.
                fileModel.fileIndex = position;
                currentIndex = position;
                requestSingleFileData(fileModel, position); // 请求图片加载
                // The page count is stored as a 16-bit field and read as unsigned.
                updatePageNumber(currentIndex+1, BytesTransfer.getUnsignedShort(fileModel.wFileCount)); // 更新页码

                // 保存当前文件的页码
                wbsPresenter.savePageIndexAtFile(fileModel);
                sync_turnPageWhiteView(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The adapter is attached after the listener is registered, and it starts with no pages
        // until setFileModel supplies them.
        wbViewPager.setAdapter(mViewPagerAdapter);

        // 默认加载
        wbViewPager.setCurrentItem(currentIndex);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_white_board, container, false);
        ButterKnife.bind(this, rootView);

        return rootView;
    }

    /**
     * 给白板设置数据
     * @param model
     */
    public void setFileModel(FileModel model) {

        // Hides the background placeholder once a file is shown.
        wbBackgroundImage.setVisibility(View.GONE);

        fileModel = model;

        // 获取该文件上次的页码
        int pageIndex = wbsPresenter.fetchPageIndexAtFile(fileModel);

        // 刷新image资料
        imageList = new ArrayList();

        for(int i = 0;i < model.wFileCount;i++) {
            FileImageView itemImage = new FileImageView(mContext);
            itemImage.setIndex(i);
            imageList.add(itemImage);
        }
        mViewPagerAdapter.updateDatasource(imageList);
        currentIndex = pageIndex; // the pager may select a page of the new file while it shrinks

        // 更新当前的页数
        updateWhiteBoardPageTo(currentIndex);
        // 请求加载图片
        requestSingleFileData(model, currentIndex);

    }

    // 向其他用户发送同步文件数据
    public void sync_transmitWhiteView(FileModel model) {
        wbsPresenter.sync_openAWhiteFile(model);
    }

    // 同步翻页
    private void sync_turnPageWhiteView(int pageIndex) {
        wbsPresenter.sync_turnPageOfWhiteView(pageIndex);
    }

    /**
     * 请求文件文件数据
     * @param model
     * @param page
     */
    public void requestSingleFileData(FileModel model, int page) {
        // 判断是否存在
        String filepath = WbsAssistant.makeFilePath(model.szFileID, page);
        // A page already on disk is shown directly and no download is made.
        File checkExist = new File(filepath);
        if(checkExist.exists()) {
            updateImageDataAt(page);
            return;
        }
        // Otherwise the page is downloaded, and its data arrives later through onReceivedNewFile.
        ftpPresenter.requestWhiteBoardFile(model, page);
    }

    /**
     * 更新页码
     * @param n
     */
    private void updatePageNumber(int n, int all) {
        // n is 1-based, so it reads as "current/total".
        pageNumberText.setText(n+"/"+all);
    }

    /**
     *　收到新的白板数据
     * @param dto
     */
    public void onReceivedNewFile(FileDataDTO dto){
        // The data is handled against the file currently shown.
        wbsAssistant.handleReceivedNewFileData(dto, fileModel);
    }

    // 刷新完成之后就可以直接更新图片了
    public void updateImageDataAt(int pageIndex) {

        // A fresh view replaces the element at that position instead of updating the existing
        // placeholder.
        FileImageView itemImage = new FileImageView(mContext);
        String imagePath = wbsAssistant.makeFilePath(fileModel.szFileID, pageIndex);
        itemImage.setImageSource(imagePath);
        mViewPagerAdapter.updateElementAtPosition(itemImage, pageIndex);
    }

    ////////////////////////////////////////专门处理白板的协议与之对应//////////////////////////////////
    /**
     * 打开一个新的白板文件
     *
     * @param model
     */
    public void handleCreateNewWhiteView(FileModel model) {
        setFileModel(model);
    }

    /**
     * 激活某一个白板文件
     *
     * @param fileModel
     */
    public void handleActiveWhiteView(FileModel fileModel) {
        // 还需要带上当前的页码
        int pageIndex = fileModel.fileIndex;
        // fileModel.fileIndex is read before setFileModel, because setFileModel's restore step
        // overwrites it with the saved page; the page carried by the model is then applied.
        setFileModel(fileModel);
        updateWhiteBoardPageTo(pageIndex);
    }

    /**
     * 翻页
     */
    public void handleUpdateViewPage(WhiteBoardViewPage whiteBoardViewPage) {
        if(fileModel == null)
            return;
        // Turns for any other file are ignored; file IDs are compared by their byte content.
        if(!Arrays.equals(fileModel.szFileID, whiteBoardViewPage.szFileId))
            return;

        // The incoming page index is read as an unsigned 16-bit value.
        updateWhiteBoardPageTo(BytesTransfer.getUnsignedShort(whiteBoardViewPage.wPageIndex));
    }

    /**
     * 跳转白板的某一页
     *
     * @param pageIndex
     */
    public void updateWhiteBoardPageTo(int pageIndex) {
        if(fileModel != null) {
            int max = BytesTransfer.getUnsignedShort(fileModel.wFileCount);
            // An index at or beyond the page count is ignored; with 5 pages, index 5 does nothing.
            if (max > pageIndex) {
                wbViewPager.setCurrentItem(pageIndex);
                updatePageNumber(pageIndex + 1, max);
                // 记录当前页码
                fileModel.fileIndex = pageIndex;
            }
        }
    }

    /**
     * Asks the presenter to refresh the file folder information.
     */
    public void handleRefreshFileLists(){
        // 获取文件夹信息
        wbsPresenter.requestRefreshFileCategory();
    }
/////////////////////////////////////////////////////////////////////////////////////////////////

    public void refreshDataSource() {
        // 用于白板更新时所需要的刷新
        if(fileModel == null)
            return;

        FileImageView itemImage = new FileImageView(mContext);
        String imagePath = wbsAssistant.makeFilePath(fileModel.szFileID, currentIndex);
        File checkExist = new File(imagePath);
        if(!checkExist.exists()) {
            return;
        }
        itemImage.setImageSource(imagePath);
        mViewPagerAdapter.updateElementAtPosition(itemImage, currentIndex);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Presenters are destroyed when the fragment stops, and onDestroy drops the references.
        wbsPresenter.destroyPresenter();
        ftpPresenter.destroyPresenter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        wbsPresenter = null;
        ftpPresenter = null;
    }

    public void transmitWhiteBoardLayout() {
        // Layout information is sent only while a file is open.
        if(fileModel == null)
            return;
        wbsPresenter.sync_transmitWhiteBoardInfo();
    }
}
