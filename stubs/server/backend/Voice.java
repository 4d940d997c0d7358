/*
 * Backend replacement, voice endpoints: voice templates and voice batches.
 */
package backend;

public class Voice {
    private final Backend b;

    Voice(Backend b) {
        this.b = b;
    }
}
