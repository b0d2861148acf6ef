/*
 * Lets the user load a photo, place it under a face mask chosen from a grid, adjust it, and hand
 * the masked cutout to MainActivity. A picture path can arrive through newInstance's arguments or
 * later from a gallery or camera result. Each path goes through loadPic, whose Glide callback puts
 * the bitmap into the PicView and switches it from its add-icon state to an editable, masked
 * state. Until that happens, mask picks and every button except replace are ignored. The gallery
 * and camera are reached through a chooser dialog gated by permission checks, and
 * onRequestPermissionsResult resumes the action after a grant.
 */
package com.lordavia.avatarmaker.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lordavia.ad.base.BaseBannerAd;
import com.lordavia.ad.base.BaseNativeAd;
import com.lordavia.ad.util.ScreenUtil;
import com.lordavia.avatarmaker.R;
import com.lordavia.avatarmaker.activitys.MainActivity;
import com.lordavia.avatarmaker.adapter.MaskAdapter;
import com.lordavia.avatarmaker.sticker.MaskItem;
import com.lordavia.avatarmaker.constant.MaskConstants;
import com.lordavia.avatarmaker.utils.AppFileUtils;
import com.lordavia.avatarmaker.utils.CameraStateHelper;
import com.lordavia.avatarmaker.utils.PermissionUtils2;
import com.lordavia.avatarmaker.utils.DisplayUtils;
import com.lordavia.avatarmaker.view.PicView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 人脸抠图界面
 */
public class FaceFragment extends Fragment implements View.OnClickListener {
    /**
     * Argument key shared by newInstance and onCreate for the initial picture path.
     */
    private static final String PIC_PATH="pic_path";
    private PicView picView;
    private CameraStateHelper cameraFileHelper;
    private List<MaskItem> maskItems;
    private MaskAdapter maskAdapter;
    private BaseBannerAd bannerAd;
    /**
     * Initial picture path from the arguments. It is null when none was given, in which case
     * loadPic does nothing and the view keeps its add icon.
     */
    private String picPath;
    private BaseNativeAd nativeAd;
    public FaceFragment() {

    }

    /**
     * Puts the path in the arguments rather than a field, so the fragment is built through the
     * empty constructor and onCreate reads the path back.
     */
    public static FaceFragment newInstance(String picPath) {
        Bundle args = new Bundle();
        FaceFragment fragment = new FaceFragment();
        args.putString(PIC_PATH,picPath);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments()!=null){
            picPath = getArguments().getString(PIC_PATH);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cutout, container, false);
        cameraFileHelper = new CameraStateHelper(getContext());
        picView = (PicView) view.findViewById(R.id.picview);
        picView.setOnTouchable(false);

        // Side length for a square display: the screen width minus 20 dp of margin on each side.
        // For example, on a 1080 px wide screen where 20 dp is 60 px, the result is 1080 - 120 =
        // 960, so the PicView shows 960 by 960.
        int width = ScreenUtil.getScreenWidth(getActivity())-DisplayUtils.dpToPx(getContext(),20)*2;

        picView.setDisplaySize(width,width);
        // mask0_0 is the overlay shown before any grid pick. A face mask resource is only set once
        // the user taps a mask.
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.mask0_0);
        picView.setMaskDrawable(drawable);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        // Four columns in the mask grid.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(),4));
        maskItems = new ArrayList<>();
        // Builds the masks from three arrays read at the same index. thumbIds sets the count,
        // and the other two must be at least as long.
        for(int i=0;i<MaskConstants.thumbIds.length;i++){
            maskItems.add(new MaskItem(MaskConstants.thumbIds[i],MaskConstants.maskIds[i],MaskConstants.facesMaskIds[i]));
        }
        maskAdapter = new MaskAdapter(getContext(),maskItems);
        recyclerView.setAdapter(maskAdapter);
        maskAdapter.setListener(new MaskAdapter.MaskClickListener() {
            @Override
            public void onMaskClick(int position) {
                // Mask picks are ignored while the add icon shows, so no mask is applied to an
                // empty view.
                if(!picView.isShowAddIcon()) {
                    maskAdapter.setSelected(position);
                    MaskItem item = maskItems.get(position);
                    // Each item carries two resources: the overlay drawable shown on screen and a
                    // separate face mask id passed to the PicView.
                    int mask = item.getMaskRid();
                    int facesMask = item.getFacesMaskRid();
                    Drawable drawable = ContextCompat.getDrawable(getContext(), mask);
                    picView.setMaskDrawable(drawable);
                    picView.setFacesMaskRid(facesMask);
                }

            }
        });
        // Loads the picture given at creation. The view stays touch-disabled from the earlier
        // setOnTouchable(false) until loading succeeds.
        loadPic(picPath);
        view.findViewById(R.id.iv_finish).setOnClickListener(this);
        view.findViewById(R.id.btn_replace).setOnClickListener(this);
        view.findViewById(R.id.btn_rotate).setOnClickListener(this);
        view.findViewById(R.id.btn_flip_horizontal).setOnClickListener(this);
        view.findViewById(R.id.btn_flip_vertical).setOnClickListener(this);
        view.findViewById(R.id.btn_scale_big).setOnClickListener(this);
        view.findViewById(R.id.btn_scale_small).setOnClickListener(this);


        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        if(bannerAd!=null)
            bannerAd.refresh();
        if (nativeAd != null) {
            nativeAd.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(bannerAd!=null)
            bannerAd.refresh();
        if (nativeAd != null) {
            nativeAd.onResume();
        }
    }

    @Override
    public void onDestroy() {
        if(bannerAd!=null)
            bannerAd.refresh();
        if (nativeAd != null) {
            nativeAd.onPause();
        }
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Turns the mask overlay back on whenever the fragment becomes visible again.
        if(!hidden){
            picView.setShowMask(true);
        }
    }

    /**
     * Public entry that opens the chooser only before any picture has loaded, while the add icon
     * is showing.
     */
    public void picViewClick(View view){
        if(picView != null && picView.isShowAddIcon()){
            showPickDialog();
        }
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 101 is matched in onActivityResult to read the picked image's path.
        startActivityForResult(intent, 101);
    }

    private void showPickDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(true);
        builder.setItems(new CharSequence[]{getString(R.string.menu_gallery), getString(R.string.menu_camera)}
                , new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 is the gallery and item 1 the camera, matching the order of the
                        // two strings. A failed check opens nothing here;
                        // onRequestPermissionsResult opens the source after a grant.
                        if (which == 0) {
                            if (PermissionUtils2.checkGalleryPermission(FaceFragment.this)) {
                                openGallery();
                            }
                        }
                        if (which == 1) {
                            // The camera needs both camera and storage permission, and each failed
                            // check returns early.
                            if (!PermissionUtils2.checkCameraPermission(FaceFragment.this)) {
                                return;
                            }
                            if (!PermissionUtils2.checkStoragePermission(FaceFragment.this)) {
                                return;
                            }
                            openCamera();
                        }
                    }
                });
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }



    // 打开相机
    public void openCamera() {
        try {
            // The same helper later supplies the picture path for request code 1. An IOException
            // or a missing camera app is only logged, so nothing opens.
            startActivityForResult(cameraFileHelper.createCameraIntent(),1);
        } catch (IOException e) {
            e.printStackTrace();
        }catch (ActivityNotFoundException e){
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        // Before a picture is loaded, only the replace button works.
        if(picView.isShowAddIcon() && v.getId()!=R.id.btn_replace)
            return;
        switch (v.getId()){
            case R.id.iv_finish:
                if(getActivity() instanceof MainActivity) {
                    // Hands the masked cutout to MainActivity and calls setPickerVisible(false) on
                    // it. Nothing happens if the host is a different activity.
                    Bitmap resultBitmap = picView.getCutout();
                    ((MainActivity) getActivity()).setBitmap(resultBitmap);
                    ((MainActivity) getActivity()).setPickerVisible(false);
                }
                break;
            case R.id.btn_replace:
                showPickDialog();
                break;
            case R.id.btn_rotate:
                picView.rotateRight();
                break;
            case R.id.btn_flip_horizontal:
                picView.flipHorizontal();
                break;
            case R.id.btn_flip_vertical:
                picView.flipVertical();
                break;
            case R.id.btn_scale_big:
                // Scaling uses reciprocal steps, so one enlarge followed by one shrink returns to
                // the previous size: 1.1 × (1 / 1.1) = 1.
                picView.scalePiece(1.1f);
                break;
            case R.id.btn_scale_small:
                picView.scalePiece(1 / 1.1f);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is checked. Code 1 rechecks both camera and storage before
        // opening the camera, since either request may be the one just granted. Code 2 opens the
        // gallery.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 1:
                    if (PermissionUtils2.checkStoragePermission(this) && PermissionUtils2.checkCameraPermission(this)) {
                        openCamera();
                    }
                    break;
                case 2:
                    openGallery();
                    break;
                default:
                    break;
            }
        }
    }


    private void loadPic(final String path){
        if(path!=null) {

            // Passes 720 by 720 as the bounds to getScaledSize. Glide then decodes the file at the
            // returned size with fitCenter.
            int[] size = AppFileUtils.getScaledSize(getContext(), path, 720, 720);
            Glide.with(this)
                    .load("file://" + path)
                    .asBitmap()
                    .override(size[0],size[1])
                    .fitCenter()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            // Runs only after decoding succeeds. It enables touch, shows the mask
                            // and drops the add icon, which unlocks mask picks and the edit
                            // buttons.
                            picView.setOnTouchable(true);
                            picView.setShowMask(true);
                            picView.setShowAddIcon(false);
                            picView.setPieceBitmap(resource,0);
                        }
                    });
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode ==  Activity.RESULT_OK) {
            // Stays null if the request code is not handled or the gallery lookup fails, and
            // loadPic then does nothing.
            String picPath = null;
            switch (requestCode) {
                case 1:
                    picPath = cameraFileHelper.getCameraPicturePath();
                    break;
                case 101:
                    Uri selectImageUri = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    if (selectImageUri != null) {
                        // Resolves the content Uri to a file path through the MediaStore DATA
                        // column, reading only the first row.
                        Cursor c = getContext().getContentResolver().query(selectImageUri, filePathColumn, null, null, null);
                        if (c != null) {
                            c.moveToFirst();
                            int columnIndex = c.getColumnIndex(filePathColumn[0]);
                            picPath = c.getString(columnIndex);
                            c.close();
                        }
                    }

            }
            loadPic(picPath);
        }
    }
}
