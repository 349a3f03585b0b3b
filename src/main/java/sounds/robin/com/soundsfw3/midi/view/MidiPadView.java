/*
 * Draws one MIDI pad as a square card whose label, color, playback border and circular progress
 * all come from the MidiPadState of a bound PadItem. bind stores the model and then updates, in
 * order, the label text, the card color, the label contrast color, the border and the progress
 * indicator, and finally attaches listeners to the card. The listeners read padModel when an event
 * arrives and animate a scale-and-alpha press effect. They forward clicks and long clicks to the
 * model's Runnable actions, and in GATE trigger mode also press-down and release. The child views
 * are looked up in onFinishInflate, so the view must be inflated from a layout with those ids
 * before bind or any touch.
 */
package sounds.robin.com.soundsfw3.midi.view;

import app.midi.pad.MidiPadConfiguration;
import app.midi.pad.MidiPadState;

import kotlin.text.StringsKt;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import binding.Bindable;
import binding.BindingModel;

import paditem.PadItem;

import sounds.robin.com.soundsfw3.R;
import sounds.robin.com.soundsfw3.model.Sound;

/**
 * Renders a single MIDI pad — label, color, border, progress — based on a PadItem model.
 */
public final class MidiPadView extends FrameLayout implements Bindable {

  /** Width of the border stroke in dp. */
  private static final int BORDER_STROKE_DP = 8;

  private View viewBorder;
  private CardView cardView;
  private TextView tvPadLabel;
  private CircularProgressIndicator progressIndicator;
  /**
   * Holds only the scaleX animator of the current press or release; the scaleY and alpha animators
   * are started and not kept, so a cancel through this field stops only the horizontal scale.
   */
  private ObjectAnimator pressAnimator;
  /**
   * Null until the first bind, and every listener returns early while it is null.
   */
  private PadItem padModel;

  public MidiPadView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public MidiPadView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /* ────────────────────── Press animation ────────────────────── */

  /**
   * Animate the pad down with a scale + alpha press effect.
   * Called by the touch listener on ACTION_DOWN.
   */
  private void pressDown() {
    // Cancels a running scaleX release first so two horizontal animations do not run at once; the
    // press always restarts from scale 1 and shrinks to 0.92 over 80 ms, even if a release was
    // halfway done.
    if (pressAnimator != null) pressAnimator.cancel();
    pressAnimator = ObjectAnimator.ofFloat(cardView, "scaleX", 1f, 0.92f);
    pressAnimator.setDuration(80);
    pressAnimator.start();
    ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(cardView, "scaleY", 1f, 0.92f);
    scaleYAnimator.setDuration(80);
    scaleYAnimator.start();
    // Alpha is set at once rather than animated, and releasePress animates it back from this 0.9.
    cardView.setAlpha(0.9f);
  }

  /**
   * Animate the pad back to its normal scale and alpha.
   * Called by the touch listener on ACTION_UP and ACTION_CANCEL.
   */
  private void releasePress() {
    if (pressAnimator != null) pressAnimator.cancel();
    // Starts from the current scale rather than from 0.92, so a release during an unfinished press
    // grows smoothly from wherever the card is, e.g. from 0.96 back to 1 over 120 ms.
    pressAnimator = ObjectAnimator.ofFloat(
      cardView,
      "scaleX",
      cardView.getScaleX(),
      1f
    );
    pressAnimator.setDuration(120);
    pressAnimator.start();
    ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(
      cardView,
      "scaleY",
      cardView.getScaleY(),
      1f
    );
    scaleYAnimator.setDuration(120);
    scaleYAnimator.start();
    ObjectAnimator alpha = ObjectAnimator.ofFloat(
      cardView,
      "alpha",
      cardView.getAlpha(),
      1f
    );
    alpha.setDuration(120);
    alpha.start();
  }

  private void resetScale() {
    // Snaps to the resting state with no animation, so a detached card is not left shrunk or
    // faded.
    if (pressAnimator != null) pressAnimator.cancel();
    pressAnimator = null;
    cardView.setScaleX(1f);
    cardView.setScaleY(1f);
    cardView.setAlpha(1f);
  }

  /**
   * Create a rounded border drawable that fills clockwise from the top center
   * based on playback progress.
   */
  private Drawable createBorderDrawable(int color, float progress) {
    // Each call returns a new drawable whose progress is fixed at creation; draw never rereads the
    // model, so the outline changes only when bind builds a new drawable.
    return new Drawable() {
      private final Paint paint = new Paint();
      // The dp width converted to pixels serves as both the stroke width and the corner radius of
      // the outline path.
      private final float strokeRadius = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        BORDER_STROKE_DP,
        getContext().getResources().getDisplayMetrics()
      );

      {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeRadius);
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
      }

      @Override
      public void draw(Canvas canvas) {
        Rect bounds = getBounds();

        // Calculate the rectangle path
        float strokeWidth = paint.getStrokeWidth();
        // A stroke is centred on its path, so insetting the rectangle by half the stroke keeps the
        // whole stroke inside the bounds.
        float halfStroke = strokeWidth / 2f;
        RectF strokeRect = new RectF(
          bounds.left + halfStroke,
          bounds.top + halfStroke,
          bounds.right - halfStroke,
          bounds.bottom - halfStroke
        );

        // Create a path for the rectangle with rounded corners
        Path rectPath = new Path();
        // The path starts and ends at this horizontal centre of the top edge so that progress
        // grows clockwise from top centre, and every corner uses arcTo with forceMoveTo false so
        // the outline stays one contour that PathMeasure can walk.
        float topCenterX = strokeRect.centerX();

        // Start from the top center (like a clock)
        rectPath.moveTo(topCenterX, strokeRect.top);

        // Top edge
        rectPath.lineTo(strokeRect.right - strokeRadius, strokeRect.top);

        // Top-right corner
        rectPath.arcTo(
          strokeRect.right - strokeRadius * 2,
          strokeRect.top,
          strokeRect.right,
          strokeRect.top + strokeRadius * 2,
          270,
          90,
          false
        );

        // Right edge
        rectPath.lineTo(strokeRect.right, strokeRect.bottom - strokeRadius);

        // Bottom-right corner
        rectPath.arcTo(
          strokeRect.right - strokeRadius * 2,
          strokeRect.bottom - strokeRadius * 2,
          strokeRect.right,
          strokeRect.bottom,
          0,
          90,
          false
        );

        // Bottom edge
        rectPath.lineTo(strokeRect.left + strokeRadius, strokeRect.bottom);

        // Bottom-left corner
        rectPath.arcTo(
          strokeRect.left,
          strokeRect.bottom - strokeRadius * 2,
          strokeRect.left + strokeRadius * 2,
          strokeRect.bottom,
          90,
          90,
          false
        );

        // Left edge
        rectPath.lineTo(strokeRect.left, strokeRect.top + strokeRadius);

        // Top-left corner
        rectPath.arcTo(
          strokeRect.left,
          strokeRect.top,
          strokeRect.left + strokeRadius * 2,
          strokeRect.top + strokeRadius * 2,
          180,
          90,
          false
        );

        // Back to start
        rectPath.lineTo(topCenterX, strokeRect.top);

        // Calculate the length of the path
        PathMeasure measure = new PathMeasure(rectPath, false);
        float totalLength = measure.getLength();
        // Progress is a fraction of the outline length; on a path about 400 px long, progress 0.25
        // gives 100 px, which runs from top centre past the top-right corner and on down the right
        // edge.
        float progressLength = totalLength * progress;

        Log.d(
          "MidiPadView",
          "Border progress: " +
            (int) (progress * 100) +
            "%, progressLength: " +
            progressLength +
            ", totalLength: " +
            totalLength
        );

        // Create a partial path based on progress
        Path partialPath = new Path();
        if (progressLength > 0 && totalLength > 0) {
          // startWithMoveTo true gives the segment its own moveTo at top centre; at progress 0
          // nothing is drawn at all, so a pad that has just started playing shows no stroke.
          measure.getSegment(0, progressLength, partialPath, true);
        }

        // Draw the progress arc from top, clockwise
        if (progressLength > 0) {
          canvas.drawPath(partialPath, paint);
        }
      }

      @Override
      public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
      }

      @Override
      public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
      }

      @Override
      public int getOpacity() {
        // Reported as translucent because only the stroke is painted and the rest of the bounds
        // stays transparent.
        return PixelFormat.TRANSLUCENT;
      }
    };
  }

  private int contrastColor(int bg) {
    // Weighted luminance in 0..1 picks the text color: pure red (255,0,0) gives 0.299, so 1 −
    // 0.299 = 0.701 > 0.5 and white is used; the grey E0E0E0 gives about 0.878, so black is used.
    double lum =
      (0.299 * Color.red(bg) + 0.587 * Color.green(bg) + 0.114 * Color.blue(bg)) /
      255;
    return (1 - lum) > 0.5 ? Color.WHITE : Color.BLACK;
  }

  private int darkenColor(int color) {
    float[] hsv = new float[3];
    // Value is cut to 40% but floored at 0.2, and saturation is raised 30% but capped at 1: value
    // 1.0 becomes 0.4, value 0.3 would be 0.12 and is raised to 0.2, saturation 0.5 becomes 0.65.
    // The result is always fully opaque.
    android.graphics.Color.colorToHSV(color, hsv);
    // Make the color darker but more saturated
    // 40% brightness, 130% saturation
    hsv[2] = Math.max(hsv[2] * 0.4f, 0.2f);
    hsv[1] = Math.min(hsv[1] * 1.3f, 1.0f);
    return android.graphics.Color.HSVToColor(255, hsv);
  }

  /**
   * Bind touch and click listeners using the model's action tasks.
   * Delegates to onPadClick/onPadLongClick/onPadTouch.
   */
  private void bindListeners() {
    // Listeners are replaced on every bind; because they read pad.padModel when the event arrives,
    // they always act on the most recently bound model.
    final MidiPadView pad = this;
    cardView.setOnClickListener(v -> MidiPadView.onPadClick(pad, v));
    cardView.setOnLongClickListener(v -> MidiPadView.onPadLongClick(pad, v));
    cardView.setOnTouchListener((v, event) ->
      MidiPadView.onPadTouch(pad, v, event)
    );
  }

  private static void onPadClick(final MidiPadView pad, View v) {
    final PadItem item = pad.padModel;
    // Ignores clicks before the first bind; otherwise it runs the click action in every trigger
    // mode, GATE included.
    if (item == null) return;

    final MidiPadState state = item.getState();
    Log.d(
      "MidiPadView",
      "Pad clicked: " + state.getPadId() + ", hasSound: " + state.hasSound()
    );
    item.getClickAction().run();
  }

  private static boolean onPadLongClick(final MidiPadView pad, View v) {
    final PadItem item = pad.padModel;
    if (item == null) return false;

    Log.d("MidiPadView", "Pad long-clicked: " + item.getState().getPadId());
    item.getLongClickAction().run();
    // Returning true consumes the long press, so no click is delivered after it.
    return true;
  }

  /**
   * Animates the press and release; in GATE mode also forwards
   * press-down and release to the model's actions.
   */
  private static boolean onPadTouch(
    final MidiPadView pad,
    View v,
    MotionEvent event
  ) {
    final PadItem item = pad.padModel;
    if (item == null) return false;

    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // Press visual
        pad.pressDown();
        
        // In GATE mode the press-down and release actions run in addition to the click action,
        // since the click listener can still fire after ACTION_UP; other modes only animate here.
        if (item.getState().getConfiguration().getTriggerMode() == MidiPadConfiguration.TriggerMode.GATE) {
          item.getPressDownAction().run();
        }
        break;
      case MotionEvent.ACTION_UP:
      // ACTION_CANCEL is handled like ACTION_UP, so a gesture taken over by a parent still shrinks
      // back and, in GATE mode, still runs the release action.
      case MotionEvent.ACTION_CANCEL:
        pad.releasePress();
        
        if (item.getState().getConfiguration().getTriggerMode() == MidiPadConfiguration.TriggerMode.GATE) {
          item.getReleaseAction().run();
        }
        break;
    }
    // Return false so the click listeners still fire
    return false;
  }

  /* ────────────────────── Model application ────────────────────── */

  private int applyCardColor(final MidiPadState state) {
    // Pads without a sound ignore the configured color and show a fixed light grey; the returned
    // color feeds updateLabelColor so the label contrasts with the color actually shown.
    final int padColor =
      state.hasSound() ? state.getConfiguration().getPadColor() : Color.parseColor("#E0E0E0");
    cardView.setCardBackgroundColor(padColor);
    return padColor;
  }

  /**
   * Update the visibility of the border based on playback state.
   */
  private void updateBorderVisibility(final MidiPadState state) {
    Log.d(
      "MidiPadView",
      "updateBorderVisibility: padId=" +
        state.getPadId() +
        ", isPlaying=" +
        state.isPlaying() +
        ", progress=" +
        state.getPlaybackProgress()
    );

    // Show the border only if the pad is playing
    if (state.isPlaying()) {
      Log.d("MidiPadView", "Showing border for pad " + state.getPadId());
      viewBorder.setVisibility(View.VISIBLE);

      // Darken the pad color
      int padColor = state.getConfiguration().getPadColor();
      // The border uses a darkened version of the configured pad color so the outline stands apart
      // from the card fill of the same hue.
      int darkenedColor = darkenColor(padColor);

      // Create and set the border drawable
      Drawable borderDrawable = createBorderDrawable(
        darkenedColor,
        state.getPlaybackProgress()
      );
      Log.d(
        "MidiPadView",
        "Setting circular border progress to " +
          (int) (state.getPlaybackProgress() * 100) +
          "% for pad " +
          state.getPadId()
      );

      viewBorder.setBackground(borderDrawable);
    } else {
      Log.d("MidiPadView", "Hiding border for pad " + state.getPadId());
      viewBorder.setVisibility(View.GONE);
      // Clearing the background drops the old drawable, so an outdated progress outline cannot
      // reappear when the border is shown again.
      viewBorder.setBackground(null);
    }
  }

  private void updateLabel(final MidiPadState state) {
    final String label = state.getConfiguration().getPadLabel();
    final Sound sound = state.getSound();
    // The sound name is used only when the label is null, not when it is blank: a label "" with
    // sound "Kick" yields text "", so the label is hidden.
    final String fallback = (label == null && sound != null)
      ? sound.getName()
      : null;
    final String text = (label != null) ? label : fallback;
    if (text != null && !StringsKt.isBlank(text)) {
      tvPadLabel.setText(text);
      tvPadLabel.setVisibility(View.VISIBLE);
    } else {
      tvPadLabel.setVisibility(View.GONE);
    }
  }

  /**
   * Refresh the pad's visual state. Called from bind.
   */
  private void refresh() {
    // Only the progress indicator and the view's own alpha are updated here; bind has already
    // applied label, color and border.
    if (padModel == null) return;
    final MidiPadState state = padModel.getState();
    if (state == null) return;

    updateProgressIndicator(state);
    setAlpha(1.0f);
  }

  private void updateProgressIndicator(final MidiPadState state) {
    if (state.isPlaying()) {
      Log.d("MidiPadView", "Pad " + state.getPadId() + " is playing with progress: " + state.getPlaybackProgress());

      // Show the progress indicator only if it wasn't already visible
      boolean wasVisible = progressIndicator.getVisibility() == VISIBLE;

      // The fade-in runs only on the change from hidden to visible; later binds while playing
      // update only color and progress, so repeated updates do not restart the fade.
      if (!wasVisible) {
        Log.d("MidiPadView", "Showing progress indicator for pad " + state.getPadId());

        // Cancel any ongoing animation on the indicator
        progressIndicator.animate().cancel();

        // Make the indicator visible but transparent
        progressIndicator.setVisibility(VISIBLE);
        progressIndicator.setAlpha(0f);

        // Fade in the indicator
        progressIndicator
          .animate()
          .alpha(1f)
          .setDuration(200)
          .start();
      }

            // Ensure the progress indicator uses the correct color for the pad
      int padColor = state.getConfiguration().getPadColor();
      progressIndicator.setIndicatorColor(padColor);
      
      // Set track color - a roughly one-third opaque version of the indicator color
      int trackColor = Color.argb(85, Color.red(padColor), Color.green(padColor), Color.blue(padColor));
      progressIndicator.setTrackColor(trackColor);

      // The cast truncates, so 0.999 shows 99 and only a progress of exactly 1.0 reaches 100.
      int progress = (int) (state.getPlaybackProgress() * 100);
      Log.d("MidiPadView", "Setting progress indicator to " + progress + "% for pad " + state.getPadId());

      // Set progress value
      progressIndicator.setProgress(progress);

            // Raise the card while playing
      cardView.setCardElevation(8f);
    } else {
      Log.d("MidiPadView", "Immediately hiding progress indicator for pad " + state.getPadId());

      // Cancel any ongoing animation
      progressIndicator.animate().cancel();

      // Hide immediately
      progressIndicator.setVisibility(GONE);
      progressIndicator.setProgress(0);
      progressIndicator.setAlpha(1f); // Reset alpha for next time

            // Reset elevation
      cardView.setCardElevation(4f);
    }
  }

  /* ────────────────────── Bindable ────────────────────── */

  @Override
  public void bind(final BindingModel model, int pos) {
    // Throws ClassCastException for any BindingModel that is not a PadItem.
    bind((PadItem) model, pos);
  }

  /**
   * Bind with a PadItem model that carries all behavior tasks and state.
   */
  public void bind(PadItem model, int pos) {
    this.padModel = model;
    // model must be non-null: getState is called before any null check, unlike in the listener
    // paths.
    final MidiPadState state = model.getState();

    updateLabel(state);

    // Apply card color first so updateLabelColor can use it for correct contrast
    final int bgColor = applyCardColor(state);
    updateLabelColor(bgColor, state);

    updateBorderVisibility(state);
    refresh();

    bindListeners();
  }

  /**
   * Custom labels keep full opacity; other labels use alpha 137 of 255, about 54%, so black text
   * on the light grey default pad shows as a translucent grey.
   */
  private void updateLabelColor(final int bgColor, final MidiPadState state) {
    // Set the label color based on the background color
    // Always use white or black for maximum contrast
    final int textColor = contrastColor(bgColor);

    // For text colors, ensure maximum contrast
    if (state.hasPadLabel()) {
      // For pads with custom names, use full opacity
      tvPadLabel.setTextColor(textColor);
    } else {
      // For pads without custom names, use reduced opacity
      tvPadLabel.setTextColor(
        Color.argb(
          137,
          Color.red(textColor),
          Color.green(textColor),
          Color.blue(textColor)
        )
      );
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    // Without the reset, a view detached in mid-press would keep its 0.92 scale and 0.9 alpha when
    // attached again.
    super.onDetachedFromWindow();
    // Ensure view returns to normal state when detached from window
    resetScale();
  }

  /**
   * After inflation, grab references to all inflated child views.
   */
  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // Later methods dereference these four fields without null checks, so the layout must contain
    // all four ids before bind or any touch event.
    cardView = findViewById(R.id.cardContainer);
    tvPadLabel = findViewById(R.id.tvPadLabel);
    progressIndicator = findViewById(R.id.progressIndicator);
    viewBorder = findViewById(R.id.viewBorder);
  }

  /**
   * Keep the pad square by measuring the height with the width spec.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The incoming height spec is ignored: a 120 px wide column yields a 120 px tall pad.
    super.onMeasure(widthMeasureSpec, widthMeasureSpec);
  }
}
