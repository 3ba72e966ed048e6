/*
 * Holds one leaderboard row for display: the player name, the score kept as text, the rank and a
 * highlight flag.
 */
package com.calteto.games.auth;

public class RankEntry {
    private String name;
    private String score;
    private long rank;
    /**
     * The constructor does not set this, so every new entry starts unhighlighted until
     * setHighlighted is called.
     */
    private boolean highlighted;

    public RankEntry(String name, String score, long rank) {
        setName(name);
        setScore(score);
        setRank(rank);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public long getRank() {
        return rank;
    }

    public void setRank(long rank) {
        this.rank = rank;
    }


    /**
     * For rank 3, name "P1" and score "120" this returns "Rank: 3. Name: P1. Score: 120".
     */
    public String toString() {
        return "Rank: " + getRank() + ". Name: " + getName() + ". Score: " + getScore();
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }
}
