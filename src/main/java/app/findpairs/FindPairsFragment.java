/*
 * Runs a memory-matching round on a 3-by-4 grid built from the CardList passed in the arguments,
 * once the container has been measured. A click flips a hidden card into the two-slot selected
 * array; with both slots filled, a match marks the pair and schedules a short pulse, otherwise a
 * flip back is scheduled after one second. The fields handler, runnabled and block hold that
 * pending action, so a further click can cancel it and apply it at once. Matching every card saves
 * the result and shows a result dialog, quitting earlier asks for confirmation, and both paths end
 * in leaveGame.
 */
package app.findpairs;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.res.R;
import app.anim.ViewSwitchAnimator;
import app.billing.GameStats;
import app.billing.RewardTracker;
import app.core.ClickBinder;
import app.dialog.ConfirmDialog;

import com.norvotix.utils.AppLinkHelper;
import com.norvotix.utils.AppUtils;
import com.norvotix.widgets.textview.TextViewCustom;

import db.AnalyticsEvent;

import java.util.ArrayList;
import org.greenrobot.eventbus.EventBus;

public class FindPairsFragment extends Fragment {

    /**
     * Columns then rows: 3 columns by 4 rows, so setupGrid reads exactly 12 cards from the list.
     */
    public final int[] gridSize = new int[]{3, 4};

    public LayoutInflater inflater;
    public ArrayList cards;
    /**
     * The two cards revealed in the current turn; an empty slot holds a default PairCard whose
     * word id of -1 is what countSelected and selectCard test for.
     */
    public final PairCard[] selected = new PairCard[]{new PairCard(), new PairCard()};

    /**
     * Handler and runnable of the pending delayed action after a second card is revealed; both are
     * null when nothing is pending, and the click handler nulls them when it cancels and runs the
     * action early.
     */
    public Handler handler;
    public Runnable runnabled;
    public PairsGenerator loader;

    /**
     * True while the pending action is for a matched pair, so an early cancel knows to pulse and
     * clear instead of flipping the cards back.
     */
    public boolean block = false;

    public FragmentListenerHolder listenerHolder;
    public View rootView;

    /**
     * Creates the holder lazily, so setCompletionListener works before or after the view exists.
     */
    public FragmentListenerHolder getListenerHolder() {
        if (listenerHolder != null) {
            return listenerHolder;
        }
        listenerHolder = new FragmentListenerHolder();
        return listenerHolder;
    }

    public void setCompletionListener(CompletionListener listener) {
        getListenerHolder().listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.find_pairs_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Nothing is set up without a context; the cast below also requires the host to be a
        // FragmentActivity.
        if (getContext() == null) {
            return;
        }

        AppUtils.setGameMode((FragmentActivity) getContext(), 1);
        rootView = view;
        inflater = LayoutInflater.from(getContext());
        loader = new PairsGenerator(getContext());

        // Without arguments no cards, buttons or grid are set up.
        if (getArguments() != null) {
            CardList cardList = (CardList) getArguments().getSerializable("list");

            if (cardList != null) {
                cards = cardList.getCards();
            }
            EventBus.getDefault().post(new AnalyticsEvent(6));

            View btnBack = view.findViewById(R.id.btnBack);
            View btnWeb = view.findViewById(R.id.lytBtnWebInfo);

            new ClickBinder(btnBack).setClickListener(new ClickBinder.ClickListener() {
                @Override
                public boolean onClick(View clearBtn) {
                    onQuitRequested();
                    return false;
                }
            });

            new ClickBinder(btnWeb).setClickListener(new ClickBinder.ClickListener() {
                @Override
                public boolean onClick(View clearBtn) {
                    new AppLinkHelper(getContext()).openLink(getContext(), 27210308297105L);
                    return false;
                }
            });

            // Defers grid building until the first layout pass, because setupGrid sizes cards from
            // the container's measured width; the listener removes itself so the grid is built
            // only once.
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    setupGrid(view);
                }
            });
        }
    }

    /**
     * Needs cards to hold at least 12 entries. Cards are taken in row-major order: row i, column j
     * uses index i*3+j, so the last card of row 1 is index 5.
     */
    private void setupGrid(View view) {
        if (view == null) {
            return;
        }

        LinearLayout layout = view.findViewById(R.id.lytCardsContainer);
        // Clears any earlier cards so a repeated call does not stack a second grid.
        layout.removeAllViewsInLayout();
        // Square side in pixels: a 900 px wide container gives 900 / 3 = 300 px per card, and the
        // same size is used for the height in addCard.
        int size = layout.getMeasuredWidth() / gridSize[0];

        int count = 0;

        for (int i = 0; i < gridSize[1]; i++) {
            LinearLayout rowLayout = new LinearLayout(getContext());
            layout.addView(rowLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            rowLayout.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

            for (int j = 0; j < gridSize[0]; j++) {
                new StringBuilder("").append(i).append(" ").append(j).append(" ").append(((PairCard) cards.get(count)).getWordId());
                addCard(rowLayout, size, (PairCard) cards.get(count));
                count++;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus in touch mode is needed for the view to receive the back key events handled below.
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Acts only on key release, so one press triggers one quit request, and
                    // returns true so the back press is consumed here.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        onQuitRequested();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Inflates one card view, shows its word text or rendered icon on the face, and starts it at
     * zero scale so it pops in. The tag item_ plus the card position is how pulseSelected and
     * flipBackSelected find the view later, so positions must be unique within the list.
     */
    public final void addCard(LinearLayout layout, int size, PairCard card) {
        if (getContext() == null) {
            return;
        }

        final View cardView = inflater.inflate(R.layout.stamp_card_layout, null);
        layout.addView(cardView, size, size);
        cardView.setTag("item_" + card.getPosition());
        cardView.setScaleX(0.0f);
        cardView.setScaleY(0.0f);

        final ViewSwitcher switcher = cardView.findViewById(R.id.swiView);
        final ImageView cardBack = cardView.findViewById(R.id.ivFrgCardBack);
        final TextViewCustom text = cardView.findViewById(R.id.txtWord);
        final ImageView image = cardView.findViewById(R.id.ivWordIcon);

        cardBack.setBackground(androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.stamps_card_closed));

        if (card.getText() != null) {
            image.setVisibility(View.INVISIBLE);
            text.setVisibility(View.VISIBLE);
            text.setText(card.getText());
        } else {
            image.setImageBitmap(card.renderIcon(getContext()));
            image.setVisibility(View.VISIBLE);
            text.setVisibility(View.INVISIBLE);
        }

        // Staggers the pop-in by position: position 5 starts after 5 × 30 = 150 ms and scales to
        // full size over 100 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                cardView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100l).start();
            }
        }, card.getPosition() * 30l);

        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click while a delayed action is pending cancels it and applies its effect now:
                // a matched pair is pulsed and cleared, a mismatched pair is flipped back. This
                // frees both slots before the new card is handled.
                if (countSelected() >= 2 && handler != null && runnabled != null) {
                    handler.removeCallbacks(runnabled);
                    handler = null;
                    runnabled = null;

                    if (block) {
                        pulseSelected();
                        clearSelected();
                    } else {
                        flipBackSelected();
                    }
                    block = false;
                }

                // Revealed or matched cards ignore clicks, including the card just flipped and any
                // card in a found pair.
                if (card.getState() != 0) {
                    return;
                }

                if (card.getText() != null) {
                    text.setText(card.getText());
                    text.setVisibility(View.VISIBLE);
                    image.setVisibility(View.INVISIBLE);

                    card.getText();
                } else {
                    image.setImageBitmap(card.renderIcon(getContext()));
                    text.setVisibility(View.INVISIBLE);
                    image.setVisibility(View.VISIBLE);
                }

                ViewSwitchAnimator.flip(switcher, ViewSwitchAnimator.SwitchDirection.LEFT_RIGHT, 150);

                // Marking the card revealed before selecting it keeps a second click on it from
                // filling the other slot.
                card.setState(1);
                selectCard(card);

                new StringBuilder("").append(selected[0]).append(" ").append(selected[1]);

                if (countSelected() >= 2) {
                    handler = new Handler();

                    // Pairs are decided by word id alone: the text card and the icon card of a
                    // word share it.
                    if (selected[0].getWordId() == selected[1].getWordId()) {
                        // onCardMatched runs right away, so the matched state and the completion
                        // check happen before the 150 ms pulse.
                        block = true;
                        onCardMatched(card.getWordId());
                        loader.recordProgress(card.getWordId());

                        runnabled = new Runnable() {
                            @Override
                            public void run() {
                                pulseSelected();
                                clearSelected();

                                handler = null;
                                runnabled = null;
                                block = false;
                            }
                        };
                        // A match clears after 150 ms; a mismatch below stays visible for 1000 ms
                        // before flipping back.
                        handler.postDelayed(runnabled, 150l);
                    } else {
                        runnabled = new Runnable() {
                            @Override
                            public void run() {
                                flipBackSelected();

                                handler = null;
                                runnabled = null;
                                block = false;
                            }
                        };
                        handler.postDelayed(runnabled, 1000l);
                    }
                }
            }
        });
    }

    /**
     * Scales each selected card's view up to 115% around its centre over 150 ms and back once in
     * reverse, 300 ms in all. It reads the selected positions, so it must run before
     * clearSelected.
     */
    public final void pulseSelected() {
        if (rootView == null) {
            return;
        }

        View view = rootView.findViewWithTag("item_" + selected[0].getPosition());
        if (view != null) {
            Animation animation = new ScaleAnimation(1, 1.15f, 1, 1.15f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setInterpolator(new androidx.interpolator.view.animation.LinearOutSlowInInterpolator());
            animation.setDuration(150);
            animation.setRepeatMode(Animation.REVERSE);
            animation.setRepeatCount(1);

            view.startAnimation(animation);
        }

        view = rootView.findViewWithTag("item_" + selected[1].getPosition());
        if (view != null) {
            Animation animation = new ScaleAnimation(1, 1.15f, 1, 1.15f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setInterpolator(new androidx.interpolator.view.animation.LinearOutSlowInInterpolator());
            animation.setDuration(150);
            animation.setRepeatMode(Animation.REVERSE);
            animation.setRepeatCount(1);

            view.startAnimation(animation);
        }
    }

    /**
     * Fresh default cards reset both slots to the -1 word id, so countSelected drops to 0.
     */
    public final void clearSelected() {
        selected[0] = new PairCard();
        selected[1] = new PairCard();
    }

    /**
     * Turns every card not yet matched back to hidden, not just the two selected ones.
     */
    public final void resetStates() {
        for (int i = 0; i < cards.size(); i++) {
            if (((PairCard) cards.get(i)).getState() != 2) {
                ((PairCard) cards.get(i)).setState(0);
            }
        }
    }

    /**
     * Counts filled slots by checking for the -1 word id of an empty slot.
     */
    public final int countSelected() {
        int result = 0;

        if (selected[0].getWordId() != -1) result++;
        if (selected[1].getWordId() != -1) result++;

        return result;
    }

    /**
     * Fills the first empty slot; with both slots filled the card is not stored.
     */
    public final void selectCard(PairCard card) {
        if (selected[0].getWordId() == -1) {
            selected[0] = card;
        } else if (selected[1].getWordId() == -1) {
            selected[1] = card;
        }
    }

    /**
     * Marks every card with this word id as matched and in the same pass checks whether any card
     * is still unmatched; since the state is set before the check, the pair just found counts as
     * matched.
     */
    public final void onCardMatched(int wordId) {
        boolean valid = true;

        for (int i = 0; i < cards.size(); i++) {
            if (((PairCard) cards.get(i)).getWordId() == wordId) {
                ((PairCard) cards.get(i)).setState(2);
            }
            if (((PairCard) cards.get(i)).getState() != 2) {
                valid = false;
            }
        }
        // Only a full board saves the result and reward; the dialog and leaving come 1500 ms
        // later, after the 150 ms match pulse has run.
        if (valid) {
            new GameStats().saveResult(getContext(), 2, 20, 40);
            new RewardTracker().addReward(getContext(), 1, 1);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // No dialog when the player has already left the game during the delay.
                    if (getContext() == null) {
                        return;
                    }
                    ResultDialog dialogCall = new ResultDialog(getContext());
                    dialogCall.setDismissListener(new ResultDialog.DismissListener() {
                        @Override
                        public void onDismiss() {
                        }
                    });
                    dialogCall.show();
                    // leaveGame is called right after show, without waiting for the dialog to be
                    // dismissed.
                    leaveGame();
                }
            }, 1500);
        }

    }

    /**
     * Leaves at once when every card is matched; otherwise asks for confirmation, leaving on
     * confirm and staying in the game on cancel.
     */
    public final void onQuitRequested() {
        if (getContext() == null) {
            return;
        }

        boolean completed = true;

        for (int i = 0; i < cards.size(); i++) {
            if (((PairCard) cards.get(i)).getState() != 2) {
                completed = false;
            }
        }
        if (!completed) {
            ConfirmDialog dialog = new ConfirmDialog(getContext());
            // The message is filled with 20, 40, 1 and 1, the same numbers passed to saveResult
            // and addReward on completion.
            dialog.show(getResources().getString(R.string.quit_playing_find_pairs),
                    getResources().getString(R.string.quit_playing_find_pairs_info, String.valueOf(20), String.valueOf(40), String.valueOf(1), String.valueOf(1)),
                    getResources().getString(R.string.quit_playing_quit_button),
                    getResources().getString(R.string.quit_playing_keep_practicing),
                    false);
            dialog.setCallback(new ConfirmDialog.ConfirmDialogCallback() {
                @Override
                public boolean onConfirm() {
                    leaveGame();

                    return false;
                }

                @Override
                public boolean onCancel() {
                    return false;
                }
            });
        } else {
            leaveGame();
        }
    }

    /**
     * Reverses the game mode set in onViewCreated, then removes this fragment from its activity.
     */
    public final void leaveGame() {
        if (getContext() == null) {
            return;
        }

        AppUtils.clearGameMode((FragmentActivity) getContext());
        AppUtils.removeFragment((FragmentActivity) getContext(), this);
    }

    /**
     * Flips both selected views back to the card back, then empties the slots and resets every
     * unmatched card to hidden; the positions are read before clearSelected replaces them.
     */
    public final void flipBackSelected() {
        if (rootView != null) {
            View view = rootView.findViewWithTag("item_" + selected[0].getPosition());
            if (view != null) {
                ViewSwitcher switcher = view.findViewById(R.id.swiView);
                ViewSwitchAnimator.flip(switcher, ViewSwitchAnimator.SwitchDirection.RIGHT_LEFT, 150);
            }

            view = rootView.findViewWithTag("item_" + selected[1].getPosition());
            if (view != null) {
                ViewSwitcher switcher = view.findViewById(R.id.swiView);
                ViewSwitchAnimator.flip(switcher, ViewSwitchAnimator.SwitchDirection.RIGHT_LEFT, 150);
            }
        }

        clearSelected();
        resetStates();
    }

    /**
     * Runs on every view teardown, whether the board was finished or the player quit, so the
     * completion listener is not a sign that all pairs were found.
     */
    @Override
    public void onDestroyView() {
        EventBus.getDefault().post(new AnalyticsEvent(7));

        FragmentListenerHolder holder = listenerHolder;
        if (holder != null && holder.listener != null) {
            listenerHolder.listener.onCompleted();
        }

        super.onDestroyView();
    }

    public interface CompletionListener {
        void onCompleted();
    }

    /**
     * Holds the optional listener read in onDestroyView; created on demand by getListenerHolder.
     */
    public static class FragmentListenerHolder {
        public CompletionListener listener;

        public FragmentListenerHolder() {
        }
    }

}
