/*
 * Shows the cutout from MainActivity in two forms, as a plain image on white and as a
 * GPUImage-filtered version. The user picks one, tunes the filter, and saves it or passes it on.
 * loadImages draws the bitmap onto a white canvas, keeps that copy as sourceBitmap, and renders
 * filteredBitmap through StencilBlendFilter; the seek bar re-renders filteredBitmap from
 * sourceBitmap. A single tap selects a view, a second tap within 300 ms sends that image to
 * MainActivity, and finish saves the selected image as a file. Both bitmaps are recycled in
 * onDestroy, and initAd sets up ads when AdManager is enabled.
 */
package com.lordavia.avatarmaker.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.lordavia.ad.AdManager;
import com.lordavia.ad.base.BaseBannerAd;
import com.lordavia.ad.base.BaseNativeAd;
import com.lordavia.avatarmaker.R;
import com.lordavia.avatarmaker.activitys.MainActivity;
import com.lordavia.avatarmaker.utils.AppFileUtils;
import com.lordavia.avatarmaker.utils.StencilBlendFilter;
import com.lordavia.core.channel.ChannelChecker;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.GPUImage;

public class PickerFragment extends Fragment implements View.OnClickListener {
    private ImageView normalFaceView;
    private ImageView cutFaceView;
    /**
     * sourceBitmap is the white-backed copy made in loadImages, not the bitmap MainActivity holds.
     * filteredBitmap is the latest filtered render. Both are recycled in onDestroy.
     */
    private Bitmap sourceBitmap,filteredBitmap;
    private GPUImage gpuImage;
    private StencilBlendFilter maskFilter;
    private BaseBannerAd bannerAd;
    private BaseNativeAd nativeAd;
    /**
     * Timestamps of the last two taps, shared by both image views, so two taps on either view
     * within 300 ms count as a double tap. Zero means no previous tap.
     */
    private long previousClickTime=0,lastClickTime =0;

    public PickerFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_cut_priview, container, false);
        normalFaceView = (ImageView) view.findViewById(R.id.iv_normal_face);
        cutFaceView = (ImageView) view.findViewById(R.id.iv_cut_face);
        gpuImage = new GPUImage(getContext());
        // One filter instance is kept, so the seek bar can change its brightness and re-render
        // without rebuilding it.
        maskFilter=new StencilBlendFilter();

        // Runs before the seek bar listener is attached, since that listener reads sourceBitmap.
        loadImages();

        view.findViewById(R.id.back).setOnClickListener(this);
        view.findViewById(R.id.iv_finish).setOnClickListener(this);
        normalFaceView.setOnClickListener(this);
        cutFaceView.setOnClickListener(this);



        SeekBar seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
        // The start value 50 gives a brightness of 0.5 in the listener.
        seekBar.setProgress(50);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress to brightness by dividing by 100, so progress 50 becomes 0.5. Each
                // change renders a fresh copy of sourceBitmap, so changes do not pile up on an
                // already filtered image.
                maskFilter.setBrightness(progress/100f);
                gpuImage.requestRender();
                Bitmap originBitmap = Bitmap.createBitmap(sourceBitmap,0,0,sourceBitmap.getWidth(),sourceBitmap.getHeight());
                filteredBitmap = gpuImage.getBitmapWithFilterApplied(originBitmap);
                cutFaceView.setImageBitmap(filteredBitmap);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        initAd(view);

        return view;
    }

    private void loadImages(){
        // Without a MainActivity host or a bitmap, no image is shown and only the cut view's
        // selected state is set.
        if(getActivity() instanceof MainActivity) {
            sourceBitmap = ((MainActivity) getActivity()).getBitmap();

        }
        if(sourceBitmap!=null){
            // Draws the bitmap onto white, so transparent areas of the cutout turn white in both
            // the plain view and the filter input.
            Bitmap copyBitmap=Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas=new Canvas(copyBitmap);
            Paint paint=new Paint();
            paint.setAntiAlias(true);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(sourceBitmap,0,0,paint);
            sourceBitmap = copyBitmap;

            normalFaceView.setImageBitmap(sourceBitmap);

            // The filter gets a new, unpainted bitmap of the same size as the image before it is
            // set on GPUImage.
            Bitmap bitMask = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            maskFilter.setBitmap(bitMask);
            gpuImage.setFilter(maskFilter);
            filteredBitmap = gpuImage.getBitmapWithFilterApplied(copyBitmap);
            cutFaceView.setImageBitmap(filteredBitmap);

        }
        // The filtered view starts selected, so finish saves the filtered image until the user
        // taps the plain one.
        cutFaceView.setSelected(true);
    }
    private void initAd(View view){
        ViewGroup adLayout = (ViewGroup) view.findViewById(R.id.layout_adView);
        // Nothing is added when ads are disabled. When the channel check below returns false, a
        // banner sized to ad_banner_height is added to the layout. Otherwise a native ad is built
        // from the item_list extra of the channel's settings, only when that list is non-empty,
        // and any failure while creating it is only logged.
        if(AdManager.getInstance().isEnabled()){
            if(!ChannelChecker.getInstance().isFacebook()){
                ViewGroup.LayoutParams lp = adLayout .getLayoutParams();
                lp.height =getContext().getResources().getDimensionPixelOffset(R.dimen.ad_banner_height);
                adLayout .setLayoutParams(lp);

                bannerAd = AdManager.getInstance().createBannerAd(getContext());
                bannerAd.addAdListener(AdManager.getInstance().getAdsConfig().getEventListener());
                adLayout.addView(bannerAd);
            }else{
                String platform = "";
                if(ChannelChecker.getInstance().isXiaomi()){
                    platform = "xiaomi";
                }else if(ChannelChecker.getInstance().isFacebook()){
                    platform = "facebook";
                }else if(ChannelChecker.getInstance().isTencent()){
                    platform = "qq";
                }
                String item_list = AdManager.getInstance().getSettings(platform).getExtra("item_list");
                if(!TextUtils.isEmpty(item_list)) {
                    try{
                    nativeAd = AdManager.getInstance().createNativeAd(platform, getActivity(), item_list);
                    nativeAd.setAdContainer(adLayout);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }

            }
        }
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
        // Both references point to bitmaps made in this fragment. MainActivity's original from
        // getBitmap is left alone.
        if(sourceBitmap!=null && !sourceBitmap.isRecycled()){
            sourceBitmap.recycle();
            sourceBitmap=null;
        }
        if(filteredBitmap!=null && !filteredBitmap.isRecycled()){
            filteredBitmap.recycle();
            filteredBitmap=null;
        }
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                // Returns to the face screen through setFaceVisible(true) on MainActivity.
                if(getActivity() instanceof MainActivity)
                    ((MainActivity) getActivity()).setFaceVisible(true);
                break;
            case R.id.iv_normal_face:
                previousClickTime = lastClickTime;
                lastClickTime = System.currentTimeMillis();
                // Example: taps at 1000 ms and 1200 ms differ by 200, which is under 300, so the
                // second is a double tap. The first tap after a reset compares against 0 and so
                // always counts as a single tap.
                if(lastClickTime-previousClickTime<300){
                    normalFaceView.setSelected(false);
                    // Clearing both times makes a third quick tap start a new pair instead of
                    // firing again.
                    previousClickTime = 0;
                    lastClickTime = 0;
                    if(getActivity() instanceof MainActivity){
                        normalFaceView.setDrawingCacheEnabled(true);
                        // Copies the view's drawing cache, so the result is the image as the view
                        // displays it, at the view's size rather than the bitmap's.
                        Bitmap bitmap = Bitmap.createBitmap(normalFaceView.getDrawingCache());
                        normalFaceView.setDrawingCacheEnabled(false);
                        ((MainActivity) getActivity()).setResultBitmap(bitmap);
                        ((MainActivity) getActivity()).setMaterialVisible(false);
                    }
                }else{
                    // A single tap moves the selection to the plain view, which finish then saves.
                    cutFaceView.setSelected(false);
                    normalFaceView.setSelected(true);
                }
                break;
            case R.id.iv_cut_face:
                previousClickTime = lastClickTime;
                lastClickTime = System.currentTimeMillis();
                if(lastClickTime-previousClickTime<300){
                    cutFaceView.setSelected(false);
                    previousClickTime = 0;
                    lastClickTime = 0;
                    if(getActivity() instanceof MainActivity){
                        cutFaceView.setDrawingCacheEnabled(true);
                        // Builds the result from filteredBitmap at its own size rather than from
                        // the view.
                        Bitmap bitmap = Bitmap.createBitmap(filteredBitmap.getWidth(),filteredBitmap.getHeight(), Bitmap.Config.ARGB_8888);

                        // Draws on a bitmap of filteredBitmap's size, as "finish" does: white fill,
                        // filteredBitmap at the origin, then a 2 px white outline. STROKE style
                        // affects only the rectangle.
                        Canvas canvas=new Canvas(bitmap);
                        Paint paint=new Paint();
                        paint.setAntiAlias(true);
                        paint.setColor(Color.WHITE);
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setStrokeWidth(2);

                        canvas.drawColor(Color.WHITE);
                        canvas.drawBitmap(filteredBitmap,0,0,paint);

                        canvas.drawRect(0,0,filteredBitmap.getWidth(),filteredBitmap.getHeight(),paint);

                        cutFaceView.setDrawingCacheEnabled(false);
                        ((MainActivity) getActivity()).setResultBitmap(bitmap);
                        ((MainActivity) getActivity()).setMaterialVisible(false);
                    }
                }else{
                    // A single tap selects the filtered view for finish.
                    cutFaceView.setSelected(true);
                    normalFaceView.setSelected(false);
                }
                break;
            case R.id.iv_finish:
                if(getActivity() instanceof MainActivity) {
                    // The file name comes from generateFileName with a jpg extension, under the
                    // face directory.
                    String name = AppFileUtils.generateFileName("jpg");
                    File file = new File(AppFileUtils.getFaceDirectory(getContext()),name);
                    if(normalFaceView.isSelected()) {
                        // The plain choice saves and shows sourceBitmap itself, which is the
                        // white-backed copy.
                        if (sourceBitmap != null) {
                            AppFileUtils.saveBitmap(sourceBitmap, file.getAbsolutePath());
                            ((MainActivity) getActivity()).showResult(sourceBitmap);
                        }
                    }else{
                        if(filteredBitmap!=null){
                            // Makes the same composite as the double tap: white fill, then
                            // filteredBitmap, then a 2 px white outline. The result is saved and
                            // then shown.
                            Bitmap bitmap = Bitmap.createBitmap(filteredBitmap.getWidth(),filteredBitmap.getHeight(), Bitmap.Config.ARGB_8888);

                            Canvas canvas=new Canvas(bitmap);
                            Paint paint=new Paint();
                            paint.setAntiAlias(true);
                            paint.setColor(Color.WHITE);
                            paint.setStyle(Paint.Style.STROKE);
                            paint.setStrokeWidth(2);

                            canvas.drawColor(Color.WHITE);
                            canvas.drawBitmap(filteredBitmap,0,0,paint);

                            canvas.drawRect(0,0,filteredBitmap.getWidth(),filteredBitmap.getHeight(),paint);
                            AppFileUtils.saveBitmap(bitmap, file.getAbsolutePath());
                            ((MainActivity) getActivity()).showResult(bitmap);
                        }
                    }

                }
                break;
            default:
                break;
        }
    }




}
