/*
 * Custom view that draws a sample geometry canvas in the current app-wide paint settings so style
 * choices can be previewed. onDraw picks the origin from originMode and draws a grid chosen by
 * styleMode. It then draws axes, ticks, an overlay and optional guide lines. Finally it draws two
 * samples each of rectangle label, text box, secondary marker, primary marker and circle label,
 * one unselected and one selected. Every static helper reads AppState.settings on each call and
 * builds a fresh paint. Each one draws the selection outline first, then the fill, then the stroke
 * or text, so later layers cover earlier ones.
 */
package com.briravo.easygeom.component.geometry;

import a0.PaintFactory;
import a0.NavigationUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import m.AppState;
import m.PaintSettingsValues;

public final class ThemePreviewer extends View {

    // 画布与坐标系工具对象
    public final NavigationUtils drawer = new NavigationUtils(26);

    // 预览控件构造函数
    public ThemePreviewer(final Context context, final AttributeSet attrs) {
        // The two-argument constructor lets the view be inflated from XML.
        super(context, attrs);
    }

    // 辅助：绘制圆形标签（文字沿圆周绘制）
    public static void drawCircleLabel(
            final Canvas canvas,
            final String text,
            final float centerX,
            final float centerY,
            final float radius,
            final boolean isSelected
    ) {
        final PaintSettingsValues settings = AppState.settings;
        final int backgroundColor = settings.backgroundColor();
        final int borderColor = settings.borderColor();
        final int strokeUnit = settings.strokeUnit;

        final int fillColor = settings.fillColor();
        final int strokeColor = settings.strokeColor();
        final int strokeWidth = settings.strokeWidth;

        final int textColor = settings.textColor();
        final int textSize = settings.labelTextSize;

        // 文字相关
        final int textPathRightMargin = (int) (radius * Math.PI);

        //原点标签垂直偏移
        final int moveLabelYmm = -3;
        // drawTextOnPath treats a negative vertical offset as above the path. With strokeUnit 2,
        // the text is lifted by 6 px.
        final int textPathBottomMargin = moveLabelYmm * strokeUnit;

        // 构建画笔
        final Paint finalPaint = PaintFactory.create(true);
        finalPaint.setStyle(Paint.Style.STROKE);
        if (isSelected) {
            finalPaint.setColor(borderColor);
            finalPaint.setStrokeWidth(strokeUnit * 3 + strokeWidth);
            canvas.drawCircle(centerX, centerY, radius, finalPaint);
            finalPaint.setColor(backgroundColor);
            finalPaint.setStrokeWidth(strokeUnit + strokeWidth);
            canvas.drawCircle(centerX, centerY, radius, finalPaint);
        }
        finalPaint.setStyle(Paint.Style.FILL);
        finalPaint.setColor(fillColor);
        canvas.drawCircle(centerX, centerY, radius, finalPaint);
        finalPaint.setStyle(Paint.Style.STROKE);
        finalPaint.setColor(strokeColor);
        finalPaint.setStrokeWidth(strokeWidth);
        canvas.drawCircle(centerX, centerY, radius, finalPaint);
        // An empty string draws only the circle and skips building the text path.
        if (!text.isEmpty()) {
            finalPaint.setStyle(Paint.Style.FILL);
            finalPaint.setColor(textColor);
            finalPaint.setTextSize(textSize);
            // 圆周路径
            final Path textCirclePath = new Path();
            textCirclePath.addCircle(centerX, centerY, radius, Path.Direction.CW);
            canvas.drawTextOnPath(
                    text,
                    textCirclePath,
                    textPathRightMargin,
                    textPathBottomMargin,
                    finalPaint
            );
        }
    }

    // 辅助：绘制矩形标签（带描边）
    public static void drawRectLabel(
            final Canvas canvas,
            final String text,
            final float leftTopX,
            final float leftTopY,
            final boolean isSelected
    ) {
        final PaintSettingsValues settings = AppState.settings;
        final int backgroundColor = settings.backgroundColor();
        final int borderColor = settings.borderColor();
        final int strokeUnit = settings.strokeUnit;
        final int borderWidth = strokeUnit * 2;

        final int textColor = settings.textColor();
        final int textSize = settings.rectTextSize;

        // 文字四周的内边距
        final int gap = 3 * 2;

        // 矩形画笔
        final Paint finalPaint = PaintFactory.create(true);
        finalPaint.setTextSize(textSize);
        final Paint.FontMetrics fm = finalPaint.getFontMetrics();

        // 定义矩形路径
        final Path rectPath = new Path();
        final float textWidth = finalPaint.measureText(text);
        final float right = leftTopX + textWidth + 2.f * gap;
        final float bottom = leftTopY + (fm.bottom - fm.top) + 2.f * gap;
        rectPath.addRect(
                leftTopX,
                leftTopY,
                right,
                bottom,
                Path.Direction.CW
        );
        // 描边
        if (isSelected) {
            // The stroke is centered on the edge and drawn before the fill. The fill then covers
            // its inner half, leaving strokeUnit of border visible outside the box.
            finalPaint.setStyle(Paint.Style.STROKE);
            finalPaint.setColor(borderColor);
            finalPaint.setStrokeWidth(borderWidth);
            canvas.drawPath(rectPath, finalPaint);
        }
        // 填充
        finalPaint.setStyle(Paint.Style.FILL);
        finalPaint.setColor(backgroundColor);
        canvas.drawPath(rectPath, finalPaint);
        // 绘制文字
        final float textX = gap + leftTopX;
        // fm.top is negative, so subtracting it places the baseline where the tallest glyph top
        // sits exactly gap pixels below the box's top edge.
        final float textY = gap + leftTopY - fm.top;
        finalPaint.setColor(textColor);
        canvas.drawText(text, textX, textY, finalPaint);
    }

    // 辅助：绘制“主点（primary point）”圆点 + 文字
    public static void drawPrimaryMarker(
            final Canvas canvas,
            final String text,
            final float centerX,
            final float centerY,
            final boolean isSelected
    ) {
        final PaintSettingsValues settings = AppState.settings;
        final int backgroundColor = settings.backgroundColor();
        final int borderColor = settings.borderColor();
        final int strokeUnit = settings.strokeUnit;

        //主点常规样式属性
        int fillColor = settings.darkMode ?
                settings.primaryDarkColor : settings.primaryLightColor;
        final int markerRadius = settings.markerRadius;

        final int textColor = settings.textColor();
        final int textSize = settings.labelTextSize;

        // 创建画笔
        final Paint finalPaint = PaintFactory.create(true);
        finalPaint.setStyle(Paint.Style.FILL);

        if (isSelected) {
            finalPaint.setColor(borderColor);
            canvas.drawCircle(
                    centerX,
                    centerY,
                    1.5f * strokeUnit + markerRadius,
                    finalPaint
            );
            finalPaint.setColor(backgroundColor);
            canvas.drawCircle(
                    centerX,
                    centerY,
                    0.5f * strokeUnit + markerRadius,
                    finalPaint
            );
        }

        finalPaint.setColor(fillColor);
        canvas.drawCircle(
                centerX,
                centerY,
                markerRadius,
                finalPaint
        );

        // 绘制主点右侧文字
        if (!text.isEmpty()) {
            finalPaint.setColor(textColor);
            finalPaint.setTextSize(textSize);

            final float offsetRatio = 2.0f;
            // Text starts two radii right of the center, one radius clear of the marker's edge.
            // Subtracting fm.top puts the top of the glyphs on the center line, so the text hangs
            // below and to the right.
            final float textCenterX = (offsetRatio * markerRadius) + centerX;
            final float fm_top = finalPaint.getFontMetrics().top;
            final float textCenterY = centerY - fm_top;

            canvas.drawText(text, textCenterX, textCenterY, finalPaint);
        }
    }

    // 辅助：绘制“副点（secondary point）”圆点 + 文字
    public static void drawSecondaryMarker(
            final Canvas canvas,
            final String text,
            final float centerX,
            final float centerY,
            final boolean isSelected
    ) {
        final PaintSettingsValues settings = AppState.settings;
        final int backgroundColor = settings.backgroundColor();
        final int borderColor = settings.borderColor();
        final int strokeUnit = settings.strokeUnit;
        //副点常规样式属性
        int fillColor = settings.darkMode ?
                settings.secondaryDarkColor : settings.secondaryLightColor;
        final int markerRadius = settings.markerRadius;

        final int textColor = settings.textColor();
        final int textSize = settings.labelTextSize;

        // 创建画笔
        final Paint finalPaint = PaintFactory.create(true);
        finalPaint.setStyle(Paint.Style.FILL);

        if (isSelected) {
            finalPaint.setColor(borderColor);
            canvas.drawCircle(
                    centerX,
                    centerY,
                    1.5f * strokeUnit + markerRadius,
                    finalPaint
            );
            finalPaint.setColor(backgroundColor);
            canvas.drawCircle(
                    centerX,
                    centerY,
                    0.5f * strokeUnit + markerRadius,
                    finalPaint
            );
        }

        finalPaint.setColor(fillColor);
        canvas.drawCircle(
                centerX,
                centerY,
                markerRadius,
                finalPaint
        );

        // 绘制副点右侧文字
        if (!text.isEmpty()) {
            finalPaint.setColor(textColor);
            finalPaint.setTextSize(textSize);

            final float offsetRatio = 2.0f;
            // Same placement as the primary marker: one radius clear of the edge, with the top of
            // the glyphs on the center line.
            final float textCenterX = (offsetRatio * markerRadius) + centerX;
            final float fm_top = finalPaint.getFontMetrics().top;
            final float textCenterY = centerY - fm_top;

            canvas.drawText(text, textCenterX, textCenterY, finalPaint);
        }
    }

    // 辅助：绘制文本框（带描边）
    public static void drawTextBox(
            final Canvas canvas,
            final String text,
            final float leftTopX,
            final float leftTopY,
            final boolean isSelected
    ) {
        final PaintSettingsValues settings = AppState.settings;
        final int backgroundColor = settings.backgroundColor();
        final int borderColor = settings.borderColor();
        final int strokeUnit = settings.strokeUnit;
        final int borderWidth = strokeUnit * 2;

        final int textColor = settings.textColor();
        final int textSize = settings.textBoxTextSize;

        final int gap = 0;

        // 矩形画笔
        final Paint finalPaint = PaintFactory.create(true);
        finalPaint.setTextSize(textSize);
        final Paint.FontMetrics fm = finalPaint.getFontMetrics();

        // 定义矩形路径
        final Path borderPath = new Path();
        final float textWidth = finalPaint.measureText(text);
        final float right = leftTopX + textWidth + gap;
        final float bottom = leftTopY + (fm.bottom - fm.top) + gap;
        borderPath.addRect(
                leftTopX,
                leftTopY,
                right,
                bottom,
                Path.Direction.CW
        );
        // 描边
        if (isSelected) {
            finalPaint.setStyle(Paint.Style.STROKE);
            finalPaint.setColor(borderColor);
            finalPaint.setStrokeWidth(borderWidth);
            canvas.drawPath(borderPath, finalPaint);
        }
        // 填充
        finalPaint.setStyle(Paint.Style.FILL);
        finalPaint.setColor(backgroundColor);
        canvas.drawPath(borderPath, finalPaint);
        // 绘制文字
        final float textX = gap + leftTopX;
        // With no gap, the baseline sits −fm.top below the top edge, so the glyph tops touch the
        // box edge.
        final float textY = gap + leftTopY - fm.top;
        finalPaint.setColor(textColor);
        canvas.drawText(text, textX, textY, finalPaint);
    }

    // 主绘制逻辑：onDraw 中完成所有绘制
    @Override
    public final void onDraw(@NonNull final Canvas canvas) {
        // 样式相关
        final PaintSettingsValues settings = AppState.settings;
        // Samples are redrawn from the settings on every pass, so a change shows on the next
        // invalidate.
        final int originMode = settings.originMode;
        final int styleMode = settings.styleMode;

        // 尺寸/半径
        final int width = this.getWidth();
        final int height = this.getHeight();
        // Used only for the circle labels' radius, so both circles fit the shorter side.
        final int min_WH = Math.min(width, height);

        // 原点：1 为左上角，2 为左下角，其余为中心
        final int originX;
        final int originY;
        // Origin examples for a 1080 × 1920 view: mode 1 gives (0, 0), mode 2 gives (0, 1920), and
        // any other value gives (540, 960).
        if (originMode == 1) {
            originX = 0;
            originY = 0;
        } else if (originMode == 2) {
            originX = 0;
            originY = height;
        } else {
            originX = width / 2;
            originY = height / 2;
        }

        // 绘制网格
        switch (styleMode) {
            case 0: {
                NavigationUtils.drawHollowLineGrid(
                        canvas,
                        width,
                        height,
                        originX,
                        originY,
                        100,
                        true,
                        true
                );
                break;
            }
            case 1: {
                NavigationUtils.drawDottedLineGrid(
                        canvas,
                        width,
                        height,
                        originX,
                        originY,
                        100
                );
                break;
            }
            case 2: {
                NavigationUtils.drawPointGrid(
                        canvas,
                        width,
                        height,
                        originX,
                        originY,
                        100
                );
                break;
            }
        }

        //原点
        NavigationUtils.drawAxes(
                canvas,
                width,
                height,
                originX,
                originY,
                true,
                true,
                false,
                false
        );

        // 绘制刻度
        NavigationUtils.drawTicks(
                canvas,
                width,
                height,
                originX,
                originY,
                50,
                true,
                true
        );

        // 绘制覆盖层
        NavigationUtils.drawOverlay(
                canvas,
                width,
                height,
                originX,
                originY,
                100,
                Color.WHITE,
                100,
                true,
                true
        );

        // 辅助线（若开启）
        if (settings.showGuides) {
            // Guide positions are fixed fractions of the view. For 1080 × 1920, the vertical line
            // is at x 972 and the horizontal line at y 384.
            final float gx = width * 0.9f;
            final float gy = height * 0.2f;
            final int lineColor = settings.lineColor();

            // 画笔
            final Paint finalPaint = new Paint();
            finalPaint.setStyle(Paint.Style.STROKE);
            finalPaint.setColor(lineColor);
            finalPaint.setStrokeWidth(2);

            // Lines span the canvas clip bounds rather than the view size, so they reach every
            // edge of the area being drawn.
            final Rect destDrawingRect = canvas.getClipBounds();
            final float left = destDrawingRect.left;
            final float top = destDrawingRect.top;
            final float right = destDrawingRect.right;
            final float bottom = destDrawingRect.bottom;

            // 辅助线：绘制水平线与垂直线
            canvas.drawLine(left, gy, right, gy, finalPaint);
            canvas.drawLine(gx, top, gx, bottom, finalPaint);
        }

        // 示例标签 / 标记（不同位置，演示 selected 与 未选中时的绘制样式）
        // “参数1”方框与文字
        drawRectLabel(
                canvas,
                "Param1",
                width * 0.05f,
                height * 0.05f,
                false
        );
        drawRectLabel(
                canvas,
                "Param2",
                width * 0.25f,
                height * 0.05f,
                true
        );

        // 文本框
        drawTextBox(
                canvas,
                "Text1",
                width * 0.05f,
                height * 0.25f,
                false
        );
        drawTextBox(
                canvas,
                "Text2",
                width * 0.25f,
                height * 0.25f,
                true
        );

        // 副点
        drawSecondaryMarker(
                canvas,
                "A",
                width * 0.7f,
                height * 0.1f,
                false
        );
        drawSecondaryMarker(
                canvas,
                "B",
                width * 0.8f,
                height * 0.1f,
                true
        );

        // 主点
        drawPrimaryMarker(
                canvas,
                "C",
                width * 0.7f,
                height * 0.3f,
                false
        );
        drawPrimaryMarker(
                canvas,
                "D",
                width * 0.8f,
                height * 0.3f,
                true
        );

        // 圆标签
        drawCircleLabel(
                canvas,
                "Circle1",
                width * 0.25f,
                height * 0.75f,
                min_WH * 0.2f,
                false
        );
        drawCircleLabel(
                canvas,
                "Circle2",
                width * 0.75f,
                height * 0.75f,
                min_WH * 0.2f,
                true
        );
    }
}
