/*
 * Shows pictures full screen from intent extras, in one of two modes chosen by "flag". Mode 1
 * loads a single image from "url", or else from "path", into a zoomable view, and mode 2 splits a
 * comma-separated "url" into a swipeable pager with an "n/total" counter. In single mode a delete
 * button appears when "candelete" is true. After a confirmation dialog, a picture marked "issaved"
 * is deleted on the server by "picture_id" and the activity finishes with result 1000. An unsaved
 * one finishes with result 1001 and its "position" so the caller can drop it, and a tap on the
 * zoomable image or the back arrow closes the screen.
 */
package tv.belrovo.neo.advertisingassistant.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cenco.lib.common.ToastUtil;
import com.cenco.lib.common.http.HttpUtil;
import com.cenco.lib.common.http.SimpleDialogCallback;
import com.google.gson.Gson;
import com.lzy.okgo.model.HttpParams;

import java.util.List;

import tv.belrovo.neo.advertisingassistant.R;
import tv.belrovo.neo.advertisingassistant.bean.DeletePhotoBean;
import tv.belrovo.neo.advertisingassistant.helper.BigImageAdapter;
import tv.belrovo.neo.advertisingassistant.util.Utils;
import tv.belrovo.neo.advertisingassistant.view.custom_view.TouchImageView;

/**
 * Function : 大图显示页面
 * Activity Name : tv.belrovo.neo.advertisingassistant.view.BigImageActivity
 */
public class BigImageActivity extends FragmentActivity implements View.OnClickListener {
    private TouchImageView imageView;
    private ImageView goback,image_delete;
    private TextView page_count;
    private ViewPager viewPager;
    private BigImageAdapter adapter;
    /**
     * flag is the mode from the intent (1 single, 2 multiple) and position is the index of the
     * picture in the caller's list or the pager.
     */
    private int flag, position;
    /**
     * url holds one address in mode 1 and a comma-separated list in mode 2; path is the fallback
     * source for mode 1; picture_id identifies a saved picture for deletion.
     */
    private String url, path, picture_id;
    private List imageUrls;
    /**
     * Stays false unless the intent sets "candelete"; only the single-image mode reads it.
     */
    private boolean candelete=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_image);
        initView();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * flag 1: 单张图片; flag 2: 多张图片 (逗号分隔的 url)
     */
    private void initView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        }
        // Plays the entry animation while the previous screen stays in place.
        overridePendingTransition(R.anim.video_activity_in, R.anim.stay);
        if (getIntent()!=null){
            flag = getIntent().getIntExtra("flag", 0);
            candelete=getIntent().getBooleanExtra("candelete",false);
        }

        goback = findViewById(R.id.goback);
        image_delete = findViewById(R.id.image_delete);
        imageView = findViewById(R.id.my_image);
        viewPager = findViewById(R.id.moreImagePager);
        page_count = findViewById(R.id.title);
        goback.setOnClickListener(this);
        image_delete.setOnClickListener(this);
        // Any other flag value runs neither setup, leaving the views as the layout defines them.
        if (flag == 1) {
            initImage();
        } else if (flag == 2) {
            initImages();
        }
    }

    private void initImages() {
        viewPager.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
        page_count.setVisibility(View.VISIBLE);
        if (getIntent() != null) {
            url = getIntent().getStringExtra("url");
            position = getIntent().getIntExtra("position", 0);
        }
        // Each comma-separated piece becomes one page, e.g. "a,b,c" gives three pages.
        imageUrls = Utils.arrayToList(url.split(","));
        adapter = new BigImageAdapter(imageUrls, this);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
        // The counter is 1-based: with three urls and position 1 it reads "2/3".
        page_count.setText(position + 1 + "/" + imageUrls.size());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Same 1-based format, refreshed each time the pager settles on a page.
                page_count.setText(position + 1 + "/" + imageUrls.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initImage() {
        // The delete button is made visible only here, in the single-image setup.
        if(candelete){
            image_delete.setVisibility(View.VISIBLE);
        }
        page_count.setVisibility(View.GONE);
        if (getIntent() != null) {
            url = getIntent().getStringExtra("url");
            path = getIntent().getStringExtra("path");
            picture_id = getIntent().getStringExtra("picture_id");
            position = getIntent().getIntExtra("position", 0);
        }
        imageView.setVisibility(View.VISIBLE);

        // The remote url takes priority; path is used only when url is empty or missing.
        if (!TextUtils.isEmpty(url)) {
            Glide.with(this).load(url).placeholder(R.drawable.ic_default_image).into(imageView);
        } else if (!TextUtils.isEmpty(path)) {
            Glide.with(this).load(path).placeholder(R.drawable.ic_default_image).into(imageView);
        }

        // A special click on the zoomable image closes the viewer the same way the back key does.
        imageView.setSpecialOnClickListener(new TouchImageView.SpecialOnClickListener() {
            @Override
            public void onSpecialClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goback:
                finish();
                break;
            case R.id.image_delete:
                showDeleteDialog();
                break;
        }
    }
    private void showDeleteDialog(){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("要删除这张照片吗？");
        // A null listener lets the cancel button simply dismiss the dialog.
        builder.setNegativeButton("取消",null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                    if (flag == 2) {

                    } else {

                        if (flag == 1) {
                            // "issaved" decides where the picture lives: saved pictures are
                            // deleted remotely, while unsaved ones are handed back to the caller
                            // by position with result 1001.
                            boolean issave = getIntent().getBooleanExtra("issaved", false);
                            if (issave) {
                                deletePhoto(picture_id);
                            } else {
                                Intent intent = new Intent();
                                intent.putExtra("position", position);
                                setResult(1001, intent);
                                finish();
                            }
                        }
                    }
            }
        });
        builder.show();
    }
    /**
     * 删除图片
     * @param picture_id
     */
    public void deletePhoto(String picture_id) {
        String url = "https://api.adhelper.example/mediaAide/v1/picture/deleteFile";
        HttpParams params = new HttpParams();
        params.put("picture_id", picture_id);
        // The callback shows a progress dialog with "正在删除..." on this activity while the request
        // runs.
        HttpUtil.post(url, params, new SimpleDialogCallback<String>(this, "正在删除...") {
            @Override
            public void onSuccess(String result) {
                // The body is parsed as JSON into DeletePhotoBean, and its code is compared as the
                // string "200".
                DeletePhotoBean bean = new Gson().fromJson(result, DeletePhotoBean.class);
                // Any other code leaves the viewer open without a message.
                if (bean.getCode().equals("200")) {
                    ToastUtil.show(getApplication(), "删除图片成功！");
                    Intent intent = new Intent();
                    // Result 1000 tells the caller the picture was deleted on the server, as
                    // opposed to 1001 for a local removal.
                    setResult(1000, intent);
                    finish();
                }
            }

            @Override
            public void onError(String reason) {
                // A network or server failure shows a toast and keeps the viewer open so the user
                // can try again.
                ToastUtil.show(BigImageActivity.this, "删除失败！");
            }
        });
    }
}
