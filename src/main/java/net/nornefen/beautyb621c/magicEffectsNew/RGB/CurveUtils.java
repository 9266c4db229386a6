package net.nornefen.beautyb621c.magicEffectsNew.RGB;

public class CurveUtils
{
    /**
     * Returns the index of the first exact x/y match, or 0 when none matches, so a miss cannot be
     * told apart from a match at index 0.
     */
    public static int findPointIndex(float x, float y, float [][] points)
    {
        int ret = 0;
        for (int k =0; k < points.length; k ++)
        {

            if (points[k][0] == x && points[k][1] == y)
            {
                ret = k;
                break;
            }
        }
        return ret;
    }
    /**
     * Sorts in place by x, keeping each x/y pair together, and returns the same array; it takes
     * O(n²) comparisons.
     */
    public static float [][] sortPointsByX(float [][] points)
    {
        int i, j;
        float temp;

        for (i = 0; i < points.length; i ++)
            for (j = 0; j < points.length; j ++)
                if (points[i][0] < points[j][0])
                {
                    temp = points[i][0];
                    points[i][0] = points[j][0];
                    points[j][0] = temp;

                    temp = points[i][1];
                    points[i][1] = points[j][1];
                    points[j][1] = temp;
                }
        return points;
    }

    /**
     * Returns 127 only when x + y equals diagonal / 2 exactly; otherwise 255 - (x + y) / scale, so
     * x=100, y=50, scale=2 gives 180. With scale of 0 the division gives infinity or NaN before the
     * int cast.
     */
    public static int computeLevel(float x, float y, float scale, float diagonal)
    {
        int ret = 127;

        float total = x + y;
        float per = diagonal/ 2;
        if ((total < per) || (total > per))
            ret = 255 - (int)(total / scale);

        return ret;
    }

}
