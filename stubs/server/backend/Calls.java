/*
 * Backend replacement, calls endpoints: callback number, callback calls and call records.
 */
package backend;

public class Calls {
    private final Backend b;

    Calls(Backend b) {
        this.b = b;
    }
}
