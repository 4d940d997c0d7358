/*
 * Backend replacement, sms endpoints: SMS templates, batches with per-number results, drafts, replies.
 */
package backend;

public class Sms {
    private final Backend b;

    Sms(Backend b) {
        this.b = b;
    }
}
