package sk.miderex.it.checkbill.model;

/**
 * Error level of a row, charge point or session. The level is stored in the database; the error
 * report holds the sessions whose level is above 0.
 */
public enum ErrorTyp {
    none(0),
    error(1);

    private int level;

    ErrorTyp(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public static ErrorTyp fromLevel(int level) {
        return level > 0 ? error : none;
    }
}
