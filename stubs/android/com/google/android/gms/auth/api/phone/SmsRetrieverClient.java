// Stand-in for Google Play services SMS Retriever (com.google.android.gms.auth.api.phone.SmsRetrieverClient): starts listening at once; the SMS_RETRIEVED broadcast comes only when a matching SMS arrives.
package com.google.android.gms.auth.api.phone;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class SmsRetrieverClient {

    SmsRetrieverClient() {
    }

    public Task<Void> startSmsRetriever() {
        // Always succeeds here; the real task can fail.
        TaskCompletionSource<Void> fonte = new TaskCompletionSource<>();
        fonte.setResult(null);
        return fonte.getTask();
    }
}
