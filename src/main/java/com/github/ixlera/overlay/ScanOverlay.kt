/*
 * A transparent view that draws a scan-line bitmap sweeping down its height and a dot marking the
 * latest barcode. An ObjectAnimator drives the sweep fraction from 0 to 1 every five seconds, and
 * each change redraws the view. changeRect stores a highlight rectangle and schedules it to clear
 * after 500 ms, and onDraw paints both layers.
 */
package com.github.ixlera.overlay

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import camera.R
import com.github.ixlera.overlay.ViewUtilsKt.dpToPx
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ScanOverlay constructor(
    context: Context,
    attrs: AttributeSet?
) :
    View(context, attrs) {

    /**
     * Fraction of the view height, from 0 to 1, where the top of the scan line is drawn.
     */
    private var scanProgress =  0f
    private val paint: Paint
    private var animator: ObjectAnimator? = null
    private var scanLineBitmap: Bitmap

    private var highlightRect: RectF? = null
    private var changeRectJob: Job? = null

    private var scanLineVisible = true

    init {
        // 创建Paint并设置抗锯齿
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        val tv = TypedValue()
        context.theme.resolveAttribute(R.attr.colorPrimary, tv, true)
        // The paint colour is the theme's colorPrimary, and both the scan line and the dot use it.
        val colorPrimary = tv.data
        paint.let{
            it.style = Paint.Style.FILL
            it.color = colorPrimary
            it.strokeWidth = dpToPx(3f).toFloat() // 设置画笔的宽度
        }
        scanLineBitmap = BitmapFactory.decodeResource(resources, R.drawable.icon_scan_line)

        getAnimator().start()
    }

    /**
     * Creates the animator on first use and reuses it afterwards: 5000 ms per sweep, repeating
     * forever, on the property named floatYFraction.
     */
    private fun getAnimator(): ObjectAnimator {
        if (animator == null) {
            val animator =
                ObjectAnimator.ofFloat(this, "floatYFraction", 0f, 1f)
            animator.duration = 5000
            animator.repeatCount = ObjectAnimator.INFINITE
            this.animator = animator
        }

        return animator!!
    }

    @Suppress("unused")
    private fun setFloatYFraction(
        fraction: Float
    ) {
        scanProgress = fraction
        invalidate()
    }

    /**
     * RectF equality compares coordinates, so an identical rectangle changes nothing and does not
     * restart the timer. A new non-null rectangle cancels the old clear job and starts a fresh 500
     * ms one, so a box that keeps moving stays shown.
     */
    fun changeRect(rect: RectF?) {
        if (rect != highlightRect) {
            highlightRect = rect
            if (rect != null)
            {
                changeRectJob?.cancel()
                changeRectJob = CoroutineScope(Dispatchers.Main).launch {
                    delay(500)
                    highlightRect = null
                    invalidate()
                }
            }
            invalidate()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Detaching cancels the animator, so a view that is attached again restarts its sweep
        // here.
        if (!getAnimator().isStarted) getAnimator().start()
    }

    override fun onDetachedFromWindow() {
        getAnimator().cancel()
        super.onDetachedFromWindow()
    }

    override fun onDraw(
        canvas: Canvas?
    ) {
        super.onDraw(canvas)
        if (scanLineVisible) {
            // The bitmap is centred horizontally with its top at height × progress, so a 1000 px
            // view at progress 0.5 draws it at y = 500.
            canvas?.drawBitmap(
                scanLineBitmap,
                ((this.width - scanLineBitmap.width)/2f),
                (this.height * scanProgress),
                paint
            )
        }
        highlightRect?.let {
            // The highlight is drawn as a 10 dp dot at the centre of the rectangle, not as its
            // outline.
            canvas?.drawCircle(
                it.left + (it.right - it.left)/2f,
                it.top + (it.bottom - it.top)/2f,
                dpToPx(10f).toFloat(),
                paint
            )
        }
    }
}
