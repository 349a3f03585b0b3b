/*
 * The row of one sound on a board (layout item_sound_tablet). It shows a SoundItem: name, play
 * state and progress, loop switch, play count, vote, source tag and "new" flag. A tap hands the row
 * to the item's onClicked, a long press asks for the sound's info, the more button calls onMoreClicked.
 */
package sounds.robin.com.soundsfw3.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import binding.Bindable;
import binding.BindingModel;

import items.SoundItem;
import listitems.VoteInfo;

import sounds.robin.com.soundsfw3.R;

public class SoundsListitemView extends LinearLayout implements Bindable {
    /**
     * Progress arrives as a fraction and is scaled to this, so 0.375 draws as 375 of 1000.
     */
    private static final int PROGRESS_MAX = 1000;

    private TextView txtSoundName;
    private ImageView imgPlayState;
    private ProgressBar soundProgress;
    private CheckBox btnLoop;
    private TextView txtPlays;
    private View btnThumbsUp;
    private TextView txtTags;
    private View txtIsNew;
    private View btnMore;

    public SoundsListitemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The child views are looked up once after inflation; bindSound needs them, so it can't run
     * before this.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        txtSoundName = findViewById(R.id.txt_sound_name);
        imgPlayState = findViewById(R.id.img_play_state);
        soundProgress = findViewById(R.id.sound_progress);
        btnLoop = findViewById(R.id.btn_loop);
        txtPlays = findViewById(R.id.txt_plays);
        btnThumbsUp = findViewById(R.id.btn_thumbs_up);
        txtTags = findViewById(R.id.txt_tags);
        txtIsNew = findViewById(R.id.txt_is_new);
        btnMore = findViewById(R.id.btn_more);
        // Set here once so every bind uses the same scale.
        soundProgress.setMax(PROGRESS_MAX);
    }

    @Override
    public void bind(BindingModel model, int position) {
        bindSound((SoundItem) model);
    }

    public void bindSound(final SoundItem model) {
        setBackgroundColor(model.getButtonColor());
        txtSoundName.setText(model.getSound().getName());
        imgPlayState.setSelected(model.isPlaying());
        soundProgress.setProgress((int) (model.getProgress() * PROGRESS_MAX));

        // The old listener is removed first so setChecked on a reused row doesn't fire the
        // previous item's onToggle.
        btnLoop.setOnCheckedChangeListener(null);
        btnLoop.setChecked(model.isLooping());
        btnLoop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                model.getOnToggle().invoke(checked);
            }
        });

        Integer count = model.getCount();
        // A null count hides the text and clears it, so a reused row shows no stale number.
        txtPlays.setVisibility(count == null ? GONE : VISIBLE);
        txtPlays.setText(count == null ? "" : getResources().getString(R.string.sound_plays, count));

        // Captured final so the click listener reads the vote info of this bind, not of a later
        // one.
        final VoteInfo voteInfo = model.getVoteInfo();
        btnThumbsUp.setVisibility(voteInfo == null ? GONE : VISIBLE);
        btnThumbsUp.setSelected(voteInfo != null && voteInfo.isVoted());
        btnThumbsUp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (voteInfo != null) {
                    // The current voted state is passed, leaving the item to decide what a tap
                    // means.
                    voteInfo.getOnVote().invoke(voteInfo.isVoted());
                }
            }
        });

        // A null tag hides the label; otherwise the enum constant's name is shown.
        txtTags.setVisibility(model.getTags() == null ? GONE : VISIBLE);
        txtTags.setText(model.getTags() == null ? "" : model.getTags().name());
        txtTags.setActivated(model.getTagsHighlighted());
        txtIsNew.setVisibility(model.isNew() ? VISIBLE : GONE);

        // The row view itself is passed, not the model, so the handler can act on this view, for
        // instance through resetView.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                model.getOnClicked().invoke(SoundsListitemView.this);
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                model.getOnLongClicked().invoke();
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        // Listeners are set again on every bind, so each always calls the current item.
        btnMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                model.getOnMoreClicked().invoke();
            }
        });
    }

    // Puts the row back to idle: not playing, no progress.
    public void resetView() {
        // Loop switch, counts and tags keep what the last bind set.
        imgPlayState.setSelected(false);
        soundProgress.setProgress(0);
    }
}
