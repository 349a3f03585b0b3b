/*
 * The view draws from the bar list set in setItems and an x offset kept in step with the list,
 * either absolute through offsetTo or added up through offsetBy; both ignore y and redraw.
 */
package sounds.robin.com.soundsfw3.create

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import models.AmplitudeItem
import sounds.robin.com.soundsfw3.R
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The time ruler above the waveform: a tick at every full second of bars, moved along with the
 * list's scrolling.
 */
class SoundProgressTimelineView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val barWidth = resources.getDimensionPixelSize(R.dimen.amplitude_bar_width)
    private val paint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.create_timeline_tick)
        strokeWidth = resources.displayMetrics.density
    }
    /**
     * A CopyOnWriteArrayList can be changed while onDraw walks it without a
     * ConcurrentModificationException.
     */
    private var items: List<AmplitudeItem> = CopyOnWriteArrayList()
    private var offsetX = 0

    fun setItems(items: CopyOnWriteArrayList<AmplitudeItem>) {
        this.items = items
        invalidate()
    }

    fun offsetTo(x: Int, y: Int) {
        offsetX = x
        invalidate()
    }

    fun offsetBy(dx: Int, dy: Int) {
        offsetX += dx
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // With TICK_MS 50 this is 20, so ticks fall on bars 0, 20, 40 and so on.
        val barsPerSecond = (1000 / CreateSoundViewModel.TICK_MS).toInt()
        for (index in items.indices step barsPerSecond) {
            // Example: bar width 4 px, padding 8, offset 30, index 20 gives x = 8 + 80 − 30 = 58.
            val x = (paddingLeft + index * barWidth - offsetX).toFloat()
            canvas.drawLine(x, 0f, x, height.toFloat(), paint)
        }
    }
}
