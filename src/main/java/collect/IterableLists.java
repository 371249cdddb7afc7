package collect;

import java.util.ArrayList;
import java.util.List;

public final class IterableLists {

    /**
     * A List is returned as it is; any other Iterable is copied in iteration order.
     */
    public static <T> List<T> toList(Iterable<T> iterable) {
        if (iterable instanceof List) {
            return (List<T>) iterable;
        }
        List<T> list = new ArrayList<>();
        for (T item : iterable) {
            list.add(item);
        }
        return list;
    }
}
