/*
 * Plays one video, taken from the "url" intent extra, in a PlayView, and asks for confirmation
 * first when the active network is mobile data. onCreate looks up the views, builds the URI and
 * then lets checkNetAndPlay decide whether playVideo runs. onPause stores the playback position in
 * currenttime and clears isPlaying, and onRestart resumes from that stored position. onPrepared
 * passes the video's dimensions to the view, turns on looping and hides the progress bar once
 * frames begin rendering.
 */
package tv.belrovo.neo.advertisingassistant.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.cenco.lib.common.ToastUtil;

import tv.belrovo.neo.advertisingassistant.R;
import tv.belrovo.neo.advertisingassistant.view.custom_view.PlayView;

public class PlayVideoActivity extends AppCompatActivity implements MediaPlayer.OnPreparedListener {
    private PlayView videoplayer;
    private ProgressBar progressBar;
    /**
     * Set by playVideo and cleared only by onPause, so a pause before any playback has started
     * leaves currenttime unchanged.
     */
    public boolean isPlaying = false;
    private ImageView close;
    /**
     * Seek target handed to playVideo: 0 on first launch, so playback starts at the beginning, and
     * the position saved by onPause after a restart.
     */
    private int currenttime = 0;
    private String url = "";
    private Uri uri;
    private ConnectivityManager manager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requests a translucent window pixel format before the content view is set up.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_play_video);
        // Must come before the next two calls, because playVideo uses videoplayer and the uri
        // built in getIntentData.
        initView();
        getIntentData();
        checkNetAndPlay();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isPlaying) {
            videoplayer.pause();
            // The position is read after pausing so that onRestart can resume from this exact
            // point.
            currenttime = videoplayer.getCurrentPosition();
            isPlaying = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pauses again without checking isPlaying, so the player is held even when onPause skipped
        // it.
        videoplayer.pause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (videoplayer != null) {
            // Resumes from the saved position without re-checking the network or asking about
            // mobile data again.
            playVideo(currenttime);
        }
    }

    public void getIntentData() {
        if (getIntent() != null) {
            url = getIntent().getStringExtra("url") ;
            // The URI is built only here, so every later playVideo call reuses the same source.
            uri = Uri.parse(url);
        }
        
    }

    public void initView() {
        close = findViewById(R.id.close);
        videoplayer = findViewById(R.id.videoplayer);
        progressBar = findViewById(R.id.probressbar);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void checkNetAndPlay() {
        //判断总的网络状态是否可用
        manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // With no active network the method returns silently, with no toast, unlike the
        // unavailable case below.
        if(manager.getActiveNetworkInfo() == null){
            return;
        }
        boolean isavailable = manager.getActiveNetworkInfo().isAvailable();
        if (isavailable) {
            //判断当前网络的类型
            int type = manager.getActiveNetworkInfo().getType();
            //使用移动网络时弹框询问是否继续播放
            if (type == ConnectivityManager.TYPE_MOBILE) {
                // On mobile data, playback waits for the dialog: cancel closes the activity and
                // confirm plays from currenttime.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("当前为数据网络状态，是否继续播放？");
                //关闭弹框
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                //确定继续播放
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        playVideo(currenttime);
                    }
                });
                builder.show();
            } else {
                //连接到wifi或其他网络则直接播放
                playVideo(currenttime);
            }
        } else {
            ToastUtil.show(getApplication(),"网络不可用，请检查您的网络！");
        }
    }

    public void playVideo(int currenttime) {
        // A null controller means no on-screen playback controls are shown.
        videoplayer.setMediaController(null);
        videoplayer.setVideoURI(uri);
        videoplayer.start();
        videoplayer.requestFocus();
        isPlaying = true;
        videoplayer.setOnPreparedListener(this);
        // The seek is issued after start, for example to 0 on first launch or to the position
        // saved by onPause.
        videoplayer.seekTo(currenttime);
        videoplayer.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // The view receives the video's native height and width from the prepared player.
        videoplayer.setSizeH(mediaPlayer.getVideoHeight());
        videoplayer.setSizeW(mediaPlayer.getVideoWidth());
        //开始播放
        if (videoplayer.isPlaying()) {
            mediaPlayer.start();
        } else {
            // The progress bar is hidden only on this branch, when the first frame renders while
            // the view is not yet playing.
            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
                    if (i == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        // 视频开始渲染
                        progressBar.setVisibility(View.GONE);
                    }
                    // Returning true marks every info event as handled.
                    return true;
                }
            });
        }
        //当视频播放完成时是否循环播放
        mediaPlayer.setLooping(true);
    }
}
