/*
 * Shows one word card in a speech-practice screen: its text, translation, description, phonetic
 * line and media, with optional side icons that trigger playback, recording or hands-free speech
 * input. onViewCreated rebuilds the word either from saved state or by loading it from the
 * arguments, then builds the speech recognizer and calls setupViews to bind the views. Speech
 * input goes from startSpeech to a permission check, then checkSpeechService, then the recognizer;
 * its onReady, onResult, onEnd and onError callbacks show or hide the mic overlay and add to a
 * newest-first result history. The fragment sends its state changes to other screens as WpEvent
 * posts on the default EventBus, and it receives commands through onMessageEvent only between
 * onStart and onStop.
 */
package app.wordplay.speech;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.SuggestionsAdapter;

import com.norvotix.activities.baseGames.AbstractActivity;
import com.norvotix.activities.baseGames.wpActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.widgets.linearLayout.imageView.ImageViewer;
import com.norvotix.widgets.speechMicView;
import com.norvotix.widgets.textview.TextViewCustom;

import constants.ScreenOrientation;

import database.DatabaseHelper;

import db.GoalManager;

import app.dialog.ConfirmDialog;
import app.dialog.ErrorDialog;

import events.LearningEvent;

import app.core.ClickBinder;
import app.core.LanguageCodes;
import helpers.SpeechRecognizerHelper;

import listeners.WordPlayHost;

import loaders.WordPlayLoader;

import events.ImeBackEvent;
import model.WpArgs;
import model.WpDescription;
import model.WpEvent;

import options.OptionsFragment;

import app.res.AnimIds;
import app.res.ColorIds;
import app.res.DimenIds;
import app.res.DrawableIds;
import app.res.IntegerIds;
import app.res.ResourceIds;
import app.res.StringIds2;
import app.res.ViewIds;

import speech.PhonemeItem;
import speech.SpeechHistory;
import speech.SpeechItem;

import text.Levenshtein;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements SpeechRecognizerHelper.Listener so the recognizer created in onViewCreated reports
 * readiness, results, end and errors straight back to this fragment.
 */
@SuppressWarnings("FieldCanBeLocal")
public class WordPlayFragment extends Fragment implements SpeechRecognizerHelper.Listener {
    /**
     * The word shown on this card. It is restored from the saved Bundle or loaded through
     * WordPlayLoader, and most methods below read it without a null check.
     */
    public WpDescription wp;
    /**
     * appId picks which answer check isSpokenAnswerCorrect uses and is passed to the host and the
     * image viewer. index 0 together with autoPlay starts media half a second after setup.
     */
    public int appId, index, gameType;
    /**
     * Makes sure only one speech-info dialog is open at a time. It is set when the dialog is shown
     * and cleared when that dialog is dismissed.
     */
    public boolean rationaleShown = false;
    public WordPlayHost host;
    public ConstraintLayout contentLayout;
    /**
     * phonemeOpened and speechListOpened record which list the shared suggestions panel is
     * showing. Each opening path sets one and clears the other, and both are saved so the panel
     * can be reopened after a layout change or a restore.
     */
    public boolean  phonemeOpened = false;
    public boolean moreInfoOpened = false;
    public boolean speechListOpened = false;
    /**
     * When true, setupViews hides the explanation and options buttons and the landscape icon row,
     * so no click handlers are bound for them.
     */
    public boolean handsFree;

    public ImageViewer imageViewer;
    public RelativeLayout suggestionsLayout;
    public ActivityResultLauncher<String> permissionLauncher;
    public RecyclerView suggestionsList;
    /**
     * Raw list of SpeechItem results, kept newest first by handleSpeechResult. It stays null until
     * the first non-empty result and is saved through a SpeechHistory wrapper.
     */
    public ArrayList speechHistory;
    public GoalManager userSettings;
    /**
     * Created in onViewCreated and set to null either by a type 14 event or in onDestroyView.
     * Every use checks it for null first and falls back to stopSpeech, which hides the overlay.
     */
    public SpeechRecognizerHelper speechRecognizer;
    public LinearLayout closeLayout;
    public TextViewCustom primaryText, secondaryText;
    public speechMicView micView;
    /**
     * Result of host.getWpType(appId). A value of 0 hides the phonetic line, and only type 3
     * allows the phoneme list.
     */
    public Integer wpType;
    public ImageView speakerIcon, micIcon, handsFreeIcon;
    public View rootView;
    /**
     * Set in onDestroyView and cleared in onViewCreated.
     */
    public boolean viewDestroyed;

    /**
     * Left empty: the framework needs a public no-argument constructor to recreate the fragment,
     * and all data arrives through arguments or saved state.
     */
    public WordPlayFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        return inflater.inflate(ViewIds.fragment_word_play, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        viewDestroyed = false;
        // The hosting context is cast to wpActivity, so this fragment may only be added to that
        // activity type. If there is no context, setup stops before any view is bound.
        host = (wpActivity) getContext();

        if (host == null) {
            return;
        }

        // Registered here, before the fragment reaches STARTED, as the activity result API
        // requires. A granted result goes on to the same service check that startSpeech uses.
        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                this::onPermissionResult
        );

        userSettings = AppPreferences.getCurrentSettings(getContext());

        imageViewer = view.findViewById(ResourceIds.image_viewer);
        suggestionsLayout = view.findViewById(ResourceIds.suggestions_layout);
        // The suggestions panel starts hidden. It only becomes visible when a phoneme list or a
        // speech history is opened.
        suggestionsLayout.setVisibility(View.INVISIBLE);
        suggestionsList = view.findViewById(ResourceIds.suggestions_list);
        suggestionsList.setLayoutManager(new LinearLayoutManager(getContext()));
        contentLayout = view.findViewById(ResourceIds.content_layout);

        // Saved state takes priority over the arguments. The restored wp supplies appId, and the
        // per-word keys ("phonemeOpened" plus the id, and "speachListState" plus the id) must
        // match the ones written in onSaveInstanceState.
        if (savedInstanceState != null) {
            wp = savedInstanceState.getParcelable("WPDescription");
            appId = wp.getAppId();
            phonemeOpened = savedInstanceState.getBoolean("phonemeOpened" + wp.getId());
            SpeechHistory list = (SpeechHistory) savedInstanceState.getSerializable("speach_list");

            if (list != null) {
                speechHistory = list.getItems();
            }

            speechListOpened = savedInstanceState.getBoolean("speachListState" + wp.getId());
            moreInfoOpened = savedInstanceState.getBoolean("moreInfoOpened");

            index = savedInstanceState.getInt("index");
            gameType = savedInstanceState.getInt("GameType");
            handsFree = savedInstanceState.getBoolean("hands_free_option");

            // Uses restore instead of setup, so the viewer gets its media back without the setup
            // path. The 201 or 301 value depends only on whether appId equals 2.
            imageViewer.restore(gameType != 10, appId, appId == 2 ? 201 : 301, wp.getMedia(), wp.getAutoPlay() == 1);
        } else if (getArguments() != null) {
            // On a fresh start the arguments hold only the word and group ids. The full
            // description is loaded from the database for the current learning and native
            // language, and GameType defaults to 8 when it is missing.
            WpArgs wpDescription = getArguments().getParcelable("WPDescription");

            if (wpDescription != null) {
                gameType = getArguments().getInt("GameType", 8);
                wp = new WordPlayLoader(getContext(), gameType, AppUtils.getLanguageId(getContext()), AppUtils.getNativeLanguageId(getContext()), userSettings).load(wpDescription.getWordId(), wpDescription.getGroupId());

                index = getArguments().getInt("index");
                handsFree = getArguments().getBoolean("HandsFree", false);
                appId = wp.getAppId();
            }
        }

        // Requires host to be non-null. That holds here because of the early return above.
        wpType = host.getWpType(appId);

        speechRecognizer = new SpeechRecognizerHelper();
        // The recognizer language comes from the current learning language code. The listener is
        // set last, so callbacks arrive only after mode and language are configured.
        speechRecognizer.setMode(1);
        String lang = new LanguageCodes().getLanguage(AppUtils.getLanguageId(getContext())).getCode();
        speechRecognizer.setLanguage(lang);
        speechRecognizer.setListener(this);

        setupViews(view);
    }

    /**
     * Starts recognition only when the speech service status is non-zero and the recognizer
     * reports it is available. When the status is non-zero but the recognizer is unavailable, a
     * confirm dialog offers the store page of the speech app. When the status is zero, an info
     * dialog is shown once until it is dismissed.
     */
    private void checkSpeechService(Context cx) {
        if (getContext() != null) {
            int status = AppUtils.getSpeechServiceStatus(cx);

            if (status != 0) {
                // After a type 14 event the recognizer is null, so this test fails and the
                // unavailable dialog is shown instead of starting recognition.
                if (speechRecognizer != null && speechRecognizer.isAvailable(getContext())) {
                    speechRecognizer.start(getContext());
                    host.onSpeechStarted();
                } else {
                    ConfirmDialog confirmDialog = new ConfirmDialog(getContext());

                    confirmDialog.setCallback(new ConfirmDialog.ConfirmDialogCallback() {
                        @Override
                        public boolean onConfirm() {
                            // Tries the store app link first. If no activity can handle it, the
                            // web page for the same app is opened instead, and any failure there
                            // is ignored.
                            if (getContext() != null) {
                                try {
                                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.googlequicksearchbox")));
                                } catch (ActivityNotFoundException e) {
                                    try {
                                        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.googlequicksearchbox")));
                                    } catch (Exception e1) {
                                        //ignore
                                    }
                                }
                            }

                            // Both callbacks return false. The dialog's result is not used for
                            // anything else here.
                            return false;
                        }

                        @Override
                        public boolean onCancel() {
                            return false;
                        }
                    });
                    confirmDialog.show(getResources().getString(StringIds2.speech_unavailable_title), getResources().getString(StringIds2.speech_unavailable_message), getResources().getString(StringIds2.speech_unavailable_positive), getResources().getString(StringIds2.speech_unavailable_negative), true);
                }
            } else {
                if (!rationaleShown) {
                    // The flag is set before the dialog is shown so that a second call made while
                    // it is open does nothing.
                    rationaleShown = true;

                    ErrorDialog dialog = new ErrorDialog();

                    dialog.setListener(new ErrorDialog.InfoListener() {
                        @Override
                        public void onDismissed() {
                            rationaleShown = false;
                        }
                    });

                    dialog.show(cx, getResources().getString(StringIds2.speech_info_title), getResources().getString(StringIds2.speech_info_message));
                }
            }
        }
    }

    /**
     * Binds every view for the current word. It reads wp, userSettings, handsFree, index and
     * appId, so it must run after onViewCreated has filled them in.
     */
    private void setupViews(View view) {

        micView = view.findViewById(ResourceIds.speech_mic_view);

        View explanationBtn = view.findViewById(ResourceIds.explanation_button);
        View moreOptionsBtn = view.findViewById(ResourceIds.options_button);

        // Without hands-free mode the explanation and options buttons are bound through
        // ClickBinder. Both post WpEvent type 1 with true before opening their screen.
        if (!handsFree) {

            new ClickBinder(explanationBtn, true).bind(new ClickBinder.ClickListener() {
                @Override
                public boolean onClick(View view) {
                    if (getContext() instanceof AbstractActivity) {
                        EventBus.getDefault().post(new WpEvent(1, true));
                        ((AbstractActivity) getContext()).showExplanation(appId, wp);
                    }

                    return false;
                }
            });

            // Opens OptionsFragment in the options container with a slide animation. State loss is
            // allowed on commit so a click that arrives after state is saved does not throw.
            new ClickBinder(moreOptionsBtn, true).bind(new ClickBinder.ClickListener() {
                @Override
                public boolean onClick(View view) {
                    if (getContext() != null) {
                        EventBus.getDefault().post(new WpEvent(5, ScreenOrientation.UNSPECIFIED, 1));
                        EventBus.getDefault().post(new WpEvent(1, true));

                        FragmentTransaction transaction = ((AbstractActivity) getContext()).getSupportFragmentManager().beginTransaction();
                        OptionsFragment fragment = new OptionsFragment();

                        Bundle bundle = new Bundle();
                        // OptionsFragment gets the app id, the current known flag and the game
                        // type. isKnow is later compared with the value it sends back in onClose.
                        bundle.putInt("AppID", appId);
                        bundle.putBoolean("isKnow", wp.isKnow());
                        bundle.putInt("GameType", gameType);

                        fragment.setArguments(bundle);

                        transaction.setCustomAnimations(AnimIds.options_enter, AnimIds.options_exit);
                        transaction.replace(ResourceIds.options_container, fragment).commitAllowingStateLoss();

                        fragment.setOptionsListener(new OptionsFragment.OptionsListener() {
                            @Override
                            public void onShowExplanation() {
                                if (getContext() instanceof AbstractActivity) {
                                    EventBus.getDefault().post(new WpEvent(1, true));
                                    ((AbstractActivity) getContext()).showExplanation(appId, wp);
                                }
                            }

                            @Override
                            public void onClose(boolean isKnow) {
                                if (getContext() != null) {
                                    // The known flag is toggled only if the options screen returns
                                    // a different value. The local wp is flipped first, and the
                                    // saved state is then written with the same flipped value.
                                    if (isKnow != wp.isKnow()) {
                                        AppPreferences.notifyKnownChanged(getContext());

                                        int wpIndex = wp.getId();
                                        boolean isKnown = wp.isKnow();
                                        wp.setKnow(!isKnown);

                                        // The type 7 event is posted only when saving succeeds.
                                        // The LearningEvent and the type 5 event are posted
                                        // whether or not the save worked.
                                        if (AppUtils.saveKnownState(getContext(), AppUtils.getLanguageId(getContext()), appId, wpIndex, !isKnown)) {
                                            EventBus.getDefault().post(new WpEvent(7, wp.getId()));
                                        }

                                        EventBus.getDefault().post(new LearningEvent(appId, 102, wp.getId()));

                                        EventBus.getDefault().post(new WpEvent(5, ScreenOrientation.UNSPECIFIED, 1));
                                    }

                                    // Posted on every close, whether or not the known flag
                                    // changed, to undo the type 1 true posted when the options
                                    // screen opened.
                                    EventBus.getDefault().post(new WpEvent(1, false));
                                }
                            }
                        });
                    }

                    return false;
                }
            });

            // The tag includes the word id, so each card's options button can be found on its own
            // by tag.
            moreOptionsBtn.setTag("options_view_" + wp.getId());
        } else {
            explanationBtn.setVisibility(View.GONE);
            moreOptionsBtn.setVisibility(View.GONE);
        }

        if (wp != null) {
            // autoPlay is passed as 1 or 0 here, but as a boolean in restore. Only the first card
            // (index 0) with autoPlay on starts playing, after a 500 ms delay.
            imageViewer.setup(gameType != 10, appId, appId == 2 ? 201 : 301, wp.getMedia(), wp.getAutoPlay() == 1 ? 1 : 0);

            if (index == 0 && wp.getAutoPlay() == 1) {
                imageViewer.autoPlay(500);
            }
        }

        int backgroundLeftID = DrawableIds.speaker_background;
        int backgroundMiddleID = DrawableIds.mic_background;
        int backgroundRigthID = DrawableIds.hands_free;

        secondaryText = view.findViewById(ResourceIds.secondary_text);
        TextViewCustom descriptionText = view.findViewById(ResourceIds.description_text);

        // The translation line is removed from layout with GONE, not INVISIBLE, when translations
        // are hidden.
        if (!AppUtils.isTranslationHidden(getContext())) {
            secondaryText.setText(AppUtils.getTranslation(wp));
        } else {
            secondaryText.setVisibility(View.GONE);
        }

        // Builds a comma-separated description from category, type and duration names. A type id
        // of 0 or 5 and a duration id of 0 or 4 are skipped. For example, a category C, type id 1
        // (name T) and duration id 2 (name D) give "C, T, D", while type 5 with duration 2 gives
        // "C, D".
        String description = "";

        if (wp.getCategoryId() != 0) {
            description = wp.getCategoryName();
        }

        if (wp.getDurationId() != 0 && wp.getDurationId() != 4) {
            if (wp.getTypeId() != 0 && wp.getTypeId() != 5) {
                description += (description.isEmpty() ? "" : ", ") + wp.getTypeName() + ", " + wp.getDurationName();
            } else {
                description += (description.isEmpty() ? "" : ", ") + wp.getDurationName();
            }
        } else if (wp.getTypeId() != 0 && wp.getTypeId() != 5) {
            description += (description.isEmpty() ? "" : ", ") + wp.getTypeName();
        }

        // A non-empty description is wrapped in a light gray font tag with a leading space before
        // fromHtml. An empty one stays empty, so no stray space is drawn.
        if (description != null && !description.isEmpty()) {
            description = "<font color=#D0D0D0> " + description + "</font>";
        } else {
            description = "";
        }

        descriptionText.setText(AppUtils.fromHtml(description));


        primaryText = view.findViewById(ResourceIds.primary_text);

        // In pronunciation mode the pronunciation text is shown with its parenthesized parts
        // underlined. Otherwise the transliteration is used in Latin mode, and the plain word text
        // in all other cases.
        if (userSettings.getPronunciationMode() == 1 && wp.getPronunciation() != null) {
            primaryText.setText(formatParenthesized(wp.getPronunciation()));

        } else {
            String text;
            if (userSettings.getLatinMode() == 1 && wp.getTransliteration() != null) {
                text = wp.getTransliteration();
            } else {
                text = AppUtils.getWordText(wp);
            }

            // Text of up to 10 characters is fixed to one line with vertical padding. Longer text
            // may take 2 to 3 lines and loses its vertical padding. For example, an 11-character
            // word switches to the multi-line layout.
            if (text.length() <= 10) {
                primaryText.setMinLines(1);
                primaryText.setLines(1);
                primaryText.setMaxLines(1);
                primaryText.setPadding(getResources().getDimensionPixelSize(DimenIds.text_padding_horizontal), getResources().getDimensionPixelSize(DimenIds.text_padding_vertical), getResources().getDimensionPixelSize(DimenIds.text_padding_horizontal), getResources().getDimensionPixelSize(DimenIds.text_padding_vertical));
            } else {
                primaryText.setMinLines(2);
                primaryText.setMaxLines(3);
                primaryText.setPadding(getResources().getDimensionPixelSize(DimenIds.text_padding_horizontal), 0, getResources().getDimensionPixelSize(DimenIds.text_padding_horizontal), 0);
            }

            primaryText.setText(text);
        }

        TextViewCustom correctLatinText = view.findViewById(ResourceIds.phonetic_text);

        // The phonetic line shows the opposite script of the main line. In Latin mode the original
        // word is shown because the main line already shows the transliteration. Otherwise
        // phonetic mode 1 shows the transliteration and mode 0 shows the IPA between slashes.
        if (wpType != 0) {
            String phoneticInfo = "";

            if (userSettings.getLatinMode() == 1) {
                phoneticInfo = AppUtils.getWordText(wp);
            } else if (userSettings.getPhoneticMode(getContext()) == 1 && wp.getTransliteration() != null) {
                phoneticInfo = wp.getTransliteration();
            } else if (userSettings.getPhoneticMode(getContext()) == 0 && wp.getIpa() != null) {
                phoneticInfo = "/" + wp.getIpa() + "/";
            }

            // INVISIBLE instead of GONE keeps the line's space in the layout, so the card keeps
            // the same height whether or not there is phonetic info.
            if (phoneticInfo.isEmpty()) {
                correctLatinText.setVisibility(View.INVISIBLE);
            } else {
                correctLatinText.setText(phoneticInfo);
                correctLatinText.setTag("phoneme_view_" + wp.getId());
            }
        } else {
            correctLatinText.setVisibility(View.INVISIBLE);
        }


        int orientation = getResources().getConfiguration().orientation;
        int isSpeakerAlligment = getResources().getInteger(IntegerIds.speaker_alignment);

        if (imageViewer != null) {
            // Runs whenever the image height changes. Any open phoneme list or speech list is
            // rebuilt, and the mic overlay is resized to two thirds of the image height; for
            // example, a 300 px image gives a 200 px mic.
            imageViewer.setOnImageSizeChanged(new ImageViewer.OnImageSizeChangedListener() {
                @Override
                public void onImageSizeChanged(int height) {
                    if (getContext() != null) {
                        String str = index + "  " + imageViewer.getMeasuredWidth() + " " + height;

                        if (phonemeOpened) {
                            setPhonemeListVisible(false, true);
                        } else if (speechListOpened) {
                            // A null result skips the answer check and history update, so the
                            // existing history is simply shown again.
                            handleSpeechResult(null);
                        }

                        if (micView != null) {
                            micView.configure(ContextCompat.getColor(getContext(), ColorIds.mic_primary), ContextCompat.getColor(getContext(), ColorIds.mic_secondary), (int) (height / 1.5f));
                            // Tapping the overlay stops the recognizer, which then reports back
                            // through onEnd or onResult. Without a recognizer it only resets the
                            // overlay and icons.
                            micView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (speechRecognizer != null) {
                                        speechRecognizer.stop(getContext());
                                    } else {
                                        stopSpeech();
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }

        if (contentLayout != null) {
            // Runs once: the listener removes itself on the first layout pass. It then posts type
            // 10 with the word id, the content height and the vertical center of the right panel;
            // for example, a panel at y 100 that is 80 px tall gives 140. The center is 0 when
            // there is no right panel.
            contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (contentLayout != null) {
                        contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        View rightLayout = null;

                        if (rootView != null) {
                            rightLayout = rootView.findViewById(ResourceIds.right_panel);
                        }

                        float y = 0;

                        if (rightLayout != null) {
                            y = rightLayout.getY() + rightLayout.getMeasuredHeight() / 2f;
                        }

                        EventBus.getDefault().post(new WpEvent(10, wp.getId(), contentLayout.getMeasuredHeight(), y));
                    }
                }
            });
        }


        // The icon row exists only in landscape when the speaker_alignment integer resource is 0.
        // All three icons must be found before any of them is configured.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && isSpeakerAlligment == 0) {
            speakerIcon = view.findViewById(ResourceIds.speaker_icon);
            micIcon = view.findViewById(ResourceIds.mic_icon);
            handsFreeIcon = view.findViewById(ResourceIds.hands_free_icon);

            if (speakerIcon != null && micIcon != null && handsFreeIcon != null) {
                // Icon mode 1 hides all three icons while keeping their space in the layout.
                speakerIcon.setVisibility(userSettings.getIconMode() == 1 ? View.INVISIBLE : View.VISIBLE);
                micIcon.setVisibility(userSettings.getIconMode() == 1 ? View.INVISIBLE : View.VISIBLE);
                handsFreeIcon.setVisibility(userSettings.getIconMode() == 1 ? View.INVISIBLE : View.VISIBLE);

                if (!handsFree) {
                    if (getContext() != null) {
                        speakerIcon.setBackground(ContextCompat.getDrawable(getContext(), backgroundLeftID));
                        micIcon.setBackground(ContextCompat.getDrawable(getContext(), backgroundMiddleID));
                        handsFreeIcon.setBackground(ContextCompat.getDrawable(getContext(), backgroundRigthID));
                    }

                    // The speaker and mic icons post only type 2 events, false for the speaker and
                    // true for the mic. This fragment does not handle those events.
                    new ClickBinder(speakerIcon, true).bind(new ClickBinder.ClickListener() {
                        @Override
                        public boolean onClick(View view) {
                            EventBus.getDefault().post(new WpEvent(2, false));
                            return false;
                        }
                    });

                    new ClickBinder(micIcon, true).bind(new ClickBinder.ClickListener() {
                        @Override
                        public boolean onClick(View view) {
                            EventBus.getDefault().post(new WpEvent(2, true));
                            return false;
                        }
                    });

                    // The hands-free icon is bound only when the current language supports speech.
                    // Otherwise it is made invisible and cannot start input.
                    if (new LanguageCodes().getLanguage(AppUtils.getLanguageId(getContext())).isSpeechSupported()) {
                        new ClickBinder(handsFreeIcon, true).bind(new ClickBinder.ClickListener() {
                            @Override
                            public boolean onClick(View view) {
                                if (getContext() != null) {
                                    startSpeech();
                                }

                                return false;
                            }
                        });
                    } else {
                        handsFreeIcon.setVisibility(View.INVISIBLE);
                    }
                } else {
                    speakerIcon.setVisibility(View.GONE);
                    micIcon.setVisibility(View.GONE);
                    handsFreeIcon.setVisibility(View.GONE);
                }
            }
        }

        // For appId 3 the description built above is replaced by a label string chosen by the
        // word's label type.
        if (appId == 3) {
            descriptionText.setText(AppUtils.fromHtml("<font color=#D0D0D0>  " + getString(wp.getLabelType() == 0 ? StringIds2.label_type_default : StringIds2.label_type_other) + "</font>"));
        }
    }

    /**
     * Called from onReady once the recognizer is listening. The two events are posted even if the
     * view is already gone, but the overlay is only shown while the view exists.
     */
    private void beginSpeechInput() {
        EventBus.getDefault().post(new WpEvent(1, true));
        EventBus.getDefault().post(new WpEvent(3, true));
        if (getContext() != null && !viewDestroyed && rootView != null) {
            if (micView != null) {
                // The suggestions panel is hidden so it does not cover the mic overlay while
                // recording.
                suggestionsLayout.setVisibility(View.INVISIBLE);
                micView.show();
                micView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (speechRecognizer != null) {
                            speechRecognizer.stop(getContext());
                        } else {
                            stopSpeech();
                        }
                    }
                });

                // State 0 marks the icons as recording.
                setMicState(0);
            }
        }
    }

    /**
     * State 0 means recording: the hands-free icon shows its active image, and the speaker and mic
     * icons are dimmed to 60% alpha and made unclickable. Any other state restores them.
     */
    private void setMicState(int state) {
        if (handsFreeIcon != null) {
            if (state == 0) {
                handsFreeIcon.setImageResource(DrawableIds.hands_free_active);
            } else {
                handsFreeIcon.setImageResource(DrawableIds.hands_free);
            }
        }

        if (speakerIcon != null) {
            if (state == 0) {
                speakerIcon.setAlpha(0.6f);
                speakerIcon.setClickable(false);
            } else {
                speakerIcon.setAlpha(1f);
                speakerIcon.setClickable(true);
            }
        }

        if (micIcon != null) {
            if (state == 0) {
                micIcon.setAlpha(0.6f);
                micIcon.setClickable(false);
            } else {
                micIcon.setAlpha(1f);
                micIcon.setClickable(true);
            }
        }
    }


    /**
     * A null result skips the answer check and posts type 1 with false instead. The overlay is
     * hidden in both cases.
     */
    @Override
    public void onResult(String speech) {
        if (speech != null) {
            handleSpeechResult(speech);
        } else {
            EventBus.getDefault().post(new WpEvent(1, false));
        }

        stopSpeech();
    }

    /**
     * Without RECORD_AUDIO the permission request is launched, and speech continues only from
     * onPermissionResult if it is granted. With the permission already held, the service check
     * runs straight away.
     */
    public final void startSpeech() {
        if (getActivity() != null) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                if (permissionLauncher != null) {
                    permissionLauncher.launch(Manifest.permission.RECORD_AUDIO);
                }
            } else {
                checkSpeechService(getActivity());
            }
        }
    }

    /**
     * The type 3 false event is always posted. The overlay and icons are only reset while the view
     * exists, because onDestroyView sets the view fields to null.
     */
    public final void stopSpeech() {
        EventBus.getDefault().post(new WpEvent(3, false));

        if (!viewDestroyed && rootView != null) {
            if (micView != null) {
                micView.hide();
                setMicState(1);
            }
        }
    }


    /**
     * Decides whether recognized speech matches the word. The target has its ends trimmed and
     * loses every character in the class [!?,'-.], which also contains the range from apostrophe
     * to period and so removes parentheses, asterisks and plus signs as well.
     */
    public final boolean isSpokenAnswerCorrect(String speech) {
        if (speech == null || speech.isEmpty()) return false;
        String target = wp.getWord().trim().replaceAll("[!?,'-.]", "");

        // For appId 2 the speech is cleaned the same way, then matched case-insensitively against
        // the word, the prefix plus the word, or the prefix plus the word plus the suffix. The
        // word plus the suffix alone is not accepted.
        if (appId == 2) {
            // Exact match, optionally with the word's prefix and suffix
            speech = speech.trim().replaceAll("[!?,'-.]", "");

            if (target.equalsIgnoreCase(speech)) return true;

            if ((wp.getPrefix() + target).equalsIgnoreCase(speech)) return true;

            return (wp.getPrefix() + target + wp.getSuffix()).equalsIgnoreCase(speech);
        } else {
            // Accept an edit distance of up to 10% of the spoken length
            if (Levenshtein.distance(speech.toLowerCase(), target.toLowerCase()) <= Math.round(speech.length() * 0.1f)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Splits on every comma and keeps empty pieces between commas. Only an empty last piece is
     * dropped. For example, "a,,b," gives ["a", "", "b"], ",a" gives ["", "a"], and an empty
     * string gives an empty list.
     */
    public final ArrayList<String> splitByComma(String ipaString) {
        ArrayList<String> list = new ArrayList<>();
        String tmp = "";

        for (int i = 0; i < ipaString.length(); i++) {
            if (ipaString.charAt(i) != ',') {
                tmp += ipaString.charAt(i);
            } else {
                list.add(tmp);
                tmp = "";
            }
        }

        if (!tmp.isEmpty()) list.add(tmp);

        return list;
    }

    /**
     * Turns an IPA string into phoneme chips, one character at a time. Each non-space character is
     * looked up in the IPA table, and a chip is made for every comma-separated entry equal to that
     * character, so one character can give no chip, one chip or several.
     */
    public final ArrayList<PhonemeItem> buildPhonemeChips(String ipa) {

        ArrayList<PhonemeItem> list = new ArrayList<>();
        ArrayList<String> parts;

        DatabaseHelper db = DatabaseHelper.getInstance(getActivity());

        for (int i = 0; i < ipa.length(); i++) {
            if (ipa.charAt(i) != ' ') {

                // The LIKE search finds every row whose IPA column contains the character
                // anywhere. The exact comparison below then keeps only entries that are that
                // single character.
                String query = "Select IPAID, IPA from IPA where IPA Like (\"%" + ipa.charAt(i) + "%\") order by LENGTH(IPA) DESC";

                Cursor ipaCursor = db.query(query);

                if (ipaCursor != null) {
                    if (ipaCursor.getCount() > 0) {
                        ipaCursor.moveToFirst();

                        while (!ipaCursor.isAfterLast()) {
                            parts = splitByComma(ipaCursor.getString(1));

                            for (int j = 0; j < parts.size(); j++) {
                                if (parts.get(j).equalsIgnoreCase(String.valueOf(ipa.charAt(i)))) {
                                    list.add(new PhonemeItem(ipaCursor.getInt(0), parts.get(j)));
                                }
                            }

                            ipaCursor.moveToNext();
                        }
                    }

                    // The cursor is closed after each character's query, whether or not it had
                    // rows.
                    ipaCursor.close();
                }
            } else {
                // A space separates words
                list.add(null);
            }
        }

        // Only one trailing separator is removed. For example, "ab c " gives the chips for a, b, a
        // null separator, and the chips for c.
        if (!list.isEmpty() && list.get(list.size() - 1) == null) {
            list.remove(list.size() - 1);
        }


        return list;
    }

    /**
     * Underlines every parenthesized part and removes the parentheses, then parses the result as
     * HTML. For example, "ab(c)d" becomes ab, an underlined c, then d. The non-greedy pattern
     * treats "(a)(b)" as two separate matches.
     */
    public final Spanned formatParenthesized(String source) {
        String test = source + " ";
        if (source != null && !source.isEmpty()) {
            String rPattern = "\\((.*?)\\)";
            Pattern r = Pattern.compile(rPattern);
            Matcher m = r.matcher(source);

            while (m.find()) {
                String match = m.group(1);
                if (match != null) {
                    // replace changes every copy of that exact bracketed text, so a repeated group
                    // is underlined everywhere on its first match.
                    source = source.replace("(" + match + ")", "<u>" + match + "</u>");
                }
            }
        }

        return AppUtils.fromHtml(source);
    }

    /**
     * Only a grant moves on to the service check. A denial leaves everything as it is, with no
     * message.
     */
    public final void onPermissionResult(Boolean isGranted) {
        if (isGranted) {
            checkSpeechService(getActivity());
        }
    }

    /**
     * Works only for wpType 3 with IPA present. animate picks a 500 ms or an instant fade, and
     * visible picks whether the list is opened or closed.
     */
    public final void setPhonemeListVisible(boolean animate, boolean visible) {
        if (getContext() != null && wpType == 3 && wp.getIpa() != null) {
            long duration = !animate ? 0 : 500;

            if (visible) {
                if (imageViewer != null) {
                    ArrayList<PhonemeItem> items = buildPhonemeChips(wp.getIpa());

                    // The list opens only when at least one chip was found. An IPA string with no
                    // matches leaves the panel and both flags unchanged.
                    if (!items.isEmpty() && suggestionsList != null) {
                        speechListOpened = false;
                        phonemeOpened = true;

                        closeLayout = rootView.findViewById(ResourceIds.close_layout);
                        if (closeLayout != null) {
                            closeLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    setPhonemeListVisible(true, false);
                                    speechListOpened = false;
                                    phonemeOpened = false;
                                    suggestionsLayout.setVisibility(View.INVISIBLE);

                                    Animation fadeOut = new AlphaAnimation(1, 0);
                                    fadeOut.scaleCurrentDuration(500);
                                    fadeOut.setDuration(500);
                                    suggestionsLayout.startAnimation(fadeOut);

                                    EventBus.getDefault().post(new WpEvent(1, false));
                                }
                            });
                        }

                        // The phoneme list and the speech history share one adapter class. The
                        // list that is not in use is passed as null.
                        SuggestionsAdapter adapter = new SuggestionsAdapter(getContext(), items, null);
                        suggestionsList.setAdapter(adapter);

                        adapter.setItemClickListener(new SuggestionsAdapter.ItemClickListener() {
                        });

                        if (getContext() != null) {
                            suggestionsList.setBackground(ContextCompat.getDrawable(getContext(), DrawableIds.suggestions_background));
                            suggestionsLayout.setVisibility(View.VISIBLE);

                            Animation fadeIn = new AlphaAnimation(0, 1);
                            fadeIn.scaleCurrentDuration(duration);
                            fadeIn.setDuration(duration);
                            suggestionsLayout.startAnimation(fadeIn);


                            EventBus.getDefault().post(new WpEvent(1, true));
                        }
                    }
                }
            } else {
                // Closing only clears phonemeOpened. speechListOpened is left as it was.
                phonemeOpened = false;

                Animation fadeOut = new AlphaAnimation(1, 0);
                fadeOut.scaleCurrentDuration(duration);
                fadeOut.setDuration(duration);
                suggestionsLayout.startAnimation(fadeOut);
                suggestionsLayout.setVisibility(View.INVISIBLE);

                EventBus.getDefault().post(new WpEvent(1, false));
            }
        }
    }

    /**
     * Checks a non-empty result, reports a correct one to the host, adds it to the top of the
     * history, and then shows the history panel. A null or empty result only reopens the panel
     * with the current history.
     */
    public final void handleSpeechResult(String result) {
        if (getContext() != null && host != null && wp != null) {
            EventBus.getDefault().post(new WpEvent(1, true));

            if (result != null && !result.isEmpty()) {
                boolean isCorrect = isSpokenAnswerCorrect(result);

                if (isCorrect) {
                    host.onCorrectAnswer(appId, appId == 2 ? 201 : 301, wp.getId(), wp.getWord(), 1);
                }

                SpeechItem speechItem = new SpeechItem(wp.getId(), result, wp.getWord(), isCorrect);

                // Newest result goes first
                if (speechHistory == null) {
                    speechHistory = new ArrayList<>();
                    speechHistory.add(speechItem);
                } else {
                    Collections.reverse(speechHistory);
                    speechHistory.add(speechItem);
                    Collections.reverse(speechHistory);
                }
            }

            // Opening the history marks the phoneme list as closed, because both use the same
            // panel.
            speechListOpened = true;
            phonemeOpened = false;

            SuggestionsAdapter adapter = new SuggestionsAdapter(getContext(), null, speechHistory);
            suggestionsList.setAdapter(adapter);
            closeLayout = rootView.findViewById(ResourceIds.close_layout);
            suggestionsList.setBackground(ContextCompat.getDrawable(getContext(), DrawableIds.suggestions_background));
            suggestionsLayout.setVisibility(View.VISIBLE);

            // Closing the history clears only speechListOpened and does not post the close through
            // setPhonemeListVisible.
            closeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    speechListOpened = false;
                    suggestionsLayout.setVisibility(View.INVISIBLE);

                    Animation fadeOut = new AlphaAnimation(1, 0);
                    fadeOut.scaleCurrentDuration(500);
                    fadeOut.setDuration(500);
                    suggestionsLayout.startAnimation(fadeOut);

                    EventBus.getDefault().post(new WpEvent(1, false));
                }
            });
        }
    }

    /**
     * Removes the panel's first child, but only if it is an ImageView. Other children and later
     * images stay in place.
     */
    public final void clearLeftPanelImage() {
        ViewGroup view = rootView.findViewById(ResourceIds.left_panel);

        if (view != null && view.getChildCount() > 0) {
            View imageView = view.getChildAt(0);

            if (imageView instanceof ImageView) {
                view.removeView(imageView);
            }
        }
    }

    public final void clearRightPanelImage() {
        ViewGroup view = rootView.findViewById(ResourceIds.right_panel);

        if (view != null && view.getChildCount() > 0) {
            View imageView = view.getChildAt(0);

            if (imageView instanceof ImageView) {
                view.removeView(imageView);
            }
        }
    }

    /**
     * Makes the main text bold in the highlight color and resets the translation to normal.
     * highlightSecondaryText does the opposite.
     */
    public final void highlightPrimaryText() {
        if (getActivity() != null) {
            primaryText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.text_highlight));
            // Passing the current typeface keeps the font family and only changes the style.
            primaryText.setTypeface(primaryText.getTypeface(), Typeface.BOLD);

            secondaryText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.text_normal));
            secondaryText.setTypeface(secondaryText.getTypeface(), Typeface.NORMAL);
        }
    }

    public final void highlightSecondaryText() {
        if (getActivity() != null) {
            secondaryText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.text_highlight));
            secondaryText.setTypeface(secondaryText.getTypeface(), Typeface.BOLD);

            primaryText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.text_normal));
            primaryText.setTypeface(primaryText.getTypeface(), Typeface.NORMAL);
        }
    }

    @Override
    public void onReady() {
        beginSpeechInput();
    }

    @Override
    public void onEnd() {
        EventBus.getDefault().post(new WpEvent(1, false));
        stopSpeech();
    }

    @Override
    public void onError(int error) {
        EventBus.getDefault().post(new WpEvent(1, false));
        stopSpeech();
    }


    /**
     * Called when this fragment becomes the visible page. Media then plays at once, unlike the 500
     * ms delay used for the first card in setupViews.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        if (menuVisible) {
            if (imageViewer != null && wp != null) {
                imageViewer.autoPlay(0);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Checking first avoids the exception EventBus throws when a subscriber is registered
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The root view has to take focus to receive key events. The back key is handled only when
        // it is released, and then it is consumed.
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            // Back first collapses an expanded image. Only when nothing is
                            // expanded is an ImeBackEvent posted to leave the screen.
                            if (imageViewer != null && imageViewer.isExpanded()) {
                                imageViewer.collapse();
                            } else {
                                EventBus.getDefault().post(new ImeBackEvent(appId, appId == 2 ? 201 : 301, 1));
                            }

                            return true;
                        }
                    }

                    return false;
                }
            });
        }
    }

    /**
     * Handled on the main thread because the handlers touch views. Types 4, 6, 11 and 12 act only
     * when the event's word id matches this card, while type 14 acts on every card.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WpEvent event) {
        switch (event.getType()) {

            case 6: {
                if (event.getWordId() == wp.getId()) {
                    if (speechRecognizer != null) {
                        // Stopping the recognizer leads back to onEnd or onResult, which hide the
                        // overlay. stopSpeech is called directly only when there is no recognizer.
                        speechRecognizer.stop(getContext());
                    } else {
                        stopSpeech();
                    }
                }

                break;
            }

            case 4: {
                if (getContext() != null && event.getWordId() == wp.getId()) {
                    startSpeech();
                }

                break;
            }

            case 14: {
                // The listener is removed before stopping, so no callback reaches this fragment
                // later. The recognizer is then dropped, so any later start attempt shows the
                // unavailable dialog.
                if (speechRecognizer != null) {
                    speechRecognizer.setListener(null);
                    speechRecognizer.stop(getContext());
                    speechRecognizer = null;
                }

                stopSpeech();

                break;
            }


            case 11: {
                if (event.getWordId() == wp.getId()) {
                    // Types 11 and 12 clear both panel images and differ only in which text line
                    // is highlighted.
                    clearRightPanelImage();
                    clearLeftPanelImage();
                    highlightPrimaryText();
                }
                break;
            }
            case 12: {
                if (event.getWordId() == wp.getId()) {
                    clearLeftPanelImage();
                    clearRightPanelImage();
                    highlightSecondaryText();
                }
                break;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with the registration in onStart, so events are received only while the fragment
        // is started.
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The flag is set so beginSpeechInput and stopSpeech skip view work. View fields and the
        // recognizer are set to null so the destroyed view hierarchy is not held after this point.
        viewDestroyed = true;
        rootView = null;
        suggestionsLayout = null;
        suggestionsList = null;
        imageViewer = null;
        contentLayout = null;
        speakerIcon = null;
        micIcon = null;
        handsFreeIcon = null;
        closeLayout = null;
        host = null;
        userSettings = null;
        speechRecognizer = null;
        primaryText = null;
        secondaryText = null;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Nothing is saved if no word was loaded, and a later restore would then fail when it
        // reads wp. The history is wrapped in SpeechHistory so it can be stored as a Serializable.
        if (wp != null) {
            outState.putInt("AppID", appId);
            outState.putInt("index", index);
            outState.putInt("GameType", gameType);
            outState.putParcelable("WPDescription", wp);
            outState.putBoolean("phonemeOpened" + wp.getId(), phonemeOpened);
            outState.putSerializable("speach_list", new SpeechHistory(speechHistory));
            outState.putBoolean("speachListState" + wp.getId(), speechListOpened);
            outState.putBoolean("moreInfoOpened", moreInfoOpened);
            outState.putBoolean("hands_free_option", handsFree);
        }
    }
}
