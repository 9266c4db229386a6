/* Stand-in for firebase-jobdispatcher (not served here): what runs a scheduled job. */
package com.firebase.jobdispatcher;

public interface Driver {
    int schedule(Job job);
}
