/*
 * Stand-in for firebase-jobdispatcher's Play-services driver (not served here): it runs a job at
 * once by starting the job's service with the job's tag.
 */
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;

public class GooglePlayDriver implements Driver {
    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }

    @Override
    public int schedule(Job job) {
        Intent intent = new Intent(context, job.getService())
                .setAction(JobService.ACTION_EXECUTE)
                .putExtra(JobService.EXTRA_TAG, job.getTag());
        return context.startService(intent) == null ? FirebaseJobDispatcher.SCHEDULE_RESULT_UNKNOWN_ERROR
                : FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS;
    }
}
