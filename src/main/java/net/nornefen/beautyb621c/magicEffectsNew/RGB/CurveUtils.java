package net.nornefen.beautyb621c.magicEffectsNew.RGB;

public class CurveUtils
{
    /**
     * Returns the index of the first exact x/y match, or 0 when none matches, so a miss cannot be
     * told apart from a match at index 0.
     */
    public static int findPointIndex(float i, float j, float [][] points)
    {
        int ret = 0;
        for (int k =0; k < points.length; k ++)
        {

            if (points[k][0] == i && points[k][1] == j)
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
     * Returns 127 only when a + b equals d / 2 exactly; otherwise 255 - (a + b) / c, so a=100,
     * b=50, c=2 gives 180. With c of 0 the division gives infinity or NaN before the int cast.
     */
    public static int computeLevel(float a, float b, float c, float d)
    {
        int ret = 127;

        float total = a + b;
        float per = d/ 2;
        if ((total < per) || (total > per))
            ret = 255 - (int)(total / c);

        return ret;
    }

}
