/*
 * Orders ItemCache entries by CPU share or by name, with helpers to reverse an order and to chain
 * several orders.
 */
package chaos.tech.batterysaverpro.manager;

import chaos.tech.batterysaverpro.model.ItemCache;

import java.util.Comparator;

enum PersonComparator implements Comparator<ItemCache> {

    ID_SORT {

        @Override
        public int compare(ItemCache o1, ItemCache o2) {
            // Float.compareTo ranks NaN above every number, so a NaN share sorts first under
            // decending.
            return Float.valueOf(o1.perApp).compareTo(Float.valueOf(o2.perApp));
        }
    },
    NAME_SORT {

        @Override
        public int compare(ItemCache o1, ItemCache o2) {
            return o1.name.compareTo(o2.name);
        }
    };

    public static Comparator<ItemCache> decending(final Comparator<ItemCache> other) {
        return new Comparator<ItemCache>() {
            @Override
            public int compare(ItemCache o1, ItemCache o2) {
                // Swapping the sign reverses the order while entries that tie still tie.
                return -1 * other.compare(o1, o2);
            }
        };
    }

    public static Comparator<ItemCache> getComparator(final PersonComparator... multipleOptions) {
        return new Comparator<ItemCache>() {
            @Override
            public int compare(ItemCache o1, ItemCache o2) {
                // Options are tried in the order passed; the first non-zero result decides, and 0
                // means every option ties.
                for (PersonComparator option : multipleOptions) {
                    int result = option.compare(o1, o2);
                    if (result != 0) {
                        return result;
                    }
                }
                return 0;
            }
        };
    }
}
