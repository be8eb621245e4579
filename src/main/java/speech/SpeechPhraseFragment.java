package speech;

/**
 * Results screen of a favourite phrases session.
 */
public class SpeechPhraseFragment extends SpeechGameFragment {
}
