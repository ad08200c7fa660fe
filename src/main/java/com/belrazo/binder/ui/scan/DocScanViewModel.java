/*
 * Runs a document-scanning session that turns camera data into PNG page files and then into one
 * PDF. The addPage, cropPage and scanPreview methods each wrap their arguments in a small info
 * object and post it to a single worker thread. The worker decodes, crops, resizes or rotates each
 * image and writes it into the scan directory. It then posts the result back to the main handler,
 * which is the only place that changes the page list and calls the callbacks and event listener.
 * Preview frames are converted from YUV to RGB with RenderScript, their document corners are found
 * and graded, and after 1.5 s of valid frames a page is captured automatically. createPdf then
 * assembles the listed pages, and onCleared stops the worker and deletes the page files.
 */
package com.belrazo.binder.ui.scan;

import android.arch.lifecycle.ViewModel;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.pdf.PdfDocument;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSIllegalArgumentException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Size;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.pqpo.smartcropperlib.SmartCropper;

public class DocScanViewModel extends ViewModel {
    private static final String TAG = DocScanViewModel.class.getSimpleName();

    // scan directory
    private static final String SCAN_DIR = "scan";

    // worker message ID
    private static final int MSG_INIT = 0x1109;
    /**
     * Message codes for the worker handler; each one is paired with an info object carried in
     * Message.obj.
     */
    private static final int MSG_ADD_PAGE = 0x1110;
    private static final int MSG_CROP_PAGE = 0x1111;
    private static final int MSG_SCAN_PREVIEW = 0x1116;

    private static final String WORKER_NAME = "DocScanWorkerThread";

    // smallest distance between two crop points in pixels
    private static final int MIN_CROP_POINTS_DISTANCE = 8;

    /**
     * Size caps used by calculateScale. processBitmap passes the long side as width, so the long
     * side is measured against MEAN_WIDTH and the short side against MEAN_HEIGHT.
     */
    private static final int MEAN_WIDTH = 1080;
    private static final int MEAN_HEIGHT = 1440;
    private static final int MAX_DENSITY = 280;
    private static final int QUALITY = 80;

    // worker callback
    private final Handler.Callback mWorkerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message msg) {
            switch (msg.what) {
                case MSG_ADD_PAGE: {
                    final AddPageInfo addPageInfo = (AddPageInfo) msg.obj;
                    addPageImpl(addPageInfo.data, addPageInfo.callback);
                    return true;
                }
                case MSG_CROP_PAGE: {
                    final CropPageInfo cropPageInfo = (CropPageInfo) msg.obj;
                    cropPageImpl(cropPageInfo.srcBitmap, cropPageInfo.cropPoints,
                            cropPageInfo.file, cropPageInfo.callback);
                    return true;
                }
                case MSG_SCAN_PREVIEW: {
                    final ScanPreviewInfo info = (ScanPreviewInfo) msg.obj;
                    mPreviewScanner.scan(info.data, info.imageSize, info.viewSize,
                            info.displayOrientation, info.callback);
                    return true;
                }
                case MSG_INIT:
                    initDir();
                    return true;
                default:
                    return false;
            }
        }
    };

    // auto scan state
    static final int SCAN_STATE_INVALID_BORDER = 0;
    static final int SCAN_STATE_SMALL_BORDER = 2;
    static final int SCAN_STATE_IMPROPER_PERSPECTIVE = 3;
    static final int SCAN_STATE_VALID_BORDER = 4;

    // worker thread
    private Handler mWorkerHandler;
    // scan directory
    private final File mDir;
    // scanned pages
    private final List<String> mPages = new ArrayList<>();
    // main handler
    private final Handler mMainHandler = new Handler();
    // preview auto scanner
    private final PreviewScanner mPreviewScanner = new PreviewScanner();

    private int mFlashMode = 3;
    private boolean mAutoScan = true;

    // listener
    private Listener mListener;
    // event listener
    private EventListener mEventListener;

    // generated PDF name
    private String mFileName;

    /**
     * Two initDir calls happen here. The direct call empties the directory before the constructor
     * returns. The queued MSG_INIT sits ahead of any later page message, so its cleanup on the
     * worker finishes before the first page file is written.
     */
    public DocScanViewModel() {
        mDir = new File(new File(BinderSdkManager.getDataFolderPath()), SCAN_DIR);

        final HandlerThread handlerThread = new HandlerThread(WORKER_NAME);
        handlerThread.start();
        mWorkerHandler = new Handler(handlerThread.getLooper(), mWorkerCallback);
        // initialize scan directory
        mWorkerHandler.obtainMessage(MSG_INIT).sendToTarget();

        // initialize in current thread also
        initDir();
    }

    @Override
    protected void onCleared() {
        super.onCleared();

        // end worker thread, releasing the preview scanner on it first
        mWorkerHandler.removeCallbacksAndMessages(null);
        mWorkerHandler.post(mPreviewScanner::release);
        mWorkerHandler.getLooper().quitSafely();

        // remove saved pages
        removePages();
    }

    // set listener
    void setListener(Listener listener) {
        mListener = listener;
    }

    void setEventListener(EventListener eventListener) {
        mEventListener = eventListener;
    }

    // retrieve scanned pages
    List<String> getPages() {
        // Returns the live list, not a copy, so callers see later additions and removals.
        return mPages;
    }

    // add page
    void addPage(final byte[] data, Callback callback) {
        final AddPageInfo addPageInfo = new AddPageInfo();
        addPageInfo.data = data;
        addPageInfo.callback = callback;

        mWorkerHandler.obtainMessage(MSG_ADD_PAGE, addPageInfo).sendToTarget();
    }

    /**
     * Decodes encoded image bytes at full resolution as ARGB_8888. processBitmap then shrinks the
     * image and turns it to portrait before it is written as PNG. A failed write yields a null
     * file, which is reported as false and leaves mPages unchanged.
     */
    private void addPageImpl(final byte[] data, Callback callback) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);

        // process the bitmap
        final File file = writePage2File(processBitmap(bitmap));
        // The list and listeners are touched only inside this main-thread post, never from the
        // worker.
        mMainHandler.post(() -> {
            final boolean success = file != null;
            if (success) {
                mPages.add(file.getAbsolutePath());
            }
            callback.onSuccess(success);

            // send page added event
            if (success && mEventListener != null) {
                mEventListener.onPageAdded(file.getAbsolutePath());
            }
        });
    }

    // crop page
    void cropPage(Bitmap srcBitmap, Point[] cropPoints, String pagePath, Callback callback) {
        final CropPageInfo cropPageInfo = new CropPageInfo();
        cropPageInfo.srcBitmap = srcBitmap;
        cropPageInfo.cropPoints = cropPoints;
        cropPageInfo.file = new File(pagePath);
        cropPageInfo.callback = callback;
        mWorkerHandler.obtainMessage(MSG_CROP_PAGE, cropPageInfo).sendToTarget();
    }

    /**
     * SmartCropper.crop maps the four points from srcBitmap coordinates to a new bitmap. Any
     * exception leaves success false, and the caller is still called back with false on the main
     * thread.
     */
    private void cropPageImpl(Bitmap srcBitmap, Point[] cropPoints, File file,
                              Callback callback) {
        boolean success = false;
        try {
            final Bitmap dstBitmap = SmartCropper.crop(srcBitmap, cropPoints);
            // The cropped image is written beside the page file and then takes its place, so a
            // failed write keeps the page. If the delete fails, false is reported.
            final File cropped = new File(file.getPath() + ".crop");
            try (final OutputStream out = new FileOutputStream(cropped)) {
                if (dstBitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    out.flush();
                    out.close();
                    success = file.delete() && cropped.renameTo(file);
                }
            }
            if (!success) {
                cropped.delete();
            }
        } catch (Exception e) {
            Log.w(TAG, "crop page failed!", e);
        }

        final boolean fSuccess = success;
        mMainHandler.post(() -> {
            callback.onSuccess(fSuccess);
            if (fSuccess && mEventListener != null) {
                mEventListener.onPageCropped(file.getAbsolutePath());
            }
        });
    }

    // remove page
    void removePage(final String pagePath) {
        // The listener is told only when the path was actually in the list, but the file is
        // deleted whether or not it was listed.
        final boolean removed = mPages.remove(pagePath);
        if (removed && mEventListener != null) {
            mEventListener.onPageDeleted(pagePath);
        }

        final File file = new File(pagePath);
        if (file.exists()) {
            try {
                file.delete();
            } catch (Exception e) {
                Log.w(TAG, "removePage, delete file({}) failed!", pagePath);
            }
        }
    }

    // cancel
    void cancel() {
        if (mListener != null) {
            mListener.onCanceled();
        }
    }

    // create a PDF document
    void createPdf() {
        final PdfDocument pdfDocument = new PdfDocument();
        final Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);

        int pageNumber = 1;
        // Converts bitmap pixels to page units at 160 dpi per display density. At 480 dpi the
        // scale is 0.333, so an 810x1080 page gives a 270x360 PDF page. The same matrix scales the
        // drawing so the bitmap fills the page.
        final float scale = 160.0f / BinderSdkManager.getAppContext().getResources()
                .getDisplayMetrics().densityDpi;
        final android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.setScale(scale, scale);
        for (final String pagePath : mPages) {
            final Bitmap bitmap = BitmapFactory.decodeFile(pagePath);
            final PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(
                    (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale),
                    pageNumber++).create();
            final PdfDocument.Page page = pdfDocument.startPage(pageInfo);
            page.getCanvas().drawBitmap(bitmap, matrix, paint);
            pdfDocument.finishPage(page);
        }

        // write to file
        final File file = new File(mDir, mFileName + ".pdf");
        try {
            try (final OutputStream out = new FileOutputStream(file)) {
                pdfDocument.writeTo(out);
            }
            Log.d(TAG, "PDF document created at " + file.getAbsolutePath());

            if (mListener != null) {
                mListener.onFileCreated(file.getAbsolutePath());
            }
        } catch (Exception e) {
            Log.w(TAG, "create PDF document failed!", e);
        } finally {
            pdfDocument.close();
        }
    }

    /**
     * Stored only for the screen to read back; this class does nothing else with the value.
     */
    void setFlashMode(int flashMode) {
        mFlashMode = flashMode;
    }

    int getFlashMode() {
        return mFlashMode;
    }

    void setAutoScan(boolean autoScan) {
        mAutoScan = autoScan;
    }

    boolean isAutoScan() {
        return mAutoScan;
    }

    /**
     * Frames are queued on the same worker as page operations, so a scan never runs at the same
     * time as an add or crop.
     */
    void scanPreview(byte[] data, Size imageSize, Size viewSize, int displayOrientation,
                     ScanCallback callback) {
        final ScanPreviewInfo scanPreviewInfo = new ScanPreviewInfo();
        scanPreviewInfo.data = data;
        scanPreviewInfo.imageSize = imageSize;
        scanPreviewInfo.viewSize = viewSize;
        scanPreviewInfo.displayOrientation = displayOrientation;
        scanPreviewInfo.callback = callback;
        mWorkerHandler.obtainMessage(MSG_SCAN_PREVIEW, scanPreviewInfo).sendToTarget();
    }

    String getFileName() {
        // Builds the name once: the localized scan label plus the current date and time, with
        // flags widened by KeyboardUtils. The name is then cached until updateFileName replaces
        // it.
        if (TextUtils.isEmpty(mFileName)) {
            final Context context = BinderSdkManager.getInstance().getApplication();
            int flags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                    | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL;
            flags = KeyboardUtils.getDateFormatFlags(context) | flags;
            mFileName = context.getString(R.string.Doc_scan) + " "
                    + DateUtils.formatDateTime(context, System.currentTimeMillis(), flags);
        }
        return mFileName;
    }

    void updateFileName(String fileName) {
        mFileName = fileName;
    }

    // scan doc with preview data.
    private class PreviewScanner {
        /**
         * Its RenderScript objects and the auto-capture timer are used only on the worker thread,
         * inside scan and release.
         */
        private final RenderScript rs;
        private final ScriptIntrinsicYuvToRGB yuvToRgbIntrinsic;
        /**
         * Input and output allocations reused between frames; they are rebuilt only when the
         * frame's byte length changes.
         */
        private Allocation in, out;
        private int mPreviousFrameSize = 0;

        private int scanState = SCAN_STATE_INVALID_BORDER;
        // start timestamp for scanning
        private long timestamp = Long.MAX_VALUE;

        PreviewScanner() {
            rs = RenderScript.create(BinderSdkManager.getAppContext());
            yuvToRgbIntrinsic = ScriptIntrinsicYuvToRGB.create(rs, Element.U8_4(rs));
        }

        // release native RenderScript resources
        private void release() {
            if (in != null) {
                in.destroy();
            }
            if (out != null) {
                out.destroy();
            }
            yuvToRgbIntrinsic.destroy();
            rs.destroy();
        }

        // convert preview byte[] data to RGB bitmap.
        private Bitmap data2Bitmap(byte[] data, Size imageSize) {
            // Allocations are rebuilt only when the byte length differs from the previous frame;
            // the RGBA output takes its dimensions from imageSize.
            if (mPreviousFrameSize != data.length) {
                final Type.Builder yuvType = new Type.Builder(rs, Element.U8(rs)).setX(data.length);
                in = Allocation.createTyped(rs, yuvType.create(), Allocation.USAGE_SCRIPT);

                final Type.Builder rgbaType = new Type.Builder(rs, Element.RGBA_8888(rs))
                        .setX(imageSize.getWidth()).setY(imageSize.getHeight());
                out = Allocation.createTyped(rs, rgbaType.create(), Allocation.USAGE_SCRIPT);
                mPreviousFrameSize = data.length;
            }

            final Bitmap bitmap = Bitmap.createBitmap(imageSize.getWidth(), imageSize.getHeight(),
                    Bitmap.Config.ARGB_8888);
            try {
                in.copyFrom(data);

                yuvToRgbIntrinsic.setInput(in);
                yuvToRgbIntrinsic.forEach(out);

                out.copyTo(bitmap);
            } catch (android.renderscript.RSIllegalArgumentException e) {
                Log.e(TAG, "PreviewScanner.data2Bitmap failed!", e);
                return null;
            }

            // scale and rotate to portrait
            return processBitmap(bitmap);
        }

        /**
         * A convex polygon turns the same way at every corner, so its cross products share one
         * sign. The result is true only when exactly one sign appears. A zero (collinear) product
         * is counted with the negatives.
         */
        private boolean isConvex(Point[] points) {
            boolean hasPositive = false;
            boolean hasNegative = false;
            for (int i = 0; i < points.length; i++) {
                final Point p0 = points[i];
                final Point p1 = points[(i + 1) % points.length];
                final Point p2 = points[(i + 2) % points.length];

                // cross product of vector p0p1 and p1p2
                final int crossProduct = crossProduct(p0, p1, p2);

                if (crossProduct > 0) {
                    hasPositive = true;
                } else {
                    hasNegative = true;
                }
            }

            return hasPositive != hasNegative;
        }

        /**
         * Expects at least four points, because the pairwise check indexes 0 to 3. A point counts
         * as near the border when it lies within 8 px of any image corner. The distance search
         * starts at the image height, which bounds the reported distance.
         */
        private boolean isValidCropPoints(Point[] cropPoints, Size size) {
            // null point found
            for (final Point point : cropPoints) {
                if (point == null) {
                    Log.d(TAG, "PreviewScanner.isValidCropPoints: null point found!");
                    return false;
                }
            }

            final Point[] borderPoints = {
                    new Point(0, 0),
                    new Point(size.getWidth(), 0),
                    new Point(size.getWidth(), size.getHeight()),
                    new Point(0, size.getHeight())
            };
            // all four crop points are near the border
            int count = 0;
            for (final Point point : cropPoints) {
                double dist = size.getHeight();
                for (final Point borderPoint : borderPoints) {
                    dist = Math.min(dist, distance(point, borderPoint));
                }

                if (dist < MIN_CROP_POINTS_DISTANCE) {
                    ++count;
                }
            }
            // Rejects the case where every point sits on an image corner, which means the detected
            // quad is just the whole frame.
            if (count == 4) {
                Log.d(TAG, "PreviewScanner.isValidCropPoints: " +
                        "four crop points are near the border!");
                return false;
            }

            // some crop points are too near
            for (int i = 0; i < 4; ++i) {
                for (int j = i + 1; j < 4; ++j) {
                    if (distance(cropPoints[i], cropPoints[j]) < MIN_CROP_POINTS_DISTANCE) {
                        Log.d(TAG, "PreviewScanner.isValidCropPoints: " +
                                "too near crop points found!");
                        return false;
                    }
                }
            }

            // concave quadrangle scanned
            if (!isConvex(cropPoints)) {
                Log.d(TAG, "PreviewScanner.isValidCropPoints: concave quadrangle scanned!");
                return false;
            }

            return true;
        }

        private double distance(final Point p0, final Point p1) {
            return Math.sqrt(Math.pow(p0.x - p1.x, 2) + Math.pow(p0.y - p1.y, 2));
        }

        /**
         * Uses the larger of the two view-to-bitmap ratios, as when the image fills the view. For
         * example, with a bitmap of 810x1080 and a view of 1080x1920, the ratios are 1.333 and
         * 1.778. The 1.778 is used, so (405,540) maps to (720,960).
         */
        private Point[] getViewPoints(Point[] cropPoints, Size bitmapSize, Size viewSize) {
            final float ratio = Math.max(viewSize.getWidth() * 1.0f / bitmapSize.getWidth(),
                    viewSize.getHeight() * 1.0f / bitmapSize.getHeight());

            final Point[] viewPoints = new Point[cropPoints.length];
            for (int i = 0; i < cropPoints.length; ++i) {
                viewPoints[i] = new Point((int) (cropPoints[i].x * ratio),
                        (int) (cropPoints[i].y * ratio));
            }

            return viewPoints;
        }

        /**
         * Compares both diagonals, 0 to 2 and 1 to 3, with 70% of the view's diagonal. For a
         * 1080x1920 view that limit is about 1542 px. The area is small only when both diagonals
         * fall below it.
         */
        private boolean isSmallArea(Point[] viewPoints, Size viewSize) {
            final double d0 = distance(viewPoints[0], viewPoints[2]);
            final double d1 = distance(viewPoints[1], viewPoints[3]);
            final double MIN = 0.7 * Math.sqrt(Math.pow(viewSize.getWidth(), 2) +
                    Math.pow(viewSize.getHeight(), 2));

            final boolean result = d0 < MIN && d1 < MIN;
            if (result) {
                Log.d(TAG, "PreviewScanner.isSmallArea: d01={}, d13={}, MIN={}",
                        d0, d1, MIN);
            }
            return result;
        }

        /**
         * z component of (p1-p0) x (p2-p1). For example, (0,0), (1,0), (1,1) gives 1*1 - 0*0 = 1,
         * a left turn in y-up terms.
         */
        private int crossProduct(final Point p0, final Point p1, final Point p2) {
            return (p1.x - p0.x) * (p2.y - p1.y) - (p1.y - p0.y) * (p2.x - p1.x);
        }

        /**
         * A parallelogram's diagonals bisect each other, so their midpoints meet. Strong
         * perspective pulls the midpoints apart. More than 10% of the view width (108 px for a
         * 1080 px view) counts as improper.
         */
        private boolean isImproperPerspective(Point[] viewPoints, Size viewSize) {
            final Point m1 = new Point((viewPoints[0].x + viewPoints[2].x) / 2,
                    (viewPoints[0].y + viewPoints[2].y) / 2);
            final Point m2 = new Point((viewPoints[1].x + viewPoints[3].x) / 2,
                    (viewPoints[1].y + viewPoints[3].y) / 2);
            return distance(m1, m2) > 0.1f * viewSize.getWidth();
        }

        // scan the preview data.
        private void scan(byte[] data, Size imageSize,
                          Size viewSize, // view size
                          int displayOrientation, // display orientation
                          ScanCallback callback) {
            boolean takePicture = false;
            Point[] cropPoints = null; // crop points in view size
            Point[] docPoints = null; // crop points in bitmap size

            final Bitmap bitmap = data2Bitmap(data, imageSize);
            if (bitmap == null) {
                Log.w(TAG, "PreviewScanner.scan: create bitmap failed!");
                scanState = SCAN_STATE_INVALID_BORDER;
                timestamp = Long.MAX_VALUE;
            } else {
                final Size bitmapSize = new Size(bitmap.getWidth(), bitmap.getHeight());
                // Corner points come back in processed-bitmap coordinates; they stay in docPoints
                // for cropping, while cropPoints holds their view-scaled copy.
                docPoints = SmartCropper.scan(bitmap);

                // save scan result
                final boolean valid = isValidCropPoints(docPoints, bitmapSize);
                if (!valid) {
                    Log.d(TAG, "PreviewScanner.scan: invalid crop points({}) scanned!",
                            Arrays.toString(docPoints));
                    scanState = SCAN_STATE_INVALID_BORDER;
                    timestamp = Long.MAX_VALUE;
                } else {
                    // convert to view size
                    final Point[] viewPoints = getViewPoints(docPoints, bitmapSize, viewSize);
                    cropPoints = viewPoints; // save in view size
                    Log.d(TAG, "Crop:{}, view:{}", Arrays.toString(docPoints),
                            Arrays.toString(viewPoints));
                    if (isSmallArea(viewPoints, viewSize)) {
                        Log.d(TAG, "PreviewScanner.scan: doc is not large enough!");
                        scanState = SCAN_STATE_SMALL_BORDER;
                        timestamp = Long.MAX_VALUE;
                    } else if (isImproperPerspective(viewPoints, viewSize)) {
                        Log.d(TAG, "PreviewScanner.scan: improper perspective!");
                        scanState = SCAN_STATE_IMPROPER_PERSPECTIVE;
                        timestamp = Long.MAX_VALUE;
                    } else {
                        scanState = SCAN_STATE_VALID_BORDER;
                        long curTimestamp = SystemClock.elapsedRealtime();
                        if (timestamp == Long.MAX_VALUE) {
                            timestamp = curTimestamp;
                        } else if (curTimestamp - timestamp >= 1500L) {
                            takePicture = true;
                        }
                    }
                }
            }

            final int fScanState = scanState;
            final Point[] fCropPoints = cropPoints;
            final boolean fTakePicture = takePicture;
            // The scan result is posted before any capture, so the UI gets onScanned first and
            // onAutoTakePicture afterwards.
            mMainHandler.post(() -> callback.onScanned(fScanState, fCropPoints, fTakePicture));

            if (!fTakePicture) {
                return;
            }

            // auto take picture
            final Bitmap doc = SmartCropper.crop(bitmap, docPoints);
            final File file = writePage2File(doc);
            // Resetting the timer means the next capture needs another full 1.5 s of valid frames.
            timestamp = Long.MAX_VALUE;
            mMainHandler.post(() -> {
                if (file != null) {
                    mPages.add(file.getAbsolutePath());
                    if (mEventListener != null) {
                        mEventListener.onPageAdded(file.getAbsolutePath());
                    }
                }
                callback.onAutoTakePicture(file != null);
            });
        }
    }

    // scan page callback
    interface ScanCallback {
        // the return parameter in below method is crop points in view size
        void onScanned(int scanState, Point[] cropPoints, boolean takePicture);

        void onAutoTakePicture(boolean success);
    }

    // name the saved file.
    private static String generateName() {
        // Names have one-second resolution; nextFile adds a counter for pages of the same second.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        return sdf.format(new Date());
    }

    // create next file where to save the new page
    private File nextFile() {
        boolean success = mDir.exists();
        if (!success) {
            success = mDir.mkdirs();
        }

        if (!success) {
            return null;
        }
        final String name = generateName();
        File file = new File(mDir, name + ".png");
        for (int i = 1; file.exists(); i++) {
            file = new File(mDir, name + "_" + i + ".png");
        }
        return file;
    }

    // write the page bitmap to a new file
    private File writePage2File(final Bitmap bitmap) {
        // A null return means no file could be created or writing failed.
        File file = nextFile();
        if (file != null) {
            try (final OutputStream out = new FileOutputStream(file)) {
                if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    out.flush();
                    out.close();
                    Log.d(TAG, "new page write to " + file.getAbsolutePath());
                } else {
                    Log.w(TAG, "write new page to file failed!");
                    file = null;
                }
            } catch (Exception e) {
                Log.w(TAG, "write new page to file failed!", e);
                file = null;
            }
        } else {
            Log.w(TAG, "create file for new page failed!");
        }

        return file;
    }

    // transform the page bitmap
    private static Bitmap processBitmap(final Bitmap bitmap) {
        // size in landscape orientation
        Size imageSize;
        if (bitmap.getWidth() > bitmap.getHeight()) {
            imageSize = new Size(bitmap.getWidth(), bitmap.getHeight());
        } else {
            imageSize = new Size(bitmap.getHeight(), bitmap.getWidth());
        }

        // calculate the scale
        float scale = 1.0f / calculateScale(imageSize.getWidth(), imageSize.getHeight());
        if (scale > 1.0f) {
            scale = 1.0f;
        }

        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, false);
        // rotate landscape bitmaps by 90 degrees
        if (newBitmap.getWidth() > newBitmap.getHeight()) {
            matrix = new Matrix();
            matrix.setRotate(90.0f);
            newBitmap = Bitmap.createBitmap(newBitmap, 0, 0, newBitmap.getWidth(),
                    newBitmap.getHeight(), matrix, false);
        }

        return newBitmap;
    }

    // calculate width and height scaling.
    private static float calculateScale(int width, int height) {
        float scale = 1.0f;
        scale = Math.max(scale, height * 1.0f / MEAN_HEIGHT);
        scale = Math.max(scale, width * 1.0f / MEAN_WIDTH);
        return scale;
    }

    private static int calculateQuality(int width, int height, int density) {
        float scale = 1.0f;
        scale = Math.min(scale, MEAN_WIDTH * 1.0f / (width * density));
        scale = Math.min(scale, MEAN_HEIGHT * 1.0f / (height * density));
        return (int) (scale * 100.0f);
    }

    // init directory for saving image files
    private void initDir() {
        try {
            if (!mDir.exists()) {
                mDir.mkdirs();
            } else {
                final File[] files = mDir.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        return !file.isDirectory();
                    }
                });
                if (files != null) {
                    for (final File file : files) {
                        file.delete();
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Initialize scan directory error caught!", e);
        }
    }

    // page operation callback
    interface Callback {
        void onSuccess(boolean success);
    }

    /**
     * Message payloads that carry a call's arguments from the caller's thread to the worker.
     */
    private static class ScanPreviewInfo {
        byte[] data;
        Size imageSize, viewSize;
        int displayOrientation;
        ScanCallback callback;
    }

    private static class AddPageInfo {
        byte[] data;
        Callback callback;
    }

    private static class CropPageInfo {
        Bitmap srcBitmap;
        File file;
        Point[] cropPoints;
        Callback callback;
    }

    interface EventListener {
        void onPageAdded(String pagePath);

        void onPageDeleted(String pagePath);

        void onPageCropped(String pagePath);
    }

    interface Listener {
        void onCanceled();

        void onFileCreated(String filePath);
    }

    // remove all pages
    private void removePages() {
        for (final String page : mPages) {
            final File file = new File(page);
            if (file.exists()) {
                try {
                    file.delete();
                } catch (Exception e) {
                    Log.w(TAG, "removePage, delete file({}) failed!", page);
                }
            }
        }
        mPages.clear();
    }
}
