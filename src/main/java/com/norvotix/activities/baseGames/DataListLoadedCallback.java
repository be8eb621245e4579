/*
 * Completes a deferred launch of VocabularyGameFragment306 once a background WordsTask reports its
 * database. The loading dialog is dismissed, the database's data list is added to the launcher's
 * bundle under "dataList", and the fragment opens through wpActivity.openFragmentStatic with the
 * launcher's host, app id and transaction.
 */
package com.norvotix.activities.baseGames;

import db.ContentDatabase;
import app.dialog.LoadingDialog;
import repository.WordsTask;
import vocabularydata.DataListParcelable;
import vocabularygames.VocabularyGameFragment306;

public class DataListLoadedCallback implements WordsTask.Callback {
    public final GameLauncher launcher;
    public final LoadingDialog dialog;
    /**
     * Game type handed to openFragmentStatic as the next game; GameLauncher passes 306.
     */
    public final int type;

    public DataListLoadedCallback(GameLauncher launcher,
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
                "dataList",
                new DataListParcelable(db.getDataList())
        );

        wpActivity.openFragmentStatic(
                launcher.host,
                launcher.appId,
                launcher.transaction,
                new VocabularyGameFragment306(),
                launcher.args,
                type,
                Boolean.TRUE
        );
    }
}
