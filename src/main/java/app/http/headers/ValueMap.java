/*
 * Wraps a public, mutable HashMap from string keys to values of one type; toString prints its
 * contents.
 */
package app.http.headers;

import java.util.HashMap;
import java.util.Map;

public class ValueMap<T> {

    public final Map<String, T> values;

    public ValueMap() {
        super();
        this.values = new HashMap<String, T>();
    }

    @Override
    public String toString() {
        return values.toString();
    }


}
