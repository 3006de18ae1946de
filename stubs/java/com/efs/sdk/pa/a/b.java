// Stand-in for the APM SDK class that owns the frame-counter listener b$a_2$1:
// a_2.b holds the number of pre-draws counted.
package com.efs.sdk.pa.a;

public final class b {

    public static final class a_2 {

        public int b;
    }
}
