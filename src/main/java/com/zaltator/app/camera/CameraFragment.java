/*
 * Runs a full-screen camera page where SquareCameraContainer does the preview and capture, and
 * this fragment wires the shutter, flash, camera-switch, exit and recent-picture buttons to it. On
 * each resume it asks the connected device to enter photo mode, through BHUartBinder when
 * S_Tools.is_S_OR_Z is true and through S_DataManager otherwise. It tells the device to leave
 * photo mode on exit, back, opening the album and onStop. A receiver registered in onCreate and
 * unregistered in onDestroy lets device broadcasts trigger a capture or close the page. A failed
 * start command is retried on a one-second delay, and once the retries are used up a dialog is
 * shown.
 */
package com.zaltator.app.camera;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zaltator.app.MyApplication;
import com.zaltator.app.camera.album.AlbumHelper;
import com.zaltator.app.camera.album.ImageItem;
import com.zaltator.app.camera.util.BitmapUtils;
import com.zaltator.app.camera.widget.SquareCameraContainer;
import com.zaltator.app.fragments.BaseFragment;
import com.zaltator.protocol.Logger;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.protocol.core.BHMessage;
import com.zaltator.protocol.core.BHUartBinder;
import com.zaltator.protocol.core.interfaces.ICommandCallback;
import com.zaltator.protocol.s.S_Tools;
import com.zaltator.protocol.s.data.S_DataManager;
import com.shirajo.ctfit.R;

import java.util.List;

/**
 * desc:相机拍照
 */
public class CameraFragment extends BaseFragment {

    /**
     * Runs the delayed resends and the re-enable of the camera-switch button; onDestroyView clears
     * both.
     */
    private Handler handler = new Handler();
    private SquareCameraContainer mCameraContainer;
    /**
     * Kept only so the dialog in mHandler can take this fragment's context.
     */
    private BaseFragment mParentFragment;
    private CameraManager mCameraManager;
    private TextView m_tvFlashLight;
    private TextView m_tvCameraDireation;
    private ImageButton m_ibRecentPic;
    /**
     * Supplies the image list that decides which thumbnail the recent-picture button shows.
     */
    private AlbumHelper helper;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCameraManager = CameraManager.getInstance(getActivity());
        mParentFragment = this;
        helper = AlbumHelper.getHelper();
        // The helper must be initialised with the activity before initData or onStart reads its
        // image list.
        helper.init(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.shirajo.ctfit.BHDataManager.TAKE_A_PICTURE");
        intentFilter.addAction("com.shirajo.ctfit.BHDataManager.TAKE_BACK_PICTURE");
        // Registered on the activity in onCreate and paired with unregisterReceiver in onDestroy,
        // so it stays active across view recreation.
        mActivity.registerReceiver(myReceiver, intentFilter);
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The first action fires the shutter exactly as the on-screen button does.
            if (action != null && intent.getAction().equals("com.shirajo.ctfit.BHDataManager.TAKE_A_PICTURE")){
                mCameraContainer.takePicture();
            } else if (action!= null && intent.getAction().equals("com.shirajo.ctfit.BHDataManager.TAKE_BACK_PICTURE")&& MyApplication.isForeground) {
                fragmentManager.popBackStack();
            }
        }
    };

    @Override   
    protected void onViewCreated() {
        super.onViewCreated();
        // Only looks up views and sets the exit and shutter handlers, while the listeners that
        // need the camera manager wait for onViewAppeared.
        initView();
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
        // initData must run before initListener, because it binds the option views that
        // initListener attaches handlers to.
        initData();
        initListener();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_camera;
    }

    @Override
    public boolean shouldHideSupportNavigationBar() {
        return true;
    }

    /**
     * 视图控件初始化
     */
    void initView(){
        m_tvFlashLight = findViewById(R.id.tv_flashlight);
        m_tvCameraDireation = findViewById(R.id.tv_camera_direction);
        mCameraContainer = findViewById(R.id.cameraContainer);
        m_ibRecentPic=findViewById(R.id.ib_recentpic);
        ImageButton exit=findViewById(R.id.exit);
        ImageButton takePhoto=findViewById(R.id.ib_takephoto);
        
        // Exit first tells the device to leave photo mode, also clearing BHDataManager.isAccord on
        // the BHUartBinder path, and then pops this page.
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (S_Tools.is_S_OR_Z){
                    BHDataManager.isAccord=false;
                    BHUartBinder.getInstance().sendPhotograph(commandCallback, false);
                } else {
                    S_DataManager.getInstance().photograph(false);
                }
                fragmentManager.popBackStack();
            }
        });

        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCameraContainer.takePicture();
            }
        });

    }

    /**
     * 视图数据初始化
     */
    void initData(){
        // Hands the flash and direction text views to the manager so it can show the current modes
        // in them.
        mCameraManager.bindOptionMenuView(m_tvFlashLight, m_tvCameraDireation);
        mCameraContainer.bindActivity(getActivity());
        mCameraContainer.setImage(m_ibRecentPic);
        List<ImageItem> tempList=helper.getImagesList();
        Bitmap tmpBitmap;
        // Thumbnail choice: a null or empty list gives the album icon; below API 29 it decodes the
        // first item's imagePath; from API 29 it uses BitmapUtils.querySignImage and falls back to
        // the icon when that returns null.
        if (tempList!=null&&tempList.size()!=0) {
            if(Build.VERSION.SDK_INT < 29){
                tmpBitmap = BitmapUtils.createCaptureBitmap(tempList.get(0).imagePath);
                m_ibRecentPic.setImageBitmap(tmpBitmap);
            }else {
                tmpBitmap = BitmapUtils.querySignImage(MyApplication.getInstance().getApplicationContext());
                if (tmpBitmap==null){
                    m_ibRecentPic.setImageResource(R.drawable.selector_camera_icon_album);
                }else {
                    m_ibRecentPic.setImageBitmap(tmpBitmap);
                }
            }

        }else{
            m_ibRecentPic.setImageResource(R.drawable.selector_camera_icon_album);
        }
        m_ibRecentPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Opening the album leaves photo mode first, then launches an image picker with
        // startActivity, so any picked result is not read here.
        m_ibRecentPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (S_Tools.is_S_OR_Z){
                    BHDataManager.isAccord=false;
                    BHUartBinder.getInstance().sendPhotograph(commandCallback, false);
                } else {
                    S_DataManager.getInstance().photograph(false);
                }
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivity(intent);

            }
        });

    }

    /**
     * 事件监听相关
     */
    private void initListener() {
        // The switch handler is attached only when the manager reports a second camera can be
        // used, so otherwise the button does nothing.
        if (mCameraManager.canSwitch()) {
            m_tvCameraDireation.setOnClickListener((view) -> {
                // Clicks are blocked for 500 ms after a switch so rapid taps cannot start
                // overlapping switches.
                m_tvCameraDireation.setClickable(false);
                mCameraContainer.switchCamera();
                handler.postDelayed(() -> m_tvCameraDireation.setClickable(true), 500);
            });
        }

        m_tvFlashLight.setOnClickListener((view) -> {
            mCameraContainer.switchFlashMode();
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Skipped while mCameraContainer is null, that is before initView has run; otherwise it
        // restarts the preview and refreshes the thumbnail with the same rules as initData, so a
        // newly saved picture appears when the page returns.
        if (mCameraContainer != null){
            mCameraContainer.onStart();
            List<ImageItem> tempList=helper.getImagesList();
            Bitmap tmpBitmap;
            if (tempList!=null&&tempList.size()!=0) {
                if(Build.VERSION.SDK_INT < 29){
                    tmpBitmap = BitmapUtils.createCaptureBitmap(tempList.get(0).imagePath);
                    m_ibRecentPic.setImageBitmap(tmpBitmap);
                }else {
                    tmpBitmap = BitmapUtils.querySignImage(MyApplication.getInstance().getApplicationContext());
                    if (tmpBitmap==null){
                        m_ibRecentPic.setImageResource(R.drawable.selector_camera_icon_album);
                    }else {
                        m_ibRecentPic.setImageBitmap(tmpBitmap);
                    }

                }
                m_ibRecentPic.setScaleType(ImageView.ScaleType.CENTER_CROP);

            }else{
                m_ibRecentPic.setImageResource(R.drawable.selector_camera_icon_album);
            }
        }
       
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks for photo mode on every resume, and commandCallback handles a failed send.
        if (S_Tools.is_S_OR_Z){
            BHUartBinder.getInstance().sendPhotograph(commandCallback, true);
        } else {
            S_DataManager.getInstance().photograph(true);
        }
    }

    @Override
    public boolean onBackPressed() {
        if (S_Tools.is_S_OR_Z){
            BHDataManager.isAccord=false;
            BHUartBinder.getInstance().sendPhotograph(commandCallback, false);
        } else {
            S_DataManager.getInstance().photograph(false);
        }
        return super.onBackPressed();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mCameraContainer != null)
            mCameraContainer.onStop();
        // Leaving photo mode here as well means that hiding the page by any route takes the device
        // out of photo mode.
        if (S_Tools.is_S_OR_Z){
            BHDataManager.isAccord=false;
            BHUartBinder.getInstance().sendPhotograph(commandCallback, false);
        } else {
            S_DataManager.getInstance().photograph(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the camera, then drops pending resends and dialog messages so that none of them
        // run after the view is gone.
        mCameraManager.unbinding();
        mCameraManager.releaseActivityCamera();
        handler.removeCallbacksAndMessages(null);
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mActivity.unregisterReceiver(myReceiver);
    }

    private ICommandCallback commandCallback=new ICommandCallback() {
        @Override
        public void onCommandCallBack(BHMessage bhMessage) {
            // what identifies the command, and arg3 narrowed to a byte is its result code.
            int type=bhMessage.what;
            byte cmd = (byte) bhMessage.arg3;
            // 12: 拍照指令
            if (type== 12){
                // A code of 0 is logged as a successful send.
                if (cmd == 0) {
                    Logger.d("onCommandCallBack: 拍照指令发送成功");
                } else if (!BHUartBinder.getInstance().isConnected()) {//手环处于未连接状态
                    Logger.d("onCommandCallBack: 拍照指令发送失败");
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            resend();
                        }
                    },1000);
                }
            }
        }
    };
    /**
     * Counts calls to resend for as long as this fragment instance lives.
     */
    private int num=0;
    /**
     * Example: the first and second calls resend the start command, and the third call (num 3)
     * sends message 1 so that mHandler shows the dialog.
     */
    private void resend(){
        num++;
        if (num>2){
            Message message=new Message();
            message.what=1;
            mHandler.sendMessage(message);
        }else {
            BHUartBinder.getInstance().sendPhotograph(commandCallback, true);
        }
    }

    /**
     * For message 1 it shows a dialog where OK only dismisses and Cancel pops the page; it returns
     * false in every case.
     */
    private Handler mHandler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what==1){
                AlertDialog.Builder builder=new AlertDialog.Builder(mParentFragment.getContext());
                builder.setMessage(R.string.device_confirm_to_not_connected_camera);
                builder.setPositiveButton(R.string.camera_ok, (dialog, which) -> dialog.dismiss());
                builder.setNegativeButton(R.string.openshare_btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        fragmentManager.popBackStack();
                    }
                });
                builder.create().show();
            }
            return false;
        }
    });

}
