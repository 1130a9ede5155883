// Java side of the stand-in for the game's native libraries (natives.c beside it): it keeps each
// call that the stand-in library received, in order, for a test or the start command to read.
package nativestub;

import java.util.ArrayList;
import java.util.List;

public class NativeCalls {
    /** Each call as {method, arguments...}, oldest first; method reads "Class.nativeMethod". */
    public static final List<Object[]> calls = new ArrayList<>();

    static synchronized void record(String method, Object[] args) {
        Object[] call = new Object[args.length + 1];
        call[0] = method;
        System.arraycopy(args, 0, call, 1, args.length);
        calls.add(call);
    }

    /** The arguments of each call to method, oldest first. */
    public static synchronized List<Object[]> of(String method) {
        List<Object[]> found = new ArrayList<>();
        for (Object[] call : calls) {
            if (call[0].equals(method)) {
                Object[] args = new Object[call.length - 1];
                System.arraycopy(call, 1, args, 0, args.length);
                found.add(args);
            }
        }
        return found;
    }
}
