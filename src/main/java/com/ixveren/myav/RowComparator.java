package com.ixveren.myav;

import java.util.Comparator;

class RowComparator implements Comparator {
    final MyAV myAV;

    RowComparator(MyAV myAV) {
        this.myAV = myAV;
    }

    /**
     * Orders rows by column 2 as an integer, rows without one last; non-numeric text throws
     * NumberFormatException.
     */
    public int compareRows(String[] o1, String[] o2) {
        Integer r1;
        Integer r2;
        if (o1[2] == null || o2[2] == null) return (o1[2] == null ? 1 : 0) - (o2[2] == null ? 1 : 0);
        r1 = Integer.valueOf(o1[2]);
        r2 = Integer.valueOf(o2[2]);
        return r1.compareTo(r2);
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareRows((String[]) o1, (String[]) o2);
    }
}
