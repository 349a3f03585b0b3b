/*
 * Shows a horizontal strip of amplitude bars with a movable left and right range handle and a play
 * handle, and keeps them in step with a shared CreateSoundViewModel. setAmplitudes turns raw
 * values into AmplitudeItem bars, hands them to both the timeline and the adapter, and dims bars
 * outside the stored range. Touch handlers clamp the handles, turn each handle's centre
 * x into a 0..1 progress fraction, and write start, end and seek values back to the model.
 * Collectors that run while the view is attached show, hide and reposition the handles from the
 * model's flows. The layout manager and adapter are attached only after the first non-empty layout
 * pass.
 */
package sounds.robin.com.soundsfw3.create

import adapter.PadAdapter
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.locks.ReentrantLock
import models.AmplitudeItem
import sounds.robin.com.soundsfw3.R
import sounds.robin.com.soundsfw3.create.CreateFlowStateMachine.State
import sounds.robin.com.soundsfw3.utils.ViewUtils

class SoundProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    private val tag: String = "SoundProgressView"
    private val backgroundScope = CoroutineScope(Dispatchers.IO)
    private val mainScope: CoroutineScope = CoroutineScope(Dispatchers.Main)

    /**
     * Every flow collected here and every range, range index and seek update goes through this one
     * object.
     */
    private val recorder = CreateSoundViewModel.getInstance(context.applicationContext)
    /**
     * Each lazy view is looked up on first access, which must come after inflation; setupListeners
     * in onFinishInflate is the first to touch them.
     */
    private val timeline by lazy {
        findViewById<SoundProgressTimelineView>(R.id.timeline)
    }
    private val list by lazy {
        findViewById<RecyclerView>(R.id.list)
    }
    private val handleLeft by lazy {
        findViewById<View>(R.id.handle_start)
    }
    private val handleRight by lazy {
        findViewById<View>(R.id.handle_end)
    }
    private val handlePlay by lazy {
        findViewById<View>(R.id.handle_play)
    }
    /**
     * Recomputed on every read by projecting from one bound holder's x across the positions left
     * of adapter.itemCount by itemWidth; it is 0 when no holder is bound there.
     */
    private val maxXForRightHandle: Float
        get() {
            val viewHolder = list.findViewHolderForAdapterPosition(layoutManager.findFirstVisibleItemPosition()) ?: return 0f
            val itemXLocation = viewHolder.itemView.x
            val positionDiff = adapter.itemCount - viewHolder.adapterPosition
            Log.d(tag, "Max right calc positionDiff [$positionDiff]")
            return itemXLocation + itemWidth * positionDiff
        }
    /**
     * Mirrors the right bound, stepping back from the holder's x by itemWidth per position, so
     * with itemWidth 20, x 300 and adapter position 15 it gives 0.
     */
    private val minXForLeftHandle: Float
        get() {
            val viewHolder = list.findViewHolderForAdapterPosition(layoutManager.findFirstVisibleItemPosition()) ?: return 0f
            val itemXLocation = viewHolder.itemView.x
            val positionDiff = viewHolder.adapterPosition
            return itemXLocation - itemWidth * positionDiff
        }
    private val lock = ReentrantLock()

    /**
     * Stays 0 until the STOPPED handler measures an item, so until then both handle bounds
     * collapse to the bound holder's x.
     */
    private var itemWidth = 0

    /**
     * Starts with an empty list; setAmplitudes replaces its items.
     */
    private val adapter: PadAdapter = PadAdapter(context, mapOf(AmplitudeItem::class.java to R.layout.item_amplitude), ArrayList())
    private val layoutManager: LinearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

    private fun hideHandles() {
        handleLeft.visibility = GONE
        handleRight.visibility = GONE
    }

    private fun showHandles() {
        handleLeft.visibility = VISIBLE
        handleRight.visibility = VISIBLE
    }

    /**
     * Runs on every global layout pass until this view has a non-zero width and height, then
     * removes itself so that the layout manager, adapter and AdapterChangeObserver are attached
     * exactly once.
     */
    private inner class LayoutReadyListener(private val view: View, private val progressView: SoundProgressView) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            if (view.measuredWidth > 0 && view.measuredHeight > 0) {
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                progressView.list.layoutManager = progressView.layoutManager
                progressView.list.adapter = progressView.adapter
                progressView.adapter.registerAdapterDataObserver(AdapterChangeObserver(progressView))
            }
        }
    }

    /**
     * Each time its onItemRangeInserted callback runs, moves the timeline to the list's current scroll offsets so
     * that the timeline stays aligned with the replaced bars.
     */
    private inner class AdapterChangeObserver(private val progressView: SoundProgressView) : RecyclerView.AdapterDataObserver() {
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            super.onItemRangeInserted(positionStart, itemCount)
            // update the timeline when the contents of the list change
            progressView.timeline.offsetTo(progressView.list.getScrollX(), progressView.list.getScrollY())
        }
    }

    /**
     * All four flows are collected on the main scope, so every handle change below happens on the
     * main thread.
     */
    private fun setupCollectors() {
        recorder.takeReadyFlow
            .onEach {
                if (it) {
                    showHandles()
                } else {
                    hideHandles()
                }
            }
            .launchIn(mainScope)
        recorder.recordingStateHolder.state
            .onEach {
                // Only STOPPED reacts; the other states leave the handles where they are.
                when (it) {
                    State.IDLE -> {
                    }
                    State.RECORDING -> {
                    }
                    State.PLAYING -> {
                    }
                    State.PAUSED -> {
                    }
                    State.STOPPED -> {
                        // reset handle positions
                        list.post {
                            val item = list.findViewHolderForAdapterPosition(layoutManager.findFirstVisibleItemPosition())
                            // itemWidth feeds both handle bounds; it falls back to 0 when no holder
                            // is bound there.
                            itemWidth = item?.itemView?.measuredWidth ?: 0
                            // Subtracting half the handle's width centres the handle on the bound.
                            // The halving is integer division, so a 15 px handle is shifted by 7.
                            handleLeft.x = minXForLeftHandle - handleLeft.getMeasuredWidth() / 2
                            handleRight.x = maxXForRightHandle - handleRight.getMeasuredWidth() / 2

                            // reset play handle to start position
                            handlePlay.x = handleLeft.x + handleLeft.getMeasuredWidth() / 2 - handlePlay.getMeasuredWidth() / 2
                        }
                    }
                }
            }.launchIn(mainScope)

        recorder.playingActiveFlow
            .onEach { isPlaying ->
                if (isPlaying) {
                    handlePlay.visibility = VISIBLE
                } else {
                    handlePlay.visibility = GONE
                }
            }.launchIn(mainScope)

        // Each emitted fraction repositions the play handle through setPlayProgress.
        recorder.playbackProgressFlow
            .onEach { progress ->
                setPlayProgress(progress)
            }.launchIn(mainScope)
    }

    /**
     * update all the amplitude bars, so the ones between the handle positions are the right color
     *
     * @param target the view being targeted, the left handle or the right handle
     * @param xCoordinate the X coordinate
     */
    private fun updateHandleSelection(target: View, xCoordinate: Float) {
        // When no bar lies under the point, the stored range index is left unchanged, but the
        // colours below are still refreshed.
        val barIndex = findPositionAt(target, xCoordinate)
        if (barIndex != null) {
            recorder.setRangeIndex(target == handleLeft, barIndex)
        }

        // update colors, dimming the items outside the handles
        var index = 0
        adapter.items.forEach {
            // With rangeStartIndex 3 and rangeEndIndex 7, bars 0 to 2 and 8 onward are dimmed
            // and bars 3 to 7 stay bright.
            val shouldDim = index < recorder.rangeStartIndex || index > recorder.rangeEndIndex
            (it as AmplitudeItem).setDimmed(shouldDim)
            index++
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Seeks to the fraction under the handle's centre; a 10 px handle at x 95 is measured at 100.
     */
    private fun reportDragProgress(target: View) {
        val progress = toProgress(target.x + target.measuredWidth / 2f)
        Log.d(tag, "Drag progress [$progress]")
        recorder.seekTo(progress)
    }

    private fun setupListeners() {
        // Read once here and reused by every scroll callback.
        val defaultPadding = getResources().getDimensionPixelSize(R.dimen.padding_normal)
        handleLeft.setOnTouchListener { v, event -> handleRangeTouch(v, event) }
        handleRight.setOnTouchListener { v, event -> handleRangeTouch(v, event) }
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                Log.d(tag, "scrollstate $newState")
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // move the handles along with the scrolled content
                handleLeft.x -= dx.toFloat()
                handleRight.x -= dx.toFloat()
                handlePlay.x -= dx.toFloat()

                timeline.offsetBy(dx, dy)

                // make sure timeline reacts to length right from the beginning
                if (dx == 0 && list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && ViewUtils.isHorizontallyScrollable(list)) {
                    timeline.offsetBy(defaultPadding, 0) // make sure the timeline updates
                }
            }
        })
        handlePlay.setOnTouchListener { v, event -> handlePlayTouch(v, event) }
    }

    private fun setPlayProgress(progress: Double) {
        Log.d(tag, "Setting play handle progress [$progress]")
        // The fraction is scaled to the full content width; with 0.25 and a total of 1000 px,
        // fullProgress is 250.
        val fullProgress = computeTotalWidth() * progress

        val halfHandleWidth = handlePlay.measuredWidth / 2
        // With a left padding of 16 and a 10 px handle, finalX is 16 + 250 - 5 = 261. Subtracting
        // the scroll offset then converts this content position to an on-screen one.
        val finalX = (list.getPaddingLeft() + fullProgress - halfHandleWidth).toFloat()
        handlePlay.x = finalX - list.computeHorizontalScrollOffset()
    }

    /**
     * Calculation of the total width of all items, based on the width of the first child
     */
    private fun computeTotalWidth(): Int {
        // Assumes every bar has the same width. It gives 0 when layoutManager.getChildAt(0) returns null,
        // and toProgress then divides by zero in Double arithmetic, which yields NaN or infinity
        // instead of throwing.
        val firstChild = layoutManager.getChildAt(0)
        val itemWidth = firstChild?.measuredWidth ?: 0
        return itemWidth * adapter.itemCount
    }

    private fun toProgress(x: Float): Double {
        // The virtual x of 107 over a total of 1000 gives a progress of 0.107.
        return toVirtualX(x) / computeTotalWidth().toDouble()
    }

    /**
     * Calculate the width we uses to check for progress through the lifetime of the entire list
     *
     * @param x the given X within the RV
     * @return the virtual x within all the children combined
     */
    private fun toVirtualX(x: Float): Float {
        // Clamping keeps the lookup probe inside the list's bounds even when a handle is dragged
        // past an edge.
        val safeX = x.coerceIn(0f, list.measuredWidth.toFloat() - 1)
        Log.d(tag, "calculateXForVirtualWidth [$safeX] in [${list.getX()} - ${list.measuredWidth}]")

        // The probe is taken at the list's vertical middle, where every bar is expected to be
        // present.
        val centerChild = list.findChildViewUnder(safeX, list.measuredHeight / 2f)
        if (centerChild == null) {
            return x
        }
        val position = layoutManager.getPosition(centerChild)
        val width = centerChild.measuredWidth
        val offset = safeX - centerChild.x
        // A 20 px child at position 5 touched 7 px from its left edge gives 20 * 5 + 7 = 107.
        return width * position + offset
    }

    /**
     * Returns layoutManager.getPosition for the child found after the shifted probe, or null when no child
     * lies under either probe point.
     */
    private fun findPositionAt(target: View, x: Float): Int? {
        val centerChild = list.findChildViewUnder(x, (list.measuredHeight / 2).toFloat()) ?: return null

        // stray a bit here if pressed right in between items, depending on which handle was targeted
        val xCoordinate = if (target == handleLeft) {
            // The left handle looks half a bar to the right and the right handle half a bar to the
            // left. With 20 px bars and x 100, the left handle probes 110 and the right handle
            // probes 90, so each picks the bar inside the range.
            x + centerChild.measuredWidth / 2
        } else {
            x - centerChild.measuredWidth / 2
        }

        val strayChild = list.findChildViewUnder(xCoordinate, (list.measuredHeight / 2).toFloat())
        return if (strayChild != null) {
            layoutManager.getPosition(strayChild)
        } else {
            null
        }
    }

    /**
     * Logic for handling left and right handle move events
     */
    private fun handleRangeTouch(v: View, event: MotionEvent): Boolean {
        // ACTION_DOWN falls through to return true so that move events keep arriving; every other
        // action returns false.
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {}
            MotionEvent.ACTION_MOVE -> try {
                val isLeft = v == handleLeft
                // Subtracting the handle's width from the raw screen x offsets the drag point from
                // the finger.
                val unsafeX = event.rawX - v.measuredWidth
                val x: Float = if (isLeft) {
                    // keep the left handle between the first item and the right handle
                    unsafeX.coerceIn(minXForLeftHandle - handleLeft.getMeasuredWidth() / 2, handleRight.x - handleRight.getMeasuredWidth() / 2)
                } else {
                    // keep the right handle between the left handle and the last item
                    val upperBound = maxXForRightHandle - handleRight.getMeasuredWidth() / 2
                    unsafeX.coerceIn(handleLeft.x + handleLeft.getMeasuredWidth() / 2, upperBound)
                }
                v.x = x
                if (v == handleLeft) {
                    // Progress is measured at the handle's centre, matching how the handles are
                    // placed on their bounds.
                    recorder.setStartProgress(toProgress(handleLeft.x + handleLeft.getMeasuredWidth() / 2f))
                } else {
                    recorder.setEndProgress(toProgress(handleRight.x + handleRight.getMeasuredWidth() / 2f))
                }
                // The range index is updated at the handle's centre, which is the clamped x plus
                // half the handle's width.
                updateHandleSelection(v, x + v.measuredWidth / 2)

                // make sure the play handle keeps between the start and end handle
                val newX = handlePlay.x.coerceIn(
                        handleLeft.x + handleLeft.getMeasuredWidth() / 2 - handlePlay.getMeasuredWidth() / 2,
                        handleRight.x + handleRight.getMeasuredWidth() / 2 - handlePlay.getMeasuredWidth() / 2)
                // The bounds are on-screen positions already, like the play handle's own x.
                handlePlay.x = newX
                reportDragProgress(handlePlay)
            } catch (e: Exception) {
                // Any failure during a move is recorded rather than thrown, and the event is
                // reported as unhandled.
                FirebaseCrashlytics.getInstance().recordException(e)
                return false
            }

            else -> return false
        }
        return true
    }

    private fun handlePlayTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            // Claiming ACTION_DOWN is needed for Android to deliver the following move events to
            // this handle.
            MotionEvent.ACTION_DOWN -> return true
            MotionEvent.ACTION_MOVE -> {
                // startX and endX are the play-handle x values that centre it on the left and the
                // right range handle.
                val startX = handleLeft.x + handleLeft.getMeasuredWidth() / 2 - handlePlay.getMeasuredWidth() / 2
                val endX = handleRight.x + handleRight.getMeasuredWidth() / 2 - handlePlay.getMeasuredWidth() / 2
                val newX = (event.rawX - handlePlay.getMeasuredWidth()).coerceIn(startX, endX)
                handlePlay.x = newX
                reportDragProgress(handlePlay)
            }

            else -> return false
        }
        return true
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Children are drawn first by the superclass.
        super.dispatchDraw(canvas)
        try {
            Paint().apply { color = Color.GREEN }
            Paint().apply { color = Color.RED }
        } catch (ignored: Exception) {
        }
    }

    // The collectors run only while the view is attached, so a detached view is not kept alive
    // by the shared model.
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        setupCollectors()
    }

    override fun onDetachedFromWindow() {
        mainScope.coroutineContext.cancelChildren()
        super.onDetachedFromWindow()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // wait until the layout has been measured before attaching the layout manager and adapter
        getViewTreeObserver().addOnGlobalLayoutListener(LayoutReadyListener(this, this))
        setupListeners()

        // With no item animator, replacing all bars in setAmplitudes is not animated.
        list.setItemAnimator(null)
    }

    /**
     * Each amplitude is a fraction of the list's inner height.
     */
    data class Progress(val amplitudes: List<Float>)

    /**
     * Updates the amplitudes for the view, accepts a list of values representing the score for each
     * bar
     *
     * @param model the amplitudes to show
     */
    fun setAmplitudes(model: Progress, forceDimmed: Boolean) {
        /**
         * The lock serialises concurrent calls, so two item lists are never built and applied at
         * once.
         */
        try {
            // remove and re-add all children
            lock.lock()
            var index = 0
            val items = model.amplitudes.map {
                val shouldDim = index < recorder.rangeStartIndex || index > recorder.rangeEndIndex
                // Bar height is the fraction times the list's inner height; with a height of 200
                // and 10 px padding at top and bottom, 0.5 gives 90. When forceDimmed is true,
                // every bar is created undimmed.
                AmplitudeItem(index++, ((list.measuredHeight - list.paddingTop - list.paddingBottom) * it).toInt(), !forceDimmed && shouldDim)
            }
            // The timeline receives its own copy-on-write list, separate from the list passed to
            // the adapter.
            timeline.setItems(CopyOnWriteArrayList(items))
            adapter.updateItems(items)
            list.scrollToPosition(adapter.itemCount - 1)
        } catch (e: Exception) {
            // Failures are recorded, and the finally block still releases the lock.
            FirebaseCrashlytics.getInstance().recordException(e)
        } finally {
            lock.unlock()
        }
    }
}
