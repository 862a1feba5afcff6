/*
 * Paints a list of layer descriptions, each a map of string keys to string values, onto one shared
 * Bitmap in list order, so later layers cover earlier ones. draw stores the bitmap, the text table
 * and the layer list in fields, then sends each layer to drawPicture, drawText or drawPathText
 * according to its 图层类型 value. The two text methods look up their string in the texts table by the
 * layer's 图层名称. drawPicture blocks until its image fetch finishes, which keeps the painting order
 * even though images are fetched asynchronously.
 */
package com.example.zxls.myapplication;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class Layer{
    /**
     * Target of every draw method; it must be mutable, because each method wraps it in a new
     * Canvas.
     */
    private Bitmap bmp;
    /**
     * Text content per layer, keyed by the layer's 图层名称 value; a text layer whose name has no
     * entry here is skipped.
     */
    Map<String,String> texts;
    List<HashMap<String, String>> laymaps ;
    /**
     * The fields are set before the loop because the per-layer methods read bmp and texts from
     * them. Every layer map must carry 图层类型, since its value is compared without a null check; a
     * type matching none of the four values is skipped silently.
     */
    public void draw(Bitmap bmp, HashMap<String, String> texts, List<HashMap<String, String>> laymaps){
        this.bmp = bmp;
        this.texts = texts;
        this.laymaps = laymaps;

        for (Map<String, String> lay : laymaps) {
            if (lay.get("图层类型").equals("图像") || lay.get("图层类型").equals("照片")) {
                Log.i("dt", lay.get("图层类型"));
                drawPicture(lay);
            } else  if (lay.get("图层类型").equals("文字")) {
                Log.i("dt", lay.get("图层类型"));
                drawText(lay);
            }else if(lay.get("图层类型").equals("路径文字")) {
                Log.i("dt", lay.get("图层类型"));
                drawPathText(lay);
            }
        }
    }
    /**
     * Fetches the image at 图片来源 through the Fresco pipeline and scales it into the layer's
     * rectangle; a layer without 图片来源 draws nothing.
     */
    public void drawPicture(Map<String, String> lay){

        if (lay.get("图片来源") != null) {
            ImageRequest imageRequest =
                    ImageRequestBuilder
                            .newBuilderWithSource(Uri.parse(lay.get("图片来源")))
                            .setProgressiveRenderingEnabled(false)
                            .build();
            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            DataSource<CloseableReference<CloseableImage>> dataSource =
                    imagePipeline.fetchDecodedImage(imageRequest, this);

            //画完（或取图失败）才往下画后面的图层
            final CountDownLatch drawn = new CountDownLatch(1);
            // CallerThreadExecutor runs the callbacks on the thread that delivers the result. Both
            // callbacks count the latch down, so the await below returns on success, on failure or
            // on a null bitmap.
            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                public void onNewResultImpl(@Nullable Bitmap bitmap) {
                    try {
                        // A null result still reaches finally, which releases the waiting caller
                        // without drawing anything.
                        if (bitmap == null) return;
                        Canvas canvas = new Canvas(bmp);
                        Paint mBitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        mBitPaint.setFilterBitmap(true);
                        mBitPaint.setDither(true);
                        Rect mSrcRect  = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        // The source is the whole fetched image, and the destination uses
                        // 起点横坐标/起点纵坐标 as left/top and 终点横坐标/终点纵坐标 as right/bottom. The image is
                        // therefore stretched to fit: start (10,20) and end (110,70) give a 100×50
                        // box whatever the image's own size.
                        Rect mDestRect = new Rect(Integer.parseInt(lay.get("起点横坐标")), Integer.parseInt(lay.get("起点纵坐标")), Integer.parseInt(lay.get("终点横坐标")), Integer.parseInt(lay.get("终点纵坐标")));
                        canvas.drawBitmap(bitmap, mSrcRect, mDestRect, mBitPaint);
                    } finally {
                        drawn.countDown();
                    }
                }

                @Override
                public void onFailureImpl(DataSource dataSource) {
                    drawn.countDown();
                }
            }, CallerThreadExecutor.getInstance());
            try {
                // Blocks the caller until one callback has run. On interrupt it restores the
                // interrupt flag and returns, so the next layer is drawn without waiting.
                drawn.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
        /**
         * Lays the text out in a StaticLayout wrapped to the layer's width and draws it at the
         * start point. It can draw twice: a stroke pass in the outline color, then a fill pass on
         * top.
         */
        public void drawText(Map<String, String> lay){
            //根据文字的对齐模式使得文字对齐
            Layout.Alignment align = Layout.Alignment.ALIGN_NORMAL;
            // Any 文字排版 value other than the three listed keeps ALIGN_NORMAL.
            if(lay.get("文字排版") != null) {
                if (lay.get("文字排版").equals("居中")) {
                    align = Layout.Alignment.ALIGN_CENTER;
                } else if (lay.get("文字排版").equals("左对齐")) {
                    align = Layout.Alignment.ALIGN_NORMAL;
                } else if (lay.get("文字排版").equals("右对齐")) {
                    align = Layout.Alignment.ALIGN_OPPOSITE;
                }
            }
            // Skips the layer unless it has a name and texts holds a string for that name.
            if(lay.get("图层名称")!=null&&texts.get(lay.get("图层名称"))!=null) {
                //新建一个画布
                Canvas can = new Canvas(bmp);
                //偏移画布到文字起始点
                can.translate(Integer.parseInt(lay.get("起点横坐标")),Integer.parseInt(lay.get("起点纵坐标")));
               //新建一个文字画笔
                TextPaint textPaint=new TextPaint();
                //设置粗体
                if(lay.get("字体类型") != null&&lay.get("字体类型").equals("粗体")){
                    textPaint.setFakeBoldText(true);
                }
                //设置是否抗锯齿
                textPaint.setAntiAlias(true);
                if(lay.get("抗锯齿") != null &&lay.get("抗锯齿").equals("否")){
                    textPaint.setAntiAlias(false);
                }
                //设置文字大小
                textPaint.setTextSize(Float.parseFloat(lay.get("字体大小")));
                //将文字封装在容器里

                StaticLayout sl =new StaticLayout(texts.get(lay.get("图层名称")),textPaint, Integer.parseInt(lay.get("终点横坐标")) - Integer.parseInt(lay.get("起点横坐标")), align, 1.0F, 0.0F, false);

                //....................................画笔的时候要重新设定画笔属性就要判断属性是否存在
                if(lay.get("描边宽度")!=null){
                    // The layout was built with this same textPaint and keeps using it, so the
                    // style and color set here and below change how each later sl.draw paints. Its
                    // wrap width is end x minus start x: 50 and 250 give 200 pixels per line.
                    textPaint.setStrokeWidth(Float.parseFloat(lay.get("描边宽度")));
                    textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    textPaint.setColor(Color.argb(255,Integer.parseInt(lay.get("描边红色分量")),Integer.parseInt(lay.get("描边绿色分量")),Integer.parseInt(lay.get("描边蓝色分量"))));
                    // The stroke pass comes first, so the fill pass below covers the glyph
                    // interiors and leaves a rim of the outline color around them.
                    sl.draw(can);
                }
                // This is set after the stroke pass, so only the fill pass casts the black shadow.
                // Whenever 阴影大小 is present, both offset keys must be present too.
                if(lay.get("阴影大小")!=null){
                    textPaint.setShadowLayer(Float.parseFloat(lay.get("阴影大小")),Integer.parseInt(lay.get("阴影横向偏移")),Integer.parseInt(lay.get("阴影纵向偏移")),Color.BLACK);
                }
                textPaint.setStyle(Paint.Style.FILL);
                // Without all three color keys the fill keeps the paint's current color: the
                // outline color if a stroke pass ran, otherwise the default black.
                if (lay.get("字体红色分量")!=null&&lay.get("字体绿色分量")!=null&&lay.get("字体蓝色分量")!=null){
                    textPaint.setColor(Color.argb(255,Integer.parseInt(lay.get("字体红色分量")),Integer.parseInt(lay.get("字体绿色分量")),Integer.parseInt(lay.get("字体蓝色分量"))));
                }
                //绘制图层
                sl.draw(can);
                //输出绘制的文字
                Log.i("drawtext", texts.get(lay.get("图层名称")));
            }
    }
    /**
     * Draws the layer's text along a cubic Bézier curve that runs from the start point, through
     * two control points, to the end point. It follows the same stroke-then-fill order and shadow
     * rule as drawText.
     */
    public void  drawPathText(Map<String, String> lay){
        // Unlike drawText, an absent or unknown 文字排版 falls back to CENTER.
        Paint.Align align = Paint.Align.CENTER;
        if(lay.get("文字排版") != null){
            if (lay.get("文字排版").equals("居中")){
                align =Paint.Align.CENTER;
            }else if(lay.get("文字排版").equals("左对齐")){
                align = Paint.Align.LEFT;
            }else if(lay.get("文字排版").equals("右对齐")){
                align = Paint.Align.RIGHT;
            }
        }
        if(lay.get("图层名称")!=null&&texts.get(lay.get("图层名称"))!=null){
            Canvas can = new Canvas(bmp);
            //创建路径
            Path mPath = new Path();

            //路径起点
            mPath.moveTo(Integer.parseInt(lay.get("起点横坐标")), Integer.parseInt(lay.get("起点纵坐标")));
            //设置三阶贝塞尔曲线的锚点1和锚点2 及终点
            mPath.cubicTo(Integer.parseInt(lay.get("锚点一横坐标")), Integer.parseInt(lay.get("锚点一纵坐标")),Integer.parseInt(lay.get("锚点二横坐标")), Integer.parseInt(lay.get("锚点二纵坐标")),Integer.parseInt(lay.get("终点横坐标")), Integer.parseInt(lay.get("终点纵坐标")));
            // Path text is always drawn with fake bold and anti-aliasing; no layer key turns
            // either off.
            TextPaint textPaint=new TextPaint(Paint.FAKE_BOLD_TEXT_FLAG);
            //设置文字抗锯齿
            textPaint.setAntiAlias(true);
            //设置文字大小
            textPaint.setTextSize(Float.parseFloat(lay.get("字体大小")));
            //设置文字对齐
            textPaint.setTextAlign(align);
            if(lay.get("描边宽度")!=null){
                textPaint.setStrokeWidth(Float.parseFloat(lay.get("描边宽度")));
                textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                textPaint.setColor(Color.argb(255,Integer.parseInt(lay.get("描边红色分量")),Integer.parseInt(lay.get("描边绿色分量")),Integer.parseInt(lay.get("描边蓝色分量"))));
                // This is the outline pass; zero horizontal and vertical offsets keep the text on
                // the path itself.
                can.drawTextOnPath(texts.get(lay.get("图层名称")), mPath, 0, 0, textPaint);
            }
            if(lay.get("阴影大小")!=null){
                textPaint.setShadowLayer(Float.parseFloat(lay.get("阴影大小")),Integer.parseInt(lay.get("阴影横向偏移")),Integer.parseInt(lay.get("阴影纵向偏移")),Color.BLACK);
            }
            // Switches back to plain fill for the final pass; the color falls back as in drawText
            // when a component key is missing.
            textPaint.setStyle(Paint.Style.FILL);
            if (lay.get("字体红色分量")!=null&&lay.get("字体绿色分量")!=null&&lay.get("字体蓝色分量")!=null){
                textPaint.setColor(Color.argb(255,Integer.parseInt(lay.get("字体红色分量")),Integer.parseInt(lay.get("字体绿色分量")),Integer.parseInt(lay.get("字体蓝色分量"))));
            }
            //沿路径绘制文字

            can.drawTextOnPath(texts.get(lay.get("图层名称")), mPath, 0, 0, textPaint);
            Log.i("drawtext", texts.get(lay.get("图层名称")));
        }
    }
}
