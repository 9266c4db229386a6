package net.nornefen.beautyb621c;

/**
 * Attribute arrays of the app's own views, in the index order their code reads
 * (declared in res/values/modules_pip.xml).
 */
public final class Styleables {

    /** 0 active dot, 2 start dot, 3 dot size, 5 inactive dot, 6 delay in ms, 7 spacing. */
    public static final int[] DottedProgressBar = R.styleable.DottedProgressBar;

    /**
     * Holds constants only and is never instantiated.
     */
    private Styleables() {
    }
}
