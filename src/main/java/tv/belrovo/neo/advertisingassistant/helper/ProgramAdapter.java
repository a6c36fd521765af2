/*
 * Binds each plan entry of a task point to a list row: its title, its requirement text, a preview
 * of the ad material and a strip of up to four photo slots. Tapping the material opens a
 * full-screen video player or image viewer. Tapping a photo slot passes the entry, that slot's
 * image and its index to the PlanAdapterListener set by the caller. Tapping the location icon
 * sends a fast-position push request and reports the outcome in a toast. The adapter keeps the
 * caller's list reference, not a copy, so rows follow changes to that list.
 */
package tv.belrovo.neo.advertisingassistant.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cenco.lib.common.ToastUtil;
import com.cenco.lib.common.http.HttpUtil;
import com.cenco.lib.common.http.SimpleDialogCallback;
import com.cenco.lib.common.log.LogUtils;
import com.google.gson.Gson;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import tv.belrovo.neo.advertisingassistant.R;
import tv.belrovo.neo.advertisingassistant.bean.LocationADBean;
import tv.belrovo.neo.advertisingassistant.bean.TaskPointPlan;
import tv.belrovo.neo.advertisingassistant.util.Utils;
import tv.belrovo.neo.advertisingassistant.view.BigImageActivity;
import tv.belrovo.neo.advertisingassistant.view.PlayVideoActivity;

public class ProgramAdapter extends BaseAdapter {

    private Context context;
    private List<TaskPointPlan.DataBean> beansList;

    private PlanAdapterListener listener;

    public ProgramAdapter(Context context, List<TaskPointPlan.DataBean> beansList) {
        this.context = context;
        this.beansList = beansList;
    }

    public void setListener(PlanAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return beansList.size();
    }

    @Override
    public Object getItem(int position) {
        return beansList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView,ViewGroup parent) {
        // A new row is inflated on every call and convertView is never reused, so each bind starts
        // from the layout defaults and nothing from an earlier row carries over.
        TaskPointPlan.DataBean bean=beansList.get(position);
        View view = LayoutInflater.from(context).inflate(R.layout.plan_list_item, null);
        //订单分类+订单名称
        TextView ad_title= view.findViewById(R.id.ad_title);
        //版位素材图片
        ImageView ad_material = view.findViewById(R.id.ad_material);
        //显示任务要求
        TextView task_require = view.findViewById(R.id.task_require);
        //视频icon
        ImageView item_videoicon= view.findViewById(R.id.item_videoicon);
        //定位投放
        ImageView location_ad = view.findViewById(R.id.location_ad);
        //显示上传的图片
        LinearLayout imageLayout = view.findViewById(R.id.ad_photo);

        //这儿，一行最多放4个photo，如果要求超过4个，后面的舍去，如果不足4个，剩余部分空着
        resetImageLayout(bean, imageLayout);

        // The requirement is shown with the full-width bracketed suffix （带报头） removed; with no
        // requirement the text view keeps its layout default.
        if (bean.getRequire()!=null){
            String require = bean.getRequire();
            if (require.contains("（带报头）")) {
                require= require.replace("（带报头）", "");
            }
            task_require.setText(require);
        }

        // The request uses this entry's display_id and order_id, captured here, so it targets the
        // row that was tapped.
        location_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationAD(bean.getDisplay_id(),bean.getOrder_id());
            }
        });

        // Only material_type values video and image get a preview; any other type leaves
        // ad_material as the layout sets it. A video thumbnail is built by
        // Utils.createVideoThumbnail, and the video icon appears only if that returns a bitmap.
        if (!TextUtils.isEmpty(bean.getMaterial())){
            if (bean.getMaterial_type().equals("video")) {
                Bitmap bitmap = Utils.createVideoThumbnail(bean.getMaterial(), 1);
                if (null != bitmap) {
                    item_videoicon.setVisibility(View.VISIBLE);
                    ad_material.setImageBitmap(bitmap);
                }
            }else {
                if(bean.getMaterial_type().equals("image")){
                    Glide.with(context).load(bean.getMaterial()).placeholder(R.drawable.ic_default_image).into(ad_material);
                    item_videoicon.setVisibility(View.GONE);
                }
            }
            ad_material.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(bean.getMaterial())){
                        ToastUtil.show(context,"素材为空！");
                    }else {
                        if (bean.getMaterial_type().equals("video")){
                            Intent intent=new Intent(context, PlayVideoActivity.class);
                            // FLAG_ACTIVITY_NEW_TASK allows starting from a Context that need not
                            // be an Activity; the material address travels in the url extra.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("url",bean.getMaterial());
                            context.startActivity(intent);
                        }else {
                            if(bean.getMaterial_type().equals("image")){
                                Intent intent=new Intent(context, BigImageActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("url",bean.getMaterial());
                                intent.putExtra("flag",1);
                                context.startActivity(intent);
                            }
                        }
                    }
                }
            });
        }

        if (beansList!=null&&beansList.size()>0){
            if (!TextUtils.isEmpty(bean.getOrder_name())&&!TextUtils.isEmpty(bean.getType_name())){
                // The title is set only when both type name and order name are present, joined by
                // a tab.
                ad_title.setText(bean.getType_name() +"\t"+ bean.getOrder_name());
            }

            if (bean.getImage()!=null){

            }
        }

        return view;
    }



    /**
     * Rebuilds the photo strip as exactly four equal-width cells. The number of required photos is
     * the count of slash-separated parts in the requirement: "a/b/c" gives 3, so cells 0 to 2 get
     * an image view and cell 3 gets a blank spacer, and parts beyond four get no cell. An empty
     * requirement still splits into one part and gives one cell; a null one gives none. Old
     * children are removed first so a repeat call on the same layout does not stack cells.
     */
    public void resetImageLayout(TaskPointPlan.DataBean bean, LinearLayout imageLayout) {
        if (bean == null || imageLayout == null) {
            return;
        }
        imageLayout.removeAllViews();

        String require = bean.getRequire();
        List<TaskPointPlan.DataBean.ImageBean> images = bean.getImage();
        int realSize = require == null ? 0 : require.split("/").length;

        final int imgCount = 4;
        for (int i = 0; i < imgCount; ++i) {
            View view;
            if (i < realSize) {
                view = LayoutInflater.from(context).inflate(R.layout.list_item_image, null);
                ImageView iv_img = view.findViewById(R.id.iv_img);
                ImageView  unuploadIv= view.findViewById(R.id.unuploadIv);
                unuploadIv.setVisibility(View.INVISIBLE);


                // The entry, the slot's image and its index are stored as view tags so the click
                // listener reads them back from the clicked view.
                iv_img.setTag(R.id.DataBean, bean);
                // Index stays -1 for a slot with no matching entry in images, and that -1, with a
                // null image, is what onPlanImageClick receives for it.
                int index = -1;
                if (images != null && images.size() > i) {
                    TaskPointPlan.DataBean.ImageBean imageBean = images.get(i);
                    index = i;
                    loadImage(index, iv_img, imageBean,unuploadIv);
                    iv_img.setTag(R.id.ImageBean, imageBean);
                } else {
                    iv_img.setTag(R.id.ImageBean, null);
                }

                iv_img.setTag(R.id.Index, index);
                iv_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            int index= (int) v.getTag(R.id.Index);
                            TaskPointPlan.DataBean dataBean = (TaskPointPlan.DataBean) v.getTag(R.id.DataBean);
                            TaskPointPlan.DataBean.ImageBean imageBean = (TaskPointPlan.DataBean.ImageBean) v.getTag(R.id.ImageBean);
                            listener.onPlanImageClick(dataBean, imageBean, index);
                        }
                    }
                });
            } else {
                view = new View(context);
            }
            // Width 0 with weight 1 splits the strip into four equal columns, spacers included, so
            // photo size does not depend on how many photos are required.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            view.setLayoutParams(params);
            imageLayout.addView(view);
        }
    }


    /**
     * Prefers the uploaded url; the local path loads only when url is empty, and then the
     * unuploadIv marker is made visible. With neither, the image view keeps its layout image.
     */
    private void loadImage(int index, ImageView iv_img, TaskPointPlan.DataBean.ImageBean imageBean,ImageView  unuploadIv) {
        String url = imageBean.getUrl();
        String path = imageBean.getPath();
        LogUtils.i("加载图片index=" + index + ",url=" + url + ",local path=" + path);
        if (!TextUtils.isEmpty(url)) {
            LogUtils.d("加载url");
            Glide.with(context).load(url).placeholder(R.mipmap.image_add).into(iv_img);
        } else if (!TextUtils.isEmpty(path)) {
            LogUtils.d("加载本地路径");
            Glide.with(context).load(path).placeholder(R.mipmap.image_add).into(iv_img);
            unuploadIv.setVisibility(View.VISIBLE);
        }
    }

    public interface PlanAdapterListener {
        void onPlanImageClick(TaskPointPlan.DataBean task, TaskPointPlan.DataBean.ImageBean imageBean, int index);
    }


    //定位投放（在线定位推送）
    private void locationAD(String display_id,String order_id) {
        // GET with the token as Authorization, plus the library's common headers, and display_id
        // and order_id as parameters. The reply is parsed with Gson: code "200" means the push
        // went out and "201" that the screen is offline. Anything else, including an empty reply
        // that Gson turns into null, is a failure.
        String url="https://api.adassistant.example/mediaAide/v1/Task/fastPosition";

        HttpHeaders headers = new HttpHeaders("Authorization", Utils.getToken(context));
        HttpUtil.addCommonHeaders(headers);
        HttpParams params = new HttpParams();
        params.put("display_id", display_id);
        params.put("order_id", order_id);

        HttpUtil.get(url, params, new SimpleDialogCallback<String>(context) {
            @Override
            public void onSuccess(String result) {
                LocationADBean locationADBean = new Gson().fromJson(result, LocationADBean.class);
                if (locationADBean != null && locationADBean.getCode().equals("200")){
                    Toast.makeText(context,"在线推送成功！",Toast.LENGTH_SHORT).show();
                }else {
                    if (locationADBean != null && locationADBean.getCode().equals("201")) {
                        Toast.makeText(context, "屏幕已经离线，推送失败！", Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(context, "推送失败！", Toast.LENGTH_SHORT).show();
                    }

                }
            }

            @Override
            public void onError(String s) {
                // Network or HTTP errors get the same generic failure toast as an unknown code.
                Toast.makeText(context, "推送失败！", Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * Sends the same fast-position request through xUtils, with the ids as body parameters, and
     * only logs the reply without any toast.
     */
    private void  locationAD2(String display_id,String order_id) {

        String url="https://api.adassistant.example/mediaAide/v1/Task/fastPosition";
        RequestParams params = new RequestParams(url);

        params.addHeader("Authorization", Utils.getToken(context));
        params.addBodyParameter("display_id", display_id);
        params.addBodyParameter("order_id", order_id);

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("succeed-----", result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("error-----", ex.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }


}
