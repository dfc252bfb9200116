/*
 * Lets the user preview a local video whose file path arrives in the "url" intent extra, pick a
 * category and an activity, type a title and description, and queue the video for upload. The
 * pickers are opened with startActivityForResult, and onActivityResult writes their picks into the
 * id, eid, pid and name fields, which uploadTask later reads. The upload button checks the input,
 * file size, network and the wifi-only preference, then hands off through mHandler so that
 * uploadTask runs on the main thread. uploadTask wraps everything in an UpLoadOP and appends it to
 * the app-wide upload list, after which the capture screens and this one are closed.
 */
package com.pelvania.paike.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.pelvania.paike.AppSetting;
import com.pelvania.paike.MyApplication;
import com.pelvania.paike.R;
import com.pelvania.paike.cache.AixiYouCacheMannager;
import com.pelvania.paike.domain.UpLoadOP;
import com.pelvania.paike.domain.User;
import com.pelvania.paike.http.FormFile;
import com.pelvania.paike.util.PreferencesManager;
import com.pelvania.paike.util.SystemUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.UUID;

public class UploadActivity extends BaseActivity implements View.OnClickListener {

    private ImageView playIcon;
    private VideoView videoView;
    private Button btn;
    /**
     * Mirrors the player's state as of the last startPlay call, so that onPause and onDestroy know
     * whether a pause is needed.
     */
    private boolean playing;
    private String title;
    private String desc;
    private String playUrl;
    /**
     * Category id sent with the upload; it keeps this fixed default unless the category picker
     * returns a name.
     */
    private String id = "105";
    /**
     * Set by the activity picker, cleared when that picker returns result code 200, and passed to
     * UpLoadOP unchanged.
     */
    private String eid;
    private String pid;
    private String name;
    private RelativeLayout categriLayout;
    private TextView categriTextView;
    private RelativeLayout activityLayout;
    private TextView activityTextView;
    private LinearLayout imageCover;
    private TextView mActivities;
    private EditText uploadTitle;
    private EditText uploadContent;
    private User user;
    private String access_token;

    private Handler mHandler = new Handler();

    @Override
    protected void onBaseActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.upload_layout);
        playUrl = getIntent().getStringExtra("url");

        user = PreferencesManager.getInstance().getUser();

        imageCover = (LinearLayout) findViewById(R.id.image_cover);
        categriLayout = (RelativeLayout) findViewById(R.id.category);
        categriTextView = (TextView) findViewById(R.id.categri_text);
        categriLayout.setOnClickListener(this);

        mActivities = (TextView) findViewById(R.id.active);
        activityLayout = (RelativeLayout) findViewById(R.id.activity);
        activityTextView = (TextView) findViewById(R.id.activity_text);
        activityLayout.setOnClickListener(this);
        playIcon = (ImageView) findViewById(R.id.play_icon);
        imageCover.setOnClickListener(this);
        playIcon.setOnClickListener(this);
        videoView = (VideoView) findViewById(R.id.edit_videoview);
        videoView.setOnClickListener(this);
        btn = (Button) findViewById(R.id.upload_btn);
        btn.setOnClickListener(this);
        btn.setEnabled(true);

        Drawable drawble = AixiYouCacheMannager.getInstance()
                .getVideoImageFromSystem(playUrl);
        imageCover.setBackgroundDrawable(drawble);
        videoView.setVideoPath(playUrl);

        uploadTitle = (EditText) findViewById(R.id.upload_title);
        uploadContent = (EditText) findViewById(R.id.upload_content);
    }

    /**
     * The category pick is applied only when the returned name is non-null, so a result without a
     * name keeps the previous id and label. The activity picker either sets eid, pid and the label
     * (code 100) or clears them and restores the default label (code 200).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // 100: category picker, 200: activity picker
        if (100 == requestCode
                && resultCode == 100) {
            String name = data.getStringExtra("name");
            if (name != null) {
                categriTextView.setText(name);
                id = data.getStringExtra("id");
            }
        } else if (200 == requestCode
                && resultCode == 100) {
            // Hides the placeholder text while mActivities shows the chosen activity's name; the
            // clear branch below makes it visible again.
            activityTextView.setVisibility(View.GONE);
            eid = data.getStringExtra("eid");
            pid = data.getStringExtra("pid");
            name = data.getStringExtra("name");
            mActivities.setText(name);
        } else if (200 == requestCode
                && resultCode == 200) {
            activityTextView.setVisibility(View.VISIBLE);
            eid = null;
            pid = null;
            mActivities.setText(R.string.squer_active);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.image_cover:
        case R.id.play_icon:
        case R.id.edit_videoview:
            startPlay();
            break;
        case R.id.retake:
            finish();
            break;
        case R.id.category: {
            Intent i = new Intent();
            i.setClass(this, CategoryActivity.class);
            startActivityForResult(i, 100);
            break;
        }
        case R.id.activity: {
            Intent i = new Intent();
            i.setClass(this, ActivityActivity.class);
            startActivityForResult(i, 200);
            break;
        }
        case R.id.upload_btn: {
            // Disabled first so that a second tap cannot queue the same video twice; every
            // rejecting branch below enables it again before breaking.
            btn.setEnabled(false);
            title = uploadTitle.getText().toString();
            desc = uploadContent.getText().toString();
            if (isEmpty(title)) {
                SystemUtils.toast_short(this, R.string.upload_title_empty);
                btn.setEnabled(true);;
                break;
            }else if(isEmpty(desc)){
                SystemUtils.toast_short(this, R.string.upload_desc_empty);
                btn.setEnabled(true);;
                break;
            }
            File file = new File(playUrl);
            long length = file.length();
            // limit uploads to 500 MB
            if(length/1024/1024>500){
                SystemUtils.toast_short(this,mRes.getString(R.string.file_toolarger_select_again));
                btn.setEnabled(true);
                break;
            }
            NetworkInfo netWork=SystemUtils.getAvailableNetWorkInfo(this);
            // A null NetworkInfo means no usable connection, so nothing is queued.
            if(netWork == null){
                SystemUtils.toast_short(this, getResources().getString(R.string.no_wifi));
                btn.setEnabled(true);
                break;
            }
            boolean isWifi=SystemUtils.isWifi(this);
            if(!isWifi){
                boolean uploadWifiOnly = PreferencesManager.getInstance().geUploadWifiOnly();
                if(uploadWifiOnly){
                    SystemUtils.toast_short(this, getResources().getString(R.string.no_wifi_Setting));
                    btn.setEnabled(true);
                    break;
                }
            }
            // The queued work is posted to mHandler, which was created with the activity, so
            // uploadTask, the inflation it does and the finish calls all run on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MyApplication app = (MyApplication) getApplication();
                    app.getHttpApiV2();
                    try {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                uploadTask();
                                // After queuing, close the local-video and camera screens and this
                                // one, then switch the main screen to my space.
                                LocalVideoActivity localVideoActivity = LocalVideoActivity.getInstance();
                                if(localVideoActivity != null){
                                    localVideoActivity.finish();
                                }
                                finish();
                                TakeCamerActivity takeCamerActivity = TakeCamerActivity.getInstance();
                                if(takeCamerActivity != null){
                                    takeCamerActivity.finish();
                                }
                                MainActivity.getInstance().changeTab(MainActivity.TAB_INDEX_CENTER);
                            }
                        });
                    } catch (Exception e) {
                        // Runs the same steps as the try branch, except that the camera screen is
                        // not closed.
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                uploadTask();
                                LocalVideoActivity localVideoActivity = LocalVideoActivity.getInstance();
                                if(localVideoActivity != null){
                                    localVideoActivity.finish();
                                }
                                finish();
                                MainActivity.getInstance().changeTab(MainActivity.TAB_INDEX_CENTER);
                            }

                        });
                    }

                }
            }).start();
            break;
        }
        default:
            break;
        }
    }

    private boolean isEmpty(String str) {
        if (str == null || str.trim().equals("")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sends the user to login without queuing anything when there is no stored user, or when the
     * user has neither a username nor a user id. The random UUID gives each upload its own file
     * name.
     */
    private void uploadTask() {
        if (user == null || (user.getUsername() == null && user.getUserid() == null)) {
            startActivity(new Intent(UploadActivity.this, LoginActivity.class));
            return;
        }else {
            access_token = user.getAccessToken();
        }
        File file = new File(playUrl);
        String filename = UUID.randomUUID().toString();
        FormFile formfile = new FormFile(filename, null, AppSetting.KEY_NAME, null, file);
        // A null or empty pid is replaced by a fixed default before the op is built.
        if (pid == null || pid.equals("") ) {
            pid = "332707";
        }
        LayoutInflater inflater=LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.upload_item, null);
        UpLoadOP op = new UpLoadOP(access_token, filename, title,
                desc, id, eid, pid, user.getUserid(), formfile,this,mHandler,v);

        // only start a new upload thread if no other upload is queued
        ArrayList<UpLoadOP> ops = MyApplication.getInstance().getUploadList();
        ops.add(op);
        // The list is not emptied here, so a size of 1 means it was empty before this add. If one
        // op is already queued, the size becomes 2 and no new thread is started.
        if(ops.size() <= 1){
            new Thread(op).start();
        }

    }

    /**
     * Toggles playback. The cover image is hidden from the first tap on. The state is read from
     * the player, so a tap after a pause in the background or after the end starts it again.
     */
    private void startPlay() {
        videoView.setVisibility(View.VISIBLE);
        imageCover.setVisibility(View.GONE);
        playing = videoView.isPlaying();
        if (playing) {

            playing = false;
            videoView.pause();
            playIcon.setVisibility(View.VISIBLE);
        } else {
            playing = true;
            videoView.start();
            playIcon.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (playing) {
            videoView.pause();
        }
    }

    /**
     * stopPlayback releases the player. The pause before it only runs when the last startPlay call
     * left playback on.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (playing) {
            videoView.pause();
        }
        videoView.stopPlayback();
    }

    /**
     * Reads the whole file into memory in 1024-byte chunks and returns the bytes, so memory use
     * grows with file size.
     */
    public byte[] read(File file) throws Exception {
        FileInputStream fis = new FileInputStream(file);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length = -1;
        while ((length = fis.read(buffer)) != -1) {
            bos.write(buffer, 0, length);
        }
        bos.close();
        fis.close();
        return bos.toByteArray();
    }
}
