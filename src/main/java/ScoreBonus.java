// What the last race earned: its score and its prize, set at the finish line.
public final class ScoreBonus {
    public static int baseScore;
    public static long bonus;
}
