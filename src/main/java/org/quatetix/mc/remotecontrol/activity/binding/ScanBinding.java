package org.quatetix.mc.remotecontrol.activity.binding;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.Size;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.MeteringPoint;
import androidx.camera.core.MeteringPointFactory;
import androidx.camera.view.PreviewView;

import org.quatetix.mc.remotecontrol.R;
import org.quatetix.mc.remotecontrol.widget.ScannerView;

/**
 * Holds the scan screen's views and converts barcode boxes from camera image pixels into preview
 * view pixels.
 */
public class ScanBinding {

    public PreviewView previewView;
    public TextView scan_close;
    public FrameLayout indicator_layout;
    public View scan_overlay;
    public ScannerView scan_frame;

    // 文本大小
    private int indicatorTextSize = 0;

    /**
     * 绑定扫码视图
     *
     * @param scan 视图
     * @return 扫码绑定
     */
    public static ScanBinding create(ComponentActivity scan) {
        ScanBinding ret = new ScanBinding();
        // The size is read once in pixels and applied with COMPLEX_UNIT_PX, so screen density is
        // not applied a second time.
        ret.indicatorTextSize = scan.getResources().getDimensionPixelSize(R.dimen.tny_textSize);

        ret.previewView = scan.findViewById(R.id.camera_preview);
        ret.scan_close = scan.findViewById(R.id.scan_close);
        ret.indicator_layout = scan.findViewById(R.id.indicator_layout);
        ret.scan_overlay = scan.findViewById(R.id.scan_overlay);
        ret.scan_frame = scan.findViewById(R.id.scan_frame);
        return ret;
    }

    /**
     * 清除指示器
     */
    public void cleanIndicators() {
        try {
            // Posting runs the removal on the view's UI thread, so image analysis threads may call
            // this. Every throwable is swallowed, including a null layout.
            indicator_layout.post(() -> {
                indicator_layout.removeAllViews();
            });
        } catch (Throwable ignore) {
        }
    }

    /**
     * 添加指示器
     *
     * @param absoluteX   左边位置
     * @param absoluteY   顶部位置
     * @param width       宽度
     * @param height      高度
     * @param borderColor 边框颜色
     */
    public void addIndicator(int absoluteX, int absoluteY, int width, int height, int borderColor) {
        try {
            // The view is built and added inside post, on the UI thread. Coordinates must already
            // be in indicator_layout's own space.
            indicator_layout.post(() -> {

                // 创建文本视图
                TextView textView = new TextView(indicator_layout.getContext());

                textView.setText("这里");
                // 文本居中对齐
                textView.setGravity(Gravity.CENTER);
                textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, indicatorTextSize);
                textView.setTextColor(Color.BLACK);

                // 给文本视图添加边框（使用GradientDrawable）
                GradientDrawable borderDrawable = new GradientDrawable();
                borderDrawable.setShape(GradientDrawable.RECTANGLE);
                borderDrawable.setColor(Color.TRANSPARENT);
                // Stroke width 4 and corner radius 16 are raw pixels, not dp.
                borderDrawable.setStroke(4, borderColor);
                borderDrawable.setCornerRadius(16);
                textView.setBackground(borderDrawable);

                // 设定文本视图的位置和大小
                FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(width, height);
                // The position is given as margins from the layout's top-left corner.
                textParams.leftMargin = absoluteX;
                textParams.topMargin = absoluteY;

                // 将文本视图添加到父容器
                indicator_layout.addView(textView, textParams);
            });
        } catch (Throwable ignore) {
        }
    }

    /**
     * 获取扫描框宽带
     *
     * @return 宽度
     */
    public int getScanFrameWidth() {
        return scan_frame.getWidth();
    }

    /**
     * 获取扫描框高度
     *
     * @return 高度
     */
    public int getScanFrameHeight() {
        return scan_frame.getHeight();
    }

    /**
     * 转换坐标位置
     *
     * @param imageWidth      图片宽度
     * @param imageHeight     图片高度
     * @param qrRect          来源坐标框
     * @param rotationDegrees 旋转角度
     * @return 坐标框（宽高保持原值）
     */
    public Rect mapping(int imageWidth, int imageHeight, Rect qrRect, int rotationDegrees) {
        // Scale types other than the two below keep scale 1, so image pixels map one to one and
        // the offset only centres the image. The box is in the upright image, whose width and
        // height are swapped at 90 and 270 degrees.
        float scale = 1f;
        if (rotationDegrees % 180 != 0) {
            int width = imageWidth;
            imageWidth = imageHeight;
            imageHeight = width;
        }

        switch (previewView.getScaleType()) {
            case FILL_CENTER:
                // FILL_CENTER covers the view, so it takes the larger ratio. For a 1080x1920 view
                // and a 480x640 image: max(2.25, 3.0) = 3.0. FIT_CENTER would take 2.25.
                scale = Math.max(previewView.getWidth() * 1f / imageWidth, previewView.getHeight() * 1f / imageHeight);
                break;
            case FIT_CENTER:
                scale = Math.min(previewView.getWidth() * 1f / imageWidth, previewView.getHeight() * 1f / imageHeight);
                break;
            default:
                break;
        }

        // 计算图像在预览区域中的居中偏移量
        float offsetX = (previewView.getWidth() - imageWidth * scale) / 2f;
        float offsetY = (previewView.getHeight() - imageHeight * scale) / 2f;

        // 应用缩放和偏移量调整
        int left = (int) (qrRect.left * scale + offsetX);
        int top = (int) (qrRect.top * scale + offsetY);
        return new Rect(left, top, left + qrRect.width(), top + qrRect.height());
    }

    /**
     * 转换条码位置
     *
     * @param boundingBox 条码
     * @param imageProxy  图片信息
     * @param previewView 预览窗口
     * @return 位置
     */
    public Rect convertBarcodePositionToPreviewView(Rect boundingBox, ImageProxy imageProxy, PreviewView previewView) {
        try {
            // 获取摄像头捕获的图像尺寸
            int imageWidth = imageProxy.getWidth();
            int imageHeight = imageProxy.getHeight();

            // 获取 PreviewView 的尺寸
            int viewWidth = previewView.getWidth();
            int viewHeight = previewView.getHeight();

            // 获取条码的中心位置在图像中的坐标
            float centerX = boundingBox.centerX();
            float centerY = boundingBox.centerY();

            // 计算图像中心位置在图像尺寸中的比例
            float relativeX = centerX / imageWidth;
            float relativeY = centerY / imageHeight;

            // FILL_START 时水平镜像
            if (previewView.getScaleType() == PreviewView.ScaleType.FILL_START) {
                // The mirror is applied only for FILL_START. All other scale types keep the
                // image's left-right order.
                relativeX = 1.0f - relativeX;  // 对称变换
            }

            int xInPreviewView = (int) (relativeX * viewWidth);
            int yInPreviewView = (int) (relativeY * viewHeight);

            // 框的半宽和半高
            int halfWidth = boundingBox.width() / 2;
            int halfHeight = boundingBox.height() / 2;

            // 返回条码在视图中的位置和大小
            return new Rect(
                    xInPreviewView - halfWidth,
                    yInPreviewView - halfHeight,
                    xInPreviewView + halfWidth,
                    yInPreviewView + halfHeight
            );
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 转换条码位置
     *
     * @param boundingBox 条码
     * @param imageProxy  图片信息
     * @param previewView 预览窗口
     * @return 位置
     */
    public Rect convertBarcodePositionToPreviewView2(Rect boundingBox, ImageProxy imageProxy, PreviewView previewView) {
        try {
            // 获取摄像头捕获的图像尺寸
            int imageWidth = imageProxy.getWidth();
            int imageHeight = imageProxy.getHeight();

            // 获取 PreviewView 的尺寸
            int viewWidth = previewView.getWidth();
            int viewHeight = previewView.getHeight();

            // 获取条码的中心位置在图像中的坐标
            float centerX = boundingBox.centerX();
            float centerY = boundingBox.centerY();

            // 计算图像中心位置在图像尺寸中的比例
            float relativeX = centerX / imageWidth;
            float relativeY = centerY / imageHeight;

            // FILL_START 时水平镜像
            if (previewView.getScaleType() == PreviewView.ScaleType.FILL_START) {
                relativeX = 1.0f - relativeX;  // 对称变换
            }

            MeteringPointFactory meteringPointFactory = previewView.getMeteringPointFactory();

            MeteringPoint centerPoint = meteringPointFactory.createPoint(relativeX, relativeY);

            // 转换到像素坐标
            float centerXInView = centerPoint.getX() * viewWidth;
            float centerYInView = centerPoint.getY() * viewHeight;

            // 计算条码框的左上角和右下角
            float dx1 = centerXInView - boundingBox.width() / 2f;
            float dy1 = centerYInView - boundingBox.height() / 2f;
            // The right edge is built from left plus the full float width, so an odd width is not
            // shortened before the final casts.
            float dx2 = dx1 + boundingBox.width();
            float dy2 = dy1 + boundingBox.height();

            // 返回条码在视图中的位置和大小
            return new Rect((int) dx1, (int) dy1, (int) dx2, (int) dy2);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 计算变换矩阵
     *
     * @param imageSize       图片大小
     * @param rotationDegrees 旋转角度
     * @return 矩阵
     */
    public Matrix calculateTransformMatrix(Size imageSize, int rotationDegrees) {
        // 创建变换矩阵
        Matrix matrix = new Matrix();

        // 将 PreviewView 的坐标系和图像的坐标系统一
        RectF viewRect = new RectF(0, 0, previewView.getWidth(), previewView.getHeight());
        RectF imageRect = new RectF(0, 0, imageSize.getWidth(), imageSize.getHeight());
        // The image as shown, turned upright: at 90 and 270 degrees its width and height swap.
        RectF uprightRect = rotationDegrees % 180 == 0 ? imageRect : new RectF(0, 0, imageSize.getHeight(), imageSize.getWidth());

        // 根据 PreviewView 的 scaleType 来设置缩放
        switch (previewView.getScaleType()) {
            case FIT_CENTER:
                matrix.setRectToRect(uprightRect, viewRect, Matrix.ScaleToFit.CENTER);
                break;
            case FILL_CENTER:
                // Covers the view: the larger ratio, centred.
                float scale = Math.max(viewRect.width() / uprightRect.width(), viewRect.height() / uprightRect.height());
                matrix.setScale(scale, scale);
                matrix.postTranslate((viewRect.width() - uprightRect.width() * scale) / 2, (viewRect.height() - uprightRect.height() * scale) / 2);
                break;
            default:
                matrix.setRectToRect(uprightRect, viewRect, Matrix.ScaleToFit.FILL);
                break;
        }

        applyRotation(matrix, imageRect, uprightRect, rotationDegrees);
        return matrix;
    }

    /**
     * 应用旋转
     *
     * @param matrix          矩阵
     * @param imageRect       图片坐标框
     * @param viewRect        目标坐标框（旋转后的图片）
     * @param rotationDegrees 旋转角度
     */
    private static void applyRotation(Matrix matrix, RectF imageRect, RectF viewRect, int rotationDegrees) {
        // Only 90, 180 and 270 are handled; 0, negative or other angles leave the matrix as it is.
        // The image is first turned clockwise about its centre and moved onto viewRect, the
        // upright image the matrix already maps; for 90 and 270 that move is half the difference
        // of the swapped width and height.
        switch (rotationDegrees) {
            case 90:
                matrix.preTranslate((viewRect.width() - imageRect.width()) / 2, (viewRect.height() - imageRect.height()) / 2);
                matrix.preRotate(90, imageRect.centerX(), imageRect.centerY());
                break;
            case 180:
                matrix.preRotate(180, imageRect.centerX(), imageRect.centerY());
                break;
            case 270:
                matrix.preTranslate((viewRect.width() - imageRect.width()) / 2, (viewRect.height() - imageRect.height()) / 2);
                matrix.preRotate(270, imageRect.centerX(), imageRect.centerY());
                break;
        }
    }

    /**
     * 转换字符串
     *
     * @param cornerPoints 坐标点列表
     * @return 字符串
     */
    public String toString(Point[] cornerPoints) {
        StringBuilder builder = new StringBuilder();
        // Null or an empty array gives "". Two points (1,2) and (3,4) give "(1,2), (3,4)".
        if (cornerPoints != null) {
            for (Point point : cornerPoints) {
                builder.append("(");
                builder.append(point.x);
                builder.append(",");
                builder.append(point.y);
                builder.append("), ");
            }
            // 去掉末尾的分隔符
            if (builder.length() >= 2) {
                builder.setLength(builder.length() - 2);
            }
        }
        return builder.toString();
    }
}
