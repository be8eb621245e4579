/*
 * Completes a deferred spelling-game launch once a background WordsTask reports its database. The
 * loading dialog is dismissed, the list from db.getAllWords() is added to the launcher's bundle
 * under "allListWords", and SpeechSpellFragment opens with the launcher's host, app id and
 * still-uncommitted transaction.
 */
package com.norvotix.activities.baseGames;

import db.ContentDatabase;
import app.dialog.LoadingDialog;
import models.AllWordsParcelable;
import repository.WordsTask;
import speech.SpeechSpellFragment;

public class AllWordsLoadedCallback implements WordsTask.Callback {

    public final GameLauncher launcher;
    public final LoadingDialog dialog;
    /**
     * Game type handed to openFragmentStatic as the next game; GameLauncher passes 209 or 304.
     */
    public final int type;

    public AllWordsLoadedCallback(GameLauncher launcher,
                                  LoadingDialog dialog,
                                  int type) {
        this.launcher = launcher;
        this.dialog = dialog;
        this.type = type;
    }

    @Override
    public void onLoaded(ContentDatabase db) {
        dialog.dismiss();

        launcher.args.putParcelable(
                "allListWords",
                new AllWordsParcelable(db.getAllWords())
        );

        wpActivity.openFragmentStatic(
                launcher.host,
                launcher.appId,
                launcher.transaction,
                new SpeechSpellFragment(),
                launcher.args,
                type,
                Boolean.TRUE
        );
    }
}
