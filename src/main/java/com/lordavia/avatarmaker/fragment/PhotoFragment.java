/*
 * Shows a live camera preview drawn through GPUImage with a stencil-blend filter, lets the user
 * pick a template image from the app assets, and turns a captured photo into a square bitmap with
 * that template drawn on top. A shutter click leads to optional autofocus and then takePicture,
 * which writes the JPEG to public storage. A background task then decodes and deletes that file,
 * crops it, rotates or filters it, overlays the template, and hands the bitmap to the hosting
 * activity. The inner camera holder opens the camera on resume and releases it on pause, and its
 * front-facing flag steers both the preview rotation and how a capture is mirrored.
 */
package com.lordavia.avatarmaker.fragment;

import android.app.ProgressDialog;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.lordavia.avatarmaker.R;
import com.lordavia.avatarmaker.activitys.CamaraActivity;
import com.lordavia.avatarmaker.adapter.SquarePicAdapter;
import com.lordavia.avatarmaker.utils.AppFileUtils;
import com.lordavia.avatarmaker.utils.CameraHelper;
import com.lordavia.avatarmaker.utils.DisplayUtils;
import com.lordavia.avatarmaker.utils.GPUImageFilterTools;
import com.lordavia.avatarmaker.utils.StencilBlendFilter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

public class PhotoFragment extends Fragment implements View.OnClickListener {
    private CameraHolder cameraHolder;
    private GLSurfaceView surfaceView;
    /**
     * Set true when a capture starts and cleared by the task's result step or by any failed file
     * write; while it is true, shutter clicks are ignored.
     */
    private boolean capturing;
    private GPUImage gpuImage;
    private GPUImageFilterTools.FilterAdjuster filterAdjuster;
    private SeekBar seekBar;
    private CameraHelper cameraHelper;
    /**
     * Recomputed on every openCamera attempt; while it is set, every click except back is ignored,
     * so no handler touches a null camera.
     */
    private boolean cameraUnavailable;
    private ImageView templateView;
    /**
     * Shared with filterAdjuster, so seek bar moves change this filter even while the plain
     * pass-through filter is the one on screen.
     */
    private StencilBlendFilter renderer;
    /**
     * Its selected state means the filter is on, and applyTemplate reads it to choose between the
     * GPUImage path and manual rotation.
     */
    private ImageView filterButton;

    private SquarePicAdapter adapter;
    private List<String> templates;
    /**
     * Index into templates, used both for the overlay on screen and for the template drawn on the
     * photo; it starts at 0.
     */
    private int selectedIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camara, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        templateView = (ImageView) view.findViewById(R.id.template);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        templates = new ArrayList<>();
        adapter = new SquarePicAdapter(getContext(), templates);
        recyclerView.setAdapter(adapter);

        gpuImage = new GPUImage(getContext());
        renderer = new StencilBlendFilter();
        surfaceView = (GLSurfaceView) view.findViewById(R.id.surfaceView);

        int width = DisplayUtils.dpToPx(getContext(), 320f);
        // The surface is 320dp wide with a 4:3 height; if 320dp is 960px, for example, the height
        // is 4 * 960 / 3 = 1280px.
        int height = 4 * width / 3;
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        params.width = width;
        params.height = height;
        surfaceView.setLayoutParams(params);
        gpuImage.setGLSurfaceView(surfaceView);
        // The camera frames are rotated a quarter turn before display; the renderer gets the same
        // rotation below.
        gpuImage.setRotation(Rotation.ROTATION_90);
        cameraHelper = new CameraHelper(getContext());

        view.findViewById(R.id.back).setOnClickListener(this);
        view.findViewById(R.id.take_photo).setOnClickListener(this);
        View switchCamera = view.findViewById(R.id.img_switch_camera);
        switchCamera.setOnClickListener(this);

        // The switch button appears only when the device reports both a front and a back camera.
        if (!(cameraHelper.hasFrontCamera() && cameraHelper.hasBackCamera())) {
            switchCamera.setVisibility(View.GONE);
        }
        filterButton = (ImageView) view.findViewById(R.id.camera_filter);
        // The filter starts on, which matches the renderer being set as the active filter further
        // down.
        filterButton.setSelected(true);
        view.findViewById(R.id.camera_filter).setOnClickListener(this);
        seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
        // The seek bar starts mid-range; its listener sends each new progress value to the
        // adjuster once the adjuster exists.
        seekBar.setProgress(50);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (filterAdjuster != null) {
                    filterAdjuster.adjust(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        cameraHolder = new CameraHolder();
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_blank);
        renderer.setBitmap(bitmap);
        // The camera is not opened until onResume, so the front-facing value here is still false;
        // openCamera sets the rotation again after each open.
        renderer.setRotation(Rotation.ROTATION_90, cameraHolder.isFrontFacing(), false);
        filterAdjuster = new GPUImageFilterTools.FilterAdjuster(renderer);

        gpuImage.setFilter(renderer);

        SquarePicAdapter.PicActionListener listener = new SquarePicAdapter.PicActionListener() {
            @Override
            public void onPicClick(int position) {
                selectedIndex = position;
                Bitmap bitmap = loadAssetBitmap(templates.get(position));
                // If the asset cannot be decoded, the previous overlay stays on screen.
                if (bitmap != null) templateView.setImageBitmap(bitmap);
            }

            @Override
            public void onPicDelete(int position) {
            }
        };
        adapter.setListener(listener);

        // Templates must be listed before the first click is simulated, because onPicClick reads
        // templates.get(selectedIndex).
        loadTemplates("template");
        // The selected template shows over the preview from the start, as the photo carries it.
        listener.onPicClick(selectedIndex);
        return view;
    }

    /**
     * Opens a path relative to the assets root and decodes it; the result is null when opening or
     * decoding fails.
     */
    private Bitmap loadAssetBitmap(String file) {
        AssetManager assets = getResources().getAssets();
        InputStream is;
        Bitmap bitmap = null;
        try {
            is = assets.open(file);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Replaces the list contents with paths such as "template/name" and then refreshes the
     * adapter; if listing throws, the list has already been cleared and the adapter is not
     * notified.
     */
    private void loadTemplates(String dir) {
        AssetManager assets = getResources().getAssets();
        try {
            templates.clear();
            String[] files = assets.list(dir);
            for (String file : files) {
                String template = dir + "/" + file;
                templates.add(template);
            }
            adapter.notifyDataSetChanged();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera is held only between resume and pause, and each resume reopens the last
        // chosen camera id.
        cameraHolder.resume();
    }

    @Override
    public void onPause() {
        cameraHolder.pause();
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // When no camera is open, only the back button still works.
        if (cameraUnavailable && v.getId() != R.id.back) {
            return;
        }
        switch (v.getId()) {
            case R.id.back:
                getActivity().onBackPressed();
                break;

            case R.id.take_photo:
                if (!capturing) {
                    // With continuous-picture focus the shot is taken at once; otherwise autofocus
                    // runs first, and the picture is taken whether or not focusing succeeded.
                    if (cameraHolder.camera.getParameters().getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                        takePicture();
                    } else {
                        cameraHolder.camera.autoFocus(new Camera.AutoFocusCallback() {

                            @Override
                            public void onAutoFocus(boolean success, Camera camera) {
                                takePicture();
                            }
                        });
                    }
                }
                break;

            case R.id.img_switch_camera:
                cameraHolder.switchCamera();
                break;

            case R.id.camera_filter:
                // Selected means the filter is currently on, so this click turns it off and swaps
                // in a plain pass-through filter that hides the seek bar; a second click restores
                // the shared renderer.
                boolean needFilter = v.isSelected();
                v.setSelected(!needFilter);
                if (needFilter) {
                    seekBar.setVisibility(View.GONE);
                    gpuImage.setFilter(new GPUImageFilter());
                    gpuImage.requestRender();
                } else {
                    seekBar.setVisibility(View.VISIBLE);
                    gpuImage.setFilter(renderer);
                    gpuImage.requestRender();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Called after each camera open so the renderer's mirroring follows the camera now in use.
     */
    private void updateRenderRotation() {
        renderer.setRotation(Rotation.ROTATION_90, cameraHolder.isFrontFacing(), false);
    }


    private void takePicture() {
        capturing = true;
        Camera.Parameters params = cameraHolder.camera.getParameters();
        List<Camera.Size> sizeList = params.getSupportedPictureSizes();
        for (Camera.Size size : sizeList) {
            Log.i("CamaraActivity", "Supported: " + size.width + "x" + size.height);
            // Picks the first supported size that is exactly 4:3 with a width above 400 and up to
            // 800; 640x480 qualifies (480/640 = 0.75) but 1280x960 does not. If no size matches,
            // the current picture size stays.
            if (1.0f * size.height / size.width == 0.75 && size.width <= 800 && size.width > 400) {
                params.setPictureSize(size.width, size.height);
                break;
            }
        }
        cameraHolder.camera.setParameters(params);
        cameraHolder.camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // 1 = image
                File picFile = createMediaFile(1);
                // A photo that cannot be stored is dropped: the preview restarts and the button
                // takes the next one.
                if (picFile == null) {
                    // The fragment's capturing flag is cleared on each failure path so the shutter
                    // works again.
                    Log.d("ASDF", "Error creating media file, check storage permissions");
                    capturing = false;
                    camera.startPreview();
                    return;
                }
                try (FileOutputStream fos = new FileOutputStream(picFile)) {
                    fos.write(data);
                } catch (FileNotFoundException e) {
                    Log.d("ASDF", "File not found: " + e.getMessage());
                    capturing = false;
                    camera.startPreview();
                    return;
                } catch (IOException e) {
                    Log.d("ASDF", "Error accessing file: " + e.getMessage());
                    capturing = false;
                    camera.startPreview();
                    return;
                }
                // From here the surface redraws only when a render is requested, not continuously.
                surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

                processPhoto(picFile.getPath(), camera);
            }
        });
    }

    /**
     * 按正方形裁切图片
     */
    private Bitmap cropToSquare(Bitmap orBitmap) {
        // Crops a centred square: 640x480 gives x offset (640-480)/2 = 80 and a 480x480 result,
        // and a square input is returned as the same object.
        int width = orBitmap.getWidth();
        int height = orBitmap.getHeight();
        Bitmap resizeBmp;
        if (width < height) {
            resizeBmp = Bitmap.createBitmap(orBitmap, 0, (height - width) / 2, orBitmap.getWidth(), orBitmap.getWidth());
        } else if (width > height) {
            resizeBmp = Bitmap.createBitmap(orBitmap, (width - height) / 2, 0, orBitmap.getHeight(), orBitmap.getHeight());
        } else {
            resizeBmp = orBitmap;
        }
        return resizeBmp;
    }

    /**
     * Runs the task on the shared thread pool on API 11 and above, and with plain execute below
     * that.
     */
    private void processPhoto(String file, Camera camera) {
        PhotoProcessTask task = new PhotoProcessTask(this, camera);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{file});
        } else {
            task.execute(new String[]{file});
        }
    }

    public void setCapturing(boolean capturing) {
        this.capturing = capturing;
    }

    /**
     * Holds the fragment only weakly. It shows a dialog before work starts, builds the result
     * bitmap on a background thread, then dismisses the dialog, clears capturing and delivers the
     * bitmap.
     */
    private static class PhotoProcessTask extends AsyncTask {
        private WeakReference<PhotoFragment> fragmentRef;
        private ProgressDialog progressDialog;

        @Override
        protected Object doInBackground(Object[] params) {
            return processPhotoFile((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showResult((Bitmap) o);
        }

        private PhotoProcessTask(PhotoFragment fragment, Camera camera) {
            fragmentRef = new WeakReference<>(fragment);
            // The dialog is built here, on the thread that creates the task, rather than in the
            // background step.
            progressDialog = fragment.createProgressDialog(fragment.getString(R.string.processing));
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        protected Bitmap processPhotoFile(String... files) {
            // Only the first path is processed.
            String file = files[0];
            PhotoFragment fragment = fragmentRef.get();
            return fragment.applyTemplate(file);
        }

        protected void showResult(Bitmap bitmap) {
            progressDialog.dismiss();
            PhotoFragment fragment = fragmentRef.get();
            // Capturing is cleared even when no bitmap came back, so another photo can be taken.
            fragment.setCapturing(false);
            if (null != bitmap) {
                fragment.sendResult(bitmap);
            } else {
                Log.e("CamaraActivity", "预览失败");
            }
        }
    }

    /**
     * Decodes the stored JPEG and then deletes it, so the file exists only until processing
     * starts. With the filter off, the square crop is rotated by hand; with it on, GPUImage
     * renders the square through the current filter. The selected template is then scaled to the
     * result and drawn over it.
     */
    private Bitmap applyTemplate(String imagePath) {
        Bitmap orBitmap = BitmapFactory.decodeFile(imagePath);
        AppFileUtils.deleteMediaFile(getContext(), imagePath);
        new File(imagePath).delete();
        Bitmap croppedBitmap;
        if (!filterButton.isSelected()) {
            Bitmap squareBmp = cropToSquare(orBitmap);
            Matrix matrix = new Matrix();
            if (cameraHolder.isFrontFacing()) {
                // A vertical flip followed by a -90 rotation; createBitmap moves the transformed
                // result back to the origin, so the pivot affects only an offset that is then
                // removed.
                matrix.setScale(1, -1, orBitmap.getWidth() / 2, orBitmap.getHeight() / 2); // 镜像
                matrix.postRotate(-90); // 顺时针旋转-90度
                croppedBitmap = Bitmap.createBitmap(squareBmp, 0, 0, squareBmp.getWidth(), squareBmp.getHeight(), matrix, false);
            } else {
                // Back-camera frames only need a 90 degree turn, with no mirroring.
                matrix.setRotate(90);
                croppedBitmap = Bitmap.createBitmap(squareBmp, 0, 0, squareBmp.getWidth(), squareBmp.getHeight(), matrix, false);
            }
        } else {
            Bitmap bitmap = cropToSquare(orBitmap);
            // Uses the filter and rotation settings already on gpuImage, which match the preview.
            croppedBitmap = gpuImage.getBitmapWithFilterApplied(bitmap);
        }
        orBitmap.recycle();
        // Reads the template selected at processing time, so a tap made during processing affects
        // this photo.
        Bitmap templateBmp = loadAssetBitmap(templates.get(selectedIndex));
        int width = croppedBitmap.getWidth();
        int height = croppedBitmap.getHeight();
        // The template is stretched to the exact photo size without bilinear filtering so it
        // covers the whole picture.
        templateBmp = Bitmap.createScaledBitmap(templateBmp, width, height, false);

        Canvas canvas = new Canvas(croppedBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // Drawing with the default blend mode lets transparent parts of the template show the
        // photo underneath.
        canvas.drawBitmap(templateBmp, 0, 0, paint);
        templateBmp.recycle();
        return croppedBitmap;
    }

    /**
     * 将结果交给CamaraActivity
     */
    private void sendResult(Bitmap bitmap) {
        // The result is delivered only when the host is CamaraActivity; otherwise it is dropped.
        if (getActivity() instanceof CamaraActivity) {
            ((CamaraActivity) getActivity()).setPhoto(bitmap);
            ((CamaraActivity) getActivity()).showPreview();
        }
    }

    public ProgressDialog createProgressDialog(String msg) {
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(getContext(), R.drawable.circle_progressbar));
        // Not cancelable, so the dialog stays until the task's result step dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(msg);
        return progressDialog;
    }

    /**
     * type: 1 = image, 2 = video
     */
    private static File createMediaFile(int type) {
        // Returns only a path object inside a "Pictures" folder under the public pictures
        // directory; the file itself is created later by the stream that writes to it. It returns
        // null when the folder cannot be made or when the type is neither 1 nor 2.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Pictures");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("CamaraActivity", "failed to create directory");
                return null;
            }
        }
        // Names have one-second resolution, so two captures within the same second get the same
        // name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File mediaFile;
        if (type == 1) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "IMG_" + timeStamp + ".jpg");
        } else if (type == 2) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "VID_" + timeStamp + ".mp4");
        } else {
            return null;
        }
        return mediaFile;
    }

    /**
     * Owns the open camera, its id and its facing flag; the fragment reads camera directly for
     * focus checks and capture.
     */
    private class CameraHolder {

        private Camera camera;
        private int cameraId = 0;
        private boolean frontFacing = false;

        void resume() {
            openCamera(cameraId);
        }

        void pause() {
            releaseCamera();
        }

        void switchCamera() {
            releaseCamera();
            // Cycles through the camera ids; with two cameras, the id goes 0, 1, 0.
            cameraId = (cameraId + 1) % cameraHelper.getNumberOfCameras();
            openCamera(cameraId);
        }

        boolean isFrontFacing() {
            return frontFacing;
        }

        private void openCamera(int id) {
            camera = tryOpenCamera(id);
            // A camera without parameters is treated the same as one that failed to open, and
            // setup stops before any parameter is used.
            cameraUnavailable = camera == null || camera.getParameters() == null;
            if (cameraUnavailable) {
                return;
            }
            Camera.Parameters params = camera.getParameters();
            List<String> modes = params.getSupportedFocusModes();
            // Continuous-picture focus is turned on when supported, which lets the shutter skip
            // the autofocus step.
            if (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            List<Camera.Size> sizeList = params.getSupportedPreviewSizes();
            for (Camera.Size size : sizeList) {
                // Uses the same 4:3 rule as the picture size, so preview and photo are matched
                // when both lists contain such a size.
                if (1.0f * size.height / size.width == 0.75 && size.width <= 800 && size.width > 400) {
                    params.setPreviewSize(size.width, size.height);
                    break;
                }
            }
            camera.setParameters(params);
            int displayOrientation = cameraHelper.getDisplayOrientation(getActivity(), cameraId);
            CameraHelper.CameraInfo cameraInfo = new CameraHelper.CameraInfo();
            cameraHelper.getCameraInfo(cameraId, cameraInfo);
            // The facing value read here feeds both GPUImage's mirroring and the rotation applied
            // to a capture later.
            frontFacing = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            gpuImage.setUpCamera(camera, displayOrientation, frontFacing, false);

            updateRenderRotation();
        }

        /**
         * Any exception from opening becomes a null camera, which openCamera then reports as
         * unavailable.
         */
        private Camera tryOpenCamera(int id) {
            Camera camera = null;
            try {
                camera = cameraHelper.openCamera(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return camera;
        }

        private void releaseCamera() {
            if (camera != null) {
                // The preview callback is detached before release, and the field is then set to
                // null so a second release does nothing.
                camera.setPreviewCallback(null);
                camera.release();
                camera = null;
            }
        }
    }
}
