/*
 * Shows the score after a run, stores the best score, and offers leaderboard tabs, a restart, a
 * back button and a leaderboard launcher. The constructor saves the best score and builds and
 * positions the widgets. When the player is signed in and the score is no larger than the distance
 * minus the start time, it submits the score and then asks for ten entries of the current mode.
 * Each tab button sets the shared mode field and repeats that submit-and-load path, as does the
 * sign-in label. onResult turns the returned scores into rows in the scrollable group and marks
 * the matching tab as selected.
 */
package com.welvetec.jumperjack.screens;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.Toast;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.c.LeaderboardResults;
import com.calteto.engine.core.DrawCanvas;
import com.calteto.engine.core.GameActivity;
import com.calteto.engine.core.InputEvent;
import com.calteto.games.auth.GamesAuth;
import com.calteto.games.auth.RankEntry;
import com.calteto.util.NumberRenderer;
import com.calteto.util.PrefStore;
import com.calteto.widget.item.ImageToggle;
import com.calteto.widget.item.NumberedItem;
import com.calteto.widget.item.TextLabel;
import com.calteto.widget.item.WidgetGroup;
import com.welvetec.jumperjack.game.GameAssets;
import com.welvetec.jumperjack.game.PhysicsConstants;
import com.welvetec.jumperjack.scene.GameScene;
import com.welvetec.jumperjack.sound.SoundManager;

public class ResultsScreen extends BaseScreen implements ResultCallback<LeaderboardResults.LoadScoresResult>{

    private WidgetGroup layout;
    private ImageToggle backButton;
    private ImageToggle leaderboardButton;
    private ImageToggle restartButton;
    private ImageToggle todayButton;
    private ImageToggle weekButton;
    private ImageToggle allTimeButton;
    private TextLabel loadingLabel;
    private int selectedTab;
    private int mode;
    private int score;

    public ResultsScreen(int score) {
        this.score = score;
        // The stored value only rises: a score of 300 against a stored 500 leaves 500.
        int storedBest = PrefStore.getInt("scores");
        PrefStore.setInt("scores", Math.max(score, storedBest));
        // -1 matches no case in drawWidgets, so no tab is shown as selected until onResult sets
        // it.
        selectedTab = -1;
        // Mode 0 is the value the today tab uses.
        mode = 0;
        createButtons();
        layoutButtons();
        setBackground(GameAssets.background);
        // a score above the travelled distance cannot be genuine
        if (GameScene.distance - GameScene.startTime < score) {
            Toast.makeText(GameActivity.getInstance(), "Hi, cheater!", Toast.LENGTH_LONG).show();
        }
        // Only a signed-in player whose score passes the same distance check has the score
        // submitted.
        if (GameActivity.getInstance().getGamesManager().isSignedIn() && GameScene.distance - GameScene.startTime >= this.score) {
            GameActivity.getInstance().getGamesManager().submitScore(new Runnable() {
                @Override
                public void run() {
                    // Loads ten entries for the current mode; the result comes back through onResult(),
                    // which is why this screen is passed as the listener.
                    GameActivity.getInstance().getGamesManager().loadScores(ResultsScreen.this, mode, 10, "LEADERBOARD_ID_PLACEHOLDER");
                }
            }, score, "LEADERBOARD_ID_PLACEHOLDER");
            // Achievements are unlocked immediately, without waiting for the submit to finish.
            unlockAchievements();
        }
        // This event name is neither onExit nor onMainMenu, so BaseScreen always routes it to
        // showInterstitial.
        showAd("onResultsScreen");
    }

    /**
     * Walks scoreLevels from index 0 and stops at the first level the score does not reach,
     * unlocking the achievement at the same index in achievementIds for each level passed. With
     * levels 100, 500 and 1000 and a score of 600, indices 0 and 1 are unlocked. Every call
     * repeats the unlock requests for all passed levels.
     */
    private void unlockAchievements() {
        int i = 0;
        while (i < PhysicsConstants.scoreLevels.length && score >= PhysicsConstants.scoreLevels[i]) {
            GameActivity.getInstance().getGamesManager().unlockAchievement(PhysicsConstants.achievementIds[i++]);
        }
    }

    /**
     * Centres the score label plus its digits on posX, sizing each digit by the width of frame 0
     * of digit set 1. For a 200-pixel label, 40-pixel digits and a score of 1234, the block is 360
     * wide and starts 180 left of posX.
     */
    private void drawScore(DrawCanvas canvas, int posX, int posY) {
        int x = posX - (GameAssets.resultScore.getWidth() +
                String.valueOf(score).length() * GameAssets.digitFrames[1][0].getWidth()) / 2;
        // y sits one digit height below posY; the label is centred vertically on it and the digits
        // start right after the label.
        int y = posY + GameAssets.digitFrames[1][0].getHeight();
        canvas.drawBitmap(x, y - GameAssets.resultScore.getHeight()/2,
                GameAssets.resultScore.getWidth(), GameAssets.resultScore.getHeight(),
                GameAssets.resultScore, 0, 0);
        NumberRenderer.drawNumbers(canvas, x + GameAssets.resultScore.getWidth(),
                y, GameAssets.digitFrames[1], score, -1, (byte) 0, -1);
    }

    /**
     * Draw order sets the layering: the title, then the panel image at the group's position, then
     * the widgets on top, then the score, then the pressed image of the selected tab over its
     * toggle.
     */
    @Override
    public void drawWidgets(DrawCanvas canvas) {
        int x = layout.getPosX() + layout.getWidth()/2;
        int y = screenHeight / 36;
        canvas.drawBitmap(x - GameAssets.resultTitle.getWidth()/2, y,
                GameAssets.resultTitle.getWidth(), GameAssets.resultTitle.getHeight(),
                GameAssets.resultTitle, 0, 0);
        canvas.drawBitmap(layout.getPosX(), layout.getPosY(),
                GameAssets.resultSubstrate.getWidth(), GameAssets.resultSubstrate.getHeight(),
                GameAssets.resultSubstrate, 0, 0);
        super.drawWidgets(canvas);
        drawScore(canvas, x, GameAssets.resultTitle.getHeight() + y);
        switch (selectedTab) {
            case 0: drawButton(canvas, todayButton); break;
            case 1: drawButton(canvas, weekButton); break;
            case 2: drawButton(canvas, allTimeButton); break;
        }
    }

    /**
     * Draws the toggle's on bitmap at its own bounds, making the tab look selected.
     */
    private void drawButton(DrawCanvas canvas, ImageToggle button) {
        canvas.drawBitmap(button.getPosX(), button.getPosY(), button.getWidth(), button.getHeight(),
                button.getOnBitmap(), 0, 0);
    }

    /**
     * Builds all the widgets; the loading label's text and behaviour depend on whether the player
     * is signed in when the screen is constructed.
     */
    protected void createButtons() {
        Paint p = new Paint();
        // Text size scales with the viewport's horizontal scale, and the label is given 80% of the
        // panel width.
        p.setTextSize(64 * viewport.scaleX);
        p.setTypeface(Typeface.DEFAULT_BOLD);
        p.setColor(0xFF685213);
        p.setTextAlign(Paint.Align.CENTER);
        if (GameActivity.getInstance().getGamesManager().isSignedIn())
            loadingLabel = new TextLabel("Please wait, scores are loading!",
                    GameAssets.resultSubstrate.getWidth()*8/10, p);
        else {
            loadingLabel = new TextLabel("Tap here to login and share your scores!",
                    GameAssets.resultSubstrate.getWidth() * 8/10, p) {
                @Override
                public void onActivate() {
                    GamesAuth.ensureSignedIn(new GamesAuth.AuthCallback() {
                        @Override
                        public void onResult(boolean success) {
                            if (success) {
                                // After sign-in, the label text, submission and achievements
                                // follow the same distance check as the constructor; the redraw
                                // below runs on any successful sign-in.
                                if (GameScene.distance - GameScene.startTime >= score) {
                                    loadingLabel.setText("Please wait, scores are loading!",
                                            GameAssets.resultSubstrate.getWidth() * 8 / 10);
                                    GameActivity.getInstance().getGamesManager().submitScore(new Runnable() {
                                        @Override
                                        public void run() {
                                            GameActivity.getInstance().getGamesManager().loadScores(ResultsScreen.this, mode, 10, "LEADERBOARD_ID_PLACEHOLDER");
                                        }
                                    }, score, "LEADERBOARD_ID_PLACEHOLDER");
                                    unlockAchievements();
                                }
                                ResultsScreen.this.requestRedraw();
                            }
                        }
                    });
                }
            };
            // The label is enabled and set to fire on release so that it reacts to taps like a button.
            loadingLabel.setDisabled(false);
            loadingLabel.setFireOnRelease(true);
        }
        // On a failed sign-in nothing changes, including mode, so the selected tab stays as it
        // was.
        todayButton = new ImageToggle(todayTubFrames) {

            @Override
            public void onActivate() {
                SoundManager.playClick();
                GamesAuth.ensureSignedIn(new GamesAuth.AuthCallback() {
                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            // mode is set before submitting, so the load callback and the scores' onResult use the
                            // tab the player chose; the other two buttons differ only in this
                            // value.
                            mode = 0;
                            if (GameScene.distance - GameScene.startTime >= score) {
                                GameActivity.getInstance().getGamesManager().submitScore(new Runnable() {
                                    @Override
                                    public void run() {
                                        GameActivity.getInstance().getGamesManager().loadScores(ResultsScreen.this, mode, 10, "LEADERBOARD_ID_PLACEHOLDER");
                                    }
                                }, score, "LEADERBOARD_ID_PLACEHOLDER");
                                unlockAchievements();
                            }
                        }
                    }
                });
            }
        };
        weekButton = new ImageToggle(thisWeekTubFrames) {

            @Override
            public void onActivate() {
                SoundManager.playClick();
                GamesAuth.ensureSignedIn(new GamesAuth.AuthCallback() {
                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            mode = 1;
                            if (GameScene.distance - GameScene.startTime >= score) {
                                GameActivity.getInstance().getGamesManager().submitScore(new Runnable() {
                                    @Override
                                    public void run() {
                                        GameActivity.getInstance().getGamesManager().loadScores(ResultsScreen.this, mode, 10, "LEADERBOARD_ID_PLACEHOLDER");
                                    }
                                }, score, "LEADERBOARD_ID_PLACEHOLDER");
                                unlockAchievements();
                            }
                        }
                    }
                });
            }
        };
        allTimeButton = new ImageToggle(allTimeTubFrames) {

            @Override
            public void onActivate() {
                SoundManager.playClick();
                GamesAuth.ensureSignedIn(new GamesAuth.AuthCallback() {
                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            mode = 2;
                            if (GameScene.distance - GameScene.startTime >= score) {
                                GameActivity.getInstance().getGamesManager().submitScore(new Runnable() {
                                    @Override
                                    public void run() {
                                        GameActivity.getInstance().getGamesManager().loadScores(ResultsScreen.this, mode, 10, "LEADERBOARD_ID_PLACEHOLDER");
                                    }
                                }, score, "LEADERBOARD_ID_PLACEHOLDER");
                                unlockAchievements();
                            }
                        }
                    }
                });
            }
        };
            backButton = new ImageToggle(exitButtonFrames) {

                @Override
                public void onActivate() {
                    SoundManager.playClick();
                    ResultsScreen.this.dismiss();
                }
            };

            // Tears down this screen with reset before opening a new game screen, as dismiss and
            // the loading screen also do.
            restartButton = new ImageToggle(restartButtonFrames) {

                @Override
                public void onActivate() {
                    SoundManager.playClick();
                    ResultsScreen.this.reset();
                    ResultsScreen.this.openScene(new GameScreen());
                }

            };

            // Opens the leaderboards only from the submit callback, after sign-in succeeds; there
            // is no distance check here.
            leaderboardButton = new ImageToggle(resultLeaderboardsButtonFrames) {
                @Override
                public void onActivate() {
                    SoundManager.playClick();
                    GamesAuth.ensureSignedIn(new GamesAuth.AuthCallback() {
                        @Override
                        public void onResult(boolean success) {
                            if (success) {
                                GameActivity.getInstance().getGamesManager().submitScore(new Runnable() {
                                    @Override
                                    public void run() {
                                        GameActivity.getInstance().getGamesManager().showLeaderboards();
                                    }
                                }, score, "LEADERBOARD_ID_PLACEHOLDER");
                            }
                        }
                    });
                }
            };
    }

    protected void layoutButtons() {
        // The right-hand buttons are stacked on the leaderboard button at mid-height, with back and
        // restart placed two button-heights above and below it.
        int x = screenWidth*96/100;
        // Buttons are right-aligned to x at 96% of the width. On a 1280-pixel screen x is 1228,
        // and each button's left edge sits its own width to the left of that.
        int y = screenHeight*50/100;
        addWidgetAt(leaderboardButton, x - leaderboardButton.getWidth(), y - leaderboardButton.getHeight()/2);
        int buttonY = y - leaderboardButton.getHeight()*20/10;
        addWidgetAt(backButton, x - backButton.getWidth(), buttonY - backButton.getHeight()/2);
        buttonY = screenHeight*50/100 + leaderboardButton.getHeight()*20/10;
        addWidgetAt(restartButton, x - restartButton.getWidth(), buttonY - restartButton.getHeight()/2);
        int w = GameAssets.resultSubstrate.getWidth();
        int h = GameAssets.resultSubstrate.getHeight();
        // Tabs start a sixteenth of the width in and 20% down, spaced a third of the panel width
        // apart.
        int tabSpacing = w/3;
        int tabX = screenWidth/16;
        int tabY = screenHeight*20/100;
        addWidgetAt(todayButton, tabX, tabY);
        tabX += tabSpacing;
        addWidgetAt(weekButton, tabX, tabY);
        tabX += tabSpacing;
        addWidgetAt(allTimeButton, tabX, tabY);
        // The group has the panel's size and is centred on the week tab, 1.3 tab heights below the
        // tabs' top. The tabs must therefore be added first, so that getPosX and getPosY hold
        // their final values.
        layout = new WidgetGroup(w, h);
        x = (weekButton.getPosX() + (weekButton.getWidth() - w)/2);
        y = todayButton.getPosY() + todayButton.getHeight()*13/10;
        addWidgetAt(layout, x, y);
        // The label is centred horizontally at a third of the group's height; showLeaderboard
        // later clears it.
        x = (layout.getWidth() - loadingLabel.getWidth())/2;
        layout.addChildAt(loadingLabel, x, layout.getHeight()/3);
    }

    /**
     * The group sees each touch first so its rows and the label can react, and the scene still
     * handles the event afterwards.
     */
    @Override
    public boolean onTouch(InputEvent event) {
        if (layout != null)
            layout.onTouch(event);
        return super.onTouch(event);
    }

    @Override
    public void onDrag(float x, float y) {
        super.onDrag(x, y);
        // Only the vertical drag distance is passed on, scrolling the rows.
        if (layout != null)
            layout.scrollBy(y);
    }

    /**
     * Returns to the main menu; the ad event name is not one of BaseScreen's promo events, so it
     * goes to showInterstitial.
     */
    @Override
    public boolean dismiss() {
        reset();
        openScene(new MainMenuScreen());
        showAd("onMainMenuFromResultScreen");
        return true;
    }

    /**
     * Replaces the group's children, including the loading label, with one row per entry. Each row
     * is 97% of the group's width and an 11th of its height, centred and stacked by index. Ten
     * rows fill ten elevenths of the group, and an empty array leaves it blank.
     */
    private void showLeaderboard(RankEntry[] ranks) {
        layout.clearChildren();
        NumberedItem[] items = new NumberedItem[ranks.length];
        int itemHeight = layout.getHeight()/11;
        for (int i = 0; i < items.length; i++) {
            items[i] = new NumberedItem(ranks[i], layout.getWidth() * 97/100, itemHeight,
                    Color.WHITE, Color.RED, 0);
            layout.addChildAt(items[i], (layout.getWidth() - items[i].getWidth())/2,
                    items[i].getHeight() * i);
        }
        requestRedraw();
    }

    @Override
    public void onResult(LeaderboardResults.LoadScoresResult result) {
        // Status code 0 is the success code; on any other status the label or previous rows and
        // the selected tab stay as they were.
        if (result.getStatus().getStatusCode() == 0) {
            // The tab is taken from mode when the result arrives, so it follows the last value set
            // by a tab.
            selectedTab = mode;
            // Each entry is copied into a RankEntry with the holder's display name, display score
            // and rank, so the data outlives the release call below.
            RankEntry[] ranks = new RankEntry[result.getScores().getCount()];
            for (int i = 0; i < result.getScores().getCount(); i++) {
                ranks[i] = new RankEntry(result.getScores().get(i).getScoreHolderDisplayName(),
                        result.getScores().get(i).getDisplayScore(),
                        result.getScores().get(i).getRank());
                // The row that matches the signed-in player's name is highlighted.
                ranks[i].setHighlighted(GameActivity.getInstance().getGamesManager().getPlayerName().equals(ranks[i].getName()));
            }
            showLeaderboard(ranks);
        }
        // The result is released whatever its status, once every entry has been copied into ranks.
        result.release();
    }
}
