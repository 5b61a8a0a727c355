/*
 * Keeps three unread badge counts in PrefStore under fixed keys, behind a lazily created
 * singleton. Each count is read and written whole through its load and save methods; the increment
 * methods combine the two.
 */
package app.unread;

import app.util2.PrefStore;

/**
 * 未读计数（系统信件、好友验证、龙龙图鉴），存在 PrefStore 里
 */
public class UnreadCounter {
    private static final String KEY_SYS_LETTER = "UnreadSysLetterCount";
    private static final String KEY_VERIFICATION = "UnreadVerificationCount";
    private static final String KEY_DRARO_DEX = "UnreadDraroDexCount";

    private static UnreadCounter instance;

    public static synchronized UnreadCounter getInstance() {
        if (instance == null) {
            instance = new UnreadCounter();
        }
        return instance;
    }

    public int loadSysLetterCount() {
        return PrefStore.getInt(KEY_SYS_LETTER);
    }

    public void saveSysLetterCount(int count) {
        PrefStore.putInt(KEY_SYS_LETTER, count);
    }

    /**
     * Synchronized on the counter, so concurrent calls to this method each add one instead of both
     * saving the same value.
     */
    public synchronized void incrementSysLetterCount() {
        saveSysLetterCount(loadSysLetterCount() + 1);
    }

    public int loadVerificationCount() {
        return PrefStore.getInt(KEY_VERIFICATION);
    }

    public void saveVerificationCount(int count) {
        PrefStore.putInt(KEY_VERIFICATION, count);
    }

    public synchronized void incrementVerification() {
        saveVerificationCount(loadVerificationCount() + 1);
    }

    /**
     * There is no increment method for this count; DraroDexStore adds one with load and save.
     */
    public int loadDraroDexCount() {
        return PrefStore.getInt(KEY_DRARO_DEX);
    }

    public void saveDraroDexCount(int count) {
        PrefStore.putInt(KEY_DRARO_DEX, count);
    }
}
