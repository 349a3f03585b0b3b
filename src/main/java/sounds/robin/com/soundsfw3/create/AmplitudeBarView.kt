package sounds.robin.com.soundsfw3.create

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import binding.Bindable
import binding.BindingModel
import models.AmplitudeItem
import sounds.robin.com.soundsfw3.R

/**
 * Row view of one AmplitudeItem: a bar of the item's height, centred, grey when dimmed.
 */
class AmplitudeBarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs), Bindable {

    private val paint = Paint()
    private var item: AmplitudeItem? = null

    override fun bind(model: BindingModel, position: Int) {
        item = model as AmplitudeItem
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bar = item ?: return
        paint.color = ContextCompat.getColor(context, if (bar.isDimmed) R.color.create_bar_dimmed else R.color.create_bar)
        // at least one dp, so a silent bar still shows
        val half = maxOf(bar.height, resources.displayMetrics.density.toInt()) / 2f
        canvas.drawRect(width * 0.2f, height / 2f - half, width * 0.8f, height / 2f + half, paint)
    }
}
