package com.google.android.datatransport.cct.f;

import java.util.List;

public abstract class j {
    /**
     * Factory that wraps the given list in d_2.
     */
    public static j a(List<m> list) {
        return new d_2(list);
    }

    public static d.c.d.c.a b() {
        d.c.d.c.i.d_2 builder = new d.c.d.c.i.d_2();
        builder.g(b_2.a_4);
        builder.h(true);
        return builder.f();
    }

    public abstract List<m> c();
}
