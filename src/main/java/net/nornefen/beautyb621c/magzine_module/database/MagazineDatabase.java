package net.nornefen.beautyb621c.magzine_module.database;

import android.app.Activity;

import net.nornefen.beautyb621c.pip_module.database.PipDatabase;

/**
 * The downloaded magazine effects: the PIP table, kept in a database of its own.
 */
public class MagazineDatabase extends PipDatabase {
    /**
     * Passed to PipDatabase as the name of the magazine's own database.
     */
    public static String DATABASE_NAME = "MAGZINE_DB";

    public MagazineDatabase(Activity activity) {
        super(activity, DATABASE_NAME);
    }
}
